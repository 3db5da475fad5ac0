/*
 * Turns any password-reset-code result into true, regardless of its contents.
 */
package net.brirovel.data

suspend fun sendPasswordResetCodeSucceeded(result: ApiAuthService.SendPasswordResetCodeResult) = true
