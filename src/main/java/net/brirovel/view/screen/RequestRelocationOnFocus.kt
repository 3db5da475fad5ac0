/*
 * Scrolls a field into view when it gains focus, by launching a coroutine in the given scope that
 * waits 300 milliseconds and then calls bringIntoView.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class RequestRelocationOnFocus(
    private val scope: CoroutineScope,
    private val relocation: BringIntoViewRequester
) : (FocusState) -> Unit {

    override fun invoke(focusState: FocusState) {
        // Losing focus does nothing, and each gain of focus launches its own coroutine.
        if (focusState.isFocused) {
            // Bring the focused field into view after a short delay.
            scope.launch {
                delay(300)
                relocation.bringIntoView()
            }
        }
    }
}
