/*
 * Draws the row for one index of the node list, followed by a 1 dp divider. The row is marked
 * selected when its node equals the current selection state. Its click runs an action that selects
 * the node and navigates back.
 */
package net.brirovel.view.screen

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import net.brirovel.theme.dividerColor
import net.brirovel.view.viewmodel.ServerListViewModel
import net.brirovel.vpn.VpnNode

private class NodeListItem(
	private val items: List<VpnNode>,
	private val selectedNodeDelegate: androidx.compose.runtime.State<VpnNode?>,
	private val vm: ServerListViewModel,
	private val navController: NavHostController,
) {
	@Composable
	operator fun invoke(
		scope: androidx.compose.foundation.lazy.LazyItemScope,
		index: Int,
	) {
		val node = items[index]
		NodeRow(
			node = node,
			isSelected = node == selectedNode(),
			onClick = SelectNodeAction(vm, node, navController),
		)
		Divider(color = dividerColor, thickness = 1.dp)
	}

	private fun selectedNode(): VpnNode? =
		selectedNodeDelegate.value
}
