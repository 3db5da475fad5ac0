package net.brirovel.di.dns

/**
 * Every field is nullable with a default, so JSON lacking either field still deserializes.
 */
private data class RawPersistedAddresses(
    val storedAt: Long? = null,
    val hosts: Map<String, List<String>>? = null,
)
