/*
 * Renders the home screen from flows on HomeViewModel and its appManager: view state, account,
 * update-dialog state, auth-failure and trial-expiry flags, the pending dialog, DNS server and
 * route mode. HomeScreen collects these flows and sends a logged-out user to login. It shows a
 * generic dialog whose dismissal runs that dialog's action, and lays out the background, the
 * connect control, the server, DNS and route buttons and two red banners in one ConstraintLayout.
 * AnimatedRedBanner fades a renewal prompt in and out, and its renew button opens the purchase
 * screen. connectingAnimation draws a spinning ring shown while the connection is in progress.
 */
package net.brirovel.view.screen

import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.compose.currentStateAsState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.launch
import net.brirovel.R
import net.brirovel.component.ConnectButton
import net.brirovel.component.SelectionButton
import net.brirovel.component.ServerSelectionButton
import net.brirovel.component.dialogs.GenericDialog
import net.brirovel.model.AccountType
import net.brirovel.model.DialogInfoAction
import net.brirovel.navigation.NavigateToLogin
import net.brirovel.navigation.NavigateToPurchase
import net.brirovel.theme.contrastWhiteTextColor
import net.brirovel.utils.WebHelper
import net.brirovel.utils.hdp
import net.brirovel.view.screen.common.AppButton
import net.brirovel.view.state.HomeViewState
import net.brirovel.view.state.UpdateDialogViewState
import net.brirovel.view.viewmodel.HomeViewModel

/**
 * Nothing shown is cached here: each collectAsState recomposes the screen when its flow emits, and
 * every branch below is recomputed from those values.
 */
