/*
 * Shows the login destination: the title is set to an empty string, then LoginScreen gets the
 * controller, view model and current back stack entry.
 */
package net.brirovel.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.view.screen.LoginScreen
import net.brirovel.view.viewmodel.LoginViewModel

internal class AppNavigationLoginRoute(
    private val setTitle: (title: String) -> Unit,
    private val navController: NavHostController,
    private val loginViewModel: LoginViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        // This is called with a literal empty string rather than a resource, so no localized
        // lookup happens.
        setTitle("")

        LoginScreen(
            navController = navController,
            loginViewModel = loginViewModel,
            backStackEntry = entry,
        )
    }
}
