/*
 * Drives the home screen through Compose on top of AppTestBase. Each test signs in, picks a server
 * or opens a sheet, and taps through the UI. It then checks what the app handed to ServiceHost:
 * the JSON engine config, the tun settings, the foreground notification, or what the preferences
 * kept. The helpers below wait on visible text between steps, so a step goes on only once the UI
 * shows the previous result.
 */
package net.brirovel

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import kotlinx.coroutines.runBlocking
import net.brirovel.host.ServiceHost
import net.brirovel.vpn.Leaf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Servers, connect/disconnect, route mode, DNS server, excluded apps, banners. */
class VpnJobsTest : AppTestBase() {
    /**
     * Here app is the AppManager, not the App object; its account.value supplies the uid that the
     * config's username must carry.
     */
    private val app get() = App.instance.container.appManager

    /**
     * Opens the server list from Home, waits until the name is listed, and picks it. It then waits
     * for the name again, which by then comes from Home's server button.
     */
    private fun pickServer(name: String) {
        click(text(R.string.home_screen_select_server_label))
        waitFor(name)
        choose(name)
        waitFor(name) // on Home's server button once the pick is kept
    }

    /**
     * Hong Kong Pro serves as the marker that the list is still on screen, since it is listed but
     * no test here picks it.
     */
    private fun choose(name: String) {
        click(name)
        // The list's fade-out still takes taps: wait until it is gone.
        assertTrue(ServiceHost.pumpUntil(5_000, compose.mainClock) { !shows("Hong Kong Pro") })
    }

    /**
     * The button shows the disconnect label once the connection is up, so returning from here
     * means connected.
     */
    private fun connect() {
        tapConnect(R.string.home_screen_tap_connect)
        waitFor(text(R.string.home_screen_tap_disconnect))
    }

    @Test
    fun serverListShowsNodesAndThePickStaysAcrossARestart() {
        logIn()
        click(text(R.string.home_screen_select_server_label))
        waitFor("USA West")
        listOf("Japan Tokyo", "Singapore", "Germany Frankfurt", "Hong Kong Pro").forEach { assertTrue(it, shows(it)) }
        choose("Japan Tokyo")
        waitFor("Japan Tokyo")
        // A restart: a fresh container (nothing in memory) and a new activity, through Splash again.
        restart().use {
            // The route mode button shows only on Home, so this waits past Splash before the
            // server name is checked.
            waitFor(text(R.string.home_screen_routemode_button_label))
            // With nothing in memory, the name can only come from what was stored when it was
            // picked.
            waitFor("Japan Tokyo")
        }
    }

    @Test
    fun connectWithNoServerOpensTheList() {
        logIn()
        // No server has been picked, so the connect tap opens the server list instead of starting
        // the service.
        tapConnect(R.string.home_screen_tap_connect)
        waitFor("Germany Frankfurt")
        assertNull(ServiceHost.configJson())
    }

    @Test
    fun connectsThenDisconnects() {
        logIn()
        pickServer("USA West")
        tapConnect(R.string.home_screen_tap_connect)
        // The connecting label must show before the disconnect label, so both states are seen in
        // order.
        waitFor(text(R.string.home_screen_tap_connecting))
        waitFor(text(R.string.home_screen_tap_disconnect))
        val config = ServiceHost.configJson()!!
        val uid = app.account.value!!.uid
        // Address, port and path come from the picked node. The username joins the account type
        // and uid, as "pro:u1" does for a pro account in VpnRulesTest. The Google pair is the DNS
        // used when none was chosen, and mmdb marks the geo rule.
        listOf("\"address\": \"localhost\"", "\"port\": 18081", "\"path\": \"/ws\"", "\"username\": \"trial:$uid\"",
            "\"8.8.8.8\"", "\"8.8.4.4\"", "mmdb:").forEach { assertTrue(it, config.contains(it)) }
        // The password is a fresh token on each connect, so only a non-empty value is checked.
        assertTrue(Regex("\"password\": \"[^\"]+\"").containsMatchIn(config))
        assertFalse(config.contains("10.0.0.0/8"))
        assertTrue(ServiceHost.pumpUntil { shadowOf(ServiceHost.service).lastForegroundNotification != null })
        // The service runs in the foreground under notification id 1.
        assertEquals(1, shadowOf(ServiceHost.service).lastForegroundNotificationId)

        // Tapping the button while it reads connected disconnects.
        tapConnect(R.string.home_screen_tap_connected)
        waitFor(text(R.string.home_screen_tap_connect))
        assertFalse(shows(text(R.string.home_screen_tap_disconnect)))
    }

    @Test
    fun refusedConsentReturnsToDisconnected() {
        // This is set before anything starts, so consent is not given on its own and the test must
        // answer the request.
        ServiceHost.consent = false
        logIn()
        pickServer("USA West")
        tapConnect(R.string.home_screen_tap_connect)
        waitFor(text(R.string.home_screen_tap_connecting))
        // Waits for the consent activity that the app starts for a result, with the Compose clock
        // advancing in the meantime.
        assertTrue(ServiceHost.pumpUntil(20_000, compose.mainClock) {
            shadowOf(compose.activity).peekNextStartedActivityForResult() != null
        })
        ServiceHost.answerConsent(compose.activity, false)
        waitFor(text(R.string.home_screen_tap_connect))
        assertNull(ServiceHost.configJson())
    }

