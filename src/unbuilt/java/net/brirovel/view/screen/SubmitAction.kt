/*
 * Wraps a submitForm call as a zero-argument callback and captures every validity flag, focus
 * requester, error flag and field state that the call needs. When invoked, it passes all eighteen
 * constructor values to submitForm unchanged and in the same order.
 */
package net.brirovel.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import net.brirovel.view.viewmodel.SignupViewModel

/**
 * The Boolean flags are copied when the object is built, so a new instance is needed when validity
 * changes. The MutableState holders are shared references, so any writes made through them reach
 * the screen's state.
 */
class SubmitAction(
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
) : () -> Unit {
    override fun invoke() {
        submitForm(
            isValidEmail, emailFocusRequester, isValidCode, codeFocusRequester,
            isValidPassword, passwordFocusRequester, isValidConfirmPassword,
            confirmPasswordFocusRequester, canCreateAccount, focusManager,
            viewModel, emailError, codeError, passwordError, confirmPasswordError,
            email, password, code
        )
    }
}
