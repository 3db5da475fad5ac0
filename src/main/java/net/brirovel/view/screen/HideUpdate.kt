/*
 * Click handler that hides the update info through the view model.
 */
package net.brirovel.view.screen

import net.brirovel.view.viewmodel.HomeViewModel

internal class HideUpdate(private val vm: HomeViewModel) : () -> Unit {
    override fun invoke() = vm.hideUpdateInfo()
}
