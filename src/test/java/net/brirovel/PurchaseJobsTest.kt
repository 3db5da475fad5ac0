/*
 * Drives purchase and Home's server-driven dialogs through the running app: buying a plan, a
 * refused purchase, the renew banner, the drawer's links, the update notice, and the dialogs
 * ApiStub attaches to a connect. Many controls are found by position. visible() drops nodes with
 * empty bounds, tap() takes the first visible match, and topBarButton() takes the leftmost or
 * rightmost control of the topmost row. Pages sent to the browser are caught by opened() as
 * ACTION_VIEW intents the application started, and compared with ApiStub's base URL.
 */
package net.brirovel

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.test.StandardTestDispatcher
import net.brirovel.host.ServiceHost
import net.brirovel.stubs.api.ApiStub
import net.brirovel.stubs.api.UpdateInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.coroutines.CoroutineContext

/** Purchase, the drawer's links, the update dialog and the server's dialogs on Home. */
@Config(qualifiers = "w360dp-h1000dp") // tall enough to show the purchase screen and the drawer unscrolled
class PurchaseJobsTest : AppTestBase() {
    // Effects resume on the test's main thread, as on the phone (where they run on the UI dispatcher).
    override val effectContext: CoroutineContext get() = StandardTestDispatcher()

    /**
     * A getter read at each use; expected URLs append paths such as faq or pay/ to it.
     */
    private val base get() = ApiStub.baseUrl

    /**
     * Indices of nodes whose window bounds are not empty, which leaves out the closed drawer's
     * items.
     */
    private fun visible(nodes: SemanticsNodeInteractionCollection) =
        nodes.fetchSemanticsNodes().indices.filter { !nodes[it].fetchSemanticsNode().boundsInWindow.isEmpty }

    /** Taps [text] where it shows on screen (the closed drawer keeps its items, with empty bounds). */
    private fun tap(text: String, exact: Boolean = false) {
        // With exact, the whole text must match with its case, so a label that appears inside
        // longer clickable text is not taken instead.
        val nodes = compose.onAllNodes(hasText(text, substring = !exact, ignoreCase = !exact) and hasClickAction())
        // When nothing visible matches, the error lists each match's bounds and semantics.
        nodes[visible(nodes).firstOrNull() ?: throw AssertionError("\"$text\" is not on screen: " +
            nodes.fetchSemanticsNodes().map { it.boundsInWindow to it.config })].performClick()
    }

    /** The top bar's left (drawer) or right (Purchase) icon button. */
    private fun topBarButton(right: Boolean) {
        // The topmost visible clickable node sets the row: each node whose top lies above that
        // node's bottom counts as the top bar. With tops 10, 12 and 300 and the first bottom at
        // 60, the row holds the first two, and right picks the one with the larger left.
        val nodes = compose.onAllNodes(hasClickAction())
        val shown = visible(nodes).map { it to nodes[it].fetchSemanticsNode().boundsInWindow }
        val first = shown.minBy { it.second.top }.second
        val row = shown.filter { it.second.top < first.bottom }
        nodes[(if (right) row.maxBy { it.second.left } else row.minBy { it.second.left }).first].performClick()
    }

    /** Waits for the app to open a page in the browser and answers its URL. */
    private fun opened(): String {
        var url: String? = null
        assertTrue("no page opened", ServiceHost.pumpUntil(20_000, compose.mainClock) {
            // The shadow hands out each started activity once, so an intent that is not
            // ACTION_VIEW is dropped and the loop keeps waiting.
            url = shadowOf(compose.activity.application).nextStartedActivity
                ?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString
            url != null
        })
        return url!!
    }

    /**
     * The back arrow is found by its content description.
     */
    private fun back() = compose.onNodeWithContentDescription("Back").performClick()

    /** Picks [server] with Home's server button (showing [from]) and taps connect. */
    private fun connectTo(server: String, from: String = text(R.string.home_screen_select_server_label)) {
        // [from] is what the server button shows now: the select label at first, the last server
        // picked after that.
        tap(from)
        waitFor(server)
        tap(server)
        pass() // the list fades out while Home already shows
        waitFor(server) // on Home's server button once the pick is kept
        tapConnect(R.string.home_screen_tap_connect)
    }

    @Test
    fun purchaseFromDrawerOpensPaymentPageAndAccountStaysUnpaid() {
        logIn()
        // Type and expiry are kept to show that no payment gets credited.
        val before = ApiStub.account("demo@example.com")!!.let { it.type to it.expirationDate }
        topBarButton(right = false)
        pass()
        tap(text(R.string.main_screen_purchase_menu_label))
        waitFor("3 Months")
        listOf("1 Month", "6 Months", "12 Months", "Alipay", "UnionPay", "Visa / Mastercard", "USDT").forEach {
            assertTrue(it, shows(it))
        }
        val plan = compose.onAllNodes(hasText("3 Months") and hasClickAction())[0]
        // Choosing a plan adds its check mark as a content description, so the count rises by one.
        fun marks() = plan.fetchSemanticsNode().config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() }.size
        val unmarked = marks()
        plan.performClick()
        tap("USDT")
        pass()
        assertEquals("the chosen plan shows its check mark", unmarked + 1, marks())
        // Exactly one node is selected, and its center must fall within the USDT row's height.
        val radio = compose.onAllNodes(isSelected()).fetchSemanticsNodes().single().boundsInWindow
        val usdt = compose.onAllNodes(hasText("USDT") and hasClickAction())[0].fetchSemanticsNode().boundsInWindow
        assertTrue("the chosen method's radio button is on", radio.center.y in usdt.top..usdt.bottom)

