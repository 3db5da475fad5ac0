/*
 * Stores each edited password value and recomputes its error flag, so the text and the error state
 * change together.
 */
package net.brirovel.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import net.brirovel.utils.AuthValidator

internal class PasswordChangeHandler(
    private val passwordState: MutableState<TextFieldValue>,
    private val passwordErrorState: MutableState<Boolean>
) : (TextFieldValue) -> Unit {

    override fun invoke(value: TextFieldValue) {
        passwordState.value = value
        // The flag is the negation of AuthValidator's verdict, so a rejected password sets it to
        // true.
        passwordErrorState.value = !AuthValidator.isValidPassword(passwordState.value.text)
    }
}
