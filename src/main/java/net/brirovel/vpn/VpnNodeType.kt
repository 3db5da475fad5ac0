/*
 * Gson reads "trial"/"TRIAL" as Trial and "pro"/"PRO" as Pro.
 */
package net.brirovel.vpn

import com.google.gson.annotations.SerializedName

enum class VpnNodeType {
    @SerializedName("trial", alternate = ["trial", "TRIAL"]) Trial,
    @SerializedName("pro", alternate = ["pro", "PRO"]) Pro,
}
