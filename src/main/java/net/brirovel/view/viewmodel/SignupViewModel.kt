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
import net.brirovel.view.state.SendCodeState
import net.brirovel.view.state.SignupViewState

class SignupViewModel(
    val appContainer: AppContainer
) : ViewModel() {

    private val _viewFlow = MutableStateFlow<SignupViewState>(SignupViewState.ready())
    val viewFlow: StateFlow<SignupViewState> = _viewFlow

    private val _codeFlow = MutableStateFlow<SendCodeState>(SendCodeState.ready())
    val codeFlow: StateFlow<SendCodeState> = _codeFlow

    /**
     * On success the state carries the end of a 60 s wait before another code may be sent.
     */
    fun sendCode(email: String) {
        viewModelScope.launch {
            _codeFlow.value = SendCodeState.sending()
            _codeFlow.value = when (val result = appContainer.appManager.sendRegistrationCode(email)) {
                is DataResult.Success -> SendCodeState.success(LocalDateTime.now().plusSeconds(CODE_COOLDOWN_SECONDS))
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

    fun signup(email: String, password: String, code: String) {
        viewModelScope.launch {
            _viewFlow.value = SignupViewState.inProgress()
            _viewFlow.value = when (val result = appContainer.appManager.register(email, password, code)) {
                is DataResult.Success -> SignupViewState.success()
                is DataResult.Error -> SignupViewState.failed(result.message)
            }
        }
    }

    companion object {
        const val CODE_COOLDOWN_SECONDS = 60L

        fun provideFactory(
            appContainer: AppContainer
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return SignupViewModel(appContainer) as T
            }
        }
    }
}