        tap(text(R.string.purchase_screen_purchase_button_title), exact = true)
        waitFor(text(R.string.purchase_screen_success_dialog))
        // The server holds exactly one order, carrying the chosen plan and method.
        val order = ApiStub.orders.single()
        assertEquals("3 Months" to "USDT", order.plan to order.method)
        tap(text(R.string.common_close))
        // Closing the success dialog opens the order's pay page: base, then pay/, then orderUid.
        assertEquals("${base}pay/${order.orderUid}", opened())
        waitFor("3 Months")
        // Placing the order alone does not change the account.
        assertEquals(before, ApiStub.account("demo@example.com")!!.let { it.type to it.expirationDate })
    }

    @Test
    fun refusedPurchaseShowsFailureDialog() {
        logIn()
        topBarButton(right = true)
        waitFor("12 Months")
        tap("12 Months")
        tap("Alipay")
        ApiStub.reset() // the server forgets the session: it refuses the purchase
        tap(text(R.string.purchase_screen_purchase_button_title), exact = true)
        waitFor("Please sign in again")
        // The refused purchase left no order.
        assertTrue(ApiStub.orders.isEmpty())
        assertFalse(shows(text(R.string.purchase_screen_success_dialog)))
    }

    @Test
    fun expiredAccountReachesPurchaseFromBanner() {
        // The expired account shows the trial-expired banner, whose renew button leads to
        // Purchase.
        logIn("expired@example.com", "expired1234")
        waitFor(text(R.string.home_screen_trial_expired))
        tap(text(R.string.home_screen_renew_button))
        waitFor("3 Months")
    }

    @Test
    fun drawerShowsAccountAndOpensPortalAffiliateAndFaq() {
        logIn()
        topBarButton(right = false)
        pass()
        assertTrue(shows("demo@example.com") && shows(text(R.string.main_screen_expiration_date_label)))
        // The drawer shows the installed version name.
        assertTrue(shows(compose.activity.packageManager.getPackageInfo(compose.activity.packageName, 0).versionName!!))
        tap(text(R.string.main_screen_client_portal_menu_label))
        // Portal links carry a t= parameter, whose value is not checked.
        assertTrue(opened().startsWith("${base}portal/client?t="))
        tap(text(R.string.main_screen_affiliate_menu_label))
        assertTrue(opened().startsWith("${base}portal/affiliate?t="))
        tap(text(R.string.main_screen_faq_menu_label))
        assertEquals("${base}faq", opened())
    }

    @Test
    fun updateDialogButtonsAndReadVersionStaysHidden() {
        // ApiStub will serve this update notice; its path /download is expected to open as base
        // plus download.
        ApiStub.updateInfo = UpdateInfo(null, "Version 2 is out", "2", "later", "/download")
        logIn()
        waitFor("Version 2 is out")
        tap(text(R.string.dialog_update))
        assertEquals("${base}download", opened())
        // UPDATE opens the page but leaves the dialog showing.
        assertTrue("UPDATE leaves the dialog", shows("Version 2 is out"))
        tap(text(R.string.dialog_remind_me_later))
        pass()
        assertFalse(shows("Version 2 is out"))
        // Going to Purchase and back enters Home anew, which shows the notice again unless it was
        // marked read; three seconds let that happen.
        fun reenterHome() {
            topBarButton(right = true)
            waitFor("3 Months")
            back()
            waitFor(text(R.string.home_screen_routemode_button_label))
            pass(3_000)
        }
        reenterHome()
        assertTrue("Later does not mark it read", shows("Version 2 is out"))
        // OK marks version 2 read, so later entries of Home skip it.
        tap(text(R.string.dialog_ok))
        pass()
        reenterHome()
        assertFalse("a version marked read came back", shows("Version 2 is out"))

        // A new notice with a title and version 3 replaces the read one.
        ApiStub.updateInfo = UpdateInfo("News", "Servers were added", "3", "ok", "/faq")
        reenterHome()
        tap(text(R.string.dialog_ok))
        pass()
        assertFalse(shows("Servers were added"))
        reenterHome()
        assertFalse(shows("Servers were added"))
    }

    @Test
    fun serverDialogsSubscribeOpenUrlAndLogOut() {
        logIn()
        connectTo("Hong Kong Pro") // the trial account gets the stand-in's Subscribe dialog
        waitFor("This server needs a paid plan.")
        // OK on the Subscribe dialog opens Purchase.
        tap(text(R.string.common_dialog_ok_button_title))
        waitFor("3 Months")
        back()
        waitFor(text(R.string.home_screen_tap_connect))
        assertFalse(shows("This server needs a paid plan."))

        // The next connect answers with this dialog, whose OK opens its url.
        ApiStub.connectDialog = mapOf("action" to "OpenUrl", "code" to "Notice", "title" to "Notice",
            "text" to "Read the news", "url" to "${base}faq")
        // The server button now shows Hong Kong Pro, so that is where the pick starts.
        connectTo("USA West", from = "Hong Kong Pro")
        waitFor("Read the news")
        assertTrue(shows("Notice"))
        tap(text(R.string.common_dialog_ok_button_title))
        assertEquals("${base}faq", opened())
        pass()
        assertFalse(shows("Read the news"))

        ApiStub.connectDialog = mapOf("action" to "Logout", "code" to "Banned", "title" to "Signed out",
            "text" to "This device was signed out")
        // A server is already picked, so connect is tapped directly.
        tapConnect(R.string.home_screen_tap_connect)
        waitFor("This device was signed out")
        tap(text(R.string.common_dialog_ok_button_title))
        waitFor(text(R.string.common_login))
        // The Logout action's OK leaves no access token.
        assertEquals(null, (compose.activity.application as App).container.authManager.getAccessToken())
    }
}
