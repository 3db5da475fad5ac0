/*
 * Groups payment plans and methods; the no-arg constructor yields empty lists.
 */
package net.brirovel.model

data class PaymentData(val plans: List<PaymentPlan>, val methods: List<PaymentMethod>) {
    private constructor(): this(emptyList(), emptyList())
}
