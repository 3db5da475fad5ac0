package net.brirovel.view.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.R
import net.brirovel.component.dialogs.FailureDialog
import net.brirovel.component.dialogs.SuccessDialog
import net.brirovel.navigation.NavigateToHome
import net.brirovel.theme.AnycastTheme
import net.brirovel.utils.getWdp
import net.brirovel.view.state.SendCodeState
import net.brirovel.view.state.SignupViewState
import net.brirovel.view.viewmodel.SignupViewModel

@Composable
fun SignupScreen(
    navController: NavHostController,
    viewModel: SignupViewModel,
    backStack: NavBackStackEntry,
) {
    // The initial ready() value gives the first frame a state before the view model's flow emits.
    val viewState by viewModel.viewFlow.collectAsState(initial = SignupViewState.ready())
    val codeState by viewModel.codeFlow.collectAsState(initial = SendCodeState.ready())

    // Failed shows a dialog and Success leaves for home; any other state adds nothing. The
    // explicit casts are needed because a delegated property cannot be smart cast.
    when (viewState) {
        is SignupViewState.Failed -> FailureDialog((viewState as SignupViewState.Failed).message)
        is SignupViewState.Success -> NavigateToHome(navController, backStack)
        else -> {}
    }

    val scrollState = rememberScrollState()
    val emailFocusRequester = FocusRequester()
    val codeFocusRequester = FocusRequester()
    val passwordFocusRequester = FocusRequester()
    val confirmPasswordFocusRequester = FocusRequester()

    when (codeState) {
        is SendCodeState.Success -> {
            // Dismissing the dialog moves focus to the code field and hands the success state's
            // end time to the view model.
            SuccessDialog(stringResource(id = R.string.common_checkyourmailbox_dialog_text)) {
                codeFocusRequester.requestFocus()

                viewModel.suspendCodeSending((codeState as SendCodeState.Success).endDateTime)
            }
        }

        else -> {}
    }

    AnycastTheme(false) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .background(color = MaterialTheme.colors.primary)
                .padding(start = getWdp(24), end = getWdp(24), top = 0.dp, bottom = 0.dp),
        ) {
            ConstraintLayout(modifier = Modifier.fillMaxSize()) {


                SignupScreenContent(
                    emailFocusRequester, passwordFocusRequester, confirmPasswordFocusRequester,
                    viewState, codeFocusRequester, codeState, viewModel, navController, backStack
                )

            }
        }

    }


}

@Composable
private fun SignupScreenContent(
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
    val focusManager = LocalFocusManager.current

    // These use remember, not rememberSaveable, so field contents and error flags survive
    // recomposition but not a configuration change.
    val email = remember { mutableStateOf(TextFieldValue()) }
    val emailError = remember { mutableStateOf(false) }
    val password = remember { mutableStateOf(TextFieldValue()) }
    val passwordError = remember { mutableStateOf(false) }
    val confirmPassword = remember { mutableStateOf(TextFieldValue()) }
    val confirmPasswordError = remember { mutableStateOf(false) }
    val code = remember { mutableStateOf(TextFieldValue()) }
    val codeError = remember { mutableStateOf(false) }
    val isAgree = remember { mutableStateOf(false) }

    // Validity is worked out from the field text at the moment of the call. Only the code field's
    // Done action calls this.
    fun submit() {
        submitForm(
            email.value.text.isNotBlank(), emailFocusRequester,
            password.value.text.isNotBlank(), passwordFocusRequester,
            confirmPassword.value.text == password.value.text, confirmPasswordFocusRequester,
            code.value.text.isNotBlank(), codeFocusRequester,
            isAgree.value, focusManager, viewModel,
            emailError, passwordError, confirmPasswordError, codeError,
            email, password, confirmPassword,
        )
    }

    Column {
        // Each edit clears that field's error flag, so the error outline lasts only until the user
        // types again.
        OutlinedTextField(
            value = email.value,
            onValueChange = {
                email.value = it
                emailError.value = false
            },
            isError = emailError.value,
            modifier = Modifier.focusRequester(emailFocusRequester),
        )
        OutlinedTextField(
            value = password.value,
            onValueChange = {
                password.value = it
                passwordError.value = false
            },
            isError = passwordError.value,
            modifier = Modifier.focusRequester(passwordFocusRequester),
        )
        OutlinedTextField(
            value = confirmPassword.value,
            onValueChange = {
                confirmPassword.value = it
                confirmPasswordError.value = false
            },
            isError = confirmPasswordError.value,
            modifier = Modifier.focusRequester(confirmPasswordFocusRequester),
        )
        OutlinedTextField(
            value = code.value,
            onValueChange = {
                code.value = it
                codeError.value = false
            },
            isError = codeError.value,
            modifier = Modifier.focusRequester(codeFocusRequester),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { submit() }),
        )
        // The checkbox only sets isAgree. It is read at submit time and never marks an error.
        Checkbox(
            checked = isAgree.value,
            onCheckedChange = { isAgree.value = it },
        )
    }
}


/**
 * Fields are checked in screen order. The first failing one is flagged and focused, then the call
 * returns, so later fields are not flagged until earlier ones pass. The confirmation must equal
 * the password text exactly; both empty cannot pass, because the password check runs first.
 */
private fun submitForm(
    emailValid: Boolean,
    emailFocusRequester: FocusRequester, // Pass focus requester directly
    passwordValid: Boolean,
    passwordFocusRequester: FocusRequester,
    confirmPasswordValid: Boolean,
    confirmPasswordFocusRequester: FocusRequester,

    codeValid: Boolean,
    codeFocusRequester: FocusRequester,
    isAgree: Boolean,
    focusManager: FocusManager,
    viewModel: SignupViewModel,
    emailError: MutableState<Boolean>,
    passwordError: MutableState<Boolean>,
    confirmPasswordError: MutableState<Boolean>,
    codeError: MutableState<Boolean>,
    email: MutableState<TextFieldValue>,
    password: MutableState<TextFieldValue>,
    confirmPassword: MutableState<TextFieldValue>,
) {
    // Field validation BEFORE API implementation
    if (!emailValid) {
        emailError.value = true
        emailFocusRequester.requestFocus()
        return
    }
    if (!passwordValid) {
        passwordError.value = true
        passwordFocusRequester.requestFocus()
        return
    }
    if (!confirmPasswordValid) {
        confirmPasswordError.value = true
        confirmPasswordFocusRequester.requestFocus()
        return
    }
    if (!codeValid) {
        codeError.value = true
        codeFocusRequester.requestFocus()

        return
    }
    // API implementation
    if (isAgree) {
        // This runs only when the box is ticked. With it unticked, a fully valid form does nothing
        // and shows no error. Focus is cleared before the register call.
        focusManager.clearFocus()
        viewModel.register(
            email.value.text,
            password.value.text,
            confirmPassword.value.text,
        ) // Calling view model
    }
}
