package net.brirovel.di.dns

import java.net.InetAddress

/** A single DNS source. [resolve] is blocking. */
interface DnsProvider {
    /** Identifier of this provider. */
    val name: String

    /**
     * Callers must not be on a thread that cannot block.
     */
    fun resolve(hostname: String): DnsAnswer
}

/**
 * True when [address] is worth dialing: not the unspecified address, loopback,
 * link-local, site-local or multicast.
 */
fun isUsableAddress(address: InetAddress): Boolean = !address.isAnyLocalAddress &&
    !address.isLoopbackAddress &&
    !address.isLinkLocalAddress &&
    !address.isSiteLocalAddress &&
    !address.isMulticastAddress

/**
 * Parse a literal IPv4 address without any DNS lookup. Returns null unless
 * [value] is four dot-separated octets in 0..255.
 */
fun parseIpv4Literal(value: String): InetAddress? {
    val s = value.trim()
    // split keeps empty parts, so "1.2.3." gives four parts, and the empty last one fails below.
    val parts = s.split('.')
    if (parts.size != 4) return null
    val bytes = ByteArray(4)
    for (i in 0..3) {
        val octet = parts[i]
        // Canonical IPv4 only: reject empty, >3-digit, non-numeric, and
        // redundant-leading-zero octets.
        if (octet.isEmpty() || octet.length > 3 || !octet.all { it in '0'..'9' }) return null
        // "0" is accepted but "01" or "007" is rejected.
        if (octet.length > 1 && octet[0] == '0') return null
        val n = octet.toIntOrNull() ?: return null
        // Three digits still allow values up to 999, e.g. "256", so the range is checked
        // separately.
        if (n !in 0..255) return null
        // toByte wraps 200 to -56, and getByAddress reads that byte back as 200.
        bytes[i] = n.toByte()
    }
    // `getByAddress` with a non-null host string builds a literal address without
    // a DNS lookup and never throws for a well-formed 4-byte IPv4 address.
    return runCatching { InetAddress.getByAddress(s, bytes) }.getOrNull()
}
