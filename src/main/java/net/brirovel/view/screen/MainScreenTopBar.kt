/*
 * Draws the main screen's top bar by painting the system bars, then stacking a transparent app
 * bar, a centred title, optional branding and a purchase button in one Box. isHome, isBottomSheet
 * and isPurchase decide which extras appear. The scope, scaffold state, controller and container
 * are only passed on to the navigation-icon and purchase actions.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.google.accompanist.systemuicontroller.SystemUiController

import kotlinx.coroutines.CoroutineScope

import net.brirovel.AppContainer
import net.brirovel.R
import net.brirovel.theme.menuIconTintColor
import net.brirovel.utils.hdp
import net.brirovel.utils.hsp
import net.brirovel.utils.wdp
import net.brirovel.view.screen.common.AppBranding

@Composable
fun MainScreenTopBar(
    systemUiController: SystemUiController,
    screenTitle: String,
    isHome: Boolean,
    isBottomSheet: Boolean,
    isPurchase: Boolean,
    canPop: Boolean,
    navController: NavHostController,
    scope: CoroutineScope,
    scaffoldState: ScaffoldState,
    appContainer: AppContainer
) {
    // This runs in the composable body, so it repeats on every recomposition; darkIcons = false
    // asks for light bar icons.
    systemUiController.setSystemBarsColor(
        color = MaterialTheme.colors.primary,
        darkIcons = false
    )

    // contentAlignment centres any child without its own align modifier, such as AppBranding.
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.Center
    ) {

        // Transparent with zero elevation, so the bar draws no fill or shadow of its own; the
        // navigation icon object is built and invoked anew each time that slot recomposes.
        TopAppBar(
            modifier = Modifier.align(alignment = Alignment.TopStart),
            title = { topBarTitle() },
            navigationIcon = {
                NavigationIconSlot(canPop, isBottomSheet, navController, scope, scaffoldState, appContainer)()
            },
            backgroundColor = Color.Transparent,
            elevation = 0.dp
        )

        // The title is aligned to the centre of the whole Box, so it does not depend on the app
        // bar's layout.
        Text(
            modifier = Modifier.align(alignment = Alignment.Center),
            text = screenTitle,
            color = Color.White,
            textAlign = TextAlign.Start
        )

        // Branding is also centred, so on home and bottom-sheet screens it shares the centre with
        // the title.
        if (isHome || isBottomSheet)

            AppBranding(
                fontSize = 16.hsp,
                logoWidth = 40.wdp,
                logoHeight = 40.hdp
            )

        // The button is hidden when isPurchase is true, and a new click handler is built on every
        // recomposition.
        if (! isPurchase)
            IconButton(
                modifier = Modifier.align(Alignment.TopEnd),
                onClick = PurchaseNavigationAction(scope, appContainer, navController),
                content = { purchaseIcon() }
            )
    }
}

// The app bar's own title slot stays empty; the screen title is the Text centred in the Box.
@Composable
fun topBarTitle() {
}

// Icon of the top-end button, which opens the purchase screen.
@Composable
fun purchaseIcon() {
    // Fixed 26 dp size, tinted with the theme's menu icon colour.
    Icon(
        painter = painterResource(id = R.drawable.rocket),
        contentDescription = "",
        modifier = Modifier.size(26.dp),
        tint = menuIconTintColor
    )
}
