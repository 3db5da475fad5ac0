/*
 * Lets the form be submitted from a keyboard action. It forwards every captured value, unchanged
 * and in order, to ForgotPasswordScreenActions.submitForm and ignores the KeyboardActionScope.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import net.brirovel.view.viewmodel.ForgotPasswordViewModel

/**
 * The Booleans are snapshots taken when the action is built. The MutableState references give
 * submitForm the state that is current when the key is pressed.
 */
class SubmitFormOnKeyboardAction(private val isValidEmail: Boolean, private val emailFocusRequester: FocusRequester, private val isValidCode: Boolean, private val codeFocusRequester: FocusRequester, private val isValidPassword: Boolean, private val passwordFocusRequester: FocusRequester, private val isValidConfirmPassword: Boolean, private val confirmPasswordFocusRequester: FocusRequester, private val canUpdatePassword: Boolean, private val focusManager: FocusManager, private val viewModel: ForgotPasswordViewModel, private val emailError: MutableState<Boolean>, private val codeError: MutableState<Boolean>, private val passwordError: MutableState<Boolean>, private val confirmPasswordError: MutableState<Boolean>, private val email: MutableState<TextFieldValue>, private val password: MutableState<TextFieldValue>, private val code: MutableState<TextFieldValue>) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        // Many neighbouring parameters share types, so reordering the Boolean or FocusRequester
        // arguments here compiles yet changes which field's validity is paired with which
        // requester.
        ForgotPasswordScreenActions.submitForm(isValidEmail, emailFocusRequester, isValidCode, codeFocusRequester, isValidPassword, passwordFocusRequester, isValidConfirmPassword, confirmPasswordFocusRequester, canUpdatePassword, focusManager, viewModel, emailError, codeError, passwordError, confirmPasswordError, email, password, code)
    }
}
