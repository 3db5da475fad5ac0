package net.brirovel.view.screen

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusRequester
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Handles the password field's Next key by moving focus to the confirmation field. The action
 * scope is not used.
 */
class FocusConfirmPassword(
    val confirmPasswordFocusRequester: FocusRequester
): (KeyboardActionScope) -> Unit {
    override fun invoke(keyboardActionScope: KeyboardActionScope) {
        confirmPasswordFocusRequester.requestFocus()
    }

}
