/*
 * Relays socket-protect requests and auth failures to the given VpnTunnelService, narrowing
 * descriptors from Long to Int.
 */
package net.brirovel.vpn

class VpnServiceCallback(service: VpnTunnelService) {
    private val vpnService: VpnTunnelService = service;

    fun protect(fd: Long): Boolean {
        return vpnService.protect(fd.toInt());
    }

    fun onAuthFailed() {
        vpnService.onAuthFailed();
    }
}
