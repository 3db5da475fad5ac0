/*
 * Wraps an outcome as a Success carrying data or an Error carrying a code and message, and its
 * factories supply defaults when either is missing.
 */
package net.brirovel.data

sealed class DataResult<out T : Any?> {
    data class Success<out T : Any?>(val data: T) : DataResult<T>()
    data class Error<out T : Any?>(val code: String, val message: String) : DataResult<T>()

    companion object {
        fun <T> success(data: T): Success<T> = Success(data)
        /**
         * A null message falls back to UNEXPECTED_SERVER_ERROR_MESSAGE, while the given code is
         * kept.
         */
        fun <T> error(code: String, message: String?): Error<T> = Error(code, message ?: UNEXPECTED_SERVER_ERROR_MESSAGE)
        fun <T> error(): Error<T> = error(UNEXPECTED_SERVER_ERROR_CODE, UNEXPECTED_SERVER_ERROR_MESSAGE)
    }
}

const val UNEXPECTED_SERVER_ERROR_CODE = "UnexpectedServerError Please retry. 未知错误，请重试"
const val UNEXPECTED_SERVER_ERROR_MESSAGE = "Unexpected server error"
