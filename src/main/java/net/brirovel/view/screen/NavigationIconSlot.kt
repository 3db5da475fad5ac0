/*
 * Draws the top bar's navigation button. It shows a back arrow that pops the navigation back
 * stack, or a menu button that opens the scaffold's drawer and then refreshes account info. Both
 * the choice and the click handlers read only the constructor values.
 */
package net.brirovel.view.screen

import androidx.compose.material.IconButton
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.brirovel.AppContainer

internal class NavigationIconSlot(
    val canPop: Boolean,
    val isBottomSheet: Boolean,
    val navController: NavHostController,
    val scope: CoroutineScope,
    val scaffoldState: ScaffoldState,
    val appContainer: AppContainer
) {
    @Composable
    operator fun invoke() {
        // A bottom sheet gets the menu button even when canPop is true, because both conditions
        // must hold for the back arrow.
        if (canPop && !isBottomSheet) {
            IconButton(
                onClick = { navController.popBackStack() },
                content = TopBarNavigationIcons.backArrowIcon
            )
        } else {
            IconButton(
                onClick = {
                    scope.launch {
                        // open() suspends until the drawer animation ends, so updateAccountInfo
                        // runs only after the drawer is open; it does not run at all if the
                        // coroutine is cancelled first.
                        scaffoldState.drawerState.open()
                        appContainer.appManager.updateAccountInfo()
                    }
                }, content = TopBarNavigationIcons.menuIcon
            )
        }
    }
}
