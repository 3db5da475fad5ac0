/*
 * Builds the app's root screen in Compose. MainScreen watches the account flow, and while it is
 * null it shows only a navigation host that starts on the splash route. Once an account exists, it
 * wraps a second host, started on home, in a Scaffold with a top bar and a side drawer. The drawer
 * is MainMenu, which stacks branding with a close button, AccountInfo, scrollable blocks of
 * MenuItemRow split by dividers, and the version string. Screen title and canPop are state owned
 * by MainScreen: the title setter goes to each host, and both values go to the top bar.
 */
package net.brirovel.view.screen

import android.os.Bundle
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import com.google.accompanist.navigation.material.ExperimentalMaterialNavigationApi
import com.google.accompanist.systemuicontroller.SystemUiController
import kotlinx.coroutines.launch
import net.brirovel.AppContainer
import net.brirovel.R
import net.brirovel.model.Account
import net.brirovel.navigation.AppNavigation
import net.brirovel.navigation.ext.rememberBottomSheetNavigator
import net.brirovel.navigation.isBottomSheet
import net.brirovel.theme.AnycastTheme
import net.brirovel.theme.dividerColor
import net.brirovel.theme.drawBgColor
import net.brirovel.theme.drawLineColor
import net.brirovel.theme.menuIconTintColor
import net.brirovel.utils.hdp
import net.brirovel.view.Screen
import net.brirovel.view.screen.common.AppBranding
import net.brirovel.view.viewmodel.AccountViewModel

/**
 * Root composable. The same navController and bottomSheetNavigator serve both branches, so they
 * outlive the switch from the splash host to the home host.
 */
