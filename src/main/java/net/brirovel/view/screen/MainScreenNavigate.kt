/*
 * Handles a route picked from the drawer: the login route logs out and shows login, other routes
 * navigate within the graph, and the drawer closes in every case.
 */
package net.brirovel.view.screen

import androidx.compose.material.ScaffoldState
import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.brirovel.AppContainer
import net.brirovel.navigation.NavigateToLogin
import net.brirovel.view.Screen

class MainScreenNavigate(

    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val appContainer: AppContainer,
    private val scaffoldState: ScaffoldState

): (String) -> Unit {

    override fun invoke(route: String) {

        // Choosing the login route logs the user out before showing the login screen
        if (route == Screen.Login.route)
            // This is a fresh Main scope, separate from scope, and launch returns at once, so the
            // drawer close below is requested without waiting for logout.
            CoroutineScope(Dispatchers.Main).launch {
                appContainer.appManager.logout()
                NavigateToLogin(navController, navController.currentBackStackEntry!!)
            }

        else
            navController.navigate(route) {
                // Pops back to the start destination and saves the popped screens' state; if the
                // graph has no start route, nothing is popped.
                navController.graph.startDestinationRoute?.let { homeRoute ->
                    popUpTo(homeRoute) {
                        saveState = true
                    }
                }

                // Prevents a duplicate copy when the destination is already on top.
                launchSingleTop = true
                restoreState = true
            }

        scope.launch {
            scaffoldState.drawerState.close()
        }
    }
}
