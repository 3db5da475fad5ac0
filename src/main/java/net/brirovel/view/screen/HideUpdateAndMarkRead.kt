/*
 * Click handler that hides the update info first, then passes the captured update's version to
 * setReadUpdateInfoOrAnnounceVersion.
 */
package net.brirovel.view.screen

import net.brirovel.model.UpdateAppInfo
import net.brirovel.view.viewmodel.HomeViewModel

internal class HideUpdateAndMarkRead(
    private val vm: HomeViewModel,
    private val updateAppInfo: UpdateAppInfo,
) : () -> Unit {
    override fun invoke() {
        vm.hideUpdateInfo()
        vm.setReadUpdateInfoOrAnnounceVersion(updateAppInfo.version)
    }
}
