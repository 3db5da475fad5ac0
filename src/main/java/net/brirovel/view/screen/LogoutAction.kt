/*
 * Suspending action that logs out through the view model's appManager.
 */
package net.brirovel.view.screen

import net.brirovel.view.viewmodel.HomeViewModel

internal suspend fun logoutAction(vm: HomeViewModel) {
    vm.appManager.logout()
}
