/*
 * Maps two-letter country codes, matched case-insensitively, to a display name or a flag drawable
 * id. The flag table covers more codes than the name table, so "de" gets a flag but the name
 * "World".
 */
package net.brirovel.utils

import java.util.Locale
import net.brirovel.R

object CountryHelper {
    /**
     * The root locale keeps lowercasing independent of the device language, so "IN" becomes "in"
     * even under a Turkish locale.
     */
    private val locale: Locale
        get() = Locale.ROOT

    /**
     * Lowercases first, so "US" and "us" both give "USA".
     */
    fun getNameFromISOCode(code: String): String {
        return when (code.lowercase(locale)) {
            "au" -> "Australia"
            "ca" -> "Canada"
            "cn" -> "China"
            "cz" -> "Czech"
            "gb" -> "Great Britain"
            "hk" -> "Hong Kong"
            "jp" -> "Japan"
            "kr" -> "South Korea"
            "ru" -> "Russia"
            "tw" -> "Taiwan"
            "us" -> "USA"
            else -> "World"
        }
    }

    /**
     * Returns 0 for unlisted codes, which is never a valid resource id, so callers can test for it
     * before loading a drawable.
     */
    fun getFlagImageId(code: String): Int {
        return when (code.lowercase(locale)) {
            "au" -> R.drawable.flag_au
            "ca" -> R.drawable.flag_ca
            "cn" -> R.drawable.flag_cn
            "cz" -> R.drawable.flag_cz
            "de" -> R.drawable.flag_de
            "fr" -> R.drawable.flag_fr
            "gb" -> R.drawable.flag_gb
            "hk" -> R.drawable.flag_hk
            "id" -> R.drawable.flag_id
            "in" -> R.drawable.flag_in
            "jp" -> R.drawable.flag_jp
            "kr" -> R.drawable.flag_kr
            "my" -> R.drawable.flag_my
            "nl" -> R.drawable.flag_nl
            "nz" -> R.drawable.flag_nz
            "ph" -> R.drawable.flag_ph
            "pl" -> R.drawable.flag_pl
            "ru" -> R.drawable.flag_ru
            "sg" -> R.drawable.flag_sg
            "th" -> R.drawable.flag_th
            "tr" -> R.drawable.flag_tr
            "tw" -> R.drawable.flag_tw
            "ua" -> R.drawable.flag_ua
            "us" -> R.drawable.flag_us
            "vn" -> R.drawable.flag_vn
            else -> 0
        }
    }
}
