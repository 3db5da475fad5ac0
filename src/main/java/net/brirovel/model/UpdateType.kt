/*
 * Gson maps the lowercase strings ok, update and later onto these constants.
 */
package net.brirovel.model

import com.google.gson.annotations.SerializedName

enum class UpdateType {
    @SerializedName("ok")
    OK,

    @SerializedName("update")
    UPDATE,

    @SerializedName("later")
    Later,
}
