package net.brirovel.di.dns

/** A single DNS source. [resolve] is blocking. */
interface DnsProvider {
    /** Identifier of this provider. */
    val name: String

    /**
     * Callers must not be on a thread that cannot block.
     */
    fun resolve(hostname: String): DnsAnswer
}
