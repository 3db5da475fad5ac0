/*
 * Holds one payment option parsed by Gson, with the image_url key mapped onto imageUrl, and picks
 * a bundled drawable to show for it.
 */
package net.brirovel.model

import com.google.gson.annotations.SerializedName
import net.brirovel.R

data class PaymentMethod(
    val uid: String,
    val provider: String,
    val idname: String,
    val name: String,
    @SerializedName("image_url")
    val imageUrl: String
) {
    fun getIconResourceId(): Int {
        // A known idname wins first, and only an unmatched idname falls back to the imageUrl file
        // name. If neither matches, the result is 0, which is not a valid Android resource id.
        return when(idname) {
            "alipay" -> R.drawable.alipay
            "unionpay" -> R.drawable.unionpay
            "alipay_cn" -> R.drawable.alipay

            else -> when(imageUrl) {
                "alipay.png" -> R.drawable.alipay
                "unionpay.png" -> R.drawable.unionpay
                "googlepay.png" -> R.drawable.googlepay
                "usdt.png" -> R.drawable.usdt
                "card.png" -> R.drawable.visamc

                "applepay.png" -> R.drawable.applepay
                "wechat.png" -> R.drawable.wechatpay
                "paypal.png" -> R.drawable.paypal
                else -> 0
            }
        }
    }
}
