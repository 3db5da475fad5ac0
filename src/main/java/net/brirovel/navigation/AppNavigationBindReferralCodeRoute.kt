/*
 * Shows the bind-referral-code destination: each call sets the toolbar title, then draws
 * BindReferralCodeScreen with the controller, view model and back stack entry it holds or
 * receives.
 */
package net.brirovel.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.R
import net.brirovel.view.screen.BindReferralCodeScreen
import net.brirovel.view.viewmodel.BindReferralCodeViewModel

internal class AppNavigationBindReferralCodeRoute(
    private val setTitle: (title: String) -> Unit,
    private val navController: NavHostController,
    private val bindReferralCodeViewModel: BindReferralCodeViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        // This runs on every composition; stringResource picks the localized label, and Kotlin's
        // uppercase() applies locale-independent rules, so the callback always gets capitals.
        setTitle(stringResource(R.string.main_screen_bind_referral_code_menu_label).uppercase())

        BindReferralCodeScreen(
            navController = navController,
            viewModel = bindReferralCodeViewModel,
            backStack = entry,
        )
    }
}
