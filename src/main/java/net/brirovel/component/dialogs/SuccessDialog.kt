/*
 * Shows a modal success dialog with an optional uppercased title, a message and a full-width close
 * button; pressing the button hides the dialog through local state and then calls the caller's
 * callback.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import net.brirovel.R

/**
 * When the caller omits the title, it defaults to a string resource; passing null explicitly
 * removes the title row.
 */
@Composable
fun SuccessDialog(message: String,
                  title: String? = stringResource(id = R.string.common_success_dialog_title),
                  onDismissed: () -> Unit = {}) {
    // remember keeps this flag across recompositions, so the dialog stays hidden until this
    // composable leaves the composition and is added again.
    var isDismissed by remember {
        mutableStateOf(false)
    }

    if (!isDismissed) {
        // The empty onDismissRequest makes back presses and outside taps do nothing, so the close
        // button is the only way to dismiss the dialog.
        Dialog(onDismissRequest = { }) {
            Surface {
                Column(
                        modifier = Modifier.background(Color.White),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    if (title != null) {
                        Text(title.uppercase(),
                                modifier = Modifier.padding(16.dp),
                                color = Color.Black,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.subtitle1)
                    }

                    Text(message,
                            modifier = Modifier.padding(14.dp),
                            color = Color.Black,
                            style = MaterialTheme.typography.subtitle2)

                    // The flag is set before onDismissed runs, so the dialog hides whatever the
                    // callback does. The padding comes after the height, so the 80 dp slot leaves
                    // a 48 dp tall button inset by 16 dp.
                    Button(
                            onClick = {
                        isDismissed = true
                        onDismissed()
                    }, content = { Text(stringResource(id = R.string.common_close)) },
                            modifier = Modifier
                                    .fillMaxWidth()
                                    .height(80.dp)
                                    .padding(16.dp)
                    )
                }
            }
        }
    }
}
