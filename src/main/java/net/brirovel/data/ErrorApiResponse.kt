/*
 * Holds an error body's code and optional message, with "UnexpectedError" as the default code.
 */
package net.brirovel.data

data class ErrorApiResponse(
    val code: String = "UnexpectedError",
    val message: String? = null
)
