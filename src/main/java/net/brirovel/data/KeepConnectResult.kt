/*
 * Passes a connect result through unchanged, as a suspending identity step.
 */
package net.brirovel.data

suspend fun keepConnectResult(result: ApiService.ConnectResult) = result
