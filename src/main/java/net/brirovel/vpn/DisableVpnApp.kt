/*
 * Holds an app's identifiers, display name, package and optional icon, compared by value.
 */
package net.brirovel.vpn

import android.graphics.drawable.Drawable

data class DisableVpnApp(
    val idname: String,
    val name: String,
    val packageName: String,
    val logo: Drawable? = null,
) {
    /**
     * Sets all three strings to empty and the logo to null.
     */
    private constructor() : this("", "", "")
}
