/*
 * Supplies a white, subtitle1-styled OK-button label whose text comes from a string resource, so
 * it follows the app's localized strings.
 */
package net.brirovel.component.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import net.brirovel.R

object GenericDialogContent {
    /**
     * The string is resolved during composition, so this label only works inside a composition
     * that has Android resources available.
     */
    internal val okButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(id = R.string.common_dialog_ok_button_title),
            color = Color.White,
            style = MaterialTheme.typography.subtitle1
        )
    }
}
