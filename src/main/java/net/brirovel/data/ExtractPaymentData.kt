/*
 * Combines a payment-data result's plans and methods into a single PaymentData.
 */
package net.brirovel.data

import net.brirovel.model.PaymentData

suspend fun extractPaymentData(result: ApiService.GetPaymentDataResult) = PaymentData(result.plans, result.methods)
