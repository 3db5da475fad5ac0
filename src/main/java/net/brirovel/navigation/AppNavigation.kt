/*
 * Builds the app's navigation host. It creates one view model per screen from the shared
 * AppContainer, then wraps an animated nav host in a modal bottom sheet layout so that sheet
 * destinations can show over the screens. The view models, the title callback and the container go
 * to AnimatedNavHostBuilder, which defines the routes. The navigate helpers below push login,
 * purchase or home only when the calling back stack entry is resumed. isBottomSheet tells apart
 * destinations owned by the bottom sheet navigator.
 */
package net.brirovel.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import com.google.accompanist.navigation.animation.AnimatedNavHost
import com.google.accompanist.navigation.material.BottomSheetNavigator
import com.google.accompanist.navigation.material.ModalBottomSheetLayout
import net.brirovel.AppContainer
import net.brirovel.view.Screen
import net.brirovel.view.viewmodel.AccountViewModel
import net.brirovel.view.viewmodel.BindReferralCodeViewModel
import net.brirovel.view.viewmodel.ChangePasswordViewModel
import net.brirovel.view.viewmodel.ChatViewModel
import net.brirovel.view.viewmodel.DisableVpnApplicationViewModel
import net.brirovel.view.viewmodel.ForgotPasswordViewModel
import net.brirovel.view.viewmodel.HomeViewModel
import net.brirovel.view.viewmodel.LanguageListViewModel
import net.brirovel.view.viewmodel.LoginViewModel
import net.brirovel.view.viewmodel.MainViewModel
import net.brirovel.view.viewmodel.PurchaseViewModel
import net.brirovel.view.viewmodel.ServerListViewModel
import net.brirovel.view.viewmodel.SignupViewModel
import net.brirovel.view.viewmodel.SplashViewModel

/**
 * Route of the nav graph as a whole, passed as the host's route. It sits apart from the screen
 * routes in Screen.
 */
const val APP_NAV_HOST_ROUTE = "/"

@Composable
fun AppNavigation(
    appContainer: AppContainer,
    navController: NavHostController,
    bottomSheetNavigator: BottomSheetNavigator,
    startDestination: String,
    modifier: Modifier,
    setTitle: (String) -> Unit

) {
    // viewModel() here resolves against the LocalViewModelStoreOwner in effect outside the nav
    // host, not a back stack entry. So each of these instances is created once and shared by every
    // destination, and it keeps its state when screens are popped and pushed again.
    val splashViewModel: SplashViewModel = viewModel(factory = SplashViewModel.provideFactory(appContainer))

    val loginViewModel: LoginViewModel = viewModel(factory = LoginViewModel.provideFactory(appContainer))

    val signupViewModel: SignupViewModel = viewModel(factory = SignupViewModel.provideFactory(appContainer))

    val forgotPasswordViewModel: ForgotPasswordViewModel = viewModel(factory = ForgotPasswordViewModel.provideFactory(appContainer))

    val homeViewModel: HomeViewModel = viewModel(factory = HomeViewModel.provideFactory(appContainer))

    val serverListViewModel: ServerListViewModel = viewModel(factory = ServerListViewModel.provideFactory(appContainer))

    val disableVPNApplicationViewModel: DisableVpnApplicationViewModel = viewModel(factory = DisableVpnApplicationViewModel.provideFactory(appContainer))

    val accountViewModel: AccountViewModel = viewModel(factory = AccountViewModel.provideFactory(appContainer))

    val changePasswordViewModel:ChangePasswordViewModel = viewModel(factory = ChangePasswordViewModel.provideFactory(appContainer))

    val languageListViewModel: LanguageListViewModel = viewModel(factory = LanguageListViewModel.provideFactory(appContainer))

    val chatViewModel:ChatViewModel = viewModel(factory = ChatViewModel.provideFactory(appContainer))

    val mainViewModel:MainViewModel = viewModel(factory = MainViewModel.provideFactory(appContainer))

    val bindReferralCodeViewModel:BindReferralCodeViewModel = viewModel(factory = BindReferralCodeViewModel.provideFactory(appContainer))

    val purchaseViewModel:PurchaseViewModel = viewModel(factory = PurchaseViewModel.provideFactory(appContainer))

    // The sheet layout must enclose the nav host so that destinations registered with
    // bottomSheetNavigator draw as a modal sheet above it. The transparent sheet background leaves
    // any colour or shape to the sheet content itself.
    ModalBottomSheetLayout(
        bottomSheetNavigator = bottomSheetNavigator,
        sheetBackgroundColor = Color.Transparent
    ) {
        // The fade transitions are the host-wide defaults, used by destinations that do not
        // declare their own enter or exit animation.
        AnimatedNavHost(
            navController = navController,
            startDestination = startDestination,
            route = APP_NAV_HOST_ROUTE,
            enterTransition = AppNavigationFadeIn,
            exitTransition = AppNavigationFadeOut,
            modifier = modifier,
            builder = AnimatedNavHostBuilder(
                navController = navController,
                splashViewModel = splashViewModel,
                setTitle = setTitle,
                loginViewModel = loginViewModel,
                signupViewModel = signupViewModel,
                forgotPasswordViewModel = forgotPasswordViewModel,
                homeViewModel = homeViewModel,
                serverListViewModel = serverListViewModel,
                disableVpnApplicationListViewModel = disableVPNApplicationViewModel,
                appContainer = appContainer,
                changePasswordViewModel = changePasswordViewModel,
                bindReferralCodeViewModel = bindReferralCodeViewModel,
                languageListViewModel = languageListViewModel,
                mainViewModel = mainViewModel,
                purchaseViewModel = purchaseViewModel,
                chatViewModel = chatViewModel,
            )
        )
    }
}

/**
 * The RESUMED check drops requests from an entry that is not the settled top of the stack, for
 * example a second tap while a transition is still running. Without it the same destination could
 * be pushed twice.
 */
fun NavigateToLogin(navController: NavHostController, from: NavBackStackEntry) {
    if (from.lifecycle.currentState == Lifecycle.State.RESUMED) {
        navController.navigate(route = Screen.Login.route, NavigateToLoginOptions)
    }
}

/**
 * Purchase is pushed with no options, so it stacks on top of the caller and back returns there.
 * The same RESUMED guard applies.
 */
fun NavigateToPurchase(navController: NavHostController, from: NavBackStackEntry) {
    if (from.lifecycle.currentState == Lifecycle.State.RESUMED) {
        navController.navigate(route = Screen.Purchase.route)
    }
}

/**
 * Same lifecycle guard as NavigateToLogin. NavigateToHomeOptions decides how the back stack is
 * reshaped on the way to home.
 */
fun NavigateToHome(navController: NavHostController, from: NavBackStackEntry) {
    if (from.lifecycle.currentState == Lifecycle.State.RESUMED) {
        navController.navigate(route = Screen.Home.route, NavigateToHomeOptions)
    }
}

// A destination is a bottom sheet when it is handled by the BottomSheetNavigator.
fun isBottomSheet(destination: NavDestination?): Boolean =
    destination?.navigatorName == BottomSheetNavigator::class.java.simpleName
