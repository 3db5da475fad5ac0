/*
 * Makes NavigateToHomeOptions' popUpTo inclusive, removing the APP_NAV_HOST_ROUTE entry too.
 */
package net.brirovel.navigation

import androidx.navigation.PopUpToBuilder

internal object NavigateToHomePopUpTo : Function1<PopUpToBuilder, Unit> {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
