/*
 * Runs the password reset through two StateFlows. codeFlow tracks sending the emailed reset code
 * and its cooldown, and viewFlow tracks the final password change. The code helpers are the shared
 * extension functions declared in SignupViewModel.kt, bound here to the reset-code request.
 */
package net.brirovel.view.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.time.LocalDateTime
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
     * On success codeFlow carries the cooldown end time. suspendCodeSending takes that end time to
     * run the countdown.
     */
    fun sendCode(email: String) = sendCode(_codeFlow) { appContainer.appManager.sendPasswordResetCode(email) }

    /**
     * The countdown writes to the same codeFlow as sendCode, so it replaces the success state.
     */
    fun suspendCodeSending(endDateTime: LocalDateTime) = suspendCodeSending(_codeFlow, endDateTime)

    fun changePassword(email: String, code: String, password: String) {
        viewModelScope.launch {
            _viewFlow.value = ForgotPasswordViewState.inProgress()
            // Watch the argument order: the manager takes email, password, code, while this method
            // receives email, code, password.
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
