/*
 * Renders the signup screen by collecting two flows from the view model and reacting to their
 * states before drawing the form. The account state shows a failure dialog with its message, or
 * navigates home on success. The code-sending state shows a mailbox dialog whose callback moves
 * focus to the code input and hands the success end time back to the view model. Both states, the
 * view model and four focus requesters go to SignupScreenContent, which builds the form inside a
 * scrolling column.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.R
import net.brirovel.component.dialogs.FailureDialog
import net.brirovel.component.dialogs.SuccessDialog
import net.brirovel.navigation.NavigateToHome
import net.brirovel.theme.AnycastTheme
import net.brirovel.utils.wdp
import net.brirovel.view.state.SendCodeState
import net.brirovel.view.state.SignupViewState
import net.brirovel.view.viewmodel.SignupViewModel

@Composable
fun SignupScreen(
    navController: NavHostController,
    signupViewModel: SignupViewModel,
    backStackEntry: NavBackStackEntry,
) {
    // Both collections start from a ready state, so the first composition has a value before
    // either flow emits.
    val viewState by signupViewModel.viewFlow.collectAsState(initial = SignupViewState.ready())
    val codeState by signupViewModel.codeFlow.collectAsState(initial = SendCodeState.ready())

    // The dialog or navigation is composed alongside the form rather than replacing it; any other
    // state adds nothing here.
    when (viewState) {
        is SignupViewState.Failed -> FailureDialog((viewState as SignupViewState.Failed).message)
        is SignupViewState.Success -> NavigateToHome(navController, backStackEntry)
        else -> {}
    }

    val scrollState = rememberScrollState()
    val emailFocusRequester = FocusRequester()
    // These requesters are shared with SignupScreenContent, so the dialog callback below can focus
    // the same code input the content lays out.
    val codeFocusRequester = FocusRequester()
    val passwordFocusRequester = FocusRequester()
    val confirmPasswordFocusRequester = FocusRequester()

    when (codeState) {
        is SendCodeState.Success -> {
            SuccessDialog(stringResource(id = R.string.common_checkyourmailbox_dialog_text)) {
                codeFocusRequester.requestFocus()

                // The end time carried by the success state is handed to suspendCodeSending.
                signupViewModel.suspendCodeSending((codeState as SendCodeState.Success).endDateTime)
            }
        }

        else -> {}
    }

    AnycastTheme(false) {
        // The column scrolls vertically and is padded only at the sides.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .background(color = MaterialTheme.colors.primary)
                .padding(start = 24.wdp, end = 24.wdp, top = 0.dp, bottom = 0.dp),
        ) {
            ConstraintLayout(modifier = Modifier.fillMaxSize()) {


                SignupScreenContent(
                    emailFocusRequester, passwordFocusRequester, confirmPasswordFocusRequester,
                    viewState, codeFocusRequester, codeState, signupViewModel, navController, backStackEntry
                )

            }
        }

    }


}
