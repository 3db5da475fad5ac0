package net.brirovel

import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.brirovel.host.ServiceHost
import net.brirovel.host.ServiceHostRule
import net.brirovel.preferences.dataStore
import net.brirovel.stubs.api.ApiStub
import net.brirovel.view.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URI

/**
 * Runs the app from its start: the API stand-in (fresh seed data each test), the service host,
 * then MainActivity under Robolectric. Helpers find text on screen and let time pass.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
abstract class AppTestBase {
    @get:Rule(order = 0)
    val api = object : ExternalResource() {
        override fun before() {
            ApiStub.start(URI(BuildConfig.API_BASE_URLS[0]).port).reset()
            // Robolectric keeps static state between tests, and with it the one DataStore instance.
            runBlocking { ApplicationProvider.getApplicationContext<Context>().dataStore.edit { it.clear() } }
        }
    }

    @get:Rule(order = 1)
    val host = ServiceHostRule()

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    fun text(id: Int, vararg args: Any): String = compose.activity.getString(id, *args)

    fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true, ignoreCase = true), useUnmergedTree = true)
        .fetchSemanticsNodes().isNotEmpty()

    /** Lets time pass until [text] shows; fails after [timeoutMs]. */
    fun waitFor(text: String, timeoutMs: Long = 20_000) =
        assertTrue("\"$text\" never showed", ServiceHost.pumpUntil(timeoutMs, compose.mainClock) { shows(text) })

    fun click(text: String) = compose.onAllNodes(hasText(text, substring = true, ignoreCase = true) and hasClickAction())
        .onFirst().performClick()

    /** Types into the n-th text field on screen. */
    fun type(n: Int, value: String) = compose.onAllNodes(hasSetTextAction())[n].performTextInput(value)

    /** From Login: signs in and waits for Home. */
    fun logIn(user: String = "demo@example.com", password: String = "demo1234") {
        waitFor(text(R.string.common_login))
        type(0, user)
        type(1, password)
        click(text(R.string.common_login))
        waitFor(text(R.string.home_screen_routemode_button_label))
    }
}
