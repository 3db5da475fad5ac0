/*
 * Hands the text from the bypass editor straight to the app manager's setBypassDomain. No state is
 * kept here.
 */
package net.brirovel.view.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import net.brirovel.AppContainer
import net.brirovel.data.AppManager

class EditByPassViewModel(
    val appContainer: AppContainer
) : ViewModel() {

    val appManager: AppManager = appContainer.appManager

    /**
     * The call runs on the caller's thread, not in a coroutine, and the text is passed on with no
     * trimming or validation.
     */
    fun editDomain(text: String) {
        appManager.setBypassDomain(text)
    }

    companion object {
        fun provideFactory(
            appContainer: AppContainer
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return EditByPassViewModel(appContainer) as T
            }
        }
    }
}
