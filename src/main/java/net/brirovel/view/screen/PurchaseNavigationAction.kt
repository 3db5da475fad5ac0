/*
 * Launches a coroutine that refreshes account info and then navigates to the purchase screen.
 */
package net.brirovel.view.screen

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.brirovel.AppContainer
import net.brirovel.view.Screen

internal class PurchaseNavigationAction(
    val scope: CoroutineScope,
    val appContainer: AppContainer,
    val navController: NavHostController
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            appContainer.appManager.updateAccountInfo()
            // Navigation runs in the same coroutine after updateAccountInfo returns, so it does
            // not start before that call has finished.
            navController.navigate(Screen.Purchase.route)
        }
    }
}
