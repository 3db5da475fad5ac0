/*
 * Adapts submitForm to a keyboard action callback, so the keyboard's action runs the same
 * submission as a click with inputs held from construction.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import net.brirovel.view.viewmodel.LoginViewModel

/**
 * The validity flags are Booleans fixed when the instance is built, so they do not track later
 * edits.
 */
internal class SubmitFormOnImeAction(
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
) : (KeyboardActionScope) -> Unit {

    /**
     * The KeyboardActionScope argument is ignored, and nothing from it reaches submitForm.
     */
    override fun invoke(keyboardActionScope: KeyboardActionScope) {
        // This is the same argument order as the click variant, and matching Boolean or
        // MutableState parameters could be swapped without a compile error.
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
