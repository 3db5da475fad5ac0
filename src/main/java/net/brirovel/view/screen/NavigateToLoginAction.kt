/*
 * Zero-argument callback that forwards its stored controller and back-stack entry to
 * NavigateToLogin each time it runs.
 */
package net.brirovel.view.screen

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.brirovel.navigation.NavigateToLogin

class NavigateToLoginAction(
    private val navController: NavHostController,
    private val backStack: NavBackStackEntry
) : () -> Unit {
    override fun invoke() {
        NavigateToLogin(navController, backStack)
    }
}
