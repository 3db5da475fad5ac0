/*
 * Shows a modal error dialog with an optional uppercased title, a message and a single OK button.
 * Pressing the button hides the dialog and then calls the caller's callback. Whether it is visible
 * is held in remembered local state, so once dismissed it stays hidden while this composable
 * remains in the composition.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import net.brirovel.R

/**
 * The title defaults to the localized common error title, and passing null leaves out the title
 * row entirely.
 */
@Composable
fun FailureDialog(
    message: String,
    title: String? = stringResource(id = R.string.common_error_dialog_title),
    onDismissed: () -> Unit = {}
) {
    // The flag survives recomposition but starts false again if the composable leaves and
    // re-enters the composition.
    val dismissed = remember {
        mutableStateOf(false)
    }

    if (!dismissed.value) {
        // The empty onDismissRequest means back presses and taps outside do not close the dialog,
        // so the button is the only way out.
        Dialog(
            onDismissRequest = { },
            content = {
                Surface {
                    Column(
                        modifier = Modifier
                            .background(Color.White),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        title?.let {
                            Text(
                                text = title.uppercase(),
                                modifier = Modifier
                                    .padding(16.dp),
                                color = Color.Black,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.subtitle1
                            )
                        }

                        Text(
                            text = message,
                            modifier = Modifier
                                .padding(14.dp),
                            color = Color.Black,
                            style = MaterialTheme.typography.subtitle2
                        )

                        // Keying on onDismissed makes a new callback from the caller produce a
                        // fresh lambda instead of invoking a stale one.
                        val onClickCallback = remember(dismissed, onDismissed) {
                            {
                                // The flag is set before the callback runs, so the dialog is
                                // dropped on the next recomposition.
                                dismissed.value = true
                                onDismissed()
                            }
                        }

                        // Padding is applied after height, so 16dp on each side leaves 80 - 32 =
                        // 48dp of visible button height.
                        Button(
                            onClick = onClickCallback,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(80.dp)
                                .padding(16.dp),
                            content = {
                                Text(text = stringResource(id = R.string.common_menu_dialog_on_ok))
                            }
                        )
                    }
                }
            }
        )
    }
}
