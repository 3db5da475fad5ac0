/*
 * Shows a screen where the user enters a referral code and submits it to
 * BindReferralCodeViewModel, then renders whatever ReferralCodeViewState its viewFlow emits. On
 * each recomposition the latest state is read first: Success navigates home and resets the view
 * model, Failed shows a dialog, and InProgress swaps the button label for a spinner. Both the
 * keyboard Done action and the button clear focus and then pass the field's current text to
 * bindCode.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.R
import net.brirovel.component.dialogs.FailureDialog
import net.brirovel.navigation.NavigateToHome
import net.brirovel.view.state.ReferralCodeViewState
import net.brirovel.view.state.ReferralCodeViewState.Failed
import net.brirovel.view.state.ReferralCodeViewState.InProgress
import net.brirovel.view.state.ReferralCodeViewState.Ready
import net.brirovel.view.state.ReferralCodeViewState.Success
import net.brirovel.view.viewmodel.BindReferralCodeViewModel

@Composable
fun BindReferralCodeScreen(
    navController: NavHostController,
    viewModel: BindReferralCodeViewModel,
    backStack: NavBackStackEntry
) {
    // Until viewFlow emits, the initial Ready value is used, so the first frame shows the plain
    // button label and no dialog.
    val viewState = viewModel.viewFlow.collectAsState(initial = ReferralCodeViewState.ready()).value
    when (viewState) {
        is Success -> {
            // Both calls run during composition rather than in a callback, so they repeat on every
            // recomposition that still reads Success.
            NavigateToHome(navController, backStack)
            viewModel.reset()
        }

        is Failed -> {
            // The dialog is part of the composition only while the collected state is Failed, and
            // it shows the message carried by that state.
            FailureDialog(message = viewState.message)
        }

        is InProgress -> {}
        is Ready -> {}
    }

    // The vertical scroll lets the field and button stay reachable when the keyboard or a small
    // screen shrinks the visible height.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(MaterialTheme.colors.surface)
    ) {
        val (codeField, bindButton) = createRefs()
        val requester = FocusRequester()
        // The typed text lives in remember, so it survives recomposition but is not saved across
        // configuration changes.
        val codeState = remember { mutableStateOf(TextFieldValue()) }
        val focusManager = LocalFocusManager.current

        // Each edit replaces the whole TextFieldValue, so cursor and selection are kept along with
        // the text.
        TextField(
            value = codeState.value,
            onValueChange = remember(codeState) { { codeState.value = it } },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp)
                .focusRequester(requester)
                .constrainAs(codeField) {
                    // The field is pinned 32dp below the top and the button 32dp above the bottom,
                    // with no constraint linking the two.
                    top.linkTo(parent.top, 32.dp)
                },
            textStyle = TextStyle(
                color = MaterialTheme.colors.onPrimary, fontSize = 16.sp
            ),
            label = {
                Text(
                    text = stringResource(id = R.string.bind_referralcode_screen_code_field_placeholder),
                    style = MaterialTheme.typography.body1
                )
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Ascii,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(onDone = {
                focusManager.clearFocus()
                viewModel.bindCode(codeState.value.text)
            }),
        )

        // The button repeats the Done action exactly, so both submit paths behave the same way.
        Button(
            onClick = {
                focusManager.clearFocus()
                viewModel.bindCode(codeState.value.text)
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .padding(start = 24.dp, end = 24.dp)
                .constrainAs(bindButton) {
                    bottom.linkTo(parent.bottom, 32.dp)
                },
        ) {
            // The spinner is shown for as long as the collected state is InProgress, and the label
            // returns for any other state.
            if (viewState is InProgress) {
                CircularProgressIndicator(color = Color.White)
            } else {
                Text(
                    text = stringResource(id = R.string.bind_referralcode_screen_bind_button_title),
                    style = MaterialTheme.typography.subtitle1,
                    color = Color.White
                )
            }
        }
    }
}
