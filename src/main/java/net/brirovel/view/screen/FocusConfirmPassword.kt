/*
 * Keyboard action for the password field's Next key. It moves focus to the confirmation field
 * through its FocusRequester and ignores the action scope.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusRequester

class FocusConfirmPassword(
    val confirmPasswordFocusRequester: FocusRequester
): (KeyboardActionScope) -> Unit {
    override fun invoke(keyboardActionScope: KeyboardActionScope) {
        confirmPasswordFocusRequester.requestFocus()
    }

}
