/*
 * Click handler that sends the given navigation controller to the purchase screen's route.
 */
package net.brirovel.view.screen

import androidx.navigation.NavHostController

import net.brirovel.view.Screen

internal class NavigateToPurchase(private val navController: NavHostController) : () -> Unit {
    override fun invoke() = navController.navigate(route = Screen.Purchase.route)
}
