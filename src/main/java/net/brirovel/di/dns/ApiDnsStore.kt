package net.brirovel.di.dns

import com.google.gson.Gson

/** Persistence abstraction for resolved API host addresses. */
interface ApiDnsStore {
    /** The persisted snapshot, or null when none is available. */
    fun read(): PersistedAddresses?
    /** Overwrite the persisted snapshot with [snapshot]. */
    fun write(snapshot: PersistedAddresses)
    /** Drop any persisted entry for [hostname]. */
    fun forget(hostname: String)
}

/** Parse a persisted snapshot, or null if incomplete or malformed. */
fun parsePersistedAddresses(gson: Gson, raw: String): PersistedAddresses? {
    // Malformed JSON, and input Gson reads as null, both yield null instead of throwing.
    val parsed = runCatching { gson.fromJson(raw, RawPersistedAddresses::class.java) }.getOrNull()
        ?: return null
    // A missing storedAt or hosts rejects the whole snapshot; no default is filled in.
    val storedAt = parsed.storedAt ?: return null
    val hosts = parsed.hosts ?: return null
    // Gson can materialize a null value for a host key; drop those entries.
    val materialized = hosts.mapNotNull { (host, addresses) -> addresses?.let { host to it } }.toMap()
    return PersistedAddresses(storedAt = storedAt, hosts = materialized)
}
