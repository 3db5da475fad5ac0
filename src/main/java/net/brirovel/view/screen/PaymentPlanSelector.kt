/*
 * Callback that passes each chosen PaymentPlan straight to the PurchaseViewModel's
 * selectPaymentPlan.
 */
package net.brirovel.view.screen

import net.brirovel.model.PaymentPlan
import net.brirovel.view.viewmodel.PurchaseViewModel

internal class PaymentPlanSelector(private val vm: PurchaseViewModel) :
    Function1<PaymentPlan, Unit> {
    override fun invoke(plan: PaymentPlan) = vm.selectPaymentPlan(plan)
}
