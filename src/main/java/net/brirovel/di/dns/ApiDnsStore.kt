package net.brirovel.di.dns

/** Persistence abstraction for resolved API host addresses. */
interface ApiDnsStore {
    /** The persisted snapshot, or null when none is available. */
    fun read(): PersistedAddresses?
    /** Overwrite the persisted snapshot with [snapshot]. */
    fun write(snapshot: PersistedAddresses)
    /** Drop any persisted entry for [hostname]. */
    fun forget(hostname: String)
}
