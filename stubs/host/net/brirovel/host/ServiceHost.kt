/*
 * Stand-in for the Android system's service host and the tun device. Robolectric plays the phone,
 * but it creates no started service, answers no bind, and has no device behind
 * VpnService.Builder.establish(). This object does that part for VpnTunnelService; the start
 * command and the tests use it alike.
 */
package net.brirovel.host

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.compose.ui.test.MainTestClock
import com.android.internal.net.VpnConfig
import com.google.common.net.InetAddresses
import net.brirovel.vpn.VpnTunnelService
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

object ServiceHost {
    /** The one VpnTunnelService, created at install as the system does on the first bind. */
    lateinit var service: VpnTunnelService
        private set

    /** What the service last asked establish() for (addresses, DNS, disallowed apps), null before. */
    @Volatile
    var tunConfig: VpnConfig? = null
        internal set

    private var startId = 0

    /** Whether VpnService.prepare finds the consent given (null) or answers the consent dialog's intent. */
    var consent: Boolean = true
        set(value) {
            field = value
            ShadowVpnService.setPrepareResult(
                if (value) null else Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog")
            )
        }

    /** Call before MainActivity starts: its onCreate binds at once. */
    fun install(consent: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        service = Robolectric.buildService(VpnTunnelService::class.java).create().get()
        val bind = Intent(app, VpnTunnelService::class.java).setAction(VpnTunnelService.START_SERVICE)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VpnTunnelService::class.java), service.onBind(bind)
        )
        tunConfig = null
        startId = 0
        this.consent = consent
    }

    /** The user's answer to the consent dialog the activity opened; OK also gives consent for later connects. */
    fun answerConsent(activity: Activity, ok: Boolean) {
        val asked = shadowOf(activity).nextStartedActivityForResult
        if (ok) consent = true
        shadowOf(activity).receiveResult(asked.intent, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
    }

    /** Runs the main looper and hands each intent started for VpnTunnelService to its onStartCommand. */
    fun pump() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val intent = app.nextStartedService ?: return
            // The bind's intent is listed too; only the starts go to onStartCommand.
            if (intent.component?.className == VpnTunnelService::class.java.name &&
                intent.action != VpnTunnelService.START_SERVICE
            ) {
                service.onStartCommand(intent, 0, ++startId)
            }
        }
    }

    /**
     * Lets time pass, pumping, until done() holds or timeoutMs of real time is over; answers done().
     * Each turn moves the main looper's clock and the compose clock (effects' delays run on it) by
     * 100 ms, and real time by 20 ms for the network threads.
     */
    fun pumpUntil(timeoutMs: Long = 10_000, clock: MainTestClock? = null, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            pump()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            clock?.advanceTimeBy(100)
            Thread.sleep(20)
        }
    }

    /** The config.json the service last wrote for leaf, null before the first connect. */
    fun configJson(): String? = File(service.filesDir, "config.json").takeIf { it.exists() }?.readText()
}

/** ServiceHost.install before each test; put it before (a lower order than) the activity's rule. */
class ServiceHostRule(private val consent: Boolean = true) : ExternalResource() {
    override fun before() = ServiceHost.install(consent)
}

/**
 * The system side of VpnService.Builder: the tun device is a file in the cache dir. Builder's
 * string forms parse with Android's InetAddress.parseNumericAddress, which the JVM lacks (Guava's
 * forString parses the same numeric forms), and verifyApp asks a package service Robolectric lacks
 * (on the phone it does not throw for a missing package either).
 * Register it with @Config(shadows = [ShadowVpnBuilder::class]).
 */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @RealObject
    lateinit var builder: VpnService.Builder

    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder =
        builder.addAddress(InetAddresses.forString(address), prefixLength)

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder =
        builder.addRoute(InetAddresses.forString(address), prefixLength)

    @Implementation
    fun addDnsServer(address: String): VpnService.Builder = builder.addDnsServer(InetAddresses.forString(address))

    @Implementation
    fun verifyApp(packageName: String) {
    }

    @Implementation
    fun establish(): ParcelFileDescriptor {
        ServiceHost.tunConfig = ReflectionHelpers.getField(builder, "mConfig")
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "tun")
        return ParcelFileDescriptor.open(
            file,
            ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE
        )
    }
}
