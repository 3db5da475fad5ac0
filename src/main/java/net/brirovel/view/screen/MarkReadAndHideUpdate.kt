/*
 * Makes the same two calls as HideUpdateAndMarkRead in reverse order: the version is recorded
 * before the update info is hidden.
 */
package net.brirovel.view.screen

import net.brirovel.model.UpdateAppInfo
import net.brirovel.view.viewmodel.HomeViewModel

internal class MarkReadAndHideUpdate(
    private val vm: HomeViewModel,
    private val updateAppInfo: UpdateAppInfo,
) : () -> Unit {
    override fun invoke() {
        vm.setReadUpdateInfoOrAnnounceVersion(updateAppInfo.version)
        vm.hideUpdateInfo()
    }
}
