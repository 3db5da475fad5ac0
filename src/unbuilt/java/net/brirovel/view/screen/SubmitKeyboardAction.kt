/*
 * Adapts the same submitForm call to a keyboard action, so the IME action key submits the form
 * just as SubmitAction does. It uses an identical eighteen-value argument list in an identical
 * order.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import net.brirovel.view.viewmodel.SignupViewModel

/**
 * The Boolean flags are snapshots taken at construction, while the text and error states reach
 * submitForm as shared MutableState holders rather than copies.
 */
class SubmitKeyboardAction(
    private val isValidEmail: Boolean,
    private val emailFocusRequester: FocusRequester,
    private val isValidCode: Boolean,
    private val codeFocusRequester: FocusRequester,
    private val isValidPassword: Boolean,
    private val passwordFocusRequester: FocusRequester,
    private val isValidConfirmPassword: Boolean,
    private val confirmPasswordFocusRequester: FocusRequester,
    private val canCreateAccount: Boolean,
    private val focusManager: FocusManager,
    private val viewModel: SignupViewModel,
    private val emailError: MutableState<Boolean>,
    private val codeError: MutableState<Boolean>,
    private val passwordError: MutableState<Boolean>,
    private val confirmPasswordError: MutableState<Boolean>,
    private val email: MutableState<TextFieldValue>,
    private val password: MutableState<TextFieldValue>,
    private val code: MutableState<TextFieldValue>
) : (KeyboardActionScope) -> Unit {
    /**
     * The KeyboardActionScope is not used; the call depends only on the values fixed at
     * construction.
     */
    override fun invoke(scope: KeyboardActionScope) {
        submitForm(
            isValidEmail, emailFocusRequester, isValidCode, codeFocusRequester,
            isValidPassword, passwordFocusRequester, isValidConfirmPassword,
            confirmPasswordFocusRequester, canCreateAccount, focusManager,
            viewModel, emailError, codeError, passwordError, confirmPasswordError,
            email, password, code
        )
    }
}
