/*
 * Shows a selection dialog for choosing the DNS server, filled from the app manager's server list,
 * their descriptions and the current choice. A pick is handed back to the app manager inside a
 * coroutine on the home view model's scope.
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

internal class DnsServerSheet(
    private val appContainer: AppContainer,
    private val navController: NavHostController,
    private val homeViewModel: HomeViewModel
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope, backStackEntry: NavBackStackEntry) {
        // These values are read from the app manager each time the sheet composes, so the dialog
        // is built from the list and selection it holds at that moment.
        val dnsServers = appContainer.appManager.dnsServers
        val dnsServersDes = appContainer.appManager.dnsServersDes
        val dnsServer = appContainer.appManager.dnsServer
        // Server names are shown as they are, so they serve as both items and their labels
        SelectionDialog(
            navController = navController,
            title = stringResource(id = R.string.home_screen_dnsserver_dialog_title),
            helpTitle = stringResource(id = R.string.home_screen_dnsserver_help_title),
            helpContent = stringResource(id = R.string.home_screen_dnsserver_help_description),
            items = dnsServers,
            localizedItems = dnsServers,
            selectedItem = dnsServer.value,
            onItemSelected = { item ->
                homeViewModel.viewModelScope.launch {
                    // Launching in viewModelScope lets the selection keep running after the dialog
                    // leaves composition. It is cancelled only when the home view model is
                    // cleared.
                    appContainer.appManager.selectDnsServer(item)
                }
            },
            localizedItemsDes = dnsServersDes
        )
    }

}
