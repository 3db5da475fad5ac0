/*
 * Renders the forgot-password destination by setting an empty title and then drawing
 * ForgotPasswordScreen with the navigation controller, its view model and the back stack entry.
 */
package net.brirovel.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.view.screen.ForgotPasswordScreen
import net.brirovel.view.viewmodel.ForgotPasswordViewModel

internal class ForgotPasswordRoute(
    private val setTitle: (title: String) -> Unit,
    private val navController: NavHostController,
    private val forgotPasswordViewModel: ForgotPasswordViewModel
) {
    @OptIn(ExperimentalAnimationApi::class)
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope, backStackEntry: NavBackStackEntry) {
        // This runs during composition, so the title is set again each time this route is drawn.
        setTitle("")
        ForgotPasswordScreen(navController, forgotPasswordViewModel, backStackEntry)
    }
}