@Composable
fun HomeScreen(
    navController: NavHostController,
    vm: HomeViewModel,
    backStack: NavBackStackEntry
) {
    // This scope is cancelled when HomeScreen leaves composition, so the dismiss and logout
    // coroutines launched from the dialog stop with the screen.
    val coroutineScope = rememberCoroutineScope()

    val state by vm.viewFlow.collectAsState()
    val accountState by vm.accountFlow.collectAsState()
    val dialogUpdateState by vm.canShowUpdateDialogFlow.collectAsState()

    // Only LoggedOut triggers work here; any other state is handled by the layout below.
    when (state) {
        is HomeViewState.LoggedOut -> {
            // This runs once per state of Home's entry while the state stays LoggedOut, not on every
            // recomposition. The !! throws if there is no current back stack entry. NavigateToLogin
            // drops a call made while Home is still entering, so this runs again once Home is resumed.
            LaunchedEffect(backStack.lifecycle.currentStateAsState().value) {
                NavigateToLogin(navController = navController, from = navController.currentBackStackEntry!!)
                vm.resetModel()
            }
        }
        else -> Unit
    }

    // A non-null value from the dialog flow shows one GenericDialog. On dismiss,
    // dismissDialogAction is launched in a coroutine and the action branch runs right after,
    // without waiting for it to finish.
    var dialogInfo = vm.appManager.dialogFlow.collectAsState().value
    dialogInfo?.apply {
        GenericDialog(message = text, title = title, onDismissed = {
            coroutineScope.launch {
                dismissDialogAction(vm)
            }
            when (action){
                DialogInfoAction.Logout -> coroutineScope.launch {
                    logoutAction(vm)
                }
                DialogInfoAction.Subscribe -> {
                    NavigateToPurchase(navController = navController, from = navController.currentBackStackEntry!!)
                }
                DialogInfoAction.OpenUrl -> url?.let {
                    WebHelper.openWebPage(it)
                }
                else -> Unit
            }
        })
    }

    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // Each button is anchored to a sibling's reference: connect to server, server to dns, dns
        // to route, and route by BottomSpacing32Constraint. Changing one constraint can therefore
        // move every button above it in that chain.
        val (bg, banner, server, connect, route, dns) = createRefs()
        val hasAuthFailed = vm.hasAuthFailedFlow.collectAsState().value
        val hasFreeTrialExpired = vm.hasFreeTrialExpiredFlow.collectAsState().value
        // hasExpired is true when either the trial-expiry flow or vm.hasExpired() reports expiry,
        // and it decides which of the two banners may show.
        val hasExpired = hasFreeTrialExpired || vm.hasExpired()

        Image(
            painter = painterResource(id = R.drawable.home_bg_6),
            contentDescription = "",
            modifier = Modifier
                .constrainAs(bg, TopCenterConstraint)
                .fillMaxWidth(),
            contentScale = ContentScale.FillWidth
        )

        // Any state other than Connected, Disconnected or LoggedOut counts as in progress, so the
        // spinner takes the connect button's place. LoggedOut still shows the button while the
        // login navigation is pending.
        if (state !is HomeViewState.Connected && state !is HomeViewState.Disconnected && state !is HomeViewState.LoggedOut) {

            Box(modifier = Modifier
                .constrainAs(connect, ServerButtonBelowConstraint(server))
                .height(210.hdp)
                .fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
                connectingAnimation()
            }

        } else {
            // connected is true only for Connected. ToggleConnectOrServerList returns a function
            // value, which the trailing () invokes on each click; the same pattern is used by the
            // other navigation helpers below.
            ConnectButton(connected = state is HomeViewState.Connected, onClick = {
                ToggleConnectOrServerList(vm, navController)()
            }, modifier = Modifier
                .constrainAs(connect, ServerButtonConstraints(server)))
        }

        ServerSelectionButton(
            modifier = Modifier
                .constrainAs(server, DnsModeButtonConstraints(dns)),
            node = vm.selectedNodeFlow.collectAsState().value,
            onClick = {
                ServerListNavigation(navController)()
            })

        SelectionButton(
            modifier = Modifier
                .constrainAs(dns, RouteModeButtonConstraints(route)),
            title = stringResource(R.string.home_screen_dnsserver_button_label),
            subtitle = vm.appManager.dnsServer.collectAsState().value
        ) {
            DnsServerNavigation(navController)()
        }

        SelectionButton(
            modifier = Modifier
                .constrainAs(route, BottomSpacing32Constraint),
            title = stringResource(R.string.home_screen_routemode_button_label),
            subtitle = vm.appManager.getRouteModeLocalizedName(vm.appManager.routeMode.collectAsState().value)
        ) {
            NavigateToRouteMode(navController)()
        }

        // The expiry banner exists only once the account is loaded. A TRIAL account gets the
        // free-trial texts, and every other type gets the membership texts. Example: with
        // account_type TRIAL and the trial-expiry flow true, the banner shows the trial-expired
        // title and message.
        accountState?.apply {

            val (stringId, titleId) = if (account_type == AccountType.TRIAL) {
                Pair(R.string.common_error_free_trial_has_expired, R.string.home_screen_trial_expired)
            } else {
                Pair(R.string.common_error_membership_has_expired, R.string.home_screen_vip_expired)
            }

            AnimatedRedBanner(
                modifier = Modifier.constrainAs(banner, TopSpacing10Constraint),
                isVisible = hasExpired,
                navController = navController,
                vm = vm,
                stringId = stringId,
                titleId = titleId)
        }

        // The device-limit banner shows only when auth failed and the account has not expired.
        // With both flags true, only the expiry banner above can show. If the account is still
        // null and hasExpired is true, neither banner appears.
        AnimatedRedBanner(
            modifier = Modifier.constrainAs(banner, BottomSpacing0Constraint),
            navController = navController,
            isVisible = hasAuthFailed && !hasExpired,
            vm = vm,
            stringId = R.string.common_error_device_limit_reached,
            titleId = R.string.home_screen_vip_expired)


        // The local val shadows the view state so that updateInfo is smart-cast. The dialog's
        // dismiss request is an empty lambda, so back presses and outside taps do not close it; it
        // goes away only when canShowUpdateDialogFlow stops emitting Show.
        when (val state = dialogUpdateState) {
            is UpdateDialogViewState.Show -> {
                Dialog({}) {
                    HomeScreenUpdateContent(state.updateInfo, vm)
                }
            }
            else ->Unit
        }
    }

    // Keyed on Unit, this runs once each time HomeScreen enters composition, not when any flow
    // emits. The update or announcement load is called before the account refresh.
    LaunchedEffect(key1 = Unit) {
        vm.loadUpdateInfoOrAnnouncement()
        vm.appManager.updateAccountInfo()
    }
}

