/*
 * Holds the state of the change-password form in one StateFlow. changePassword goes from ready
 * through in progress to success or failed with the message, and reset returns it to ready. The
 * change request is delegated to the app manager.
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
import net.brirovel.view.state.ChangePasswordViewState

class ChangePasswordViewModel(
    val appContainer: AppContainer
) : ViewModel() {

    private val _viewFlow = MutableStateFlow<ChangePasswordViewState>(ChangePasswordViewState.ready())
    val viewFlow: StateFlow<ChangePasswordViewState> = _viewFlow

    /**
     * inProgress is set before the suspending call, so the screen sees the request start. It is
     * then replaced by success, or by failed(result.message), when the call returns. No check is
     * made here on an empty password.
     */
    fun changePassword(password: String) {
        viewModelScope.launch {
            _viewFlow.value = ChangePasswordViewState.inProgress()
            _viewFlow.value = when (val result = appContainer.appManager.changeMyPassword(password)) {
                is DataResult.Success -> ChangePasswordViewState.success()
                is DataResult.Error -> ChangePasswordViewState.failed(result.message)
            }
        }
    }

    /**
     * Without this reset the flow keeps its last success or failed value.
     */
    fun reset() {
        _viewFlow.value = ChangePasswordViewState.ready()
    }

    companion object {
        fun provideFactory(
            appContainer: AppContainer
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return ChangePasswordViewModel(appContainer) as T
            }
        }
    }
}
