/*
 * Adapts the submitForm function to a no-argument click callback by holding all of its inputs from
 * construction and passing them through on every call.
 */
package net.brirovel.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import net.brirovel.view.viewmodel.LoginViewModel

/**
 * Both validity flags are Booleans fixed at construction, so a click sees those values rather than
 * the current input.
 */
internal class SubmitFormOnClickAction(
    private val isValidEmail: Boolean,
    private val emailFocusRequester: FocusRequester,
    private val isValidPassword: Boolean,
    private val passwordFocusRequester: FocusRequester,
    private val focusManager: FocusManager,
    private val viewModel: LoginViewModel,
    private val emailErrorState: MutableState<Boolean>,
    private val passwordErrorState: MutableState<Boolean>,
    private val emailState: MutableState<TextFieldValue>,
    private val passwordState: MutableState<TextFieldValue>
) : () -> Unit {

    override fun invoke() {
        // The arguments follow submitForm's parameter order, and because several parameters share
        // a type, swapping two would still compile.
        submitForm(
            isValidEmail,
            emailFocusRequester,
            isValidPassword,
            passwordFocusRequester,
            focusManager,
            viewModel,
            emailErrorState,
            passwordErrorState,
            emailState,
            passwordState
        )
    }
}
