package net.brirovel.di.dns

import java.net.InetAddress

/** Outcome of asking one provider about one hostname. */
sealed interface DnsAnswer {
    /** The provider answered with A records; [ttlSeconds] is the smallest non-negative TTL, if any. */
    data class Resolved(val addresses: List<InetAddress>, val ttlSeconds: Long? = null) : DnsAnswer

    /** The provider answered but holds no usable data for the hostname. */
    object NoRecord : DnsAnswer

    /** The provider could not be queried (I/O failure, or HTTP 401/403/429). */
    object Unavailable : DnsAnswer
}
