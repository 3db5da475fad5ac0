package net.brirovel.view.screen

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object TopBarNavigationIcons {
    /**
     * Back arrow of the top bar's navigation slot.
     */
    val backArrowIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
    }

    /**
     * Menu icon of the top bar's navigation slot; its button opens the drawer.
     */
    val menuIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Menu, contentDescription = "", tint = Color.White)
    }
}
