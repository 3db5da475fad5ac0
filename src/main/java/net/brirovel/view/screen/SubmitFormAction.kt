/*
 * Handles the submit button. SubmitFormAction stores the form's validity flags, focus requesters,
 * view model and password state, and on click passes them to submitForm. The checks run in order,
 * so a blank password is reported before a mismatch.
 */
package net.brirovel.view.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import net.brirovel.view.viewmodel.ChangePasswordViewModel

// Moves focus to the first invalid field, otherwise submits the new password.
private fun submitForm(
    isValidPassword: Boolean,
    passwordFocusRequester: FocusRequester,
    isValidConfirmPassword: Boolean,
    confirmPasswordFocusRequester: FocusRequester,
    canChangePassword: Boolean,
    focusManager: FocusManager,
    viewModel: ChangePasswordViewModel,
    password: MutableState<TextFieldValue>
) {
    // A blank password takes focus back to the password field even when the confirmation also
    // fails.
    if (!isValidPassword) {
        passwordFocusRequester.requestFocus()
    } else if (!isValidConfirmPassword) {
        confirmPasswordFocusRequester.requestFocus()
    } else if (canChangePassword) {
        focusManager.clearFocus()
        viewModel.changePassword(password.value.text)
    }
}

/**
 * The booleans are fixed when the instance is built. Password is passed as state, so its text is
 * read at click time.
 */
class SubmitFormAction(
    val isValidPassword: Boolean,
    val passwordFocusRequester: FocusRequester,
    val isValidConfirmPassword: Boolean,
    val confirmPasswordFocusRequester: FocusRequester,
    val canChangePassword: Boolean,
    val focusManager: FocusManager,
    val viewModel: ChangePasswordViewModel,
    val password: MutableState<TextFieldValue>
): () -> Unit {
    override fun invoke() {
        submitForm(
            isValidPassword = isValidPassword,
            passwordFocusRequester = passwordFocusRequester,
            isValidConfirmPassword = isValidConfirmPassword,
            confirmPasswordFocusRequester = confirmPasswordFocusRequester,
            canChangePassword = canChangePassword,
            focusManager = focusManager,
            viewModel = viewModel,
            password = password
        )
    }
}
