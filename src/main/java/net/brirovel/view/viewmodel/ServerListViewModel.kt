/*
 * Loads the node list for the server screen and records the user's choice. The list state belongs
 * to this view model, but the selected node is the app manager's flow, so a choice made here shows
 * up wherever that flow is read.
 */
package net.brirovel.view.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.brirovel.AppContainer
import net.brirovel.data.DataResult
import net.brirovel.view.state.ServerListViewState
import net.brirovel.vpn.VpnNode

class ServerListViewModel(
    val appContainer: AppContainer
) : ViewModel() {

    private val _viewFlow = MutableStateFlow<ServerListViewState>(ServerListViewState.None())
    val viewFlow: StateFlow<ServerListViewState> = _viewFlow

    val selectedNodeFlow: StateFlow<VpnNode?> = appContainer.appManager.selectedNode

    /**
     * Each call starts over from Loading. On Error the Loaded list is replaced by Failed with the
     * message, so earlier nodes are no longer in the state.
     */
    fun loadNodes() {
        viewModelScope.launch {
            _viewFlow.value = ServerListViewState.Loading()
            _viewFlow.value = when (val result = appContainer.appManager.getNodes()) {
                is DataResult.Success -> ServerListViewState.Loaded(result.data)
                is DataResult.Error -> ServerListViewState.Failed(result.message)
            }
        }
    }

    fun selectNode(node: VpnNode) {
        // Does not touch viewFlow. The choice only appears through selectedNodeFlow once the
        // manager sets it.
        viewModelScope.launch {
            appContainer.appManager.selectNode(node)
        }
    }

    companion object {
        fun provideFactory(
            appContainer: AppContainer
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return ServerListViewModel(appContainer) as T
            }
        }
    }
}
