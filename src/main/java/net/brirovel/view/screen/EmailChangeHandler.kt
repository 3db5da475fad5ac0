/*
 * Stores each new email text, then sets emailError to the negation of AuthValidator.isValidEmail
 * on that text, so the flag follows every change.
 */
package net.brirovel.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import net.brirovel.utils.AuthValidator

class EmailChangeHandler(private val email: MutableState<TextFieldValue>, private val emailError: MutableState<Boolean>) : (TextFieldValue) -> Unit {
    override fun invoke(it: TextFieldValue) {
        email.value = it
        emailError.value =
            !AuthValidator.isValidEmail(email.value.text)
    }
}
