package net.brirovel.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import net.brirovel.utils.AuthValidator

class ConfirmPasswordChangeHandler(
    private val confirmPassword: MutableState<TextFieldValue>,
    private val password: MutableState<TextFieldValue>,
    private val confirmPasswordError: MutableState<Boolean>
) : (TextFieldValue) -> Unit {
    override fun invoke(it: TextFieldValue) {
        // The new value is stored first so the check below compares the latest confirmation text.
        confirmPassword.value = it
        // The flag is true while the two texts don't match.
        confirmPasswordError.value =
            !AuthValidator.isPasswordAndConfirmPasswordSame(
                password.value.text,
                confirmPassword.value.text
            )
    }
}
