/*
 * Shows the change-password form in a ConstraintLayout: a brand image, the masked account e-mail,
 * a divider, two hidden-text password fields and a submit button. It collects the view model's
 * state flow. On Success it navigates home, and on Failed it shows FailureDialog with the message.
 * Field text lives in remembered state. Validity is recomputed on every recomposition and passed
 * to SubmitFormAction, which calls the view model only when both fields pass.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.AppContainer
import net.brirovel.R
import net.brirovel.component.dialogs.FailureDialog
import net.brirovel.navigation.NavigateToHome
import net.brirovel.theme.AnycastTheme
import net.brirovel.utils.hdp
import net.brirovel.view.state.ChangePasswordViewState
import net.brirovel.view.viewmodel.ChangePasswordViewModel

@Composable
fun ChangePasswordScreen(
    appContainer: AppContainer,
    navController: NavHostController,
    changePasswordViewModel: ChangePasswordViewModel,
    backStackEntry: NavBackStackEntry
) {
    // Until the flow emits, the screen renders as if the state were ready, so the form shows at
    // once.
    val state = changePasswordViewModel.viewFlow.collectAsState(initial = ChangePasswordViewState.ready())
    // These checks run on every recomposition before the layout. While the collected value stays
    // Success, NavigateToHome and reset are invoked again on each pass.
    if (state.value is ChangePasswordViewState.Success) {
        NavigateToHome(
            navController,
            backStackEntry
        )
        changePasswordViewModel.reset()
    } else if (state.value is ChangePasswordViewState.Failed) {
        // An explicit cast is needed because State.value is an interface property, so Kotlin
        // cannot smart-cast it after the is-check.
        val failed = state.value as ChangePasswordViewState.Failed
        FailureDialog(failed.message)
    }
    AnycastTheme(false) {
        ConstraintLayout(
            modifier = Modifier
                .background(color = MaterialTheme.colors.primary)
                .fillMaxSize()
        ) {
            // createRefs returns one reference per child. Each of the six is bound to exactly one
            // constrainAs call below.
            val (brandRef, accountInfo, dividerRef, passwordRef, confirmPasswordRef, buttonRef) = createRefs()
            // remember has no key, so the masked text is computed once. A later change to the
            // account's e-mail does not update it while this composition lives. A null account or
            // e-mail gives an empty string.
            val hidingEmail = remember { getHidingEmail(appContainer.appManager.account.value?.email) }
            Image(
                modifier = Modifier
                    .width(122.hdp)
                    .wrapContentHeight()
                    .background(color = MaterialTheme.colors.onPrimary)
                    .constrainAs(brandRef, ConstrainToParentTop),

                painter = painterResource(id = R.drawable.brand),
                contentDescription = "brand"
            )
            Text(
                text = hidingEmail,
                modifier = Modifier
                    .wrapContentSize()
                    .constrainAs(accountInfo) {
                        // This is an inline constraint with no margin, so the account text sits
                        // directly under the brand image. The 24.hdp gaps come only from the
                        // helper classes.
                        top.linkTo(brandRef.bottom)
                        centerHorizontallyTo(parent)
                    },
                color = Color.White
            )
            Divider(
                color = Color.White,
                modifier = Modifier.constrainAs(dividerRef, ConstrainBelowAccountInfo(accountInfo))
            )
            // The remembered focus requesters let both the Next key and the submit action move
            // focus to a specific field.
            val passwordFocusRequester = remember { FocusRequester() }
            val confirmPasswordFocusRequester = remember { FocusRequester() }
            // Both fields start empty. Because the state is remembered, typed text survives
            // recomposition but not leaving the composition.
            val password = remember { mutableStateOf(TextFieldValue("")) }
            val confirmPassword = remember { mutableStateOf(TextFieldValue("")) }
            // Blank includes whitespace-only text, so "   " is invalid. For the confirmation,
            // "abc" vs "ab" fails while "abc" vs "abc" passes. Two empty fields make the
            // confirmation valid but the password invalid, so canChangePassword is false.
            val isValidPassword = password.value.text.isNotBlank()
            val isValidConfirmPassword = confirmPassword.value.text == password.value.text
            val canChangePassword = isValidPassword && isValidConfirmPassword
            val focusManager = LocalFocusManager.current
            // The password field's Next action moves focus to the confirmation field instead of
            // using the default focus order.
            OutlinedTextField(
                value = password.value,
                onValueChange = PasswordChanged(
                    password = password
                ),
                modifier = Modifier
                    .focusRequester(passwordFocusRequester)
                    .constrainAs(passwordRef, ConstrainBelowDivider(dividerRef)),
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = FocusConfirmPassword(confirmPasswordFocusRequester)),
                singleLine = true
            )
            // No keyboardActions are set here, so Done does not submit the form. Submission
            // happens only through the button.
            OutlinedTextField(
                value = confirmPassword.value,
                onValueChange = ConfirmPasswordChanged(
                    confirmPassword = confirmPassword
                ),
                modifier = Modifier
                    .focusRequester(confirmPasswordFocusRequester)
                    .constrainAs(confirmPasswordRef) {
                        // The confirmation field is linked straight to the password field's bottom
                        // with no margin, unlike the divider and password spacing.
                        top.linkTo(passwordRef.bottom)
                        centerHorizontallyTo(parent)
                    },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                singleLine = true
            )
            // A fresh SubmitFormAction is built on each recomposition, so it carries the validity
            // flags for the text as it stands at that moment.
            Button(
                onClick = SubmitFormAction(
                    isValidPassword = isValidPassword,
                    passwordFocusRequester = passwordFocusRequester,
                    isValidConfirmPassword = isValidConfirmPassword,
                    confirmPasswordFocusRequester = confirmPasswordFocusRequester,
                    canChangePassword = canChangePassword,
                    focusManager = focusManager,
                    viewModel = changePasswordViewModel,
                    password = password
                ),
                modifier = Modifier.constrainAs(buttonRef, ConstrainBelowConfirmPassword(confirmPasswordRef))
            ) {
                Text(text = "Change password")
            }
        }
    }
}

// Masks the e-mail for display: the first two characters of the name, then "***", then the domain.
fun getHidingEmail(email: String?): String {
    // If there is no '@', substringBefore returns the whole string. The result is then the first
    // two characters plus "***" with nothing after.
    val name = email?.substringBefore('@') ?: return ""
    // For name "abcdef" this keeps "ab", adds "***", then appends everything from the '@' onward.
    // A one-character name keeps that single character.
    return name.take(2) + "***" + email.substring(name.length)
}
