/*
 * Carries one VPN server's identity, country, type, transport, protocol and endpoint as an
 * immutable record.
 */
package net.brirovel.model

import net.brirovel.vpn.VpnNodeProtocol
import net.brirovel.vpn.VpnNodeTransport
import net.brirovel.vpn.VpnNodeType

data class FullVpnNode(
    val idname: String,
    val name: String,
    val country: String,
    val type: VpnNodeType,
    val transport: VpnNodeTransport,
    val protocol: VpnNodeProtocol,
    val host: String,
    val port: Int,
    val path: String,
) {
    /**
     * Defaults used when built reflectively: port 80 with empty host and path.
     */
    private constructor(
    ) : this (
        "",
        "",
        "",
        VpnNodeType.Trial,
        VpnNodeTransport.WS,
        VpnNodeProtocol.SOCKS5,
        "",
        80,
        ""
    )
}