@OptIn(ExperimentalMaterialNavigationApi::class, ExperimentalAnimationApi::class)
@Composable
fun MainScreen(
    appContainer: AppContainer,
    systemUiController: SystemUiController
) {
    // Shared by the top bar, the navigate callback and the close callback. Its drawerState also
    // decides whether drawer gestures stay enabled.
    val scaffoldState = rememberScaffoldState()
    val coroutineScope = rememberCoroutineScope()
    // The nav controller is built over this navigator, and the same navigator instance is handed
    // to both AppNavigation calls so bottom-sheet destinations resolve against it.
    val bottomSheetNavigator = rememberBottomSheetNavigator(skipHalfExpanded = true)
    val navController = rememberAnimatedNavController(bottomSheetNavigator)

    // The factory receives appContainer, so the ViewModel's dependencies come from the container,
    // not from Compose.
    val accountViewModel: AccountViewModel = viewModel(factory = AccountViewModel.provideFactory(appContainer))
    // The title starts empty until a destination calls the setter. The setter goes to both
    // navigation hosts, and the value is only read by the top bar.
    var (screenTitle, setScreenTitle) = remember { mutableStateOf("") }
    // Stays false until the destination listener below fires for the first time.
    val (canPop, setCanPop) = remember { mutableStateOf(false) }

    // Sets canPop to whether an entry sits below the current destination, so it is false on the
    // start destination and true on anything pushed over it. The listener is added once per nav
    // controller and removed when MainScreen leaves the composition.
    DisposableEffect(navController) {
        val listener = object : NavController.OnDestinationChangedListener {
            override fun onDestinationChanged(controller: NavController, dest: NavDestination, args: Bundle?) {
                setCanPop(controller.previousBackStackEntry != null)
            }
        }
        navController.addOnDestinationChangedListener(listener)
        onDispose { navController.removeOnDestinationChangedListener(listener) }
    }

    // collectAsState recomposes MainScreen on every emission, so a change between null and
    // non-null swaps which branch below is composed.
    val account by accountViewModel.accountFlow.collectAsState()

    // With no account there is no scaffold, top bar or drawer. The host alone is composed,
    // starting at the splash route.
    if (account == null) {
        AppNavigation(
            appContainer = appContainer,
            navController = navController,
            bottomSheetNavigator = bottomSheetNavigator,
            startDestination = Screen.Splash.route,
            modifier = Modifier,
            setTitle = setScreenTitle
        )
    }
    else {
        // currentDestination is not observable state by itself. It is recomputed here because
        // reading currentBackStackEntryAsState on the next line recomposes this scope on every
        // navigation. Drawer gestures in this branch reduce to "canPop is false or the drawer is
        // open", since account is non-null. So on a pushed screen a swipe cannot open the drawer,
        // but it can still close one that is already open.
        val isBottomSheet = isBottomSheet(navController.currentDestination)
        val currentDest = navController.currentBackStackEntryAsState().value?.destination
        // A null destination makes both route checks false, so the top bar is then treated as
        // neither purchase nor home.
        val isPurchaseScreen = currentDest?.route == Screen.Purchase.route
        val displayHomeView = currentDest?.route == Screen.Home.route

        // The drawer, scrim and scaffold backgrounds are transparent, so the only fill behind the
        // drawer is the drawBgColor set on MainMenu's modifier.
        Scaffold(
            scaffoldState = scaffoldState,
            topBar = {
                AnycastTheme(darkTheme = true) {
                    // Wrapped in the dark theme, like MainMenu, regardless of the system theme. It
                    // receives scaffoldState and the coroutine scope alongside the nav state.
                    MainScreenTopBar(
                        systemUiController = systemUiController,
                        screenTitle = screenTitle,
                        isHome = displayHomeView,
                        isBottomSheet = isBottomSheet,
                        isPurchase = isPurchaseScreen,
                        canPop = canPop,
                        navController = navController,
                        scope = coroutineScope,
                        scaffoldState = scaffoldState,
                        appContainer = appContainer
                    )
                }
            },
            drawerContent = {
                MainMenu(
                    appContainer = appContainer,
                    modifier = Modifier
                        .width(300.dp)
                        .background(drawBgColor),
                    account = account,
                    blocks = listOf(
                        listOf(
                            NavigationItem(R.string.main_screen_client_portal_menu_label, R.drawable.ic_home, action = "client_portal"),
                            NavigationItem(R.string.main_screen_change_password_menu_label, R.drawable.lock, screen = Screen.ChangePassword)
                        ),
                        listOf(
                            NavigationItem(R.string.main_screen_purchase_menu_label, R.drawable.rocket, screen = Screen.Purchase),
                            NavigationItem(R.string.main_screen_affiliate_menu_label, R.drawable.ic_affiliate, action = "affiliate"),
                            NavigationItem(R.string.main_screen_disable_vpn_applications_label, R.drawable.disable, screen = Screen.DisableVpnApplication)
                        ),
                        listOf(
                            NavigationItem(R.string.main_screen_chat_menu_label, R.drawable.support, screen = Screen.Chat),
                            NavigationItem(R.string.main_screen_faq_menu_label, R.drawable.faq, action = "faq")
                        ),
                        listOf(
                            NavigationItem(R.string.main_screen_account_menu_label, R.drawable.loginout, screen = Screen.Login)
                        ),
                    ),
                    version = appContainer.appManager.version,
                    onDestinationClicked = MainScreenNavigate(navController, coroutineScope, appContainer, scaffoldState),
                    onDismiss = MainScreenDrawerClose(coroutineScope, scaffoldState),
                )
            },
            drawerGesturesEnabled = account != null && (!canPop || scaffoldState.drawerState.isOpen),
            drawerElevation = 0.dp,
            drawerBackgroundColor = Color.Transparent,
            drawerScrimColor = Color.Transparent,
            backgroundColor = Color.Transparent,
            content = { innerPadding ->
                AppNavigation(
                    appContainer = appContainer,
                    navController = navController,
                    bottomSheetNavigator = bottomSheetNavigator,
                    startDestination = Screen.Home.route,
                    modifier = Modifier.padding(innerPadding),
                    setTitle = setScreenTitle
                )
            }
        )
    }
}

