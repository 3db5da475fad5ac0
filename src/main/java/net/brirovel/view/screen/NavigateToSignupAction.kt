/*
 * Navigates to the Signup route when invoked, as a no-argument handler.
 */
package net.brirovel.view.screen

import androidx.navigation.NavHostController
import net.brirovel.view.Screen

internal class NavigateToSignupAction(
    private val navController: NavHostController
) : () -> Unit {

    override fun invoke() {
        // Default options apply, so each call adds a back-stack entry.
        navController.navigate(Screen.Signup.route)
    }
}
