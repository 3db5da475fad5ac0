/*
 * Holds the login form state in one StateFlow. login moves it from Ready through InProgress to
 * Success or to Failed with the server message, and resetForm puts it back to Ready. The sign-in
 * itself is done by the app manager.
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
import net.brirovel.view.state.LoginViewState

class LoginViewModel(
    val appContainer: AppContainer
) : ViewModel() {

    private val _viewFlow = MutableStateFlow<LoginViewState>(LoginViewState.Ready())
    val viewFlow: StateFlow<LoginViewState> = _viewFlow

    /**
     * Username and password go to the manager as given, with no check for empty values. Each call
     * launches its own request.
     */
    fun login(username: String, password: String) {
        viewModelScope.launch {
            _viewFlow.value = LoginViewState.InProgress()
            _viewFlow.value = when (val result = appContainer.appManager.login(username, password)) {
                is DataResult.Success -> LoginViewState.Success()
                is DataResult.Error -> LoginViewState.Failed(result.message)
            }
        }
    }

    /**
     * Without this reset the flow keeps the last Success or Failed result.
     */
    fun resetForm() {
        _viewFlow.value = LoginViewState.Ready()
    }

    companion object {
        fun provideFactory(
            appContainer: AppContainer
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return LoginViewModel(appContainer) as T
            }
        }
    }
}
