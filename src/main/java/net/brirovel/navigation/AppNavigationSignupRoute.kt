/*
 * Shows the signup destination: the title is set to an empty string, then SignupScreen gets the
 * controller, view model and current back stack entry.
 */
package net.brirovel.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.view.screen.SignupScreen
import net.brirovel.view.viewmodel.SignupViewModel

internal class AppNavigationSignupRoute(
    private val setTitle: (title: String) -> Unit,
    private val navController: NavHostController,
    private val signupViewModel: SignupViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        // A literal is passed instead of a string resource, so this title is the same in every
        // locale.
        setTitle("")

        SignupScreen(
            navController = navController,
            signupViewModel = signupViewModel,
            backStackEntry = entry,
        )
    }
}
