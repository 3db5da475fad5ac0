/*
 * Drives the account flows through the running app, using the helpers it inherits from
 * AppTestBase. Each test waits for a screen's text, fills fields by their order on screen, taps,
 * and lets time pass. It then checks what shows, and also what ApiStub or the app's container now
 * holds. The private helpers add a tap that skips nodes lying left of the window, a drawer opened
 * by a swipe, a read of a text's drawn color, a failing log-in with its dialog, and a log-out
 * through the drawer. Tests that log out or reset a password end on Login, which is where logIn
 * starts.
 */
package net.brirovel

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.text.TextLayoutResult
import kotlinx.coroutines.runBlocking
import net.brirovel.stubs.api.ApiStub
import net.brirovel.view.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Start, log in, sign up, reset a forgotten password, change password, log out. */
class AccountJobsTest : AppTestBase() {
    /**
     * A getter, not a stored value, so it follows whichever container the App holds when read;
     * restart() swaps it for a new one.
     */
    private val container get() = (compose.activity.application as App).container
    /**
     * Home is recognized by its route-mode button label, so waiting for this text is how tests
     * know a log-in finished.
     */
    private val home get() = text(R.string.home_screen_routemode_button_label)

    /** Taps [text] where it shows on screen (the closed drawer keeps its items off screen), scrolled to if [scroll]. */
    private fun tap(text: String, scroll: Boolean = false) {
        // Part of the text, matched with any case, is enough, so a label inside a longer clickable
        // row is still found.
        val nodes = compose.onAllNodes(hasText(text, substring = true, ignoreCase = true) and hasClickAction())
        // Picks the first match whose left edge is inside the window, since the closed drawer's
        // items sit at negative x; if none qualifies, indexOfFirst gives -1 and the test fails at
        // the tap.
        val node = nodes[nodes.fetchSemanticsNodes().indexOfFirst { it.boundsInWindow.left >= 0f }]
        (if (scroll) node.performScrollTo() else node).performClick()
    }

    /**
     * A right swipe across the first root node drags the navigation drawer open from the left
     * edge.
     */
    private fun openDrawer() = compose.onAllNodes(isRoot()).onFirst().performTouchInput { swipeRight() }

    /**
     * Reads the color the text is laid out with, through the node's GetTextLayoutResult action;
     * the tests take Color.Gray to mean a hint is not flagged and any other color to mean it is.
     */
    private fun colorOf(text: String): Color {
        val results = mutableListOf<TextLayoutResult>()
        // The unmerged tree is searched so that the text's own node, which carries the layout
        // action, is found.
        compose.onAllNodes(hasText(text), useUnmergedTree = true).onFirst().fetchSemanticsNode()
            .config[SemanticsActions.GetTextLayoutResult].action!!(results)
        // The action fills the list, and the first result's input style holds the drawn color.
        return results[0].layoutInput.style.color
    }

    /** From Login: a failed log-in shows the server's message in the failure dialog, which OK closes. */
    private fun logInFails(password: String) {
        // retype replaces the field's text, so values left by an earlier attempt do not remain.
        retype(0, "demo@example.com")
        retype(1, password)
        click(text(R.string.common_login))
        // This message comes from the server's reply, so its showing proves the request went out
        // and was refused.
        waitFor("Incorrect e-mail or password")
        assertTrue(shows(text(R.string.login_screen_failed_to_login_dialog_title)))
        click(text(R.string.common_menu_dialog_on_ok))
        pass()
        assertFalse(shows("Incorrect e-mail or password"))
    }

    private fun logOut() {
        openDrawer()
        // The drawer's slide takes time; until it ends, its items still lie off screen and tap
        // would not pick them.
        pass()
        tap(text(R.string.main_screen_account_menu_label), scroll = true)
        waitFor(text(R.string.common_login))
    }

    @Test
    fun firstStartShowsLoginAndARestartAfterLogInGoesStraightHome() {
        // The base rule clears the stored data, so a first start opens on Login, not Home.
        waitFor(text(R.string.common_login))
        assertFalse(shows(home))
        logIn()
        // restart() rebuilds the container from what was stored, so reaching Home proves the
        // session survived; the returned scenario is closed at the end.
        val again = restart()
        waitFor(home)
        assertFalse(shows(text(R.string.login_screen_username_hint)))
        again.close()
    }

