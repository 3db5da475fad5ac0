/*
 * Server list screen states: none, loading, loaded with VPN nodes, or failed with a message and an
 * optional title.
 */
package net.brirovel.view.state

import net.brirovel.vpn.VpnNode

sealed class ServerListViewState {

    class None : ServerListViewState()

    class Loading : ServerListViewState()

    class Loaded(val nodes: List<VpnNode>) : ServerListViewState()

    class Failed(val message: String, val title: String? = null) : ServerListViewState()
}
