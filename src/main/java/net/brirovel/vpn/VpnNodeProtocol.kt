/*
 * Gson reads "socks5" or "Socks5" as the single SOCKS5 protocol.
 */
package net.brirovel.vpn

import com.google.gson.annotations.SerializedName

enum class VpnNodeProtocol {
    @SerializedName("socks5", alternate = ["Socks5"]) SOCKS5
}
