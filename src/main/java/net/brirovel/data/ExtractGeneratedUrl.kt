/*
 * Unwraps the generated URL from a generate-URL result, returning it unchanged.
 */
package net.brirovel.data

suspend fun extractGeneratedUrl(result: ApiService.GenerateUrlResult) = result.url
