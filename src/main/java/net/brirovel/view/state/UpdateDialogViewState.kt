/*
 * Either hides the update dialog or shows it with update info.
 */
package net.brirovel.view.state

import net.brirovel.model.UpdateAppInfo

sealed class UpdateDialogViewState {

    class Hide : UpdateDialogViewState()

    class Show(val updateInfo: UpdateAppInfo) : UpdateDialogViewState()
}
