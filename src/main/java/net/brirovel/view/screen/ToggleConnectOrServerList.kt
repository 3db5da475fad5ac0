package net.brirovel.view.screen

import androidx.navigation.NavHostController

import net.brirovel.view.Screen
import net.brirovel.view.viewmodel.HomeViewModel

// With a selected node toggles the connection; otherwise opens the server list to pick one.
internal class ToggleConnectOrServerList(
    private val vm: HomeViewModel,
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // hasSelectedNode is read on each tap, not at construction, so a node selected later takes
        // effect.
        if (vm.hasSelectedNode()) vm.toggleConnect() else navController.navigate(route = Screen.ServerList.route)
    }
}
