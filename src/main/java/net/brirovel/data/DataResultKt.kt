@file:JvmName("DataResultKt")

package net.brirovel.data

/**
 * DataResult.error() pairs these two when no server error is available.
 */
const val UNEXPECTED_SERVER_ERROR_CODE = "UnexpectedServerError Please retry. 未知错误，请重试"
const val UNEXPECTED_SERVER_ERROR_MESSAGE = "Unexpected server error"
