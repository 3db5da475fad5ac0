/*
 * Backs the screen that keeps chosen apps out of the VPN. loadApps reads the saved selection and
 * the installed app list, and selectDisableApp writes a toggle to preferences and then rereads the
 * selection. The screen reads two StateFlows: one for the load state and one for the selected
 * package names.
 */
package net.brirovel.view.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.brirovel.AppContainer
import net.brirovel.view.state.DisableVpnAppViewState
import net.brirovel.vpn.DisableVpnApp

class DisableVpnApplicationViewModel(
    val appContainer: AppContainer
) : ViewModel() {

    private val _viewFlow = MutableStateFlow<DisableVpnAppViewState>(DisableVpnAppViewState.None())
    val viewFlow: StateFlow<DisableVpnAppViewState> = _viewFlow

    /**
     * Package names kept out of the VPN.
     */
    private val _selectedDisableVpnAppFlow = MutableStateFlow<List<String>>(emptyList())
    val selectedDisableVpnAppFlow: StateFlow<List<String>> = _selectedDisableVpnAppFlow

    /**
     * The installed apps other than this one, by name.
     */
    fun loadApps(context: Context) {
        // The saved selection is read before the app list, so it is already set when the Loaded
        // state arrives.
        viewModelScope.launch {
            _viewFlow.value = DisableVpnAppViewState.Loading()
            _selectedDisableVpnAppFlow.value = appContainer.preferencesManager.getSelectedDisabledApp()
            // Querying every installed app and loading its label and icon is blocking work, so it
            // runs on the IO dispatcher. This app's own package is filtered out first.
            val apps = withContext(Dispatchers.IO) {
                val packageManager = context.packageManager
                packageManager.getInstalledApplications(0)
                    .filter { it.packageName != context.packageName }
                    .map {
                        // The list is sorted on the lowercased name, so case does not affect
                        // order. For example, "maps" lands between "Camera" and "Notes".
                        DisableVpnApp(
                            it.packageName, it.loadLabel(packageManager).toString(), it.packageName,
                            it.loadIcon(packageManager)
                        )
                    }
                    .sortedBy { it.name.lowercase() }
            }
            _viewFlow.value = DisableVpnAppViewState.Loaded(apps)
        }
    }

    /**
     * Toggles the app; it takes effect on the next connect.
     */
    fun selectDisableApp(app: DisableVpnApp) {
        // The selection is reread from preferences after the write instead of being edited in
        // memory, so the flow always matches what was stored.
        viewModelScope.launch {
            appContainer.preferencesManager.setDisabledApp(app)
            _selectedDisableVpnAppFlow.value = appContainer.preferencesManager.getSelectedDisabledApp()
        }
    }

    companion object {
        fun provideFactory(
            appContainer: AppContainer
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return DisableVpnApplicationViewModel(appContainer) as T
            }
        }
    }
}
