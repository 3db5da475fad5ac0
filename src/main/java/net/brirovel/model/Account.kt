/*
 * Models an account parsed from JSON and answers expiry questions from its optional
 * epoch-millisecond expiration; a null expiration means the account never expires.
 */
package net.brirovel.model

import com.google.gson.annotations.SerializedName
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID

data class Account(
    val uid: String,
    val email: String,
    @SerializedName("type") val account_type: AccountType,
    val uniqueId: UUID,
    val username: String,
    val has_password: Boolean,
    val expiration_date: Long?,
    val max_device_number: Int?
) {
    /**
     * Defaults for reflective construction; the UUID is newly random on each call.
     */
    private constructor(): this("", "", AccountType.TRIAL, UUID.randomUUID(), "", false, null, null)

    fun expirationDateStr(): String {
        if (expiration_date == null) {
            return ""
        }

        // Uses the device's default time zone, so the same timestamp can print differently on
        // different devices.
        return DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm")
            .withZone(ZoneId.systemDefault())
            .format(Instant.ofEpochMilli(expiration_date))
    }

    fun hasExpired(): Boolean {
        if (expiration_date == null) {
            return false
        }

        return (Instant.ofEpochMilli(expiration_date) < Instant.now())
    }

    /**
     * True only for trial accounts whose date has passed.
     */
    fun hasFreeTrialExpired(): Boolean {
        return (account_type == AccountType.TRIAL && hasExpired())
    }
}
