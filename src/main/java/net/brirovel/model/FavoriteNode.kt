/*
 * Holds a mutable list of VpnNode entries, which starts empty by default.
 */
package net.brirovel.model

import net.brirovel.vpn.VpnNode

data class FavoriteNode(val nodes: MutableList<VpnNode> = mutableListOf())
