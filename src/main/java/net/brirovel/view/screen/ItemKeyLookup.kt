/*
 * Turns a list index into a key by applying the key function to the node at that index.
 */
package net.brirovel.view.screen

import net.brirovel.vpn.VpnNode

private class ItemKeyLookup(
	private val key: (VpnNode) -> Any,
	private val items: List<VpnNode>,
) : (Int) -> Any {
	override fun invoke(index: Int): Any = key.invoke(items[index])
}
