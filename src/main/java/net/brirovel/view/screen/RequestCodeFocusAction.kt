/*
 * Serves as a keyboard action that moves input focus to the code field's requester, ignoring the
 * supplied action scope.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusRequester

class RequestCodeFocusAction(private val codeFocusRequester: FocusRequester) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        codeFocusRequester.requestFocus()
    }
}
