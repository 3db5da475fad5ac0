/*
 * Offers three locales in a fixed order, English, Simplified Chinese and Traditional Chinese, and
 * hands the chosen one to the app manager.
 */
package net.brirovel.view.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.util.Locale
import kotlinx.coroutines.launch
import net.brirovel.AppContainer

class LanguageListViewModel(
    val appContainer: AppContainer
) : ViewModel() {

    /**
     * The list is built once per view model, and the screen gets the items in this order.
     */
    val items: List<Locale> = listOf(Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE)

    /**
     * MainActivity observes the locale and rebuilds its content in that language.
     */
    fun selectLanguage(locale: Locale) {
        // The locale is set in viewModelScope, so this call returns before the setting is applied.
        viewModelScope.launch {
            appContainer.appManager.setUiLocale(locale)
        }
    }

    companion object {
        fun provideFactory(
            appContainer: AppContainer
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return LanguageListViewModel(appContainer) as T
            }
        }
    }
}
