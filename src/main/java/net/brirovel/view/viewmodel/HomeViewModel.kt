/*
 * Feeds the home screen from the app manager's shared flows: account, selected node, auth failure
 * and connection state. viewFlow and hasFreeTrialExpiredFlow are derived flows started eagerly in
 * viewModelScope, so they hold a current value from construction on. The update dialog state is
 * local: loadUpdateInfoOrAnnouncement sets it to Show, and hideUpdateInfo or resetModel set it
 * back to Hide. The read version is saved separately through setReadUpdateInfoOrAnnounceVersion.
 */
package net.brirovel.view.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import net.brirovel.AppContainer
import net.brirovel.data.AppManager
import net.brirovel.data.ConnectionState
import net.brirovel.data.DataResult
import net.brirovel.model.Account
import net.brirovel.view.state.HomeViewState
import net.brirovel.view.state.UpdateDialogViewState

class HomeViewModel(
    val appContainer: AppContainer
) : ViewModel() {

    val appManager: AppManager = appContainer.appManager

    val accountFlow: StateFlow<Account?> = appManager.account
    val selectedNodeFlow = appManager.selectedNode
    val hasAuthFailedFlow: StateFlow<Boolean> = appManager.hasAuthFailed

    /**
     * LoggedOut whenever there is no account, otherwise the connection state.
     */
    val viewFlow: StateFlow<HomeViewState> = combine(appManager.connectionState, appManager.account, ::toViewState)
        .stateIn(viewModelScope, SharingStarted.Eagerly, toViewState(appManager.connectionState.value, appManager.account.value))

    /**
     * A null account counts as not expired. The initial value is computed the same way from the
     * current account, so the first read matches the mapped flow.
     */
    val hasFreeTrialExpiredFlow: StateFlow<Boolean> = appManager.account
        .map { it?.hasFreeTrialExpired() ?: false }
        .stateIn(viewModelScope, SharingStarted.Eagerly, appManager.account.value?.hasFreeTrialExpired() ?: false)

    private val _canShowUpdateDialogFlow = MutableStateFlow<UpdateDialogViewState>(UpdateDialogViewState.Hide())
    val canShowUpdateDialogFlow: StateFlow<UpdateDialogViewState> = _canShowUpdateDialogFlow

    /**
     * The account is checked first, so a missing account wins over any connection state; for
     * example, Connected with a null account gives LoggedOut. Any state other than Connected or
     * Disconnected maps to InProgress.
     */
    private fun toViewState(state: ConnectionState, account: Account?): HomeViewState = when {
        account == null -> HomeViewState.LoggedOut()
        state == ConnectionState.Connected -> HomeViewState.Connected()
        state == ConnectionState.Disconnected -> HomeViewState.Disconnected()
        else -> HomeViewState.InProgress()
    }

    /**
     * Read once from the current account, not observed. No account gives false.
     */
    fun hasExpired(): Boolean = appManager.account.value?.hasExpired() ?: false

    /**
     * Like hasExpired, this is a one-off read of the current value.
     */
    fun hasSelectedNode(): Boolean = appManager.selectedNode.value != null

    fun toggleConnect() {
        viewModelScope.launch {
            // Decides from the state at the moment the coroutine runs. Any state other than
            // Connected, including one still in progress, leads to connect().
            if (appManager.connectionState.value == ConnectionState.Connected) appManager.disconnect()
            else appManager.connect()
        }
    }

    fun clearAuthFailed() {
        appManager.setAuthFailed(false)
    }

    /**
     * Called once Home has sent a logged-out user to Login.
     */
    fun resetModel() {
        _canShowUpdateDialogFlow.value = UpdateDialogViewState.Hide()
    }

    /**
     * Shows the server's update or announcement unless its version was already marked read.
     */
    suspend fun loadUpdateInfoOrAnnouncement() {
        // Suspends the caller until the request finishes. An Error result, or a version equal to
        // the stored read version, leaves the dialog state unchanged.
        val result = appManager.getUpdateInfo()
        if (result is DataResult.Success &&
            result.data.version != appContainer.preferencesManager.getReadUpdateAppVersion()
        ) {
            _canShowUpdateDialogFlow.value = UpdateDialogViewState.Show(result.data)
        }
    }

    fun hideUpdateInfo() {
        _canShowUpdateDialogFlow.value = UpdateDialogViewState.Hide()
    }

    /**
     * Only stores the version and does not change the dialog state; hideUpdateInfo does that.
     */
    fun setReadUpdateInfoOrAnnounceVersion(version: String) {
        viewModelScope.launch {
            appContainer.preferencesManager.setReadUpdateVersion(version)
        }
    }

    companion object {
        fun provideFactory(
            appContainer: AppContainer
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return HomeViewModel(appContainer) as T
            }
        }
    }
}
