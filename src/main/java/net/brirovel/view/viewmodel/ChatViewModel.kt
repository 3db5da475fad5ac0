/*
 * Builds the chat window view for the chat screen, and supplies a factory that creates this view
 * model from the app container.
 */
package net.brirovel.view.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import net.brirovel.AppContainer
import net.brirovel.stubs.chat.ChatWindowView

class ChatViewModel(
    val appContainer: AppContainer
) : ViewModel() {

    /**
     * Each call creates a new view bound to the given context. Nothing is cached in the view
     * model.
     */
    fun createChatWindowView(context: Context): ChatWindowView = ChatWindowView(context)

    companion object {
        fun provideFactory(
            appContainer: AppContainer
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return ChatViewModel(appContainer) as T
            }
        }
    }
}
