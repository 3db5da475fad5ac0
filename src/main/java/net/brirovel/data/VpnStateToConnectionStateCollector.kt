/*
 * Translates each of the seven VPN states into one of the four connection states and pushes it
 * into the app manager's connection-state flow.
 */
package net.brirovel.data

import kotlinx.coroutines.flow.FlowCollector
import net.brirovel.vpn.VpnState

class VpnStateToConnectionStateCollector(private val appManager: AppManager) : FlowCollector<VpnState> {
    override suspend fun emit(value: VpnState) {
        // Permission requests and reconnects both appear as Connecting, and an error appears
        // exactly like a normal Disconnected.
        val mappedState = when (value) {
            VpnState.Disconnected -> ConnectionState.Disconnected
            VpnState.RequestingPermissions -> ConnectionState.Connecting
            VpnState.Connecting -> ConnectionState.Connecting
            VpnState.Connected -> ConnectionState.Connected
            VpnState.Disconnecting -> ConnectionState.Disconnecting
            VpnState.Reconnecting -> ConnectionState.Connecting
            VpnState.Error -> ConnectionState.Disconnected
        }
        appManager._connectionState.emit(mappedState)
    }
}