    @Test
    fun logInFlagsABlankFieldRefusesAWrongPasswordAndOpensHomeWithTheAccountInTheDrawer() {
        val userError = text(R.string.login_screen_enter_username_error)
        val passwordError = text(R.string.login_screen_enter_password_error)
        waitFor(text(R.string.common_login))
        // Tapping log-in with both fields blank flags the username hint out of gray.
        click(text(R.string.common_login))
        pass()
        assertNotEquals(Color.Gray, colorOf(userError))
        retype(0, "demo@example.com")
        click(text(R.string.common_login))
        pass()
        // With the e-mail filled, its hint goes back to gray while the password hint stays
        // flagged.
        assertEquals(Color.Gray, colorOf(userError))
        assertNotEquals(Color.Gray, colorOf(passwordError))
        // Done on the blank password field sends no log-in either.
        compose.onAllNodes(hasSetTextAction())[1].performImeAction()
        pass()
        // No failure dialog means no log-in request reached the server.
        assertFalse(shows(text(R.string.login_screen_failed_to_login_dialog_title)))

        logInFails("wrong")
        // logIn retypes both fields, so the wrong password left by logInFails is replaced.
        logIn(password = "demo1234")
        openDrawer()
        pass()
        // The drawer shows the expiry in local time as yyyy-MM-dd HH:mm, so the expected text is
        // built the same way from the account's epoch milliseconds; in a UTC zone, 0 becomes
        // 1970-01-01 00:00.
        val expiry = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault())
            .format(Instant.ofEpochMilli(ApiStub.account("demo@example.com")!!.expirationDate!!))
        assertTrue(shows("demo@example.com") && shows(text(R.string.main_screen_expiration_date_label)) && shows(expiry))
    }

    @Test
    fun signUpWithTheMailedCodeLandsOnHome() {
        waitFor(text(R.string.common_login))
        // Sign-up is opened straight by its route through the NavController.
        open(Screen.Signup.route)
        waitFor(text(R.string.signup_screen_send_code_button))
        type(0, "new@example.com")
        click(text(R.string.signup_screen_send_code_button))
        waitFor(text(R.string.common_checkyourmailbox_dialog_text))
        click(text(R.string.common_close))
        // The code the server last made for this address is typed as a user would copy it from the
        // mail; the fields are e-mail, code, password, confirm.
        type(1, ApiStub.lastCodeFor("new@example.com")!!)
        type(2, "newpass1")
        type(3, "newpass1")
        click(text(R.string.signup_screen_register_button))
        waitFor(home)
        // Registration must both store the password on the server and leave the app holding an
        // access token.
        assertEquals("newpass1", ApiStub.account("new@example.com")!!.password)
        assertNotNull(container.authManager.getAccessToken())
    }

    @Test
    fun aResetPasswordLogsInAndTheOldOneNoLongerDoes() {
        waitFor(text(R.string.common_login))
        open(Screen.ForgotPassword.route)
        waitFor(text(R.string.forgot_password_reset_password_header_text))
        // Fields: password, confirm, code, e-mail.
        type(3, "demo@example.com")
        // The send-code control is found by its content description, not by shown text.
        compose.onNodeWithContentDescription(text(R.string.forgot_password_send_code_button_text)).performClick()
        waitFor(text(R.string.common_checkyourmailbox_dialog_text))
        click(text(R.string.common_close))
        type(0, "reset5678")
        type(1, "reset5678")
        type(2, ApiStub.lastCodeFor("demo@example.com")!!)
        // Save can sit below the visible part of the form, so it is scrolled to first.
        tap(text(R.string.save), scroll = true)
        waitFor(text(R.string.login_screen_username_hint))
        // The old password must now be refused before the new one is tried.
        logInFails("demo1234")
        logIn(password = "reset5678")
    }

    @Test
    fun changePasswordInTheDrawerLogsInAndTheOldOneNoLongerDoes() {
        logIn()
        openDrawer()
        pass()
        tap(text(R.string.main_screen_change_password_menu_label))
        // The change screen shows the account's e-mail masked; its showing marks the screen as
        // loaded.
        waitFor("de***@example.com")
        type(0, "changed99")
        type(1, "changed99")
        tap(text(R.string.change_password_screen_change_button))
        waitFor(home)
        // Logging out returns to Login, where the old and new passwords can be tried.
        logOut()
        logInFails("demo1234")
        logIn(password = "changed99")
    }

    @Test
    fun logOutReturnsToLoginAndClearsTheStoredSession() {
        logIn()
        logOut()
        assertFalse(shows(home))
        // Both the token and the stored account must be gone, not just the Home screen.
        assertNull(container.authManager.getAccessToken())
        assertNull(runBlocking { container.preferencesManager.getAccount() })
    }
}
