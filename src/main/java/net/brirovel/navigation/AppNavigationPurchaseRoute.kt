/*
 * Shows the purchase destination: each call sets an uppercased purchase title, then draws
 * PurchaseScreen with the controller, purchase view model and current back stack entry.
 */
package net.brirovel.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.R
import net.brirovel.view.screen.PurchaseScreen
import net.brirovel.view.viewmodel.PurchaseViewModel

/**
 * It holds its dependencies for its whole life, so every invocation hands PurchaseScreen the same
 * view model instance.
 */
internal class AppNavigationPurchaseRoute(
    private val setTitle: (title: String) -> Unit,
    private val navController: NavHostController,
    private val purchaseViewModel: PurchaseViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        setTitle(stringResource(R.string.main_screen_purchase_menu_label).uppercase())

        PurchaseScreen(
            navController = navController,
            vm = purchaseViewModel,
            backStack = entry,
        )
    }
}
