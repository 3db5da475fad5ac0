/*
 * Renders the home destination by setting an empty title and drawing HomeScreen with the
 * navigation controller, the home view model and the current back stack entry.
 */
package net.brirovel.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.view.screen.HomeScreen
import net.brirovel.view.viewmodel.HomeViewModel

internal class HomeRoute(
    private val setTitle: (title: String) -> Unit,
    private val navController: NavHostController,
    private val homeViewModel: HomeViewModel
) {
    @OptIn(ExperimentalAnimationApi::class)
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope, backStackEntry: NavBackStackEntry) {
        // This runs during composition, so each recomposition of this route sets the title again.
        setTitle("")
        HomeScreen(navController, homeViewModel, backStackEntry)
    }
}
