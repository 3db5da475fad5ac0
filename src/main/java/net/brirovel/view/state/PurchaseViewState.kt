/*
 * Models the purchase flow from None through Loading and Loaded to Purchasing, then Complete with
 * a payment URL or Failed with a message.
 */
package net.brirovel.view.state

import net.brirovel.model.PaymentData
import net.brirovel.model.PaymentMethod
import net.brirovel.model.PaymentPlan

sealed class PurchaseViewState {
    class None : PurchaseViewState()

    class Loading : PurchaseViewState()

    /**
     * Both selections default to null, so a Loaded state can exist before the user picks a plan or
     * a method.
     */
    class Loaded(
        val data: PaymentData,
        val selectedPaymentPlan: PaymentPlan? = null,
        val selectedPaymentMethod: PaymentMethod? = null
    ) : PurchaseViewState()

    /**
     * Purchasing carries the same three fields as Loaded, so the payment data and the chosen plan
     * and method carry over while the purchase runs.
     */
    class Purchasing(
        val data: PaymentData,
        val selectedPaymentPlan: PaymentPlan? = null,
        val selectedPaymentMethod: PaymentMethod? = null
    ) : PurchaseViewState()

    class Complete(
        val paymentUrl: String
    ) : PurchaseViewState()

    class Failed(
        val message: String,
        val title: String? = null
    ) : PurchaseViewState()
}
