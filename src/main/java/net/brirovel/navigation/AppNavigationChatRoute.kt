/*
 * Shows the chat destination by setting an uppercased chat title and drawing ChatScreen with the
 * injected view model.
 */
package net.brirovel.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import net.brirovel.R
import net.brirovel.view.screen.ChatScreen
import net.brirovel.view.viewmodel.ChatViewModel

internal class AppNavigationChatRoute(
    private val setTitle: (title: String) -> Unit,
    private val chatViewModel: ChatViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
        entry: NavBackStackEntry,
    ) {
        setTitle(stringResource(R.string.main_screen_chat_menu_label).uppercase())
        // Only the view model reaches ChatScreen; this is the one route here that forwards neither
        // a navigation controller nor a back stack entry.
        ChatScreen(vm = chatViewModel)
    }
}
