/*
 * Exposes the app manager's account flow to the screens and provides a factory that builds this
 * view model from the shared app container.
 */
package net.brirovel.view.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.StateFlow
import net.brirovel.AppContainer
import net.brirovel.model.Account

class AccountViewModel(
    val appContainer: AppContainer
) : ViewModel() {

    /**
     * Null until an account is loaded or signed in, and again after logout.
     */
    val accountFlow: StateFlow<Account?> = appContainer.appManager.account

    companion object {
        fun provideFactory(
            appContainer: AppContainer
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The factory ignores modelClass and always returns an AccountViewModel, so the
            // unchecked cast only holds when this class is the one requested.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return AccountViewModel(appContainer) as T
            }
        }
    }
}
