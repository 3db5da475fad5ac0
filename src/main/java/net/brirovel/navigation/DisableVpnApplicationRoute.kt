/*
 * Renders the disable-VPN-applications destination. Each composition sets the shared title from a
 * string resource, then draws the DisableVpnApplication screen with the navigation controller, the
 * injected view model and the current back stack entry.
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
import net.brirovel.view.screen.DisableVpnApplication
import net.brirovel.view.viewmodel.DisableVpnApplicationViewModel

internal class DisableVpnApplicationRoute(
    private val setTitle: (title: String) -> Unit,
    private val navController: NavHostController,
    private val disableVpnApplicationViewModel: DisableVpnApplicationViewModel
) {
    @OptIn(ExperimentalAnimationApi::class)
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope, backStackEntry: NavBackStackEntry) {
        // Uppercasing with Locale.ROOT keeps the title independent of the device language, so
        // letters such as i are not changed by locale-specific case rules.
        setTitle(stringResource(R.string.main_screen_disable_vpn_applications_label).uppercase(Locale.ROOT))
        DisableVpnApplication(navController, disableVpnApplicationViewModel, backStackEntry)
    }
}
