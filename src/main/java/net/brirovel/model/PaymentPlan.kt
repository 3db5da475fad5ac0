/*
 * Holds one plan as Gson parses it, mapping the snake_case price keys onto the Double fields.
 */
package net.brirovel.model

import com.google.gson.annotations.SerializedName

data class PaymentPlan(
    val uid: String,
    val idname: String,
    val name: String,
    @SerializedName("total_price")
    val totalPrice: Double,
    @SerializedName("price_per_day")
    val pricePerDay: Double,
    val period: String
)
