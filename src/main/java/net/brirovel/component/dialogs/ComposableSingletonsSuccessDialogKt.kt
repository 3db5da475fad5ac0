package net.brirovel.component.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ComposableSingletonsSuccessDialogKt {
    /**
     * Same label as the failure dialog: literal white "OK" in subtitle1, not from string
     * resources.
     */
    internal val lambda1: @Composable RowScope.() -> Unit = {
        Text(
            "OK",
            color = Color.White,
            style = MaterialTheme.typography.subtitle1
        )
    }
}
