package net.brirovel.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn

/**
 * Converts a cold Flow to SharedFlow. Only shared upstream while there are active observers.
 * Expensive computation won't be done when client doesn't observe the Flow.
 */
fun <T> Flow<T>.shareWhileObserved(coroutineScope: CoroutineScope): SharedFlow<T> {
    // Replay 1 gives late subscribers the last value, which is kept after upstream stops as soon
    // as the last subscriber leaves.
    return this.shareIn(
        coroutineScope,
        replay = 1,
        started = SharingStarted.WhileSubscribed()
    )
}
