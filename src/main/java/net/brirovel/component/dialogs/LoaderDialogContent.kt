/*
 * Keeps the loading dialog's two composable lambdas, with loadingBox drawing loadingText inside a
 * fixed-size surface.
 */
package net.brirovel.component.dialogs

import androidx.compose.foundation.layout.size
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object LoaderDialogContent {
    /**
     * A plain literal, so the text does not follow the locale.
     */
    internal val loadingText: @Composable () -> Unit = {
        Text("LOADING ...")
    }

    /**
     * A fixed 128 dp square surface around loadingText, whatever the text length.
     */
    internal val loadingBox: @Composable () -> Unit = {
        Surface(Modifier.size(128.dp)) {
            // Calls the shared lambda, so a change to loadingText also changes the box.
            loadingText()
        }
    }
}
