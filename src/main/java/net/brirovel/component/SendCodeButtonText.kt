/*
 * Picks the label for a send-code button from a SendCodeState: the default text, a countdown text
 * while suspended, or a white spinner in place of text while sending. A failure also shows a
 * dialog.
 */
package net.brirovel.component

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import kotlin.math.abs
import net.brirovel.R
import net.brirovel.component.dialogs.FailureDialog
import net.brirovel.view.state.SendCodeState

@Composable
fun SendCodeButtonText(codeState: SendCodeState) {
    var text = stringResource(R.string.send_code_button_text)
    when(codeState){
        is SendCodeState.Failed -> {
            FailureDialog(codeState.message)
        }
        is SendCodeState.Ready -> {}
        is SendCodeState.Sending -> {
            CircularProgressIndicator(color = Color.White)
            // Returning here skips the Text below, so the spinner replaces the label rather than
            // sitting beside it.
            return
        }
        is SendCodeState.Suspended -> {
            // Counts the seconds from now to endDateTime. abs keeps the number positive, so 5
            // seconds after the end it shows 5, not -5.
            text = stringResource(
                R.string.send_code_button_with_timer_text,
                abs(LocalDateTime.now().until(codeState.endDateTime, ChronoUnit.SECONDS))
            )
        }
        else -> {}
    }
    Text(text = text, color = Color.White)
}
