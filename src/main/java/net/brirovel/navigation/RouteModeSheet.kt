/*
 * Shows a selection dialog for choosing the route mode. The raw modes are the selectable items,
 * while separate localized names and descriptions from the app manager are passed for display. A
 * pick is sent back to the app manager in a coroutine on the home view model's scope.
 */
package net.brirovel.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.launch
import net.brirovel.AppContainer
import net.brirovel.R
import net.brirovel.component.SelectionDialog
import net.brirovel.view.viewmodel.HomeViewModel

internal class RouteModeSheet(
    private val appContainer: AppContainer,
    private val navController: NavHostController,
    private val homeViewModel: HomeViewModel
) {

    @Composable
    operator fun invoke(columnScope: ColumnScope, backStackEntry: NavBackStackEntry) {
        // Unlike the DNS sheet, the items and their displayed labels come from different lists, so
        // routeModes and routeModesLocalized are passed separately.
        val routeModes = appContainer.appManager.routeModes
        val routeModesLocalized = appContainer.appManager.routeModesLocalized
        val routeModesLocalizedDescription = appContainer.appManager.routeModesLocalizedDescription
        val routeMode = appContainer.appManager.routeMode
        SelectionDialog(
            navController = navController,
            title = stringResource(id = R.string.home_screen_routemode_dialog_title),
            helpTitle = stringResource(id = R.string.home_screen_routemode_help_title),
            helpContent = stringResource(id = R.string.home_screen_routemode_help_description),
            items = routeModes,
            localizedItems = routeModesLocalized,
            selectedItem = routeMode.value,
            onItemSelected = { item ->
                homeViewModel.viewModelScope.launch {
                    // The launch ties this work to the home view model rather than to the dialog,
                    // so it keeps running after the sheet closes.
                    appContainer.appManager.selectRouteMode(item)
                }
            },
            localizedItemsDes = routeModesLocalizedDescription
        )
    }
}
