/*
 * Shows the language list destination by drawing LanguageListScreen with the controller, view
 * model and current back stack entry.
 */
package net.brirovel.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.view.screen.LanguageListScreen
import net.brirovel.view.viewmodel.LanguageListViewModel

internal class AppNavigationLanguageListRoute(
    private val navController: NavHostController,
    private val languageListViewModel: LanguageListViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        // This route takes no title callback, so it never changes the title itself.
        LanguageListScreen(
            navController = navController,
            languageListViewModel = languageListViewModel,
            backStackEntry = entry
        )
    }
}
