/*
 * Zero-argument callback that navigates the held controller to the server list screen's route
 * whenever it is invoked.
 */
package net.brirovel.view.screen

import androidx.navigation.NavHostController
import net.brirovel.view.Screen

class ServerListNavigation(private val navController: NavHostController) : Function0<Unit> {
    override fun invoke() {
        this.navController.navigate(route = Screen.ServerList.route)
    }
}