    @Test
    fun routeModeSheetSelectsAndKeepsTheModeForTheNextConnect() {
        logIn()
        pickServer("USA West")
        click(text(R.string.home_screen_routemode_button_label))
        waitFor(text(R.string.route_mode_global_description))
        listOf(R.string.route_mode_smart, R.string.route_mode_bypass, R.string.route_mode_smart_description,
            R.string.route_mode_bypass_description).forEach { assertTrue(shows(text(it))) }
        // Tapping the description selects the mode; the sheet then closes, which the next line
        // waits for.
        click(text(R.string.route_mode_bypass_description))
        assertTrue(ServiceHost.pumpUntil(5_000, compose.mainClock) { !shows(text(R.string.route_mode_global_description)) })
        waitFor(text(R.string.route_mode_bypass))
        // The mode is stored under the name "Bypass", the same name VpnRulesTest passes for this
        // mode.
        assertEquals("Bypass", runBlocking { App.instance.container.preferencesManager.getRouteMode() })
        connect()
        val config = ServiceHost.configJson()!!
        assertTrue(config.contains("10.0.0.0/8") && config.contains("mmdb:"))
    }

    @Test
    fun dnsSheetSelectsAndKeepsTheServerForTheNextConnect() {
        logIn()
        pickServer("USA West")
        click(text(R.string.home_screen_dnsserver_button_label))
        waitFor(text(R.string.dns_server_quad9_description))
        listOf("Google", "Cloudflare", "Quad9", text(R.string.dns_server_google_description))
            .forEach { assertTrue(it, shows(it)) }
        click(text(R.string.dns_server_cloudflare_description))
        assertTrue(ServiceHost.pumpUntil(5_000, compose.mainClock) { !shows(text(R.string.dns_server_quad9_description)) })
        waitFor("Cloudflare")
        assertEquals("Cloudflare", runBlocking { App.instance.container.preferencesManager.getDnsServer() })
        connect()
        val config = ServiceHost.configJson()!!
        // Cloudflare's two addresses reach the engine config and replace Google's.
        assertTrue(config.contains("\"1.1.1.1\"") && config.contains("\"1.0.0.1\"") && !config.contains("8.8.8.8"))
        // The same pair reaches the tun settings, in this order.
        assertEquals(listOf("1.1.1.1", "1.0.0.1"), ServiceHost.tunConfig!!.dnsServers)
    }

    @Test
    fun excludedAppsAreListedSearchedToggledAndReachTheService() {
        // Two packages with fixed labels are installed in Robolectric's package manager, so the
        // excluded-app list has known entries to find, filter and toggle.
        val pm = shadowOf(App.instance.packageManager)
        listOf("Fake Browser" to "com.example.browser", "Fake Maps" to "com.example.maps").forEach { (label, name) ->
            pm.installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label }
            })
        }
        logIn()
        pickServer("USA West")
        compose.onRoot().performTouchInput { swipeRight() }
        // The label is matched ignoring case and only on a clickable node, then scrolled into view
        // before the tap.
        compose.onNode(hasText(text(R.string.main_screen_disable_vpn_applications_label), ignoreCase = true) and hasClickAction())
            .performScrollTo().performClick()
        waitFor("Fake Maps")
        assertTrue(shows("Fake Browser"))
        // Typing "brow" into the first text field filters the list, so Fake Maps drops out while
        // Fake Browser stays.
        type(0, "brow")
        compose.waitForIdle()
        assertFalse(shows("Fake Maps"))
        click("Fake Browser")
        val prefs = App.instance.container.preferencesManager
        // This polls until the stored list holds exactly the browser's package.
        assertTrue(ServiceHost.pumpUntil { runBlocking { prefs.getSelectedDisabledApp() } == listOf("com.example.browser") })
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor(text(R.string.home_screen_tap_connect))
        connect()
        // Only the toggled package is kept out of the tunnel.
        assertTrue(ServiceHost.tunConfig!!.disallowedApplications.contains("com.example.browser"))
        assertFalse(ServiceHost.tunConfig!!.disallowedApplications.contains("com.example.maps"))
    }

    @Test
    fun expiredAccountShowsTheExpiryBanner() {
        // The expired seed account signs in, and Home shows both the expiry error and the
        // expired-trial text.
        logIn("expired@example.com", "expired1234")
        waitFor(text(R.string.common_error_free_trial_has_expired))
        assertTrue(shows(text(R.string.home_screen_trial_expired)))
    }

    @Test
    fun authFailureShowsTheDeviceLimitBannerAfterItsDelayAndATapClearsIt() {
        logIn()
        val banner = text(R.string.common_error_device_limit_reached)
        // hasAuthFailed is read through Leaf itself, so every test in the JVM shares it; it is set
        // false before the failure is reported.
        Leaf.hasAuthFailed = false
        Leaf.notifyAuthFailed()
        pass()
        // Right after the report, the banner is still hidden.
        assertFalse(shows(banner))
        // Advancing the main looper by 60 seconds runs the delayed work that brings the banner up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        waitFor(banner)
        // The banner text may sit in several nodes, so the first one in the unmerged tree gets the
        // tap.
        compose.onAllNodes(hasText(banner), useUnmergedTree = true).onFirst().performClick()
        assertTrue("banner stayed", ServiceHost.pumpUntil(10_000, compose.mainClock) { !shows(banner) })
    }
}
