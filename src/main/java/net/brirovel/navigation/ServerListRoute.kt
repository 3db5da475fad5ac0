/*
 * Renders the server list destination. Each composition sets the title from the servers screen
 * string resource in upper case, then draws ServerListScreen with the navigation controller, its
 * view model and the back stack entry.
 */
package net.brirovel.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import java.util.Locale
import net.brirovel.R
import net.brirovel.view.screen.ServerListScreen
import net.brirovel.view.viewmodel.ServerListViewModel

internal class ServerListRoute(
    private val setTitle: (title: String) -> Unit,
    private val navController: NavHostController,
    private val serverListViewModel: ServerListViewModel
) {
    @OptIn(ExperimentalAnimationApi::class)
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope, backStackEntry: NavBackStackEntry) {
        // Locale.ROOT makes the uppercase conversion the same whatever the device language is.
        setTitle(stringResource(R.string.servers_screen_title).uppercase(Locale.ROOT))
        ServerListScreen(navController, serverListViewModel, backStackEntry)
    }
}
