/*
 * Drives the referral code form through one StateFlow. bindCode moves it from ready to in
 * progress, then to success or to failed with the error message, and reset puts it back to ready.
 * The binding request itself is made by the app manager.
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
import net.brirovel.view.state.ReferralCodeViewState

class BindReferralCodeViewModel(
    val appContainer: AppContainer
) : ViewModel() {

    private val _viewFlow = MutableStateFlow<ReferralCodeViewState>(ReferralCodeViewState.ready())
    val viewFlow: StateFlow<ReferralCodeViewState> = _viewFlow

    /**
     * Launched in viewModelScope, so the call returns at once and the request is cancelled if the
     * view model is cleared. A second call while one is running starts a parallel request, and
     * whichever finishes last sets the final state.
     */
    fun bindCode(code: String) {
        viewModelScope.launch {
            _viewFlow.value = ReferralCodeViewState.inProgress()
            _viewFlow.value = when (val result = appContainer.appManager.bindReferralCode(code)) {
                is DataResult.Success -> ReferralCodeViewState.success()
                is DataResult.Error -> ReferralCodeViewState.failed(result.message)
            }
        }
    }

    /**
     * This is the only way back to ready. Without it the flow keeps the last success or failed
     * state.
     */
    fun reset() {
        _viewFlow.value = ReferralCodeViewState.ready()
    }

    companion object {
        fun provideFactory(
            appContainer: AppContainer
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return BindReferralCodeViewModel(appContainer) as T
            }
        }
    }
}
