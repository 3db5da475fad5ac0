/*
 * Builds the privacy policy and terms page URLs by appending a path to the auth manager's current
 * domain string.
 */
package net.brirovel.view.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import net.brirovel.AppContainer

/**
 * The pages have no endpoint; they are served from the current API domain.
 */
class MainViewModel(
    val appContainer: AppContainer
) : ViewModel() {

    /**
     * Plain concatenation, so domainString needs a trailing slash: "host/" gives "host/privacy",
     * while "host" would give "hostprivacy". The domain is read on each call.
     */
    fun privacyPolicyUrl(): String = appContainer.authManager.domainString + "privacy"

    fun termsOfServiceUrl(): String = appContainer.authManager.domainString + "terms"

    companion object {
        fun provideFactory(
            appContainer: AppContainer
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return MainViewModel(appContainer) as T
            }
        }
    }
}
