/*
 * Renders a password-reset form inside a ConstraintLayoutScope supplied by the caller, stacking a
 * title, an email field, a code field with a send-code button, a new-password field, a
 * confirmation field and a change button. Each field keeps its text and an error flag in
 * remembered state. Validity flags are recomputed from that text on every composition and captured
 * by the keyboard and click lambdas. Both the Done action and the change button check the fields
 * in a fixed order, then flag and focus the first invalid one or pass email, code and password to
 * viewModel.changePassword. Spinners follow the codeState and viewState passed in.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope

import net.brirovel.R
import net.brirovel.utils.AuthValidator
import net.brirovel.utils.wdp
import net.brirovel.view.screen.common.AppButton
import net.brirovel.view.screen.common.AppTextField
import net.brirovel.view.state.ForgotPasswordViewState
import net.brirovel.view.state.SendCodeState
import net.brirovel.view.viewmodel.ForgotPasswordViewModel

@Composable
internal fun ForgotPasswordFormContent(
    scope: ConstraintLayoutScope,
    viewState: ForgotPasswordViewState,
    codeFocusRequester: FocusRequester,
    codeState: SendCodeState,
    viewModel: ForgotPasswordViewModel
) = with(scope) {
    // The visible children form a vertical chain in which each anchors its top to the bottom of
    // the element above, so moving or removing one element means relinking the next one.
    val (topRef, titleRef, emailRef, codeRef, passwordRef, confirmRef, changeButtonRef) = createRefs()

    Text(
        text = stringResource(R.string.change_password_screen_title),
        modifier = Modifier
            .width(339.wdp)
            .constrainAs(titleRef) {
                start.linkTo(parent.start, margin = 32.wdp)
                top.linkTo(parent.top, margin = 32.wdp)
            },
        color = Color.White,
        style = TextStyle(
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Left
        )
    )

    // These requesters are plain locals passed into the fields, while the code field's requester
    // comes from the caller, which can also move focus there.
    val emailFocusRequester = FocusRequester()
    val passwordFocusRequester = FocusRequester()
    val confirmFocusRequester = FocusRequester()

    // remember keeps the typed text and the error flag across recompositions, and the flag is kept
    // separate so an error shows only after a submit attempt.
    val emailState = remember { mutableStateOf(TextFieldValue()) }
    val emailErrorState = remember { mutableStateOf(false) }
    // Recomputed from the current text on each recomposition, and every edit triggers one, so the
    // lambdas below always see the value for the latest text.
    val isValidEmail = AuthValidator.isValidEmail(emailState.value.text)
    AppTextField(
        value = emailState.value,
        modifier = Modifier.constrainAs(emailRef) {
            top.linkTo(titleRef.bottom, margin = 48.wdp)
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
        keyboardActions = KeyboardActions(
            onNext = {
                codeFocusRequester.requestFocus()
            }
        ),
        placeHolderResourceId = R.string.change_password_screen_email_placeholder,
        isError = emailErrorState.value,
        onValueChange = {
            emailState.value = it
            if (emailErrorState.value) {
                // Any edit hides a shown error, and the flag is written only when it is set, which
                // avoids an extra state write per keystroke.
                emailErrorState.value = false
            }
        },
        errorText = R.string.change_password_screen_email_placeholder,
        focusRequester = emailFocusRequester
    )

    val codeTextState = remember { mutableStateOf(TextFieldValue()) }
    val codeErrorState = remember { mutableStateOf(false) }
    // Validity of the code is checked both here on Next and by the submit checks further down.
    val isValidCode = AuthValidator.isValidCode(codeTextState.value.text)

    // The code field and its send button sit in a nested layout of their own
    ConstraintLayout(
        modifier = Modifier
            .width(339.wdp)
            .constrainAs(codeRef) {
                top.linkTo(emailRef.bottom, margin = 24.wdp)
            }
    ) {
        // These refs belong to the nested layout and are separate from the outer scope's refs.
        val (codeFieldRef, sendCodeButtonRef) = createRefs()

        AppTextField(
            value = codeTextState.value,
            modifier = Modifier.constrainAs(codeFieldRef) {
                top.linkTo(parent.top)
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(
                onNext = {
                    if (isValidCode) {
                        // Next moves on to the password field only when the code is valid;
                        // otherwise it shows the code error and focus stays put.
                        passwordFocusRequester.requestFocus()
                    } else {
                        codeErrorState.value = true
                    }
                }
            ),
            placeHolderResourceId = R.string.forgot_password_screen_code_placeholder,
            isError = codeErrorState.value,
            onValueChange = {
                codeTextState.value = it
                if (codeErrorState.value) {
                    codeErrorState.value = false
                }
            },
            errorText = R.string.forgot_password_screen_code_placeholder,
            focusRequester = codeFocusRequester
        )

        // Spins while codeState is Sending, and needs only the email, so the code field's contents
        // do not matter here.
        AppButton(
            modifier = Modifier.constrainAs(sendCodeButtonRef) {
                top.linkTo(codeFieldRef.bottom)
            },
            isLoading = codeState is SendCodeState.Sending,
            textResId = R.string.forgot_password_screen_send_code_button,
            onClick = {
                if (isValidEmail) {
                    viewModel.sendCode(emailState.value.text)
                } else {
                    // With an invalid email, focus moves to the email field but its error flag is
                    // not set.
                    emailFocusRequester.requestFocus()
                }
            }
        )
    }

    val passwordState = remember { mutableStateOf(TextFieldValue()) }
    val passwordErrorState = remember { mutableStateOf(false) }
    val isValidPassword = AuthValidator.isValidPassword(passwordState.value.text)
    AppTextField(
        value = passwordState.value,
        modifier = Modifier
            .width(339.wdp)
            .constrainAs(passwordRef) {
                top.linkTo(codeRef.bottom, margin = 24.wdp)
            },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
        keyboardActions = KeyboardActions(
            onNext = {
                confirmFocusRequester.requestFocus()
            }
        ),
        placeHolderResourceId = R.string.forgot_password_screen_new_password_placeholder,
        isError = passwordErrorState.value,
        onValueChange = { newValue ->
            if (isValidPassword) {
                passwordErrorState.value = false
            } else {
                if (passwordErrorState.value) {
                    passwordErrorState.value = false
                }
            }
            passwordState.value = newValue
        },
        errorText = R.string.forgot_password_screen_new_password_placeholder,
        focusRequester = passwordFocusRequester,
        visualTransformation = PasswordVisualTransformation()
    )

    val confirmState = remember { mutableStateOf(TextFieldValue()) }
    val confirmErrorState = remember { mutableStateOf(false) }
    // Recomputed each composition from both fields, so typing in either one updates the match
    // result.
    val isPasswordAndConfirmPasswordSame = AuthValidator.isPasswordAndConfirmPasswordSame(
        passwordState.value.text,
        confirmState.value.text
    )
    // The code check is absent here, but the when blocks below test !isValidCode before reaching
    // this flag.
    val isAllValid = isValidEmail && isValidPassword && isPasswordAndConfirmPasswordSame
    // Read during composition because CompositionLocal values cannot be read inside the onDone
    // lambda.
    val focusManager = LocalFocusManager.current
    AppTextField(
        value = confirmState.value,
        modifier = Modifier.constrainAs(confirmRef) {
            top.linkTo(passwordRef.bottom, margin = 24.wdp)
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(
            onDone = {
                when {
                    // Branches are tried top-down, so only the first failing field is flagged and
                    // focused. For example, with a valid email, an empty code and a short
                    // password, only the code error shows, and the password error appears on a
                    // later attempt once the code passes.
                    !isValidEmail -> {
                        emailErrorState.value = true
                        emailFocusRequester.requestFocus()
                    }
                    !isValidCode -> {
                        codeErrorState.value = true
                        codeFocusRequester.requestFocus()
                    }
                    !isValidPassword -> {
                        passwordErrorState.value = true
                        passwordFocusRequester.requestFocus()
                    }
                    !isPasswordAndConfirmPasswordSame -> {
                        confirmErrorState.value = true
                        confirmFocusRequester.requestFocus()
                    }
                    // This branch is reached only when all four earlier checks pass, so it always
                    // runs here. Clearing focus releases the text field before the request is
                    // sent.
                    isAllValid -> {
                        focusManager.clearFocus()
                        viewModel.changePassword(
                            emailState.value.text,
                            codeTextState.value.text,
                            passwordState.value.text
                        )
                    }
                }
            }
        ),
        visualTransformation = PasswordVisualTransformation(),
        placeHolderResourceId = R.string.forgot_password_screen_confirm_password_placeholder,
        isError = confirmErrorState.value,
        onValueChange = {
            confirmState.value = it
            if (confirmErrorState.value) confirmErrorState.value = false
        },
        errorText = R.string.forgot_password_screen_confirm_password_placeholder,
        focusRequester = confirmFocusRequester
    )

    // Drives the change button's spinner from the state the caller passes in; the field lambdas do
    // not use it.
    val isLoading = viewState is ForgotPasswordViewState.InProgress

    AppButton(
        modifier = Modifier.constrainAs(changeButtonRef) {
            top.linkTo(confirmRef.bottom, margin = 48.wdp)
        },
        isLoading = isLoading,
        textResId = R.string.change_password_screen_change_button,
        onClick = {
            when {
                !isValidEmail -> {
                    emailErrorState.value = true
                    emailFocusRequester.requestFocus()
                }
                !isValidCode -> {
                    codeErrorState.value = true
                    codeFocusRequester.requestFocus()
                }
                !isValidPassword -> {
                    passwordErrorState.value = true
                    passwordFocusRequester.requestFocus()
                }
                !isPasswordAndConfirmPasswordSame -> {
                    confirmErrorState.value = true
                    confirmFocusRequester.requestFocus()
                }
                // All fields passed at this point, so the values read from state are the current
                // field contents at the moment of the click.
                isAllValid -> {
                    focusManager.clearFocus()
                    viewModel.changePassword(
                        emailState.value.text,
                        codeTextState.value.text,
                        passwordState.value.text
                    )
                }
            }
        }
    )
}
