/*
 * Click callback that starts a purchase through PurchaseViewModel.purchase.
 */
package net.brirovel.view.screen

import net.brirovel.view.viewmodel.PurchaseViewModel

internal class PurchaseButtonAction(private val vm: PurchaseViewModel) : Function0<Unit> {
    override fun invoke() = vm.purchase()
}
