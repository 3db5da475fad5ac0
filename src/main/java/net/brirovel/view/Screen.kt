/*
 * Gives each app destination a singleton object that carries its route path string, so that a
 * screen is named by its object rather than by a raw string. Paths are grouped by prefix: home
 * sub-screens sit under /main/home, account screens under /main/account, and other main-area
 * screens directly under /main.
 */
package net.brirovel.view

/**
 * Being sealed, all destinations are the objects declared here, so a when over Screen can cover
 * every case.
 */
sealed class Screen(val route: String) {
    object Splash:
        Screen("/splash")
    object Login:
        Screen("/login")
    object Signup:
        Screen("/signup")
    object ForgotPassword:
        Screen("/forgotpassword")
    object Home:
        Screen("/main/home")
    object ServerList:
        Screen("/main/home/serverlist")
    object RouteMode:
        Screen("/main/home/routemode")
    object DnsServer:
        Screen("/main/home/dnsserver")
    object ClientPortal:
        Screen("/main/account/clientportal")
    object ChangePassword:
        Screen("/main/account/changepasword")
    object BindReferralCode:
        Screen("main/account/bindreferralcode")
    object LanguageList:
        Screen("/main/account/languages")

    object PrivacyPolicy:
        Screen("/main/account/privacypolicy")
    object TermsOfService:
        Screen("/main/account/termsofservice")
    object Affiliate:
        Screen("/main/account/affiliate")

    object Purchase:
        Screen("/main/purchase")
    object Chat:
        Screen("/main/chat")
    object DisableVpnApplication:
        Screen("/main/disableVpnApplication")
}
