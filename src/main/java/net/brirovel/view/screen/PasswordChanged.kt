/*
 * Callback for the password field's onValueChange. Writing the state triggers recomposition, and
 * that recomputes the validity flags.
 */
package net.brirovel.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

class PasswordChanged(private val password: MutableState<TextFieldValue>): (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        password.value = value
    }
}
