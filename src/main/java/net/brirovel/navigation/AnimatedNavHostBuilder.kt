/*
 * Builds the app's navigation graph: when invoked with a NavGraphBuilder, it registers one
 * destination per Screen route, most as animated composables and two as modal bottom sheets. Each
 * destination's content lambda creates a route object from the injected dependencies and at once
 * invokes it with the destination scope and the NavBackStackEntry, and that route object renders
 * the screen. The view models live as long as this builder and are handed to every composition of
 * their destination. homeViewModel is shared by the home screen and both sheets, and mainViewModel
 * by the privacy policy and terms pages.
 */
package net.brirovel.navigation

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import com.google.accompanist.navigation.animation.composable
import com.google.accompanist.navigation.material.ExperimentalMaterialNavigationApi
import com.google.accompanist.navigation.material.bottomSheet
import net.brirovel.AppContainer
import net.brirovel.view.Screen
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
 * Implementing Function1<NavGraphBuilder, Unit> lets an instance be passed wherever a
 * graph-builder lambda is expected. The opt-in covers the experimental accompanist animation and
 * material navigation APIs used below.
 */
@OptIn(ExperimentalMaterialNavigationApi::class, ExperimentalAnimationApi::class)
internal class AnimatedNavHostBuilder(
    private val navController: NavHostController,
    private val splashViewModel: SplashViewModel,
    private val setTitle: (title: String) -> Unit,
    private val loginViewModel: LoginViewModel,
    private val signupViewModel: SignupViewModel,
    private val forgotPasswordViewModel: ForgotPasswordViewModel,
    private val homeViewModel: HomeViewModel,
    private val serverListViewModel: ServerListViewModel,
    private val disableVpnApplicationListViewModel: DisableVpnApplicationViewModel,
    private val appContainer: AppContainer,
    private val changePasswordViewModel: ChangePasswordViewModel,
    private val bindReferralCodeViewModel: BindReferralCodeViewModel,
    private val languageListViewModel: LanguageListViewModel,
    private val mainViewModel: MainViewModel,
    private val purchaseViewModel: PurchaseViewModel,
    private val chatViewModel: ChatViewModel,
) :
    Function1<NavGraphBuilder, Unit> {

    /**
     * Each call adds one destination keyed by its Screen route string. The start destination is
     * not set here, since it is a parameter of the nav host that runs this builder, so reordering
     * these calls does not change which screen opens first.
     */
    override fun invoke(navGraphBuilder: NavGraphBuilder) {
        // A new route object is built each time this content lambda runs. Here `this` is the
        // AnimatedVisibilityScope and `it` is the NavBackStackEntry, and both are passed straight
        // through.
        navGraphBuilder.composable(route = Screen.Splash.route) {
            AppNavigationSplashRoute(
                navController,
                splashViewModel
            )(this, it)
        }
        // Login, signup and most later screens get setTitle so they can change the shared title;
        // splash is not given it.
        navGraphBuilder.composable(route = Screen.Login.route) {
            AppNavigationLoginRoute(
                setTitle,
                navController,
                loginViewModel
            )(this, it)
        }
        navGraphBuilder.composable(route = Screen.Signup.route) {
            AppNavigationSignupRoute(
                setTitle,
                navController,
                signupViewModel
            )(this, it)
        }
        navGraphBuilder.composable(route = Screen.ForgotPassword.route) {
            ForgotPasswordRoute(
                setTitle,
                navController,
                forgotPasswordViewModel
            )(this, it)
        }
        navGraphBuilder.composable(route = Screen.Home.route) {
            HomeRoute(
                setTitle,
                navController,
                homeViewModel
            )(this, it)
        }
        navGraphBuilder.composable(route = Screen.ServerList.route) {
            ServerListRoute(
                setTitle,
                navController,
                serverListViewModel
            )(this, it)
        }
        navGraphBuilder.composable(route = Screen.DisableVpnApplication.route) {
            DisableVpnApplicationRoute(
                setTitle,
                navController,
                disableVpnApplicationListViewModel
            )(this, it)
        }
        // bottomSheet destinations need a BottomSheetNavigator registered on navController, or
        // building the graph fails. Here `this` is a ColumnScope, not an animation scope, and the
        // sheet shares homeViewModel with the home screen.
        navGraphBuilder.bottomSheet(route = Screen.RouteMode.route) {
            RouteModeSheet(
                appContainer = appContainer,
                navController = navController,
                homeViewModel = homeViewModel
            )(this, it)
        }
        navGraphBuilder.bottomSheet(route = Screen.DnsServer.route) {
            DnsServerSheet(
                appContainer = appContainer,
                navController = navController,
                homeViewModel = homeViewModel
            )(this, it)
        }
        // Change password is the only full-screen route that also receives appContainer.
        navGraphBuilder.composable(route = Screen.ChangePassword.route) {
            AppNavigationChangePasswordRoute(
                setTitle,
                appContainer,
                navController,
                changePasswordViewModel
            )(this, it)
        }
        navGraphBuilder.composable(route = Screen.BindReferralCode.route) {
            AppNavigationBindReferralCodeRoute(
                setTitle,
                navController,
                bindReferralCodeViewModel
            )(this, it)
        }
        // The language list gets no setTitle, so it cannot change the title through this callback.
        navGraphBuilder.composable(route = Screen.LanguageList.route) {
            AppNavigationLanguageListRoute(navController, languageListViewModel)(this, it)
        }
        // Privacy policy and terms of service both receive the same mainViewModel instance.
        navGraphBuilder.composable(route = Screen.PrivacyPolicy.route) {
            AppNavigationPrivacyPolicyRoute(
                setTitle,
                navController,
                mainViewModel
            )(this, it)
        }
        navGraphBuilder.composable(route = Screen.TermsOfService.route) {
            AppNavigationTermsOfServiceRoute(
                setTitle,
                navController,
                mainViewModel
            )(this, it)
        }
        navGraphBuilder.composable(route = Screen.Purchase.route) {
            AppNavigationPurchaseRoute(
                setTitle,
                navController,
                purchaseViewModel
            )(this, it)
        }
        // Chat receives no navController, so it cannot navigate through this builder's controller.
        navGraphBuilder.composable(route = Screen.Chat.route) {
            AppNavigationChatRoute(
                setTitle,
                chatViewModel
            )(this, it)
        }
    }
}
