/*
 * Renders the signup form inside the caller's ConstraintLayout as a vertical chain: title, email,
 * a code row with a send-code button, password, confirm password, register button and a
 * back-to-login text. Field texts and error flags live in remembered state here, while focus
 * requesters, view states, the view model and navigation come from the caller. On each
 * recomposition the validity flags are recomputed from the current texts. The keyboard and click
 * handlers read those flags to either flag and focus the first invalid field or call the view
 * model. Sending a code needs a valid email, and signing up passes the email, password and code to
 * the view model.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.R
import net.brirovel.utils.AuthValidator
import net.brirovel.utils.wdp
import net.brirovel.view.screen.common.AppButton
import net.brirovel.view.screen.common.AppTextField
import net.brirovel.view.state.SendCodeState
import net.brirovel.view.state.SignupViewState
import net.brirovel.view.viewmodel.SignupViewModel

/**
 * Signup form laid out inside the screen's ConstraintLayout: title, email, code,
 * password and confirm password fields, the register button and the login link.
 */
@Composable
internal fun ConstraintLayoutScope.SignupScreenContent(
    emailFocusRequester: FocusRequester,
    passwordFocusRequester: FocusRequester,
    confirmPasswordFocusRequester: FocusRequester,
    viewState: SignupViewState,
    codeFocusRequester: FocusRequester,
    codeState: SendCodeState,
    viewModel: SignupViewModel,
    navController: NavHostController,
    backStack: NavBackStackEntry,
) {
    // The destructured references build the layout chain below: each element's top links to the
    // bottom of the one before it, and only the title is also pinned to the parent's start.
    val (backgroundReference, titleReference, emailReference, codeReference, passwordReference,
        confirmPasswordReference, registerButtonReference, loginTextReference) = createRefs()

    Text(
        text = stringResource(R.string.signup_screen_title).uppercase(),
        modifier = Modifier.constrainAs(titleReference) {
            // The title anchors the chain at the parent's top-start corner; every later element
            // hangs from it directly or indirectly.
            top.linkTo(parent.top)
            start.linkTo(parent.start)
        },
        color = Color.White,
        style = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Left)
    )
    /* ***** Email ***** */
    var isEmailError by remember { mutableStateOf(false) }
    // TextFieldValue carries selection and cursor as well as text, so storing the whole value from
    // onValueChange keeps the caret where the user left it across recompositions.
    var emailFieldValue by remember { mutableStateOf(TextFieldValue()) }
    // Recomputed on every recomposition; each edit writes state and so recomposes, which means the
    // handlers below always see the flag for the current text.
    val isValidEmail = AuthValidator.isValidEmail(emailFieldValue.text)

    // Next moves to the code field without checking the email; the email error is raised only by
    // the Done and register handlers, and any edit clears it again.
    AppTextField(
        value = emailFieldValue,
        modifier = Modifier.fillMaxWidth().constrainAs(emailReference) {
            top.linkTo(titleReference.bottom)
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
        keyboardActions = KeyboardActions(onNext = { codeFocusRequester.requestFocus() }),
        placeHolderResourceId = R.string.signup_screen_email_placeholder,
        isError = isEmailError,
        onValueChange = {
            emailFieldValue = it
            isEmailError = false
        },
        errorText = R.string.signup_screen_email_placeholder,
        focusRequester = emailFocusRequester
    )
    /* ***** Code ***** */
    var codeFieldValue by remember { mutableStateOf(TextFieldValue()) }
    var isCodeError by remember { mutableStateOf(false) }
    // The code is checked by the submit handlers, but canSignup further down does not include this
    // flag.
    val isValidCode = AuthValidator.isValidCode(codeFieldValue.text)

    // The nested layout has a fixed width of 339 wdp and puts the code field at its top-start and
    // the send-code button at its top-end, so both share one row.
    ConstraintLayout(
        modifier = Modifier.width(339.wdp).constrainAs(codeReference) {
            top.linkTo(emailReference.bottom)
        }
    ) {
        val (codeFieldReference, sendCodeButtonReference) = createRefs()

        AppTextField(
            value = codeFieldValue,
            modifier = Modifier.constrainAs(codeFieldReference) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = {
                if (isValidCode) {
                    // A valid code moves focus on to the password field; otherwise the error is
                    // flagged and focus stays on the code field.
                    passwordFocusRequester.requestFocus()
                } else {
                    isCodeError = true
                }
            }),
            placeHolderResourceId = R.string.signup_screen_code_placeholder,
            isError = isCodeError,
            onValueChange = {
                codeFieldValue = it
                isCodeError = false
            },
            errorText = R.string.signup_screen_code_placeholder,
            focusRequester = codeFocusRequester
        )
        // The button shows its loading state only while codeState is Sending.
        AppButton(
            modifier = Modifier.constrainAs(sendCodeButtonReference) {
                top.linkTo(parent.top)
                end.linkTo(parent.end)
            },
            isLoading = codeState is SendCodeState.Sending,
            textResId = R.string.signup_screen_send_code_button,
            onClick = {
                if (isValidEmail) {
                    // Only a valid email reaches the view model; otherwise focus returns to the
                    // email field without setting isEmailError, so this path shows no error text.
                    viewModel.sendCode(emailFieldValue.text)
                } else {
                    emailFocusRequester.requestFocus()
                }
            }
        )
    }

    /* ***** Password ***** */
    var isPasswordError by remember { mutableStateOf(false) }
    var passwordFieldValue by remember { mutableStateOf(TextFieldValue()) }
    val isValidPassword = AuthValidator.isValidPassword(passwordFieldValue.text)

    AppTextField(
        value = passwordFieldValue,
        modifier = Modifier.fillMaxWidth().constrainAs(passwordReference) {
            top.linkTo(codeReference.bottom)
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
        keyboardActions = KeyboardActions(onNext = { confirmPasswordFocusRequester.requestFocus() }),
        visualTransformation = PasswordVisualTransformation(),
        placeHolderResourceId = R.string.signup_screen_password_placeholder,
        isError = isPasswordError,
        onValueChange = {
            passwordFieldValue = it
            if (AuthValidator.isValidPassword(it.text)) {
                // Unlike the email and code fields, an edit alone does not clear this error; it
                // stays until the text passes isValidPassword, so one more character that still
                // fails leaves it on.
                isPasswordError = false
            }
        },
        errorText = R.string.signup_screen_password_placeholder,
        focusRequester = passwordFocusRequester
    )
    /* ***** Confirm Password ***** */
    var confirmPasswordFieldValue by remember { mutableStateOf(TextFieldValue()) }
    var areTheyEqual by remember { mutableStateOf(false) }
    val isPasswordAndConfirmPasswordSame = AuthValidator.isPasswordAndConfirmPasswordSame(
        passwordFieldValue.text,
        confirmPasswordFieldValue.text
    )
    // The code's validity is not part of this conjunction.
    val canSignup = isValidEmail && isValidPassword && isPasswordAndConfirmPasswordSame
    // The focus manager is read here because a composition local can only be read during
    // composition, not inside the onDone or onClick lambdas.
    val focusManager = LocalFocusManager.current

    // The error state of this field is not stored; it is derived on each recomposition from both
    // texts, so it follows edits to either password field without any submit.
    AppTextField(
        value = confirmPasswordFieldValue,
        modifier = Modifier.fillMaxWidth()
            .focusRequester(confirmPasswordFocusRequester)
            .constrainAs(confirmPasswordReference) {
                top.linkTo(passwordReference.bottom)
            },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = {
            // Focus the first invalid field, or submit when everything is valid
            when {
                // Branches are tried in field order and only the first failure is flagged. For
                // example, with a valid email but an invalid code and an invalid password, only
                // the code is marked and focused; the password error appears on a later attempt.
                !isValidEmail -> {
                    isEmailError = true
                    emailFocusRequester.requestFocus()
                }
                !isValidCode -> {
                    isCodeError = true
                    codeFocusRequester.requestFocus()
                }
                !isValidPassword -> {
                    isPasswordError = true
                    passwordFocusRequester.requestFocus()
                }
                !isPasswordAndConfirmPasswordSame -> {
                    areTheyEqual = false
                    confirmPasswordFocusRequester.requestFocus()
                }
                // Reaching this branch means email, code, password and confirmation all passed, so
                // canSignup is always true here and the signup call always runs.
                canSignup -> {
                    // Focus is dropped from the form before the signup request so no field remains
                    // focused while it runs.
                    focusManager.clearFocus()
                    viewModel.signup(emailFieldValue.text, passwordFieldValue.text, codeFieldValue.text)
                }
            }
        }),
        visualTransformation = PasswordVisualTransformation(),
        placeHolderResourceId = R.string.signup_screen_confirm_password_placeholder,
        isError = !isPasswordAndConfirmPasswordSame,
        onValueChange = {
            confirmPasswordFieldValue = it
            areTheyEqual = AuthValidator.isPasswordAndConfirmPasswordSame(passwordFieldValue.text, it.text)
        },
        errorText = R.string.signup_screen_confirm_password_placeholder,
        focusRequester = confirmPasswordFocusRequester
    )
    /* ***** Register Button ***** */
    AppButton(
        modifier = Modifier.constrainAs(registerButtonReference) {
            // The register button shows its loading state while viewState is InProgress. Its click
            // runs the same checks in the same order as onDone, so a change to one handler should
            // be mirrored in the other.
            top.linkTo(confirmPasswordReference.bottom)
        },
        isLoading = viewState is SignupViewState.InProgress,
        textResId = R.string.signup_screen_register_button,
        onClick = {
            // Focus the first invalid field, or submit when everything is valid
            when {
                !isValidEmail -> {
                    isEmailError = true
                    emailFocusRequester.requestFocus()
                }
                !isValidCode -> {
                    isCodeError = true
                    codeFocusRequester.requestFocus()
                }
                !isValidPassword -> {
                    isPasswordError = true
                    passwordFocusRequester.requestFocus()
                }
                !isPasswordAndConfirmPasswordSame -> {
                    areTheyEqual = false
                    confirmPasswordFocusRequester.requestFocus()
                }
                canSignup -> {
                    focusManager.clearFocus()
                    // Arguments go in the order email, password, code, the same as in the onDone
                    // handler.
                    viewModel.signup(emailFieldValue.text, passwordFieldValue.text, codeFieldValue.text)
                }
            }
        }
    )
    /* ***** Login Text ***** */
    Text(
        text = stringResource(R.string.signup_screen_login_button),
        modifier = Modifier
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = viewState is SignupViewState.Ready,
                onClick = {
                    if (backStack.lifecycle.currentState == Lifecycle.State.RESUMED) {
                        // The pop only happens while this entry is RESUMED. Once the first pop
                        // starts leaving the screen, the entry is no longer resumed, so a quick
                        // second tap does nothing instead of popping a further entry.
                        navController.popBackStack()
                    }
                }
            )
            .fillMaxWidth()
            .height(60.dp)
            .background(Color.Transparent)
            .constrainAs(loginTextReference) {
                // The login text ends the chain. Because clickable comes before fillMaxWidth and
                // height(60.dp), the whole full-width band is tappable. It has no press indication
                // and accepts taps only while viewState is Ready.
                top.linkTo(registerButtonReference.bottom)
            },
        color = Color.White,
        style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    )
}
