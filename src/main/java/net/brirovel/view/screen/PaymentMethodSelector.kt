/*
 * Callback that passes each chosen PaymentMethod straight to the PurchaseViewModel's
 * selectPaymentMethod.
 */
package net.brirovel.view.screen

import net.brirovel.model.PaymentMethod
import net.brirovel.view.viewmodel.PurchaseViewModel

internal class PaymentMethodSelector(private val vm: PurchaseViewModel) :
    Function1<PaymentMethod, Unit> {
    override fun invoke(method: PaymentMethod) = vm.selectPaymentMethod(method)
}
