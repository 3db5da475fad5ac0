package net.brirovel.di.dns

import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

/**
 * A [Dns] that resolves exactly one hostname to a fixed set of addresses.
 * Any other hostname fails fast instead of resolving via some unrelated resolver.
 */
class BootstrapDns(
    private val expectedHost: String,
    private val addresses: List<InetAddress>,
) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        // Host names compare case-insensitively, so "API.Example.com" matches "api.example.com".
        if (!hostname.equals(expectedHost, ignoreCase = true)) {
            throw UnknownHostException("BootstrapDns only resolves $expectedHost, not $hostname")
        }
        // Every matching lookup gets this same list, even if it is empty.
        return addresses
    }
}
