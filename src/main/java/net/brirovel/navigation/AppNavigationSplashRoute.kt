/*
 * Shows the splash destination by drawing SplashScreen with the controller, splash view model and
 * current back stack entry.
 */
package net.brirovel.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.view.screen.SplashScreen
import net.brirovel.view.viewmodel.SplashViewModel

internal class AppNavigationSplashRoute(
    private val navController: NavHostController,
    private val splashViewModel: SplashViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        // No title callback is held, so this route never sets the title.
        SplashScreen(
            navController = navController,
            splashViewModel = splashViewModel,
            backStackEntry = entry,
        )
    }
}
