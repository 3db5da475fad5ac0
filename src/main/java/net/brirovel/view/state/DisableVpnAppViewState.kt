/*
 * Models loading the list of DisableVpnApp entries: None before any load, Loading, Loaded with the
 * list, or Failed with a message and an optional title.
 */
package net.brirovel.view.state

import net.brirovel.vpn.DisableVpnApp

sealed class DisableVpnAppViewState {

    class None : DisableVpnAppViewState()

    class Loading : DisableVpnAppViewState()

    class Loaded(
        val disableApps: List<DisableVpnApp>
    ) : DisableVpnAppViewState()

    class Failed(
        val message: String,
        val title: String? = null
    ) : DisableVpnAppViewState()
}
