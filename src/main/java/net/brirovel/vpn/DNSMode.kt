/*
 * Two named DNS modes; nothing here gives either one its behaviour.
 */
package net.brirovel.vpn

enum class DNSMode {
    TCP_Fallback, TCP_Override
}
