/*
 * A no-argument function value that closes the scaffold's navigation drawer.
 */
package net.brirovel.view.screen

import androidx.compose.material.ScaffoldState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MainScreenDrawerClose(

    private val scope: CoroutineScope,
    private val scaffoldState: ScaffoldState

): () -> Unit {

    override fun invoke() {
        scope.launch {
            // close() suspends, so it has to run inside the launched coroutine.
            scaffoldState.drawerState.close()
        }
    }
}
