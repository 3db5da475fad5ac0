/*
 * Unwraps the account from an account-info result and returns it unchanged.
 */
package net.brirovel.data

suspend fun extractAccount(result: ApiService.GetAccountInfoResult) = result.account