/**
 * Shows a progress spinner in place of the account block while account is null; otherwise it
 * passes the email, the formatted expiration string and the expired flag down.
 */
@Composable
fun AccountInfo(
    modifier: Modifier = Modifier,
    account: Account? = null
) {
    if (account == null) {
        CircularProgressIndicator(modifier = modifier)
    } else {
        AccountInfoItem(
            modifier = modifier,
            account = account.email,
            expirationDate = account.expirationDateStr(),
            hasExpired = account.hasExpired()
        )
    }
}

/**
 * Lays out the account icon, email and optional expiration rows. The caller's modifier is applied
 * again to the ConstraintLayout and to both divider boxes, so any padding or size it carries
 * repeats at each level.
 */
@Composable
fun AccountInfoItem(
    modifier: Modifier = Modifier,
    account: String,
    expirationDate: String,
    hasExpired: Boolean
) {
    val color = Color.White
    // Expired accounts show their date in red; others use the menu icon tint.
    val expirationDateColor = if (hasExpired) Color.Red else menuIconTintColor

    // Outer container with 12dp side insets and rounded 10dp corners that clip the content inside.
    Box(
        modifier = modifier
            .padding(start = 12.dp, top = 0.hdp, end = 12.dp)
            .clip(RoundedCornerShape(10.dp))
            .fillMaxWidth()
    ) {
        ConstraintLayout(
            modifier = modifier
                .padding(start = 12.dp, bottom = 12.dp)
                .fillMaxWidth()
        ) {
            // Five references are created, but the last three are placed only when the expiration
            // string is non-empty.
            val (accountImage, accountEmail, expirationDateText, expirationDateValue, horizontalLine) = createRefs()

            Icon(
                painter = painterResource(id = R.drawable.ic_user),
                contentDescription = "",
                modifier = Modifier
                    .height(26.dp)
                    .width(26.dp)
                    .constrainAs(accountImage, AccountInfoStartConstraints),
                tint = menuIconTintColor
            )

            // The email's constraints take expirationDate as well as the icon reference, so its
            // placement can depend on whether the expiration rows exist.
            Text(
                text = account,
                modifier = Modifier.constrainAs(accountEmail, AccountInfoIconConstraints(accountImage, expirationDate)),
                color = color,
                textAlign = TextAlign.Start
            )

            // An empty expiration string skips the label, the value and the separator line
            // entirely.
            if (expirationDate != "") {
                Text(
                    text = stringResource(id = R.string.main_screen_expiration_date_label),
                    modifier = Modifier.constrainAs(expirationDateText, AccountInfoAccountConstraints(accountEmail)),
                    color = color,
                    fontSize = 12.sp
                )

                Text(
                    text = expirationDate,
                    modifier = Modifier.constrainAs(expirationDateValue, AccountInfoExpirationTitleConstraints(expirationDateText)),
                    color = expirationDateColor,
                    fontSize = 12.sp
                )

                // This outer box is the one positioned by the constraint below the expiration
                // value; the inner box draws the line.
                Box(
                    modifier = modifier
                        .constrainAs(horizontalLine, AccountInfoExpirationValueConstraints(expirationDateValue))
                ) {
                    // A 0.5dp line in drawLineColor, stretched to the width of its parent.
                    Box(
                        modifier = modifier
                            .height(0.5.dp)
                            .background(drawLineColor)
                            .fillMaxWidth()
                    )
                }
            }
        }
    }
}

/**
 * One drawer row. A click is routed by the first non-null of screen, url or action, in that order.
 * For example, an item with both a screen and an action only navigates, and an item with none of
 * the three does nothing on click.
 */
