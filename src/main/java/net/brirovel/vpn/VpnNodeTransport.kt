/*
 * Gson maps "ws"/"WS" to WS and "wss"/"WSS" to WSS.
 */
package net.brirovel.vpn

import com.google.gson.annotations.SerializedName

enum class VpnNodeTransport {
    @SerializedName("ws", alternate = ["WS"]) WS,
    @SerializedName("wss", alternate = ["WSS"]) WSS,
}
