/*
 * Connection phases; VpnStats writes each constant's name verbatim into its JSON.
 */
package net.brirovel.vpn

enum class VpnState {
    RequestingPermissions,
    Connecting,
    Reconnecting,
    Connected,
    Disconnecting,
    Disconnected,
    Error,
}