@Composable
fun MenuItemRow(
    appContainer: AppContainer,
    item: NavigationItem,
    showChevron: Boolean = true,
    showUrl: Boolean = false,
    onDestinationClicked: (String) -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    val coroutineScope = rememberCoroutineScope()
    
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 6.dp)
            .clickable {
                if (item.screen != null) {
                    onDestinationClicked(item.screen.route)
                } else if (item.url != null) {
                    uriHandler.openUri(item.url)
                } else if (item.action != null) {
                    // Usar corrutina para manejar acciones asíncronas
                    coroutineScope.launch {
                        // The scope comes from rememberCoroutineScope in this row, so a running
                        // action is cancelled if the row leaves the composition.
                        runMenuItemAction(item, appContainer, uriHandler)
                    }
                }
            },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = item.iconId),
            contentDescription = "",
            modifier = Modifier
                .padding(start = 24.dp)
                .height(26.dp)
                .width(26.dp),
            tint = menuIconTintColor
        )

        // Labels are shown in upper case, whatever the casing of the string resource.
        val title = stringResource(id = item.resourceId).uppercase()
        Text(
            text = title,
            modifier = Modifier
                .padding(12.dp)
                .weight(1f),
            color = Color.White,
            style = MaterialTheme.typography.subtitle1.copy(fontSize = 16.sp, fontWeight = FontWeight.Normal)
        )

        // Chevron marks in-app screen rows; MainMenu turns it off for the Login item.
        if (showChevron) {
            Icon(
                imageVector = Icons.Rounded.ChevronRight,
                contentDescription = "",
                modifier = Modifier.padding(12.dp),
                tint = menuIconTintColor
            )
        }

        // A browser icon marks rows that trigger an action rather than a screen.
        if (showUrl) {
            Icon(
                painter = painterResource(id = R.drawable.browser),
                contentDescription = "",
                modifier = Modifier
                    .padding(12.dp)
                    .width(20.dp)
                    .height(20.dp),
                tint = menuIconTintColor
            )
        }
    }
}

/**
 * Renders the drawer contents in the dark theme. onDestinationClicked receives a route string from
 * any screen row, and onDismiss is wired to the close button.
 */
@Composable
fun MainMenu(
    appContainer: AppContainer,
    modifier: Modifier = Modifier,
    account: Account?,
    blocks: List<List<NavigationItem>>,
    version: String,
    onDestinationClicked: (String) -> Unit,
    onDismiss: () -> Unit
) {
    AnycastTheme(darkTheme = true) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top
        ) {
            Row(
                verticalAlignment = Alignment.Top
            ) {
                AppBranding(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 12.dp),
                    logoWidth = 60.hdp
                )

                // The close button only calls onDismiss; closing the drawer is left to the
                // callback supplied by MainScreen.
                IconButton(onClick = onDismiss, content = mainMenuCloseIcon)
            }

            // Gets the same account value the caller passes in, so the spinner shows whenever it
            // is null.
            AccountInfo(account = account)

            // weight(1f) gives the item list all leftover height, which pins the version row to
            // the bottom. The list scrolls when the items do not fit.
            Column(modifier = Modifier
                .weight(1.0f)
                .verticalScroll(rememberScrollState())) {
                // A divider follows every block except the last. With the four blocks built in
                // MainScreen that gives three dividers, after indices 0, 1 and 2. An empty inner
                // block still gets its divider, and an empty outer list draws nothing.
                blocks.forEachIndexed { index, items ->
                    items.forEach { item ->
                        val showChevron = item.screen != null && item.screen.route != Screen.Login.route
                        // Client portal, Affiliate and FAQ carry actions, so they show the browser
                        // icon instead.
                        val showWeb = item.action != null
                        MenuItemRow(appContainer = appContainer,
                            item = item,
                            showChevron = showChevron,
                            showUrl = showWeb,
                            onDestinationClicked = onDestinationClicked
                        )
                    }
                    if (index != blocks.size - 1) {
                        Divider(color = dividerColor, thickness = 1.dp)
                    }
                }
            }

            // Version line below the scrolling list, in the muted menu tint.
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(text = version,
                    modifier = Modifier.padding(12.dp), color = menuIconTintColor)
            }
        }
    }
}

// Content of the drawer's close button.
val mainMenuCloseIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Rounded.Close, contentDescription = "", tint = menuIconTintColor)
}
