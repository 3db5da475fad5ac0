/*
 * Navigates to the ForgotPassword route when invoked, as a no-argument handler.
 */
package net.brirovel.view.screen

import androidx.navigation.NavHostController
import net.brirovel.view.Screen

internal class NavigateToForgotPasswordAction(
    private val navController: NavHostController
) : () -> Unit {

    override fun invoke() {
        // No options are passed, so each call adds a back-stack entry.
        navController.navigate(Screen.ForgotPassword.route)
    }
}
