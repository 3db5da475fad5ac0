/*
 * Keyboard action that moves input focus to the code field's FocusRequester when fired, ignoring
 * its scope.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusRequester

class FocusCodeKeyboardAction(
    private val codeFocusRequester: FocusRequester
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        codeFocusRequester.requestFocus()
    }
}
