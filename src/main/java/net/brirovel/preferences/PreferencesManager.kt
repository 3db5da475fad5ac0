/*
 * Stores the app's user settings in a Preferences DataStore reached through context.dataStore.
 * Each setter runs a single edit transaction, and each getter reads one snapshot with first() and
 * falls back to null or a default if the read or parse fails. Only the dark-mode setting is
 * exposed as a live Flow. Account, node and the disabled-app list are saved as Gson JSON strings,
 * and the locale is saved as a language tag. The keys are defined in the companion object, and
 * logout erases all of them at once.
 */
package net.brirovel.preferences

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import net.brirovel.model.Account
import net.brirovel.vpn.DisableVpnApp
import net.brirovel.vpn.VpnNode

class PreferencesManager(val context: Context) {

    /**
     * Emits again on every DataStore change. An IOException is logged and replaced by empty
     * preferences, so the value falls back to true (dark), while any other error still reaches the
     * collector.
     */
    val uiModeFlow: Flow<Boolean> = context.dataStore.data
        .catch {
            if (it is IOException) {
                it.printStackTrace()
                emit(emptyPreferences())
            } else {
                throw it
            }
        }
        .map { preferences: Preferences ->
            preferences[IS_DARK_MODE_KEY] ?: true
        }

    suspend fun setDarkMode(enable: Boolean) {
        context.dataStore.edit { settings ->
            settings[IS_DARK_MODE_KEY] = enable
        }
    }


    /**
     * Passing null removes the key, so getDeviceUid then returns null rather than an empty string.
     */
    suspend fun setDeviceUid(uid: String?) {
        context.dataStore.edit { settings ->
            if (uid == null) {
                settings.remove(DEVICE_UID_KEY)
            } else {
                settings[DEVICE_UID_KEY] = uid
            }
        }
    }

    /**
     * Any read failure is swallowed by runCatching and reported as null, the same as an absent
     * key.
     */
    suspend fun getDeviceUid(): String? = runCatching {
        val preferences: Preferences = context.dataStore.data.first().toPreferences()
        if (preferences.contains(DEVICE_UID_KEY)) {
            preferences[DEVICE_UID_KEY]
        } else {
            null
        }
    }.getOrNull()

    /**
     * Gson writes a null account as the JSON text "null", so the key stays present and getAccount
     * parses it back to null.
     */
    suspend fun setAccount(account: Account?) {
        context.dataStore.edit { settings ->
            settings[ACCOUNT_KEY] = Gson().toJson(account)
        }
    }

    suspend fun getAccount(): Account? = runCatching {
        val preferences: Preferences = context.dataStore.data.first().toPreferences()
        // A malformed or incompatible JSON string throws inside runCatching and yields null
        // instead of crashing.
        if (preferences.contains(ACCOUNT_KEY)) Gson().fromJson(preferences[ACCOUNT_KEY]!!, Account::class.java)
        else null
    }.getOrNull()

    suspend fun getSelectedUILocale(): Locale? = runCatching {
        val preferences: Preferences = context.dataStore.data.first().toPreferences()
        // The value comes from toLanguageTag, so a stored "en-US" is rebuilt by forLanguageTag as
        // the same locale.
        if (preferences.contains(SELECTED_LOCALE_KEY)) preferences[SELECTED_LOCALE_KEY]?.let {
            Locale.forLanguageTag(it)
        } else null
    }.getOrElse { null }

    suspend fun setSelectedUILocale(locale: Locale?) {
        context.dataStore.edit { settings ->
            if (locale == null) {
                settings.remove(SELECTED_LOCALE_KEY)
            } else {
                settings[SELECTED_LOCALE_KEY] = locale.toLanguageTag()
            }
        }
    }

    suspend fun setReadUpdateVersion(version: String) {
        context.dataStore.edit { settings ->
            settings[READ_UPDATE_INFO_VERSION] = version
        }
    }

    suspend fun setSelectedNode(node: VpnNode?) {
        context.dataStore.edit { settings ->
            settings[SELECTED_NODE_KEY] = Gson().toJson(node)
        }
    }

