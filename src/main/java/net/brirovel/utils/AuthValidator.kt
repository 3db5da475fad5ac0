/*
 * Stateless input checks for auth forms: code and password lengths ignore surrounding whitespace,
 * and an email passes whenever it is non-empty.
 */
package net.brirovel.utils

import android.text.TextUtils

object AuthValidator {
    fun isValidEmail(email: String): Boolean {
        return email.isNotEmpty()
    }

    fun isValidCode(code: String): Boolean {
        // Example: "  ab " trims to length 2 and fails.
        return (TextUtils.getTrimmedLength(code) in 3..12)
    }

    fun isValidPassword(password: String): Boolean {
        return (TextUtils.getTrimmedLength(password) in 4..50)
    }

    fun isPasswordAndConfirmPasswordSame(
        password: String,
        confirmedPassword: String
    ): Boolean {
        return password.trim() == confirmedPassword.trim()
    }
}
