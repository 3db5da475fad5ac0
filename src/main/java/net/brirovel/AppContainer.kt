/*
 * Declares the four app-wide services a container exposes, so callers never depend on how each is
 * built.
 */
package net.brirovel

import net.brirovel.data.AppManager
import net.brirovel.di.AuthManager
import net.brirovel.preferences.PreferencesManager
import net.brirovel.vpn.MyVpnManager

interface AppContainer {
    val preferencesManager: PreferencesManager
    val authManager: AuthManager
    val appManager: AppManager
    val vpnManager: MyVpnManager
}
