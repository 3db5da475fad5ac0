/*
 * Suspends as long as the VPN state flow emits, forwarding each state.
 */
package net.brirovel.data

import net.brirovel.vpn.MyVpnManager

suspend fun collectVpnState(vpnManager: MyVpnManager, appManager: AppManager) {
    vpnManager.vpnState.collect(VpnStateToConnectionStateCollector(appManager))
}
