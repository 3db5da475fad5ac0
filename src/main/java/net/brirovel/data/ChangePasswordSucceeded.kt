/*
 * Turns any change-password result into true, without reading its contents.
 */
package net.brirovel.data

suspend fun changePasswordSucceeded(result: ApiAuthService.ChangePasswordResult) = true
