/*
 * Serves as a keyboard action that moves focus to the password field's requester, ignoring the
 * supplied action scope.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusRequester

class RequestPasswordFocusAction(private val passwordFocusRequester: FocusRequester) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        passwordFocusRequester.requestFocus()
    }
}
