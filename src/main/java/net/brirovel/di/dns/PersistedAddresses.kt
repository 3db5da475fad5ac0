/*
 * Holds per-hostname address lists together with the storedAt value saved alongside them.
 */
package net.brirovel.di.dns

data class PersistedAddresses(val storedAt: Long, val hosts: Map<String, List<String>>)
