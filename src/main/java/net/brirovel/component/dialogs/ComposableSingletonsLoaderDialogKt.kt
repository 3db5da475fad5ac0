package net.brirovel.component.dialogs

import androidx.compose.foundation.layout.size
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsLoaderDialogKt {
    internal val lambda1: @Composable () -> Unit = {
        Text("LOADING ...")
    }

    /**
     * A fixed 128 dp square surface around lambda1's text, whatever the text length.
     */
    internal val lambda2: @Composable () -> Unit = {
        Surface(Modifier.size(128.dp)) {
            lambda1()
        }
    }
}
