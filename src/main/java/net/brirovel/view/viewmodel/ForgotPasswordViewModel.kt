package net.brirovel.view.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.time.LocalDateTime
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.brirovel.AppContainer
import net.brirovel.data.DataResult
import net.brirovel.view.state.ForgotPasswordViewState
import net.brirovel.view.state.SendCodeState

class ForgotPasswordViewModel(
    val appContainer: AppContainer
) : ViewModel() {

    private val _viewFlow = MutableStateFlow<ForgotPasswordViewState>(ForgotPasswordViewState.ready())
    val viewFlow: StateFlow<ForgotPasswordViewState> = _viewFlow

    private val _codeFlow = MutableStateFlow<SendCodeState>(SendCodeState.ready())
    val codeFlow: StateFlow<SendCodeState> = _codeFlow

    /**
     * On success the state carries the end of a 60 s wait before another code may be sent.
     */
    fun sendCode(email: String) {
        viewModelScope.launch {
            _codeFlow.value = SendCodeState.sending()
            _codeFlow.value = when (val result = appContainer.appManager.sendPasswordResetCode(email)) {
                is DataResult.Success -> SendCodeState.success(
                    LocalDateTime.now().plusSeconds(SignupViewModel.CODE_COOLDOWN_SECONDS)
                )
                is DataResult.Error -> SendCodeState.failed(result.message)
            }
        }
    }

    /**
     * Emits Suspended once a second, so the countdown redraws, then Ready at endDateTime.
     */
    fun suspendCodeSending(endDateTime: LocalDateTime) {
        viewModelScope.launch {
            while (LocalDateTime.now().isBefore(endDateTime)) {
                _codeFlow.value = SendCodeState.suspended(endDateTime)
                delay(1000)
            }
            _codeFlow.value = SendCodeState.ready()
        }
    }

    fun changePassword(email: String, code: String, password: String) {
        viewModelScope.launch {
            _viewFlow.value = ForgotPasswordViewState.inProgress()
            _viewFlow.value = when (val result = appContainer.appManager.changePassword(email, password, code)) {
                is DataResult.Success -> ForgotPasswordViewState.success()
                is DataResult.Error -> ForgotPasswordViewState.failed(result.message)
            }
        }
    }

    companion object {
        fun provideFactory(
            appContainer: AppContainer
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return ForgotPasswordViewModel(appContainer) as T
            }
        }
    }
}
