/*
 * Click handler that selects the node it was built with, ignoring the clicked node passed in, then
 * pops the navigation back stack.
 */
package net.brirovel.view.screen

import androidx.navigation.NavHostController
import net.brirovel.view.viewmodel.ServerListViewModel
import net.brirovel.vpn.VpnNode

internal class SelectNodeAction(
	private val vm: ServerListViewModel,
	private val node: VpnNode,
	private val navController: NavHostController,
) : (VpnNode) -> Unit {
	override fun invoke(clickedNode: VpnNode) {
		vm.selectNode(node)
		navController.popBackStack()
	}
}
