/*
 * Turns any registration-code result into true, regardless of its contents.
 */
package net.brirovel.data

suspend fun sendRegistrationCodeSucceeded(result: ApiAuthService.SendRegistrationCodeResult) = true
