/*
 * The start command, not a test (surefire's default name patterns skip it). Robolectric plays the
 * phone: this starts the API stand-in, puts the service host in place, launches MainActivity, waits
 * for the first screen after Splash (Login, or Home when signed in), prints the screen's text and
 * saves a PNG of it.
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * With -Dstart.user=demo@example.com -Dstart.password=demo1234 it also logs in and shows Home.
 * The API stand-in listens on the port of the first of BuildConfig.API_BASE_URLS
 * (-Dapi.base.urls=http://localhost:PORT/ to move both).
 */
package net.brirovel.host

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import net.brirovel.BuildConfig
import net.brirovel.R
import net.brirovel.stubs.api.ApiStub
import net.brirovel.view.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URI

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowVpnBuilder::class])
class StartApp {
    @get:Rule(order = 0)
    val api = object : ExternalResource() {
        override fun before() {
            ApiStub.start(URI(BuildConfig.API_BASE_URLS[0]).port)
        }

        override fun after() = ApiStub.stop()
    }

    @get:Rule(order = 1)
    val host = ServiceHostRule()

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun shows(textId: Int) = compose.onAllNodes(
        hasText(compose.activity.getString(textId), substring = true, ignoreCase = true)
    ).fetchSemanticsNodes().isNotEmpty()

    private fun show(name: String) {
        println("==== screen: $name ====")
        println(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(System.getProperty("build.dir", "target"), "$name-screen.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("==== PNG of the screen: $file ====")
    }

    @Test
    fun start() {
        val left = ServiceHost.pumpUntil(30_000, compose.mainClock) {
            shows(R.string.common_login) || shows(R.string.home_screen_routemode_button_label)
        }
        show("start")
        check(left) { "the app did not leave Splash in 30 s" }
        val user = System.getProperty("start.user") ?: return
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(user)
        fields[1].performTextInput(System.getProperty("start.password", ""))
        compose.onAllNodes(hasText(compose.activity.getString(R.string.common_login), ignoreCase = true) and hasClickAction())
            .onFirst().performClick()
        val home = ServiceHost.pumpUntil(30_000, compose.mainClock) { shows(R.string.home_screen_routemode_button_label) }
        show("home")
        check(home) { "no Home 30 s after logging in as $user" }
    }
}
