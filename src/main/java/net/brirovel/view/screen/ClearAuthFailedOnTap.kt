/*
 * Tap handler that clears the auth-failed state in the view model; the tap position is ignored.
 */
package net.brirovel.view.screen

import androidx.compose.ui.geometry.Offset

import net.brirovel.view.viewmodel.HomeViewModel

internal class ClearAuthFailedOnTap(private val vm: HomeViewModel) : (Offset) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") it: Offset) = vm.clearAuthFailed()
}
