/*
 * Maps account-type strings from JSON, in several casings, to two values; "free" becomes TRIAL.
 */
package net.brirovel.model

import com.google.gson.annotations.SerializedName

enum class AccountType {
    @SerializedName(value="free", alternate=["Trial", "TRIAL", "Free", "free", "FREE"])
    TRIAL,

    @SerializedName(value="pro", alternate=["Pro", "PRO"])
    PRO,
}
