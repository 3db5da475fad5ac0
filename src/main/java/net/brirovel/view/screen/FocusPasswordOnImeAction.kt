/*
 * Moves keyboard focus to the password field when a keyboard action fires.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusRequester

internal class FocusPasswordOnImeAction(
    private val passwordFocusRequester: FocusRequester
) : (KeyboardActionScope) -> Unit {

    override fun invoke(keyboardActionScope: KeyboardActionScope) {
        // The requester must already be attached to a field, and the scope argument is unused.
        passwordFocusRequester.requestFocus()
    }
}
