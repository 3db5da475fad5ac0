package net.brirovel

import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import net.brirovel.data.DataResult
import net.brirovel.stubs.api.ApiStub
import net.brirovel.utils.AuthValidator
import net.brirovel.view.viewmodel.SplashViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URI
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Rules under the account screens: the form validators, Splash's choice of API domain, AppManager's error mapping. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AccountRulesTest {
    private val container get() = ApplicationProvider.getApplicationContext<App>().container
    private val stub = BuildConfig.API_BASE_URLS[0]

    @Before
    fun startApi() {
        ApiStub.start(URI(stub).port).reset()
    }

    /** The Authorization header of the last POST to [otherSite], or "none" before one. */
    private var postAuthorization: String? = "none"

    /** A web server on this machine whose page is not the API's (no "AWS" in it); under /cut/ the page breaks off. */
    private val otherSite = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            if (ex.requestMethod == "POST") postAuthorization = ex.requestHeaders.getFirst("Authorization")
            val page = "<html><body>Welcome to nginx</body></html>".toByteArray()
            ex.sendResponseHeaders(200, page.size.toLong() + if (ex.requestURI.path == "/cut/") 100 else 0)
            ex.responseBody.use { it.write(page) }
        }
    }

    @After
    fun stopOtherSite() = otherSite.stop(0)

    @Test
    fun validatorsTrimAndBoundLengths() {
        assertFalse(AuthValidator.isValidEmail(""))
        assertTrue(AuthValidator.isValidEmail("a@b"))
        assertEquals(listOf(false, true, true, false), listOf(" ab ", " abc ", "a".repeat(12), "a".repeat(13)).map(AuthValidator::isValidCode))
        assertEquals(listOf(false, true, true, false), listOf("  abc  ", "abcd", "a".repeat(50), "a".repeat(51)).map(AuthValidator::isValidPassword))
        assertTrue(AuthValidator.isPasswordAndConfirmPasswordSame("secret ", " secret"))
        assertFalse(AuthValidator.isPasswordAndConfirmPasswordSame("secret", "secreT"))
    }

    @Test
    fun splashKeepsALiveCachedDomainAndSkipsOneWithoutAwsForTheBuiltInList() {
        val splash = SplashViewModel(container)
        // The services are built on the cached domain (the check builds them), a site that is not the API;
        // then one whose page breaks off.
        otherSite.start()
        for (path in listOf("/", "/cut/")) {
            container.authManager.domainString = "http://localhost:${otherSite.address.port}$path"
            // Run apart, so that a check that never ends fails the test.
            Executors.newSingleThreadExecutor().submit { runBlocking { splash.checkDomain() } }.get(60, TimeUnit.SECONDS)
            assertEquals(stub, container.authManager.domainString)
        }
        val appManager = container.appManager
        assertTrue(runBlocking { appManager.login("demo@example.com", "demo1234") } is DataResult.Success)

        // A live cached domain is kept, though the built-in list names another.
        val cached = stub.replace("localhost", "127.0.0.1")
        container.authManager.domainString = cached
        runBlocking { splash.checkDomain() }
        assertEquals(cached, container.authManager.domainString)
    }

    @Test
    fun serverFailuresBecomeErrorsWithTheServersCodeAndMessage() {
        val appManager = container.appManager
        // Not signed in: HTTP 401 with an error body.
        assertEquals(DataResult.Error<Any>("Unauthorized", "Please sign in again"), runBlocking { appManager.getNodes() })
        // success = false in the envelope.
        assertEquals(
            DataResult.Error<Any>("InvalidCredentials", "Incorrect e-mail or password"),
            runBlocking { appManager.login("demo@example.com", "wrong") }
        )
        // No server at all: the generic error, and updateAccountInfo does not throw.
        val closed = ServerSocket(0).use { it.localPort }
        appManager.resetNetworkBaseUrl("http://localhost:$closed/")
        assertEquals(DataResult.error<Any>(), runBlocking { appManager.login("demo@example.com", "demo1234") })
        runBlocking { appManager.updateAccountInfo() }
    }

    @Test
    fun authCallsSendNoBearerAfterTheServicesAreRebuilt() {
        val appManager = container.appManager
        assertTrue(runBlocking { appManager.login("demo@example.com", "demo1234") } is DataResult.Success)
        // Splash rebuilds the services on the domain it picks.
        otherSite.start()
        appManager.resetNetworkBaseUrl("http://localhost:${otherSite.address.port}/")
        runBlocking { appManager.sendPasswordResetCode("demo@example.com") }
        assertNull(postAuthorization)
    }
}
