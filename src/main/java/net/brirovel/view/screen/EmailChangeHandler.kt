package net.brirovel.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import net.brirovel.utils.AuthValidator

class EmailChangeHandler(private val email: MutableState<TextFieldValue>, private val emailError: MutableState<Boolean>) : (TextFieldValue) -> Unit {
    override fun invoke(it: TextFieldValue) {
        ForgotPasswordScreenActions.setEmail(email, it)
        // Checked on every change after storing, so the error shows while the address is
        // incomplete.
        ForgotPasswordScreenActions.setEmailError(emailError, !AuthValidator.isValidEmail(ForgotPasswordScreenActions.getEmail(email).text))
    }
}
