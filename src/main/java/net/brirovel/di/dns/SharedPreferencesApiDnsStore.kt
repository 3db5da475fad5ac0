/*
 * Keeps one address snapshot as a single JSON string in app-private SharedPreferences; write
 * replaces it whole, and forget rewrites it minus one hostname.
 */
package net.brirovel.di.dns

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

class SharedPreferencesApiDnsStore(
    context: Context,
) : ApiDnsStore {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    override fun read(): PersistedAddresses? {
        val raw = prefs.getString(KEY, null) ?: return null
        return parsePersistedAddresses(gson, raw)
    }

    override fun write(snapshot: PersistedAddresses) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        prefs.edit().putString(KEY, gson.toJson(snapshot)).apply()
    }

    override fun forget(hostname: String) {
        val snapshot = read() ?: return
        // Returns early when nothing is stored or the hostname is absent, so no rewrite happens.
        if (!snapshot.hosts.containsKey(hostname)) return
        write(snapshot.copy(hosts = snapshot.hosts - hostname))
    }

    private companion object {
        const val PREFS_NAME = "api_dns_store"
        const val KEY = "resolved_addresses"
    }
}
