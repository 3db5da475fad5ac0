/*
 * Callback for the confirmation field's onValueChange that stores every edit, including cursor and
 * selection, into remembered state.
 */
package net.brirovel.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

class ConfirmPasswordChanged(private val confirmPassword: MutableState<TextFieldValue>): (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        confirmPassword.value = value
    }
}
