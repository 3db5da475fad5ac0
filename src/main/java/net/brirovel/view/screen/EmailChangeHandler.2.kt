package net.brirovel.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import net.brirovel.utils.AuthValidator

internal class EmailChangeHandler(
    private val emailState: MutableState<TextFieldValue>,
    private val emailErrorState: MutableState<Boolean>
) : (TextFieldValue) -> Unit {

    override fun invoke(value: TextFieldValue) {
        emailState.value = value
        // Recomputed on every edit, so the error flag follows the text at once, including when it
        // is cleared.
        emailErrorState.value = !AuthValidator.isValidEmail(emailState.value.text)
    }
}
