/*
 * Navigation options that reuse a top instance of the target and pop back through
 * APP_NAV_HOST_ROUTE.
 */
package net.brirovel.navigation

import androidx.navigation.NavOptionsBuilder

internal object NavigateToLoginOptions : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(options: NavOptionsBuilder) {
        options.launchSingleTop = true
        options.popUpTo(APP_NAV_HOST_ROUTE, NavigateToLoginPopUpTo)
    }
}