    // Toggles the package in the stored list; starts a new list if the stored one can't be read.
    suspend fun setDisabledApp(app: DisableVpnApp) {
        val packageName = app.packageName
        // The read, the toggle and the write all happen inside one edit transaction, so two quick
        // toggles cannot overwrite each other's result.
        context.dataStore.edit { settings ->
            try {
                // When the key is absent, Gson returns null for a null string and the assignment
                // to a non-null type throws. The catch then starts a one-element list. For
                // example, a stored ["a","b"] toggled with "b" becomes ["a"], and toggled with "c"
                // becomes ["a","b","c"].
                val apps: ArrayList<String> = Gson().fromJson<ArrayList<String>>(settings[DISABLED_APP_KEY], object : TypeToken<List<String>>() {}.type)
                if (apps.contains(packageName)) apps.remove(packageName)
                else apps.add(packageName)

                println(apps)
                settings[DISABLED_APP_KEY] = Gson().toJson(apps)
            } catch (e: Exception) {
                settings[DISABLED_APP_KEY] = Gson().toJson(listOf(app.packageName))
            }
        }
    }


    /**
     * Unlike the other getters, this one returns an empty string rather than null when the key is
     * missing or the read fails.
     */
    suspend fun getReadUpdateAppVersion(): String? = runCatching {
        val preferences: Preferences = context.dataStore.data.first().toPreferences()
        if (preferences.contains(READ_UPDATE_INFO_VERSION)) preferences[READ_UPDATE_INFO_VERSION]
        else ""
    }.getOrDefault("")

    suspend fun getSelectedNode(): VpnNode? = runCatching {
        val preferences: Preferences = context.dataStore.data.first().toPreferences()
        if (preferences.contains(SELECTED_NODE_KEY)) Gson().fromJson(preferences[SELECTED_NODE_KEY], VpnNode::class.java)
        else null
    }.getOrNull()

    suspend fun getSelectedDisabledApp(): List<String> = runCatching {
        val preferences: Preferences = context.dataStore.data.first().toPreferences()
        // Gson turns a stored JSON array into a List of strings, and any parse error falls back to
        // an empty list.
        if (preferences.contains(DISABLED_APP_KEY)) Gson().fromJson<List<String>>(preferences[DISABLED_APP_KEY],
            object : TypeToken<List<String?>?>() {}.type)
        else emptyList()
    }.getOrDefault(emptyList())

    suspend fun getRouteMode(): String = runCatching {
        val preferences: Preferences = context.dataStore.data.first().toPreferences()
        // Both a missing key and a failed read resolve to DEFAULT_ROUTE_MODE, so callers always
        // get a usable mode string.
        if (preferences.contains(ROUTE_MODE_KEY)) preferences[ROUTE_MODE_KEY] ?: DEFAULT_ROUTE_MODE
        else DEFAULT_ROUTE_MODE
    }.getOrDefault(DEFAULT_ROUTE_MODE)

    suspend fun setRouteMode(routeMode: String) {
        context.dataStore.edit { settings ->
            settings[ROUTE_MODE_KEY] = routeMode
        }
    }

    suspend fun getDnsServer(): String = runCatching {
        val preferences: Preferences = context.dataStore.data.first().toPreferences()
        // This falls back to DEFAULT_DNS_SERVER in the same way that getRouteMode falls back to
        // its default.
        if (preferences.contains(DNS_SERVER_KEY)) preferences[DNS_SERVER_KEY] ?: DEFAULT_DNS_SERVER
        else DEFAULT_DNS_SERVER
    }.getOrDefault(DEFAULT_DNS_SERVER)

    suspend fun setDnsServer(serverName: String) {
        context.dataStore.edit { settings ->
            settings[DNS_SERVER_KEY] = serverName
        }
    }

    /**
     * This clears every key, not only the account, so the theme, locale, route mode and DNS choice
     * also return to their defaults.
     */
    suspend fun logout() {
        context.dataStore.edit { settings ->
            settings.clear()
        }
    }

    companion object {
        val IS_DARK_MODE_KEY = booleanPreferencesKey("is_dark_mode")
        val DEVICE_UID_KEY = stringPreferencesKey("device_uid")
        val ACCOUNT_KEY = stringPreferencesKey("account")
        val SELECTED_LOCALE_KEY = stringPreferencesKey("selected_locale")
        val READ_UPDATE_INFO_VERSION = stringPreferencesKey("read_update_info_version")
        val SELECTED_NODE_KEY = stringPreferencesKey("selected_node")
        /**
         * The stored name differs from the constant's name, and changing this string would make
         * earlier saved lists unreadable.
         */
        val DISABLED_APP_KEY = stringPreferencesKey("disallowed_apps")
        val USE_SMART_ROUTING_KEY = booleanPreferencesKey("use_smart_routing")
        val ROUTE_MODE_KEY = stringPreferencesKey("route_mode")
        val DEFAULT_ROUTE_MODE  = "Smart"
        val DNS_SERVER_KEY = stringPreferencesKey("dns_server")
        val DEFAULT_DNS_SERVER  = "Google"

    }

}
