/*
 * Covers jobs outside the account forms: the chat view from the drawer, binding a referral code,
 * the privacy and terms pages, the language pick, and the bypass-domain screen. Each test logs in
 * first and opens screens without links by route. Besides the semantics tree, it walks the
 * activity window's view hierarchy to find classic views such as the chat view and WebView. It
 * polls with ServiceHost.pumpUntil until a condition holds. The default locale is saved when the
 * test instance is made and put back after each test, since the language pick changes it for the
 * whole process.
 */
package net.brirovel

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.runtime.key
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import net.brirovel.host.ServiceHost
import net.brirovel.stubs.api.ApiStub
import net.brirovel.stubs.chat.ChatWindowView
import net.brirovel.view.Screen
import net.brirovel.view.screen.EditByPassScreen
import net.brirovel.view.viewmodel.EditByPassViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.util.Locale

class MiscJobsTest : AppTestBase() {
    private val startLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(startLocale)

    /**
     * Depth-first list of a view and all its descendants, with the view itself first.
     */
    private fun tree(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { tree(view.getChildAt(it)) } else emptyList()

    /**
     * All views of type T under the window's decor view; the reified type lets filterIsInstance
     * check it at run time.
     */
    private inline fun <reified T : View> views() = tree(compose.activity.window.decorView).filterIsInstance<T>()

    /**
     * Fails with [what] as the message if done is not true within 20 seconds of pumped time.
     */
    private fun until(what: String, done: () -> Boolean) =
        assertTrue(what, ServiceHost.pumpUntil(20_000, compose.mainClock, done))

    @Test
    fun drawerChatShowsTheChatView() {
        logIn()
        compose.onAllNodes(isRoot()).onFirst().performTouchInput { swipeRight() }
        // The chat item can lie below the drawer's visible part, so it is scrolled to before the
        // tap.
        compose.onNode(hasText(text(R.string.main_screen_chat_menu_label), ignoreCase = true) and hasClickAction())
            .performScrollTo().performClick()
        // A chat view with children has built its content, not just been added to the window.
        until("no chat view shown") { views<ChatWindowView>().any { it.childCount > 0 } }
    }

    @Test
    fun bindReferralCodeRouteRefusesAnUnknownCodeAndBindsAKnownOne() {
        logIn()
        open(Screen.BindReferralCode.route)
        waitFor(text(R.string.bind_referralcode_screen_bind_button_title))
        // The server does not know NOPE and answers with an error message, which shows in the
        // error dialog.
        type(0, "NOPE")
        click(text(R.string.bind_referralcode_screen_bind_button_title))
        waitFor("Unknown referral code")
        assertTrue(shows(text(R.string.common_error_dialog_title)))
        click(text(R.string.common_menu_dialog_on_ok))
        // Replaces the rejected code rather than appending to it.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("WELCOME")
        click(text(R.string.bind_referralcode_screen_bind_button_title))
        waitFor(text(R.string.home_screen_routemode_button_label))
        assertEquals("WELCOME", ApiStub.account("demo@example.com")!!.referralCode)
    }

    @Test
    fun privacyPolicyAndTermsRoutesLoadTheirPages() {
        logIn()
        // URLs already seen, so the privacy page's WebView still in the tree is not taken for the
        // terms page.
        val loaded = mutableListOf<String>()
        for ((route, title) in listOf(Screen.PrivacyPolicy.route to "PRIVACY", Screen.TermsOfService.route to "TERMS")) {
            open(route)
            until("no web view for $route") {
                // Takes the first URL any WebView loaded that is not yet in the list; the lambda
                // turns true once one is added.
                val url = views<WebView>().mapNotNull { shadowOf(it).lastLoadedUrl }.firstOrNull { it !in loaded }
                url?.let { loaded += it } != null
            }
            // Fetches the page from the server and checks its heading, e.g. <h1>TERMS</h1> for the
            // terms route; the URL is the failure message.
            assertTrue(loaded.last(), URL(loaded.last()).readText().contains("<h1>$title</h1>"))
        }
    }

    @Test
    fun languagePickAppliesAtOnceAndAfterARestart() {
        logIn()
        val picked = Locale.TRADITIONAL_CHINESE
        open(Screen.LanguageList.route)
        // The list shows each language in its own name, so English's entry marks the list as
        // loaded.
        waitFor(Locale.ENGLISH.getDisplayName(Locale.ENGLISH))
        click(picked.getDisplayName(picked))
        until("the pick was not applied") {
            // The pick must reach both the activity's configuration and the JVM default.
            compose.activity.resources.configuration.locales[0] == picked && Locale.getDefault() == picked
        }

        // A restart: the activity ends, the process's objects are built anew, the locale is back to the system's.
        val home = text(R.string.home_screen_routemode_button_label)
        // Reset first, so the assertion below can pass only if the restarted app puts the stored
        // pick back.
        Locale.setDefault(startLocale)
        restart().use { again ->
            waitFor(home)
            // The new activity's configuration holds the stored pick.
            again.onActivity { assertEquals(picked, it.resources.configuration.locales[0]) }
            assertEquals(picked, Locale.getDefault())
        }
    }

    @Test
    fun bypassDomainScreenKeepsWhatIsTyped() {
        logIn()
        val container = (compose.activity.application as App).container
        // Each call makes a new view model over the same container and replaces the activity's
        // content with a one-screen NavHost.
        fun showScreen(round: Int) = EditByPassViewModel(container).let { vm ->
            compose.runOnUiThread {
                compose.activity.setContent {
                    // key(round) starts a new composition each round, so nothing remembered in
                    // round 1 can carry the text into round 2; only the container can.
                    key(round) {
                        val nav = rememberNavController()
                        NavHost(nav, "edit") { composable("edit") { EditByPassScreen(nav, vm, it) } }
                    }
                }
            }
        }
        showScreen(1)
        type(0, "ads.example.org")
        click(text(R.string.dialog_ok))
        // Lets the save run before its result is read.
        ServiceHost.pump()
        assertEquals("ads.example.org", container.appManager.bypassDomain.value)
        assertEquals(text(R.string.common_success_dialog_title), ShadowToast.getTextOfLatestToast())
        showScreen(2)
        compose.waitForIdle()
        // The fresh screen's field shows the saved domain.
        assertTrue(compose.onAllNodes(hasSetTextAction() and hasText("ads.example.org")).fetchSemanticsNodes().isNotEmpty())
    }
}
