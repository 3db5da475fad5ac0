/*
 * Draws the login form and reacts to the login state that LoginViewModel publishes through
 * viewFlow. A Success state navigates home and resets the form, and a Failed state shows a
 * FailureDialog whose dismissal resets the form. The form keeps its text, error flags and focus
 * requesters in remembered state inside the ConstraintLayout. submitForm checks the username
 * first, then the password, and focuses and flags the first blank one; if both are filled it
 * clears focus and calls loginViewModel.login. Each child's top is linked to the element above it,
 * so the form lays out as a single column from the brand icon down to the version label.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import kotlinx.coroutines.launch

import net.brirovel.BuildConfig
import net.brirovel.R
import net.brirovel.component.dialogs.FailureDialog
import net.brirovel.navigation.NavigateToHome
import net.brirovel.theme.AnycastTheme
import net.brirovel.utils.sdp
import net.brirovel.utils.wdp
import net.brirovel.view.state.LoginViewState
import net.brirovel.view.viewmodel.LoginViewModel

/**
 * Simple login screen containing username and password fields.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LoginScreen(
    navController: NavHostController,
    loginViewModel: LoginViewModel,
    backStackEntry: NavBackStackEntry
) {
    // Before the flow emits, the state is taken as Ready, so the first composition shows neither
    // navigation nor a dialog. Reading value here makes every emission recompose the screen.
    val viewState = loginViewModel.viewFlow.collectAsState(initial = LoginViewState.Ready()).value

    // This when runs on every recomposition and only adds extra content for Success and Failed.
    // The form below is composed in all four states, so a dialog or navigation appears on top of
    // it and does not replace it.
    when (viewState) {
        is LoginViewState.Success -> {
            // resetForm is called right after NavigateToHome in the same composition pass, with no
            // effect block around either call.
            NavigateToHome(navController, backStackEntry)
            loginViewModel.resetForm()
        }

        is LoginViewState.Failed -> {
            val failureMessage = viewState.message
            // When the Failed state has a null title, the localized default title is used, while
            // the message is always taken from the state.
            val dialogTitle = viewState.title
                ?: stringResource(id = R.string.login_screen_failed_to_login_dialog_title)

            // The dialog is composed for as long as the state stays Failed. Dismissing it calls
            // resetForm on the view model and does not change any local field state.
            FailureDialog(
                message = failureMessage,
                title = dialogTitle,
                onDismissed = {
                    loginViewModel.resetForm()
                }
            )
        }

        is LoginViewState.InProgress -> {}

        is LoginViewState.Ready -> {}
    }

    // One requester is attached to both text fields. Either field asks it to bring its content
    // into view when that field gains focus.
    val relocation = remember {
        BringIntoViewRequester()
    }
    // bringIntoView is a suspend call, so the focus handlers launch it in this scope. The scope is
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // The light theme is forced here whatever the system setting is, so
    // MaterialTheme.colors.primary below comes from the light palette.
    AnycastTheme(darkTheme = false) {
        Box(
            Modifier
                .background(MaterialTheme.colors.primary)
        ) {
            ConstraintLayout(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 24.wdp, end = 24.wdp)
            ) {
                // Fourteen refs are destructured, one for each child constrained below. Because
                // they all exist before any child is placed, the first divider can link to
                // dividerLabelRef even though that label is declared after it.
                val (
                    brandIconRef,
                    brandTextRef,
                    usernameTitleRef,
                    usernameFieldRef,
                    usernameErrorRef,
                    passwordTitleRef,
                    passwordFieldRef,
                    passwordErrorRef,
                    forgotPasswordRef,
                    loginButtonRef,
                    dividerRef1,
                    dividerLabelRef,
                    dividerRef2,
                    versionLabelRef
                ) = createRefs()

                // Both error flags start false, so no error text shows until a field loses focus
                // while blank or a submit finds it blank.
                var usernameError by remember {
                    mutableStateOf(false)
                }

                var passwordError by remember {
                    mutableStateOf(false)
                }

                // TextFieldValue also holds the selection and cursor, but validation and login
                // only read its text.
                var usernameText by remember {
                    mutableStateOf(TextFieldValue())
                }

                val focusRequesterUsername = remember {
                    FocusRequester()
                }

                val focusRequesterPassword = remember {
                    FocusRequester()
                }

                // The MutableState object itself is passed to all four AnycastTextField calls, so
                // they share one value. The password field's visual transformation reads its value
                // on every recomposition.
                val isPasswordVisible = remember {
                    mutableStateOf(false)
                }

                var passwordText by remember {
                    mutableStateOf(TextFieldValue())
                }

                // Used to drop focus before a login call, so neither field stays focused while the
                // request runs.
                val focusManager = LocalFocusManager.current

                // These flags are true only when the text has a non-whitespace character, so ""
                // and "   " both give false and "a" gives true. They also drive each field's
                // isEnabled argument.
                val isUsernameEnabled = usernameText.text.isNotBlank() && usernameText.text.isNotEmpty()
                val isPasswordEnabled = passwordText.text.isNotBlank() && passwordText.text.isNotEmpty()

                // Flags the first empty field and focuses it, otherwise logs in.
                fun submitForm() {
                    // The username is checked first, so when both fields are blank only
                    // usernameError is set and the method returns. passwordError stays false until
                    // the password is checked on a later submit or its field loses focus.
                    if (!isUsernameEnabled) {
                        focusRequesterUsername.requestFocus()
                        usernameError = true
                        return
                    }

                    if (!isPasswordEnabled) {
                        focusRequesterPassword.requestFocus()
                        passwordError = true
                        return
                    }

                    // Focus is cleared only after both checks pass. The field that loses focus
                    // then holds non-blank text, so its blur handler leaves its error flag false.
                    focusManager.clearFocus()

                    // The raw text is passed without trimming, so " bob " reaches the view model
                    // exactly as typed.
                    loginViewModel.login(
                        usernameText.text,
                        passwordText.text
                    )
                }

                // The brand icon sits in a disabled IconButton with an empty click handler.
                // Color.Unspecified draws the drawable in its own colors with no tint.
                IconButton(
                    modifier = Modifier
                        .size(LoginScreenConstants.ICON_SIZE.sdp)
                        .constrainAs(brandIconRef) {
                            start.linkTo(parent.start)
                            // This is the top of the vertical chain. The 48.dp margin is in dp,
                            // unlike most other gaps in the form, which use sdp.
                            top.linkTo(parent.top, margin = 48.dp)
                        },
                    onClick = { },
                    enabled = false
                ) {
                    Icon(
                        modifier = Modifier.fillMaxSize(),
                        painter = painterResource(id = R.drawable.ic_anycast_icon),
                        contentDescription = stringResource(id = R.string.image_description_brand_icon),
                        tint = Color.Unspecified
                    )
                }

                Text(
                    modifier = Modifier
                        .constrainAs(brandTextRef) {
                            start.linkTo(parent.start)
                            top.linkTo(brandIconRef.bottom, margin = 12.sdp)
                        },
                    text = stringResource(id = R.string.brand_name),
                    fontWeight = FontWeight.Normal,
                    fontSize = LoginScreenConstants.NORMAL_TEXT_FONT_SIZE
                )

                // This call passes no value or onValueChange and is constrained as the username
                // title above the input field.
                AnycastTextField(
                    modifier = Modifier
                        .constrainAs(usernameTitleRef) {
                            start.linkTo(parent.start)
                            top.linkTo(brandTextRef.bottom, margin = 96.sdp)
                        },
                    text = stringResource(id = R.string.common_username),
                    imageVector = Icons.Outlined.Person,
                    contentDescription = stringResource(id = R.string.common_username),
                    isPasswordIcon = false,
                    isPasswordVisible = isPasswordVisible
                )

                // When this field gains focus it clears usernameError and scrolls into view. When
                // it loses focus it sets usernameError if the text is blank; for example, tapping
                // here and then tapping the password field with nothing typed shows the username
                // error. Typing any non-blank text also clears the flag at once.
                AnycastTextField(
                    modifier = Modifier
                        .focusRequester(focusRequesterUsername)
                        .bringIntoViewRequester(relocation)
                        .onFocusChanged {
                            if (it.isFocused) {
                                usernameError = false
                                scope.launch {
                                    relocation.bringIntoView()
                                }
                            } else {
                                usernameError = usernameText.text.isBlank() ||
                                        usernameText.text.isEmpty()
                            }
                        }
                        .constrainAs(usernameFieldRef) {
                            start.linkTo(parent.start)
                            top.linkTo(usernameTitleRef.bottom, margin = 2.sdp)
                        },
                    value = usernameText,
                    onValueChange = {
                        usernameText = it
                        if (it.text.isNotBlank() && it.text.isNotEmpty()) usernameError = false
                    },
                    text = stringResource(id = R.string.login_screen_username_hint),
                    isEnabled = isUsernameEnabled,
                    freeSpaceAtEnd = 0.sdp,
                    imageVector = Icons.Outlined.Person,
                    contentDescription = stringResource(id = R.string.common_username),
                    isPasswordIcon = false,
                    isPasswordVisible = isPasswordVisible,
                    onDoneKeyboardAction = {
                        if (passwordText.text.isBlank() || !isPasswordEnabled) {
                            // The Done action only moves focus to the password field when the
                            // password is still blank. If the password already holds "x", focus
                            // stays on the username field.
                            focusRequesterPassword.requestFocus()
                        }
                    },
                    onImeActionPerform = { action, _ ->
                        when (action) {
                            // Next and Go move focus to the password field. Any other IME action
                            // calls freeFocus on the password requester instead.
                            ImeAction.Next, ImeAction.Go -> focusRequesterPassword.requestFocus()
                            else -> focusRequesterPassword.freeFocus()
                        }
                    }
                )

                // The error text sits directly under the username field and follows usernameError.
                AnycastTextFieldError(
                    modifier = Modifier
                        .constrainAs(usernameErrorRef) {
                            start.linkTo(parent.start)
                            top.linkTo(usernameFieldRef.bottom, margin = 2.sdp)
                        },
                    isFailed = usernameError,
                    errorText = stringResource(id = R.string.login_screen_enter_username_error),
                    freeSpaceAtEnd = 0.wdp
                )

                AnycastTextField(
                    modifier = Modifier
                        .constrainAs(passwordTitleRef) {
                            start.linkTo(parent.start)
                            top.linkTo(usernameErrorRef.bottom, margin = 32.sdp)
                        },
                    text = stringResource(id = R.string.common_password),
                    imageVector = Icons.Outlined.Lock,
                    contentDescription = stringResource(id = R.string.common_password),
                    isPasswordIcon = true,
                    isPasswordVisible = isPasswordVisible
                )

                // The password field follows the same error rules as the username field. Its
                // visual transformation switches on the shared isPasswordVisible state.
                AnycastTextField(
                    modifier = Modifier
                        .focusRequester(focusRequesterPassword)
                        .bringIntoViewRequester(relocation)
                        .onFocusChanged {
                            // These are the same focus rules as for the username field: gaining
                            // focus clears passwordError and scrolls into view, and losing focus
                            // while blank sets passwordError.
                            if (it.isFocused) {
                                passwordError = false

                                scope.launch {
                                    relocation.bringIntoView()
                                }
                            } else {
                                passwordError = passwordText.text.isBlank() ||
                                        passwordText.text.isEmpty()
                            }
                        }
                        .constrainAs(passwordFieldRef) {
                            // Unlike the username field, which is linked to the parent's start,
                            // this field is centered horizontally in the parent.
                            top.linkTo(passwordTitleRef.bottom, margin = 8.dp)
                            centerHorizontallyTo(parent)
                        },
                    value = passwordText,
                    onValueChange = {
                        passwordText = it
                        if (it.text.isNotBlank() && it.text.isNotEmpty()) passwordError = false
                    },
                    visualTransformation = if (isPasswordVisible.value) VisualTransformation.None
                    else PasswordVisualTransformation(),
                    text = stringResource(id = R.string.login_screen_password_hint),
                    isEnabled = isPasswordEnabled,
                    freeSpaceAtEnd = 0.sdp,
                    imageVector = Icons.Outlined.Lock,
                    contentDescription = stringResource(id = R.string.common_password),
                    isPasswordIcon = true,
                    isPasswordVisible = isPasswordVisible,
                    onDoneKeyboardAction = {
                        submitForm()
                    },
                    onImeActionPerform = { action, _ ->
                        when (action) {
                            // Next and Go send focus back to the username field if it is blank.
                            // Otherwise they log in directly, without going through submitForm,
                            // but only when the password is non-blank. With username "a" and a
                            // blank password, nothing happens and no error flag is set.
                            ImeAction.Next, ImeAction.Go -> {
                                if (usernameText.text.isBlank() || !isUsernameEnabled) {
                                    focusRequesterUsername.requestFocus()
                                } else {
                                    if (passwordText.text.isNotBlank() && isPasswordEnabled) {
                                        focusManager.clearFocus()
                                        loginViewModel.login(
                                            usernameText.text,
                                            passwordText.text
                                        )
                                    }
                                }
                            }
                            else -> focusManager.clearFocus()
                        }
                    }
                )

                AnycastTextFieldError(
                    modifier = Modifier
                        .constrainAs(passwordErrorRef) {
                            start.linkTo(parent.start)
                            top.linkTo(passwordFieldRef.bottom, margin = 2.sdp)
                        },
                    isFailed = passwordError,
                    errorText = stringResource(id = R.string.login_screen_enter_password_error),
                    freeSpaceAtEnd = 0.wdp
                )

                // The forgot-password label is placed at the parent's end, is disabled, and has an
                // empty click handler.
                AnycastTextButton(
                    modifier = Modifier
                        .constrainAs(forgotPasswordRef) {
                            end.linkTo(parent.end)
                            top.linkTo(passwordErrorRef.bottom, margin = 12.sdp)
                        },
                    fontWeight = FontWeight.Normal,
                    fontSize = LoginScreenConstants.NORMAL_TEXT_FONT_SIZE,
                    text = stringResource(id = R.string.login_screen_forgot_password_label),
                    onClick = { },
                    endSpace = 0.sdp,
                    textAlign = TextAlign.Center,
                    enabled = false
                )

                // The login button uses the same submitForm path as the Done action on the
                // password field, so both get identical validation and focus handling.
                AnycastButton(
                    modifier = Modifier
                        .constrainAs(loginButtonRef) {
                            top.linkTo(forgotPasswordRef.bottom, margin = 16.sdp)
                            centerHorizontallyTo(parent)
                        },
                    label = stringResource(id = R.string.common_login),
                    onClick = {
                        submitForm()
                    }
                )

                // This is the left line of the "or" row: 1dp high and 30% of the parent's width,
                // with its end kept 8.dp before the label.
                LowLevelAnycastDivider(
                    modifier = Modifier
                        .constrainAs(dividerRef1) {
                            // Linking both the top and bottom to the label centers the line
                            // vertically on the label's text.
                            top.linkTo(dividerLabelRef.top)
                            bottom.linkTo(dividerLabelRef.bottom)
                            start.linkTo(parent.start, 0.dp)
                            end.linkTo(dividerLabelRef.start, 8.dp)
                            width = Dimension.percent(0.3f)
                            height = Dimension.value(1.dp)
                        }
                )

                AnycastTextButton(
                    modifier = Modifier
                        .constrainAs(dividerLabelRef) {
                            // The label is fixed at 80.sdp wide and centered, so the two 30% lines
                            // on either side hold the remaining width.
                            top.linkTo(loginButtonRef.bottom, margin = 8.dp)
                            centerHorizontallyTo(parent)
                            width = Dimension.value(80.sdp)
                        },
                    fontWeight = FontWeight.Bold,
                    fontSize = LoginScreenConstants.NORMAL_TEXT_FONT_SIZE,
                    text = stringResource(id = R.string.common_or),
                    onClick = { },
                    textAlign = TextAlign.Center,
                    paddingValues = PaddingValues(0.dp),
                    enabled = false
                )

                LowLevelAnycastDivider(
                    modifier = Modifier
                        .constrainAs(dividerRef2) {
                            // This is the right line, mirroring dividerRef1: it starts 8.dp after
                            // the label and ends at the parent's end.
                            top.linkTo(dividerLabelRef.top)
                            bottom.linkTo(dividerLabelRef.bottom)
                            start.linkTo(dividerLabelRef.end, 8.dp)
                            end.linkTo(parent.end, 0.dp)
                            width = Dimension.percent(0.3f)
                            height = Dimension.value(1.dp)
                        }
                )

                // The version label formats its string resource with BuildConfig.VERSION_NAME. It
                // is drawn with AnycastTextFieldError with isFailed always false, and it is the
                // last element in the chain.
                AnycastTextFieldError(
                    modifier = Modifier
                        .constrainAs(versionLabelRef) {
                            top.linkTo(dividerLabelRef.bottom, margin = 12.sdp)
                            centerHorizontallyTo(parent)
                        },
                    isFailed = false,
                    errorText = stringResource(id = R.string.login_screen_version_label, BuildConfig.VERSION_NAME),
                    freeSpaceAtEnd = 0.wdp
                )
            }
        }
    }
}
