/*
 * Passes a purchase result through unchanged, as a suspending identity step.
 */
package net.brirovel.data

suspend fun keepPurchaseResult(result: ApiService.PurchaseResult) = result
