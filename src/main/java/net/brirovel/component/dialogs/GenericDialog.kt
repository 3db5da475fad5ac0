/*
 * Shows a modal message dialog with an optional upper-cased title, a message and a full-width
 * button, and hides itself once that button is pressed. Visibility lives in local remembered
 * state, so the caller learns of the close only through onDismissed, which runs after the state
 * flips.
 */
package net.brirovel.component.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

@Composable
fun GenericDialog(
    message: String,
    title: String? = "Success",
    onDismissed: () -> Unit = {}
){
    // Remembered without keys, so once set to true it stays true for as long as this call stays in
    // composition; passing a new message does not bring the dialog back.
    var isDismissed by remember { mutableStateOf(false) }

    if(!isDismissed) {
        // The empty dismiss handler leaves back presses and outside taps with no effect, so the
        // button is the only way to close the dialog.
        Dialog(onDismissRequest = {  }) {
            Surface() {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .background(color = Color.White)
                        .fillMaxWidth()
                ) {
                    // Passing null omits the title row; the default title shows as SUCCESS after
                    // upper-casing.
                    if(title != null) {
                        Text(
                            text = title.uppercase(),
                            modifier = Modifier.padding(16.dp),
                            color = Color.Black,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.subtitle1
                        )
                    }
                    Text(
                        text = message,
                        modifier = Modifier.padding(16.dp),
                        color = Color.Black,
                        style = MaterialTheme.typography.subtitle2,
                    )
                    // Setting the flag first removes the Dialog on the next recomposition, and
                    // then the caller's callback runs.
                    Button(
                        onClick = {
                            isDismissed = true
                            onDismissed()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(80.dp)
                            .padding(16.dp),
                        content = GenericDialogContent.okButtonLabel
                    )
                }
            }
        }
    }
}
