package net.brirovel

import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.preferences.core.edit
import androidx.navigation.NavController
import androidx.test.core.app.ActivityScenario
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
import org.robolectric.util.ReflectionHelpers
import java.net.URI
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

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

    /** The composition's effect context; a class may give a StandardTestDispatcher (then effects resume on the test thread). */
    open val effectContext: CoroutineContext get() = EmptyCoroutineContext

    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 2)
    val compose = createAndroidComposeRule(MainActivity::class.java, effectContext)

    fun text(id: Int, vararg args: Any): String = App.instance.getString(id, *args)

    fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true, ignoreCase = true), useUnmergedTree = true)
        .fetchSemanticsNodes().isNotEmpty()

    /** Lets [ms] of time pass. */
    fun pass(ms: Long = 1_000) = ServiceHost.pumpUntil(ms, compose.mainClock) { false }

    /** Lets time pass until [text] shows; fails after [timeoutMs]. */
    fun waitFor(text: String, timeoutMs: Long = 20_000) =
        assertTrue("\"$text\" never showed", ServiceHost.pumpUntil(timeoutMs, compose.mainClock) { shows(text) })

    fun click(text: String) = compose.onAllNodes(hasText(text, substring = true, ignoreCase = true) and hasClickAction())
        .onFirst().performClick()

    /** Types into the n-th text field on screen. */
    fun type(n: Int, value: String) = compose.onAllNodes(hasSetTextAction())[n].performTextInput(value)

    /** Replaces the text of the n-th text field on screen. */
    fun retype(n: Int, value: String) = compose.onAllNodes(hasSetTextAction())[n].performTextReplacement(value)

    /** Taps the connect button's image, which sits above its label. */
    fun tapConnect(label: Int) = compose.onAllNodes(hasText(text(label)), useUnmergedTree = true).onFirst()
        .performTouchInput { click(Offset(centerX, -60f)) }

    /** The app's NavController: its nav host makes it observe the activity's lifecycle. */
    fun navController(): NavController {
        val observers = ReflectionHelpers.getField<Iterable<Map.Entry<Any, Any>>>(compose.activity.lifecycle, "observerMap")
        return observers.firstNotNullOf { (observer, _) ->
            observer.javaClass.declaredFields.firstNotNullOfOrNull { it.isAccessible = true; it.get(observer) as? NavController }
        }
    }

    /** Opens a route that no screen links to. */
    fun open(route: String) = compose.runOnUiThread { navController().navigate(route) }

    /** A new process: the activity ends and the app's objects are built anew from what was stored. */
    fun restart(): ActivityScenario<MainActivity> {
        compose.activityRule.scenario.close()
        App.instance.container = AppContainerImpl(App.instance)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** From Login, with its fields blank or filled before: signs in and waits for Home. */
    fun logIn(user: String = "demo@example.com", password: String = "demo1234") {
        waitFor(text(R.string.common_login))
        retype(0, user)
        retype(1, password)
        click(text(R.string.common_login))
        waitFor(text(R.string.home_screen_routemode_button_label))
    }
}
