/*
 * Holds a VPN node's identifier, display name and country as strings.
 */
package net.brirovel.vpn

data class VpnNode(val idname: String, val name: String, val country: String) {
    private constructor() : this("", "", "")
}
