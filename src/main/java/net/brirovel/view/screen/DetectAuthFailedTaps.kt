/*
 * Runs inside a pointer-input coroutine and stays suspended while it listens, clearing the
 * auth-failed state on each tap.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

import net.brirovel.view.viewmodel.HomeViewModel

internal suspend fun PointerInputScope.detectAuthFailedTaps(vm: HomeViewModel) {
    detectTapGestures(onTap = ClearAuthFailedOnTap(vm))
}
