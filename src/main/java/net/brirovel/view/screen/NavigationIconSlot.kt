package net.brirovel.view.screen

import androidx.compose.material.IconButton
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composer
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
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Runs unless ((changed and 11) xor 2) is zero and the composer allows skipping; then the
        // previous output is kept.
        if (changed and 11 xor 2 != 0 || !composer.skipping) {
            // Back arrow only when a pop is possible outside a bottom sheet; otherwise the drawer
            // button.
            if (canPop && !isBottomSheet) {
                composer.startReplaceableGroup(-1757019151)
                IconButton(
                    onClick = { navController.popBackStack() },
                    content = `ComposableSingletons$MainScreenKt`.lambda_2,
                    composer = composer,
                    changed = 0x6000
                )
                composer.endReplaceableGroup()
            } else {
                composer.startReplaceableGroup(-1757018627)
                IconButton(
                    onClick = {
                        scope.launch {
                            // open() suspends until the drawer is open, so the account refresh
                            // starts afterwards.
                            scaffoldState.drawerState.open()
                            appContainer.appManager.updateAccountInfo()
                        }
                    }, content = `ComposableSingletons$MainScreenKt`.lambda_3,
                    composer = composer,
                    changed = 0x6000
                )
                composer.endReplaceableGroup()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
