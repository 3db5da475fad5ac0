/*
 * Keyboard action that requests focus on the password field when invoked; the KeyboardActionScope
 * argument is unused.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusRequester

class FocusPasswordKeyboardAction(
    private val passwordFocusRequester: FocusRequester
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        passwordFocusRequester.requestFocus()
    }
}
