/*
 * Mirrors the stored snapshot shape with nullable, defaulted fields, so partial records still
 * load.
 */
package net.brirovel.di.dns

internal data class RawPersistedAddresses(
    val storedAt: Long? = null,
    val hosts: Map<String, List<String>>? = null,
)
