/*
 * Stores each confirm-password edit, then raises the error flag when AuthValidator reports that it
 * does not match the current password text.
 */
package net.brirovel.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import net.brirovel.utils.AuthValidator

class ConfirmPasswordChangeHandler(private val confirmPassword: MutableState<TextFieldValue>, private val password: MutableState<TextFieldValue>, private val confirmPasswordError: MutableState<Boolean>) : (TextFieldValue) -> Unit {
    override fun invoke(it: TextFieldValue) {
        // This store must come first, because the comparison below reads confirmPassword back from
        // state and would otherwise check the previous text.
        confirmPassword.value = it
        confirmPasswordError.value =
            !AuthValidator.isPasswordAndConfirmPasswordSame(
                password.value.text,
                confirmPassword.value.text
            )
    }
}
