/*
 * Click handler that opens the captured update's URL through WebHelper.
 */
package net.brirovel.view.screen

import net.brirovel.model.UpdateAppInfo
import net.brirovel.utils.WebHelper

internal class OpenUpdateUrl(private val updateAppInfo: UpdateAppInfo) : () -> Unit {
    override fun invoke() = WebHelper.openWebPage(updateAppInfo.url)
}
