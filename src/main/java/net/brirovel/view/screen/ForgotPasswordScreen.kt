/*
 * Shows a password-reset form and connects it to ForgotPasswordViewModel through two flows: one
 * for the reset result and one for sending the verification code. Each emission recomposes the
 * screen. A Success reset state navigates home, a Failed state shows a dialog with its message,
 * and a code Success shows a mailbox dialog. The send-code icon in the code field passes the typed
 * e-mail to sendCode. The Save button checks the four fields in order and calls changePassword
 * only when all of them hold text.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.R
import net.brirovel.component.dialogs.FailureDialog
import net.brirovel.component.dialogs.SuccessDialog
import net.brirovel.navigation.NavigateToHome
import net.brirovel.theme.AnycastTheme
import net.brirovel.utils.hdp
import net.brirovel.utils.wdp
import net.brirovel.view.state.ForgotPasswordViewState
import net.brirovel.view.state.SendCodeState
import net.brirovel.view.viewmodel.ForgotPasswordViewModel

@Composable
fun ForgotPasswordScreen(navController: NavHostController, viewModel: ForgotPasswordViewModel, backStack: NavBackStackEntry) {
    // Reading .value during composition subscribes the screen, so every new emission re-runs this
    // function. Until the first emission arrives, the ready() state is shown.
    val viewState = viewModel.viewFlow.collectAsState(ForgotPasswordViewState.ready()).value
    val codeState = viewModel.codeFlow.collectAsState(SendCodeState.ready()).value

    // The branch is chosen again on every recomposition, so the home navigation or failure dialog
    // stays in effect for as long as the flow keeps that state.
    when (viewState) {
        is ForgotPasswordViewState.Success -> NavigateToHome(navController,backStack)
        is ForgotPasswordViewState.Failed -> FailureDialog(viewState.message)
        else -> {}
    }

    // The same requester is attached to the code field further down and is used both by the dialog
    // callback and by submitForm when the code is empty.
    val requester = FocusRequester()
    when (codeState) {
        is SendCodeState.Success -> SuccessDialog(stringResource(R.string.common_checkyourmailbox_dialog_text)) {
            // Moving focus to the code field after the mailbox dialog lets the user type the
            // received code straight away.
            requester.requestFocus()
            // The end time carried by the Success state goes back to the view model, which is the
            // only step shown here after a code was sent.
            viewModel.suspendCodeSending(codeState.endDateTime)
        }
        else -> {}
    }
    // Remembered, so the scroll position survives recompositions caused by typing or state
    // changes.
    val scrollState = rememberScrollState()
    AnycastTheme(false) {
        Column(modifier = Modifier
            .fillMaxSize()
            .background(
                MaterialTheme.colors.primary
            )
            .verticalScroll(scrollState)) {
            ConstraintLayout(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 24.wdp, end = 24.wdp), ) {


                // All eight references are used. Each element is linked below the previous one,
                // and the back link is pinned to the parent bottom, giving a single vertical
                // stack.
                val (verification, resetPassword, passwordInput, confirmPassword, sendCode, emailInput, submitButton, backToForm) = createRefs()
                Column(modifier = Modifier
                    .constrainAs(verification) {
                        // Only the heading block is linked to the parent top. Every later element
                        // is positioned relative to it through the chain of top links.
                        top.linkTo(parent.top, 112.hdp)
                    }
                    .fillMaxWidth()
                    .wrapContentHeight()) {
                    Text(modifier = Modifier, text = stringResource(R.string.forgot_password_verification_text_line_1), textAlign = TextAlign.Center, style = MaterialTheme.typography.h6)
                    Text(modifier = Modifier, text = stringResource(R.string.forgot_password_verification_text_line_2), textAlign = TextAlign.Center)}
                Text(
                    text = stringResource(R.string.forgot_password_reset_password_header_text),
                    style = MaterialTheme.typography.h6,
                    textAlign = TextAlign.Center,modifier = Modifier.constrainAs(resetPassword) {
                        top.linkTo(verification.bottom, 40.hdp)
                    }.fillMaxWidth().wrapContentHeight()
                )
                // Each field keeps its own TextFieldValue and a separate boolean that marks it
                // red. The boolean is set only by submitForm and cleared by that field's own edit
                // callback.
                var passwordInputField by remember { mutableStateOf(TextFieldValue("")) }

                var passwordInputRedVisibility by remember { mutableStateOf(false) }

                // Attached through focusRequester below, so submitForm can move focus here when
                // the password is empty.
                val passwordFocusRequester = FocusRequester()

                AnycastPropertyInputField(
                    title = "Password", modifier = Modifier
                        .constrainAs(passwordInput) {
                            top.linkTo(resetPassword.bottom, 32.hdp)
                        }
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .focusRequester(passwordFocusRequester), textFieldValue = passwordInputField,
                    isRedVisibility = passwordInputRedVisibility, placeholderText = "Your Password", trailingIcon = {
                        IconButton(onClick = { }) {
                            Icon(
                                imageVector = Icons.Default.Edit,
                                contentDescription = "Localized description",
                                tint = Color.Unspecified,
                                modifier = Modifier
                                    .width(24.wdp)
                                    .height(24.hdp)
                            )
                        }
                    }, imeAction = ImeAction.Next, keyboardType = KeyboardType.Password, isPasswordMode = true
                ) {
                    // Storing the new value and clearing the red marker together means the error
                    // highlight disappears on the first keystroke after a failed submit.
                    passwordInputField = it
                    passwordInputRedVisibility = false
                }
                // Same pattern as the password field: value, red marker and focus requester, all
                // used by submitForm.
                var confirmPasswordInputField by remember { mutableStateOf(TextFieldValue(""))}
                var confirmPasswordInputRedVisibility by remember { mutableStateOf(false) }
                val confirmPasswordFocusRequester = FocusRequester()
                AnycastPropertyInputField(
                    title = "Confirm Password", modifier = Modifier
                        .constrainAs(confirmPassword) {
                            top.linkTo(passwordInput.bottom, 16.hdp)
                        }
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .focusRequester(confirmPasswordFocusRequester), textFieldValue = confirmPasswordInputField,
                    isRedVisibility = confirmPasswordInputRedVisibility, placeholderText = "Your Password", trailingIcon = {
                        IconButton(onClick = { }) {
                            Icon(
                                imageVector = Icons.Default.Edit,
                                contentDescription = "Localized description",
                                tint = Color.Unspecified,
                                modifier = Modifier
                                    .width(24.wdp)
                                    .height(24.hdp)
                            )
                        }
                    }, imeAction = ImeAction.Next, keyboardType = KeyboardType.Password, isPasswordMode = true
                ) {
                    confirmPasswordInputField = it
                    confirmPasswordInputRedVisibility = false
                }
                // Declared before the code field because the send-code button in that field's
                // trailing icon reads emailInputField.text, even though the e-mail input is laid
                // out below it.
                var emailInputField by remember { mutableStateOf(TextFieldValue("")) }
                var codeInputField by remember { mutableStateOf(TextFieldValue("")) }
                var codeInputRedVisibility by remember { mutableStateOf(false) }
                // The code field is the one bound to requester, which is shared with the mailbox
                // dialog callback.
                AnycastPropertyInputField(
                    title = "Code", modifier = Modifier
                        .constrainAs(sendCode) {
                            top.linkTo(confirmPassword.bottom, 16.hdp);
                        }
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .focusRequester(requester),
                    textFieldValue = codeInputField,
                    isRedVisibility = codeInputRedVisibility,
                    placeholderText = "Code",
                    trailingIcon = {
                        if (codeState is SendCodeState.Sending) {
                            // While a code request is in flight, the spinner replaces the send
                            // button, so no second request can be started from here until
                            // codeState leaves Sending.
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .padding(
                                        vertical = 16.hdp,
                                        horizontal = 16.dp
                                    )
                                    .width(24.wdp)
                                    .height(24.hdp),
                                strokeWidth = 2.dp, color = Color.White
                            )
                        } else {
                            // The e-mail text is read at click time, so it is whatever the e-mail
                            // field holds at that moment.
                            IconButton(
                                onClick = { viewModel.sendCode(emailInputField.text) },
                                modifier = Modifier
                                    .width(24.wdp)
                                    .height(24.hdp)
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_sendcode),
                                    contentDescription = stringResource(R.string.forgot_password_send_code_button_text),
                                    tint = Color.Unspecified
                                )
                            }
                        }
                    },
                    imeAction = ImeAction.Next,
                    keyboardType = KeyboardType.Number,
                    isPasswordMode = false
                ) {
                    // Editing the code clears its red marker, in the same way as the password
                    // fields.
                    codeInputField = it
                    codeInputRedVisibility = false
                }
                // The e-mail field has no trailing action and uses ImeAction.Done, as the last
                // input before the Save button.
                var emailInputRedVisibility by remember { mutableStateOf(false) }
                val emailFocusRequester = FocusRequester()
                AnycastPropertyInputField(
                    title = "Email", modifier = Modifier
                        .constrainAs(emailInput) {
                            top.linkTo(sendCode.bottom, 16.hdp)
                        }
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .focusRequester(emailFocusRequester),
                    textFieldValue = emailInputField,
                    isRedVisibility = emailInputRedVisibility,
                    placeholderText = "Your Email",
                    trailingIcon = { },
                    imeAction = ImeAction.Done,
                    keyboardType = KeyboardType.Email,
                    isPasswordMode = false
                ) {
                    emailInputField = it
                    emailInputRedVisibility = false
                }

                // Captured here because composition locals can only be read during composition,
                // not inside the click handler.
                val focusManager = LocalFocusManager.current

                // These flags are recomputed on every recomposition from the current text. Since
                // each keystroke updates state and recomposes, submitForm always sees the latest
                // values. For example, a password of "abc" with an empty confirmation gives
                // isPasswordValid true and isConfirmPasswordValid false.
                val isPasswordValid = passwordInputField.text.isNotEmpty()
                val isConfirmPasswordValid = confirmPasswordInputField.text.isNotEmpty()
                val isCodeValid = codeInputField.text.isNotEmpty()
                val isEmailValid = emailInputField.text.isNotEmpty()
                // any() on a String is true when it has at least one character. For "1234" it is
                // true, and for "" it is false.
                val isFormComplete = codeInputField.text.any()

                // Focuses and marks the first invalid field, or submits once the form is complete
                fun submitForm() {
                    // Only the first empty field in the order password, confirm, code, e-mail gets
                    // focus and a red marker. With the example above, only the confirmation field
                    // is flagged and the call below is skipped.
                    if (!isPasswordValid) {
                        passwordFocusRequester.requestFocus()
                        passwordInputRedVisibility = true
                    } else if (!isConfirmPasswordValid) {
                        confirmPasswordFocusRequester.requestFocus()
                        confirmPasswordInputRedVisibility = true
                    } else if (!isCodeValid) {
                        requester.requestFocus()
                        codeInputRedVisibility = true
                    } else if (!isEmailValid) {
                        emailFocusRequester.requestFocus()
                        emailInputRedVisibility = true
                    } else if (isFormComplete) {
                        // Clearing focus before the request takes the cursor out of the fields
                        // while the reset is processed.
                        focusManager.clearFocus()
                        // The view model receives the typed e-mail, then the code, then the password.
                        viewModel.changePassword(emailInputField.text, codeInputField.text, passwordInputField.text)
                    }
                }

                // The button only calls submitForm. Whether changePassword runs depends entirely
                // on the checks above.
                AnycastSubmitButton(
                    onClick = {
                        submitForm()
                    },
                    text = stringResource(R.string.save),
                    modifier = Modifier.constrainAs(submitButton) {
                        // The start margin of 48.dp is given in plain dp, while the vertical gaps
                        // use hdp values.
                        top.linkTo(emailInput.bottom, 32.hdp)
                        end.linkTo(parent.end)
                        start.linkTo(parent.start, margin = 48.dp)
                        // With both a top link to the e-mail field and a bottom link to the back
                        // link, the button's vertical position is resolved between those two
                        // elements rather than from the top link alone.
                        bottom.linkTo(backToForm.top, 44.hdp)
                    }
                        .fillMaxWidth()
                        .height(40.hdp),
                )
                // The underlined text takes the surface colour so it stands out against the
                // primary-coloured background of the column.
                Text(
                    text = "Back to Log in",
                    style = MaterialTheme.typography.button,
                    color = MaterialTheme.colors.surface,
                    textAlign = TextAlign.Center,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier
                        .
                        constrainAs(backToForm) {
                        // This is the only bottom link to the parent, so it anchors the lower end
                        // of the vertical stack at a margin of 24.
                        bottom.linkTo(parent.bottom, margin = 24.hdp)
                    }
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .height(20.hdp)
                        .clickable {

                        })
            }

        }

    }

}
