/*
 * Wraps form submission as a no-argument click callback by forwarding every captured value, in the
 * same order, to ForgotPasswordScreenActions.submitForm.
 */
package net.brirovel.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import net.brirovel.view.viewmodel.ForgotPasswordViewModel

/**
 * The Boolean validity flags and canUpdatePassword are copied when the handler is built, so a
 * click sees the values from creation time. The MutableState fields are passed as references, so
 * submitForm sees their state as it is when the click happens.
 */
class SubmitFormClickHandler(private val isValidEmail: Boolean, private val emailFocusRequester: FocusRequester, private val isValidCode: Boolean, private val codeFocusRequester: FocusRequester, private val isValidPassword: Boolean, private val passwordFocusRequester: FocusRequester, private val isValidConfirmPassword: Boolean, private val confirmPasswordFocusRequester: FocusRequester, private val canUpdatePassword: Boolean, private val focusManager: FocusManager, private val viewModel: ForgotPasswordViewModel, private val emailError: MutableState<Boolean>, private val codeError: MutableState<Boolean>, private val passwordError: MutableState<Boolean>, private val confirmPasswordError: MutableState<Boolean>, private val email: MutableState<TextFieldValue>, private val password: MutableState<TextFieldValue>, private val code: MutableState<TextFieldValue>) : () -> Unit {
    override fun invoke() {
        // Several adjacent arguments share a type, so swapping two Booleans or two FocusRequesters
        // here still compiles but silently pairs the wrong validity flag with the wrong field.
        ForgotPasswordScreenActions.submitForm(isValidEmail, emailFocusRequester, isValidCode, codeFocusRequester, isValidPassword, passwordFocusRequester, isValidConfirmPassword, confirmPasswordFocusRequester, canUpdatePassword, focusManager, viewModel, emailError, codeError, passwordError, confirmPasswordError, email, password, code)
    }
}
