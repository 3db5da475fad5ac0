package net.brirovel.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import net.brirovel.utils.AuthValidator

class EmailChangeHandler(
    private val email: MutableState<TextFieldValue>,
    private val emailError: MutableState<Boolean>
) : (TextFieldValue) -> Unit {
    override fun invoke(it: TextFieldValue) {
        // The text is stored before validating, so the error flag always reflects the latest
        // input.
        email.value = it
        emailError.value =
            !AuthValidator.isValidEmail(email.value.text)
    }
}
