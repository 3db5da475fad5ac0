/*
 * Shows a spinner in a dialog that ignores dismiss requests and stays until the caller stops
 * composing it.
 */
package net.brirovel.component.dialogs

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog

@Composable
fun LoaderDialog(){
    Dialog(onDismissRequest = {  }) {
        CircularProgressIndicator()
    }
}
