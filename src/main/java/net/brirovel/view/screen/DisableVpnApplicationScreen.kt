/*
 * Shows a screen that lists the installed apps loaded by DisableVpnApplicationViewModel, lets the
 * user pick apps by tapping them, and filters the list with a search field. Two flows drive the
 * screen. viewFlow chooses between a spinner and the loaded list, and selectedDisableVpnAppFlow
 * supplies the package names that get a checkmark. The screen starts loading by itself: 300 ms
 * after it first enters composition, it calls loadApps with the current context. Each tap goes
 * back to the view model through selectDisableApp, and a row's checkmark changes only when the
 * selected-packages flow emits.
 */
package net.brirovel.view.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import kotlinx.coroutines.delay
import net.brirovel.R
import net.brirovel.theme.contrastWhiteTextColor
import net.brirovel.theme.dividerColor
import net.brirovel.utils.wdp
import net.brirovel.view.screen.common.AppTextField
import net.brirovel.view.state.DisableVpnAppViewState
import net.brirovel.view.viewmodel.DisableVpnApplicationViewModel
import net.brirovel.vpn.DisableVpnApp

@Composable
fun DisableVpnApplication(
    navController: NavHostController,
    vm: DisableVpnApplicationViewModel,
    backStack: NavBackStackEntry
) {
    val context = LocalContext.current
    // With Loading as the initial value, the spinner is shown until collection delivers the flow's
    // own value.
    val viewState = vm.viewFlow.collectAsState(DisableVpnAppViewState.Loading()).value
    // collectAsState without an initial value exists only for a StateFlow, so its current value is
    // read at once. The State object is kept, not its value, so each row reads .value when it
    // composes.
    val selectedPackages = vm.selectedDisableVpnAppFlow.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .paint(
                painterResource(id = R.drawable.dialog_background),
                contentScale = ContentScale.FillBounds
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The query is declared above the when, so it is kept while the state switches between
        // Loading and Loaded. remember keeps it across recompositions only, not after the screen
        // leaves composition.
        var searchAppText by remember { mutableStateOf(TextFieldValue()) }

        val nextFocusRequester = FocusRequester()

        // Any state other than Loading or Loaded falls into the empty else branch, which leaves
        // only the painted background.
        when (viewState) {
            is DisableVpnAppViewState.Loading -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(color = Color.White)
                }
            }
            is DisableVpnAppViewState.Loaded -> {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each keystroke replaces searchAppText, which recomposes the list below and
                    // runs the name filter again.
                    AppTextField(
                        value = searchAppText,
                        modifier = Modifier,
                        placeHolderResourceId = R.string.disable_vpn_app_screen_search_placeholder,
                        isError = false,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Email,
                            imeAction = ImeAction.Next
                        ),
                        keyboardActions = KeyboardActions(
                            onNext = { nextFocusRequester.requestFocus() }
                        ),
                        focusRequester = nextFocusRequester,
                        onValueChange = { searchAppText = it }
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Spacer(modifier = Modifier.width(10.dp))
                        Image(
                            painter = painterResource(R.drawable.tip),
                            contentDescription = "",
                            modifier = Modifier
                                .width(15.dp),
                            contentScale = ContentScale.FillWidth
                        )
                        Spacer(modifier = Modifier.width(5.dp))
                        // This hint tells the user that a changed selection takes effect only
                        // after reconnecting.
                        Text(
                            text = "选择应用后需重新连接生效",
                            style = TextStyle(
                                color = contrastWhiteTextColor,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Light
                            )
                        )
                    }
                }
                // The list follows the padded search column inside the outer Column, so
                // fillMaxSize fills only the height left below it.
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Every app still gets a lazy item, and a non-matching app just emits nothing
                    // inside it. The match ignores case and can hit anywhere in the name: the
                    // query "ma" keeps both "Maps" and "Gmail". An empty query gives indexOf 0, so
                    // every app is shown.
                    items(viewState.disableApps) { app ->
                        // Only apps whose name contains the search text are shown
                        if (app.name.toLowerCase()
                                .indexOf(searchAppText.text.toLowerCase()) > -1
                        ) {
                            AppRow(
                                app,
                                isSelected = selectedPackages.value.contains(app.packageName)
                            ) {
                                // The row does not change its own look on a tap. Its checkmark
                                // updates only when selectedDisableVpnAppFlow emits a value that
                                // contains or drops this package.
                                vm.selectDisableApp(app)
                            }
                            // The divider sits inside the filter check, so hidden apps leave no
                            // stray lines.
                            Divider(
                                color = dividerColor,
                                thickness = 1.dp
                            )
                        }
                    }
                }
            }
            else -> {
            }
        }
    }
    // With Unit as the key, the effect starts once when the composable enters composition and is
    // not restarted by recomposition. If the screen leaves within the 300 ms delay, the coroutine
    // is cancelled and loadApps is never called.
    LaunchedEffect(key1 = Unit, block = {
        delay(300)
        vm.loadApps(context)
    })
}

/**
 * One list card showing the app icon and name, with a checkmark when isSelected is true. A tap
 * anywhere on the card calls onClick with this app.
 */
@Composable
fun AppRow(
    app: DisableVpnApp,
    isSelected: Boolean,
    onClick: (app: DisableVpnApp) -> Unit
) {
    // Padding comes before clip, so the 20 dp rounded corners are cut on the inset card, not on
    // the full-width row. The same clip also rounds the translucent background drawn by the inner
    // Row.
    Row(
        modifier = Modifier
            .fillMaxWidth(1F)
            .padding(start = 16.dp, end = 16.dp, top = 10.dp)
            .clip(RoundedCornerShape(20.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // clickable comes before padding, so the whole card, including its 16 dp and 20 dp inner
        // padding, is the tap target. The 30% black background fills the same area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick(app) }
                .background(Color.Black.copy(alpha = 0.3F))
                .padding(horizontal = 16.dp, vertical = 20.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // SpaceBetween in the parent Row keeps this icon-and-text group at the start and the
            // checkmark at the far end.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(modifier = Modifier.width(8.dp))
                // rememberDrawablePainter draws the app's Drawable directly, so the icon does not
                // need to be a packaged resource.
                Image(
                    painter = rememberDrawablePainter(drawable = app.logo),
                    contentDescription = null,
                    Modifier.size(32.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(modifier = Modifier.width(8.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = app.name,
                        color = Color.White,
                        style = MaterialTheme.typography.subtitle1
                    )

                    // The package name is shown under the app name, which tells apart apps with
                    // the same display name.
                    Text(
                        text = app.packageName,
                        style = TextStyle(
                            color = contrastWhiteTextColor,
                            fontSize = 14.sp
                        )
                    )
                }
            }
            // When the app is not selected, nothing takes this slot, and the icon-and-text group
            // stays at the start as before.
            if (isSelected) {
                Image(
                    painter = painterResource(id = R.drawable.checked),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .width(width = 20.wdp),
                    contentScale = ContentScale.FillWidth
                )
            }
        }
    }
}
