/*
 * Embeds a view built by ChatViewModel into Compose, filling the available space, and shows its
 * chat window.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import net.brirovel.view.viewmodel.ChatViewModel

@Composable
fun ChatScreen(vm: ChatViewModel) {
    AndroidView(
        factory = { context ->
            vm.createChatWindowView(context = context)
        },
        modifier = Modifier.fillMaxSize()
    ) {
        // This update block runs after the view is created and may run again on recomposition.
        it.showChatWindow()
    }
}
