/*
 * Shows a branding logo with a spinner underneath while SplashViewModel decides where the user
 * goes next. The screen collects viewFlow and switches on each state: it navigates home, navigates
 * to login, or shows a failure dialog whose trailing action navigates to login. A one-time effect
 * calls checkDomain and then tryToLogIntoAccount, in that order.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.delay
import net.brirovel.R
import net.brirovel.component.dialogs.FailureDialog
import net.brirovel.navigation.NavigateToHome
import net.brirovel.navigation.NavigateToLogin
import net.brirovel.view.screen.common.AppBranding
import net.brirovel.view.state.SplashViewState
import net.brirovel.view.viewmodel.SplashViewModel

@Composable
fun SplashScreen(navController: NavHostController, splashViewModel: SplashViewModel, backStackEntry: NavBackStackEntry) {
    // Loading() is the initial value until viewFlow emits, so the first composition always takes
    // the Loading path and shows the spinner.
    val viewState = splashViewModel.viewFlow.collectAsState(SplashViewState.Loading()).value

    // This when runs on every recomposition, so the navigation composables are called again
    // whenever the screen recomposes while in those states.
    when (val state = viewState) {
        is SplashViewState.Loading -> Unit
        is SplashViewState.Authenticated -> NavigateToHome(navController, backStackEntry)
        is SplashViewState.Unauthenticated -> NavigateToLogin(navController, backStackEntry)
        is SplashViewState.Failed -> FailureDialog(
            state.message, state.title ?: stringResource(R.string.splash_screen_failed_to_login_dialog_title)
        ) {
            NavigateToLogin(navController, backStackEntry)
        }
    }

    // Keyed on Unit, so this runs once when the screen enters composition and not on
    // recompositions; leaving and re-entering composition starts it again.
    LaunchedEffect(Unit) {
        delay(500)
        println("====== 进入checkDomain")
        // Both calls run in sequence in the same coroutine, so an exception from checkDomain skips
        // tryToLogIntoAccount.
        splashViewModel.checkDomain()
        println("=======进入checkDomain 完成")

        splashViewModel.tryToLogIntoAccount()
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(MaterialTheme.colors.surface),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ConstraintLayout {
            val (logoRef, contentRef) = createRefs()

            AppBranding(
                modifier = Modifier
                    .constrainAs(logoRef) {
                        top.linkTo(parent.top, margin = 24.dp)
                        centerHorizontallyTo(parent)
                    },
            )

            BoxWithConstraints(
                modifier = Modifier
                    .height(32.dp)
                    .width(32.dp)
                    .constrainAs(contentRef) {
                        // The box is anchored 24dp below the logo and centred on it, so it moves
                        // with the logo.
                        top.linkTo(logoRef.bottom, 24.dp)
                        centerHorizontallyTo(logoRef)
                    }
            ) {
                // Only Loading fills the fixed 32dp box, so in other states the box stays empty
                // and keeps its space.
                when (viewState) {
                    is SplashViewState.Loading -> {
                        CircularProgressIndicator(modifier = Modifier.height(32.dp).width(32.dp), color = Color.White)
                    }

                    else -> Unit
                }

            }
        }
    }
}
