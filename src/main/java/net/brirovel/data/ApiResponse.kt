/*
 * Wraps every API reply; its defaults describe a failed, unexplained response.
 */
package net.brirovel.data

data class ApiResponse<T>(
    val success: Boolean = false,
    val code: String = "UnexpectedError",
    val message: String? = null,
    val data: T? = null
)
