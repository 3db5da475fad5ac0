/*
 * Supplies a composable label for a dialog's OK button, drawing the hardcoded word "OK" in white
 * with the theme's subtitle1 style.
 */
package net.brirovel.component.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object FailureDialogContent {
    /**
     * The RowScope receiver matches Material button content lambdas, so this can be passed
     * directly as a button's content.
     */
    internal val okButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            "OK",
            color = Color.White,
            style = MaterialTheme.typography.subtitle1
        )
    }
}
