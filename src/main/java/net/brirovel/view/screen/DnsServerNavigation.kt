/*
 * Zero-argument callback that navigates the held controller to the DNS server screen's route each
 * time it is invoked.
 */
package net.brirovel.view.screen

import androidx.navigation.NavHostController
import net.brirovel.view.Screen

class DnsServerNavigation(private val navController: NavHostController) : Function0<Unit> {
    override fun invoke() {
        this.navController.navigate(route = Screen.DnsServer.route)
    }
}
