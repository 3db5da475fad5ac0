/*
 * Menu entry data; runMenuItemAction reads action to choose which URL to open.
 */
package net.brirovel.view.screen

import net.brirovel.view.Screen

data class NavigationItem (val resourceId: Int, val iconId: Int, val screen: Screen? = null, val url: String? = null, val action: String? = null)
