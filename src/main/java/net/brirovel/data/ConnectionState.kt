/*
 * Four connection phases, two of them transitional, pushed through the app manager.
 */
package net.brirovel.data

enum class ConnectionState {
    Disconnected,
    Connecting,
    Connected,
    Disconnecting
}