/**
 * stringId is the body message and titleId is the bold heading; callers pick both pairs.
 */
@Composable
fun AnimatedRedBanner(
    navController: NavHostController,
    modifier: Modifier,
    isVisible: Boolean,
    vm: HomeViewModel,
    @StringRes stringId: Int,
    titleId: Int
) {
    // The 12 dp padding is added after the caller's constraint, which leaves a margin around the
    // banner inside its constrained area.
    AnimatedVisibility(
        modifier = modifier.padding(12.dp),
        visible = isVisible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // The whole banner handles touches through detectAuthFailedTaps(vm). Because the
        // pointerInput key is Unit, the handler keeps the first vm it captured and is not
        // restarted on recomposition.
        Box(modifier = Modifier
            .fillMaxSize()
            .background(
                color = MaterialTheme.colors.primary.copy(alpha = 0.5F),
                shape = RoundedCornerShape(8.dp)
            )
            .pointerInput(Unit) { detectAuthFailedTaps(vm) },

            contentAlignment = Alignment.BottomCenter,
        ) {
            // The content is bottom-aligned and drawn over a dialog background stretched to the
            // column's bounds, with 30 hdp of inner padding.
            Column(
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .paint(
                        painterResource(id = R.drawable.dialog_background),
                        contentScale = ContentScale.FillBounds
                    )
                    .padding(30.hdp)
            ) {
                Text(
                    text = stringResource(titleId),
                    modifier = Modifier.padding(8.dp),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(18.hdp))
                Text(
                    text = stringResource(stringId),
                    modifier = Modifier.padding(8.dp),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Light,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(18.hdp))
                // isLoading is always false here. Renew uses the NavigateToPurchase overload that
                // takes only the controller and returns a function value, unlike the dialog's
                // Subscribe path, which also passes the current entry.
                AppButton(
                    modifier = Modifier,
                    isLoading = false,
                    textResId = R.string.home_screen_renew_button,
                    onClick = {
                        NavigateToPurchase(navController)()
                    })
            }
        }
    }
}

/**
 * The angle runs from 0 to 360 over 800 ms and restarts at 0 each cycle, so the ring turns in one
 * direction without a visible jump. With FastOutLinearIn, each turn starts slow and ends fast.
 */
@Composable
fun connectingAnimation() {

    val infiniteTransition = rememberInfiniteTransition()
    val angle by infiniteTransition.animateFloat(
        initialValue = 0F,
        targetValue = 360F,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = FastOutLinearInEasing),
            repeatMode = RepeatMode.Restart
        )
    )

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // Inside this 148 hdp box, only the outer ring is rotated, filling the box. The 30 dp
        // inner image stays centered and still.
        Box(modifier = Modifier.height(148.hdp), contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(R.drawable.c_bg),
                contentDescription = "heart",
                modifier = Modifier
                    .rotate(angle)
                    .fillMaxSize(),
                contentScale = ContentScale.FillHeight
            )
            Image(
                painter = painterResource(R.drawable.c_inner),
                contentDescription = "heart",
                modifier = Modifier
                    .size(30.dp),
            )
        }

        Spacer(modifier = Modifier.height(10.dp))
        // The label spans the full width under the spinner and is centered, using the theme's
        // contrast white text color.
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(id = R.string.home_screen_tap_connecting),
            textAlign = TextAlign.Center,
            style = TextStyle(color = contrastWhiteTextColor))
    }
}
