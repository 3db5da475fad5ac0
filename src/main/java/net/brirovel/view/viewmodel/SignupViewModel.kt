/*
 * Runs registration with two StateFlows: codeFlow for sending the emailed code and its cooldown,
 * and viewFlow for the signup itself. The file also declares the shared sendCode and
 * suspendCodeSending extensions, which any view model can call with its own MutableStateFlow and
 * request. They run in that view model's viewModelScope.
 */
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

    fun sendCode(email: String) = sendCode(_codeFlow) { appContainer.appManager.sendRegistrationCode(email) }

    fun suspendCodeSending(endDateTime: LocalDateTime) = suspendCodeSending(_codeFlow, endDateTime)

    /**
     * Arguments go to register in the order email, password, code, which matches this method's
     * parameters.
     */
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
        /**
         * This cooldown is used by sendCode for every caller, including ForgotPasswordViewModel.
         */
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

/**
 * Sending while [send] runs; on success the state carries the end of a 60 s wait before another
 * code may be sent.
 */
internal fun ViewModel.sendCode(codeFlow: MutableStateFlow<SendCodeState>, send: suspend () -> DataResult<Boolean>) {
    // The end time is taken after the request returns. If the reply lands at 12:00:05, the
    // 60-second cooldown ends at 12:01:05.
    viewModelScope.launch {
        codeFlow.value = SendCodeState.sending()
        codeFlow.value = when (val result = send()) {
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
internal fun ViewModel.suspendCodeSending(codeFlow: MutableStateFlow<SendCodeState>, endDateTime: LocalDateTime) {
    // Each call launches a separate loop, and nothing here cancels an earlier one. Two calls both
    // write to the flow until their end times pass.
    viewModelScope.launch {
        // The clock is checked before each tick, so an endDateTime already in the past goes
        // straight to Ready. Ready can arrive up to one second late, since the check only runs
        // again after each delay.
        while (LocalDateTime.now().isBefore(endDateTime)) {
            codeFlow.value = SendCodeState.suspended(endDateTime)
            delay(1000)
        }
        codeFlow.value = SendCodeState.ready()
    }
}
