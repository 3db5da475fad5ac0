/*
 * Shows the privacy policy as a web page: it sets an uppercased title, asks the main view model
 * for the policy URL and renders that URL in WebViewScreen.
 */
package net.brirovel.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.R
import net.brirovel.view.screen.WebViewScreen
import net.brirovel.view.viewmodel.MainViewModel

internal class AppNavigationPrivacyPolicyRoute(
    private val setTitle: (title: String) -> Unit,
    private val navController: NavHostController,
    private val mainViewModel: MainViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        setTitle(stringResource(R.string.main_screen_privacypolicy_menu_label).uppercase())
        // The URL is fetched from the view model on each composition, not cached by this route.
        WebViewScreen(navController = navController, urlToRender = mainViewModel.privacyPolicyUrl())
    }
}
