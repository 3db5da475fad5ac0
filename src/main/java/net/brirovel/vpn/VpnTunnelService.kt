/*
 * Runs an Android VPN session. A start intent carries node, account, DNS and routing settings, and
 * a background thread then establishes an IPv4 tunnel interface, fills a JSON template for the
 * Leaf proxy with the tunnel descriptor and those settings, writes it to the files directory and
 * starts the proxy on it. Progress is broadcast as Connecting, Connected, Error, Disconnecting and
 * Disconnected, mirrored in vpnState, and exposed through getVpnStats with byte counts measured
 * from connect time. stopVPN is the shared teardown path for the stop broadcast, failures on the
 * thread and onRevoke. While connected, a network callback keeps the tunnel's underlying network
 * set to the current non-VPN internet network.
 */
package net.brirovel.vpn

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.TrafficStats
import android.net.VpnService
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.system.OsConstants
import androidx.core.content.ContextCompat
import io.sentry.Sentry
import java.io.File
import java.io.FileOutputStream
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Calendar
import kotlin.concurrent.thread
import net.brirovel.App
import net.brirovel.model.AccountType

class VpnTunnelService : VpnService() {

    /**
     * Lazy so the system service is looked up only when first used, after the service's Context is
     * attached.
     */
    private val cm by lazy { getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager }
    private var nodeIDName: String = ""
    private var nodeName: String = ""
    private var nodeType: String = ""
    private var nodeHost: String = ""
    private var nodePath: String = ""
    private var nodeTransport: VpnNodeTransport = VpnNodeTransport.WS
    private var nodeProtocol: VpnNodeProtocol = VpnNodeProtocol.SOCKS5
    private var nodePort: Int = 443
    private var accountUID: String = ""
    private var primaryDns: String = ""
    private var secondaryDns: String = ""
    private var routeMode: String = "Smart"
    private var accountType: AccountType = AccountType.TRIAL
    private var notification: ServiceNotification? = null
    /**
     * Device-wide traffic counter values captured when a connection starts, so getVpnStats can
     * report only the bytes moved since then.
     */
    private var bytesInStart: Long = 0L
    private var bytesOutStart: Long = 0L
    /**
     * Written on the VPN LEAF thread and in stopVPN, and read by the broadcast receiver on the
     * main thread, so writes must be visible across threads.
     */
    @Volatile
    private var running: Boolean = false
    private var bgThread: Thread? = null
    /**
     * Updated from both the background thread and stopVPN; callers of getVpnStats see whatever
     * value was written last.
     */
    var vpnState: VpnState = VpnState.Disconnected
    private var connectionStartDate: Long? = null
    private var pfd: ParcelFileDescriptor? = null
    private var dnsMode: DNSMode = DNSMode.TCP_Fallback
    private var disallowAppList: Array<String> = arrayOf()
    private var underlyingNetwork: Network? = null
    private var proxyToken: String = ""

    /**
     * Handed to Leaf.init in onCreate and dropped in onDestroy.
     */
    private var vpnServiceCallback: VpnServiceCallback? = VpnServiceCallback(this)
    private val mBinder: IBinder = LocalBinder()


    private fun createNotificationChannel() {
        val notificationManager = ContextCompat.getSystemService(
            App.applicationContext(), NotificationManager::class.java
        ) as NotificationManager
        notificationManager.createNotificationChannel(
            NotificationChannel(
                "vpn", "VPN", NotificationManager.IMPORTANCE_LOW
            )
        )
    }

    private fun createNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        notification = ServiceNotification(this, "vpn")
    }

    /**
     * Builds a snapshot rather than returning live fields. Each byte figure is the current
     * device-wide total minus the baseline, e.g. a baseline of 1,000 and a current total of 1,500
     * give 500. Before the first connect the baselines are 0, so the full totals are returned.
     */
    fun getVpnStats(): VpnStats {
        val stats = VpnStats()
        stats.state = vpnState
        stats.connectionStartDate = connectionStartDate
        stats.bytesIn = TrafficStats.getTotalRxBytes() - bytesInStart
        stats.bytesOut = TrafficStats.getTotalTxBytes() - bytesOutStart
        return stats
    }

    /**
     * Registered in onStartCommand with defaultNetworkRequest, so it only sees internet-capable
     * networks that are not VPNs, never the tunnel itself.
     */
    private val defaultNetworkCallback: ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                setUnderlyingNetwork(network)
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                setUnderlyingNetwork(network)
            }

            override fun onLost(network: Network) {
                setUnderlyingNetwork(null)
            }
        }

    /**
     * Passing null tells the system the VPN follows the default network. Otherwise the single
     * network given is declared as the one tunnel traffic uses.
     */
    private fun setUnderlyingNetwork(value: Network?) {
        setUnderlyingNetworks(value?.let { arrayOf(it) })
        underlyingNetwork = value
    }

    /**
     * Leaf.init runs here, before any start command, so the proxy library has its callback before
     * startProxy is ever called.
     */
    override fun onCreate() {
        super.onCreate()
        // Both actions share one receiver. RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from this app.
        ContextCompat.registerReceiver(
            this,
            broadcastReceiver,
            IntentFilter("vpn.intent.action.VpnService.StopConnection"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            broadcastReceiver,
            IntentFilter("vpn.intent.action.VpnService.Ping"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        Leaf.init(vpnServiceCallback!!)
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Both actions are acted on only while running is true, which is set only after the
            // proxy has started. A stop request during Connecting is therefore ignored, and a Pong
            // is sent only for a live session.
            when (intent?.action) {
                "vpn.intent.action.VpnService.StopConnection" -> {
                    if (running) {
                        try {
                            // Any exception thrown by the teardown is swallowed, so a failed stop
                            // does not crash the receiver.
                            stopVPN()
                        } catch (e: Exception) {
                        }
                    }
                }

                "vpn.intent.action.VpnService.Ping" -> {
                    if (running) {
                        sendBroadcast(Intent("vpn.intent.action.VpnService.Pong"))
                    }
                }
            }
        }
    }


    /**
     * The order matters: the proxy is stopped before the tunnel descriptor it reads from is
     * closed, and running is cleared before the final Disconnected broadcast.
     */
    private fun stopVPN() {
        vpnState = VpnState.Disconnecting
        sendBroadcast(Intent("vpn.intent.state.VpnService.Disconnecting"))
        Leaf.stopProxy()
        pfd?.close()
        pfd = null
        running = false
        connectionStartDate = null
        vpnState = VpnState.Disconnected
        // Same API gate as the requestNetwork call in onStartCommand. The callback is not registered
        // when establish failed or the VPN was already stopped, and unregistering it then throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                cm.unregisterNetworkCallback(defaultNetworkCallback)
            } catch (e: IllegalArgumentException) {
            }
        }
        sendBroadcast(Intent("vpn.intent.state.VpnService.Disconnected"))
        // Removes the foreground notification along with the foreground state before the service
        // stops itself.
        stopForeground(true)
        stopSelf()
    }

    /**
     * Holds only a tun inbound and a direct outbound, with the fd and DNSMODE placeholders but no
     * node, credential or rule placeholders.
     */
    private val DIRECT_JSON_CONFIG_TEMPLATE = """{
    "log": {
        "level": "trace"
    },
    "dns": {
        "servers": [
            "114.114.114.114",
            "8.8.8.8",
            "223.5.5.5"
        ]
    },
    "inbounds": [
        {
            "protocol": "tun",
            "settings": {
              "fd": REPLACE-ME-WITH-THE-FD,
              "dnsMode": "{DNSMODE}"
            }
        }
    ],
    "outbounds": [
        {
          "protocol": "direct",
          "tag": "out"
        }
    ]
}"""

    /**
     * Used when nodeTransport is WSS. The chain wraps traffic in TLS, then WebSocket on {PATH},
     * then SOCKS with the account credentials. The two DNS server addresses are always routed
     * through that chain. {BYPASSINTRANET} and {SMARTROUTING} are replaced with either a rule
     * fragment or an empty string.
     */
    private val WSS_JSON_CONFIG_TEMPLATE = """{
    "log": {
        "level": "error"
    },
    "dns": {
        "servers": [
            "{PRIMARYDNS}",
            "{SECONDARYDNS}",
            "114.114.114.114",
            "223.5.5.5"
        ]
    },
    "inbounds": [
        {
            "protocol": "tun",
            "settings": {
              "fd": REPLACE-ME-WITH-THE-FD,
              "dnsMode": "{DNSMODE}"
            }
        }
    ],
    "outbounds": [
        {
          "protocol": "chain",
          "settings": {
              "actors": [
                "tls_out",
                "ws_out",
                "socks_out"
              ]
          },
          "tag": "ws_socks_out"
        },
        {
          "protocol": "tls",
          "settings": {
            "serverName": "localhost"
          },
          "tag": "tls_out"
        },
        {
          "protocol": "ws",
          "settings": {
            "path": "{PATH}"
          },
          "tag": "ws_out"
        },
        {
          "protocol": "socks",
          "settings": {
              "address": "{HOST}",
              "port": {PORT},
              "username": "{USERNAME}",
              "password": "{PASSWORD}"
          },
          "tag": "socks_out"
        },
        {
          "protocol": "direct",
          "tag": "direct_out"
        }
    ],
    "rules": [
        {BYPASSINTRANET}
        {
          "ip": ["{PRIMARYDNS}"],
          "target": "ws_socks_out"
        },
        {
          "ip": ["{SECONDARYDNS}"],
          "target": "ws_socks_out"
        }
        {SMARTROUTING}
    ]
}"""

    /**
     * Used for every transport other than WSS. It matches the WSS template except that the chain
     * has no TLS step.
     */
    private val WS_JSON_CONFIG_TEMPLATE = """{
    "log": {
        "level": "error"
    },
    "dns": {
        "servers": [
            "{PRIMARYDNS}",
            "{SECONDARYDNS}",
            "114.114.114.114",
            "223.5.5.5"
        ]
    },
    "inbounds": [
        {
            "protocol": "tun",
            "settings": {
              "fd": REPLACE-ME-WITH-THE-FD,
              "dnsMode": "{DNSMODE}"
            }
        }
    ],
    "outbounds": [
        {
          "protocol": "chain",
          "settings": {
              "actors": [
                "ws_out",
                "socks_out"
              ]
          },
          "tag": "ws_socks_out"
        },
        {
          "protocol": "ws",
          "settings": {
            "path": "{PATH}"
          },
          "tag": "ws_out"
        },
        {
          "protocol": "socks",
          "settings": {
              "address": "{HOST}",
              "port": {PORT},
              "username": "{USERNAME}",
              "password": "{PASSWORD}"
          },
          "tag": "socks_out"
        },
        {
          "protocol": "direct",
          "tag": "direct_out"
        }
    ],
    "rules": [
        {BYPASSINTRANET}
        {
          "ip": ["{PRIMARYDNS}"],
          "target": "ws_socks_out"
        },
        {
          "ip": ["{SECONDARYDNS}"],
          "target": "ws_socks_out"
        }
        {SMARTROUTING}
    ]
}"""

    /**
     * Ends in a comma because it is inserted before the primary DNS rule. Routes private,
     * loopback, link-local, documentation, multicast and reserved IPv4 ranges to direct_out.
     */
    private val BYPASS_INTRANET_TEMPLATE = """{
  "ip": ["10.0.0.0/8", "100.64.0.0/10", "127.0.0.0/8", "169.254.0.0/16", "172.16.0.0/12", 
    "192.0.0.0/29", "192.0.2.0/24", "192.88.99.0/24", "192.168.0.0/16", "198.18.0.0/15",
    "198.51.100.0/24", "203.0.113.0/24", "224.0.0.0/4", "240.0.0.0/4"],
  "target": "direct_out"
},"""

    /**
     * Starts with a comma because it is appended after the secondary DNS rule, the last fixed
     * rule. Addresses that the mmdb file maps to the CN entry go to direct_out.
     */
    private val SMART_ROUTING_TEMPLATE = """,
{
  "external": ["mmdb:{FILEPATH}:CN"],
  "target": "direct_out"
}"""


    /**
     * The extras are read on the calling thread, and all slow work runs on the VPN LEAF thread.
     * The method returns at once with START_NOT_STICKY, so the system does not restart the service
     * with a null intent after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        nodeIDName = intent?.getStringExtra("nodeIDName")!!
        nodeName = intent.getStringExtra("nodeName")!!
        nodeType = intent.getStringExtra("nodeType")!!
        nodeTransport = VpnNodeTransport.valueOf(intent.getStringExtra("nodeTransport")!!)
        nodeProtocol = VpnNodeProtocol.valueOf(intent.getStringExtra("nodeProtocol")!!)
        nodeHost = intent.getStringExtra("nodeHost")!!
        nodePort = intent.getIntExtra("nodePort", 443)
        nodePath = intent.getStringExtra("nodePath")!!
        accountUID = intent.getStringExtra("accountUID")!!
        // Reset on each start. An accountType name that does not parse is reported to Sentry and
        // leaves TRIAL in place.
        accountType = AccountType.TRIAL
        intent.getStringExtra("accountType")?.let {
            try {
                accountType = AccountType.valueOf(it)
            } catch (e: Exception) {
                Sentry.captureException(e)
            }
        }
        // Cleared so that apps excluded by a previous start do not carry over when the extra is
        // absent.
        disallowAppList = arrayOf()
        intent?.getStringArrayExtra("disallowApps")?.let {
            disallowAppList = it
        }
        proxyToken = intent.getStringExtra("proxyToken")!!
        routeMode = intent.getStringExtra("routeMode")!!
        dnsMode = DNSMode.valueOf(intent.getStringExtra("dnsMode")!!)
        primaryDns = intent.getStringExtra("primaryDns")!!
        secondaryDns = intent.getStringExtra("secondaryDns")!!

        bgThread = thread(name = "VPN LEAF", start = true) {

            vpnState = VpnState.Connecting
            // The baselines are taken before the tunnel exists, so getVpnStats counts from the
            // start of the connect attempt.
            bytesInStart = TrafficStats.getTotalRxBytes()
            bytesOutStart = TrafficStats.getTotalTxBytes()
            sendBroadcast(Intent("vpn.intent.state.VpnService.Connecting"))

            pfd = run {
                val builder = Builder().setSession("VPN")
                    .setMtu(1500)
                    .allowFamily(OsConstants.AF_INET)
                    .addAddress("10.233.1.1", 30)
                    .addDnsServer(primaryDns)
                    .addDnsServer(secondaryDns)
                    .addRoute("0.0.0.0", 0)
                    .addDisallowedApplication("net.anycast123.v3")

                // Blank names are skipped. addDisallowedApplication throws for a package that is
                // not installed, and catching each call keeps one bad entry from stopping the
                // tunnel.
                disallowAppList.forEach {
                    if (it.isNotEmpty() && it.isNotBlank()) {
                        try {
                            builder.addDisallowedApplication(it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                builder.establish()
            }
            // An unresolvable node host is handled as a failed establish: the error is broadcast and
            // stopVPN closes the descriptor.
            val address: String? = try {
                InetAddress.getByName(nodeHost).hostAddress
            } catch (e: UnknownHostException) {
                null
            }
            if (pfd == null || address == null) {
                vpnState = VpnState.Error
                connectionStartDate = null
                sendBroadcast(Intent("vpn.intent.state.VpnService.Error"))
                stopVPN()
                return@thread
            }
            // Registered only after establish succeeded, which is why stopVPN must tolerate an
            // unregistered callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cm.requestNetwork(
                    defaultNetworkRequest,
                    defaultNetworkCallback
                )
            }
            val fd = pfd!!.fd
            val username = buildProxyUsername()
            // Any transport other than WSS, including WS, falls through to the plain WebSocket
            // template.
            var config = if (nodeTransport == VpnNodeTransport.WSS) {
                WSS_JSON_CONFIG_TEMPLATE
            } else {
                WS_JSON_CONFIG_TEMPLATE
            }
            // A plain text substitution with no JSON escaping, so each value is inserted exactly
            // as given. The descriptor number is inserted without quotes because the template has
            // no quotes around its placeholder.
            config =
                config.replace("REPLACE-ME-WITH-THE-FD", fd.toString()).replace("{ADDRESS}", address)
                    .replace("{HOST}", nodeHost).replace("{PORT}", nodePort.toString())
                    .replace("{PATH}", nodePath)
                    .replace("{USERNAME}", username)
                    .replace("{PASSWORD}", proxyToken).replace("{PRIMARYDNS}", primaryDns)
                    .replace("{SECONDARYDNS}", secondaryDns).replace("{DNSMODE}", dnsMode.name)

            // Smart and Bypass both add the mmdb rule, and only Bypass also adds the private-range
            // rule. For any other routeMode both placeholders become empty, which leaves just the
            // two DNS rules.
            if (routeMode == "Smart" || routeMode == "Bypass") {
                val mmdbPath = "${filesDir.absolutePath}/geo.mmdb"

                // The database is copied from assets to the files directory on every such connect,
                // overwriting the previous copy, because the rule refers to a filesystem path.
                assets.open("geo.mmdb").use { input ->
                    FileOutputStream(mmdbPath).use { output ->
                        input.copyTo(output)
                    }
                }

                config = config.replace("{SMARTROUTING}", SMART_ROUTING_TEMPLATE.replace("{FILEPATH}", mmdbPath))
            } else {
                config = config.replace("{SMARTROUTING}", "")
            }

            if (routeMode == "Bypass") {
                config = config.replace("{BYPASSINTRANET}", BYPASS_INTRANET_TEMPLATE)
            } else {
                config = config.replace("{BYPASSINTRANET}", "")
            }

            val configPath = "${filesDir.absolutePath}/config.json"

            // The proxy is given a path, not the text, so the config must be written in full
            // before startProxy is called.
            File(configPath).writeText(config)

            // On an exception the session is torn down with an Error broadcast, and Connected is
            // never sent.
            try {
                Leaf.startProxy(configPath)
            } catch (e: Exception) {
                running = false
                vpnState = VpnState.Error
                connectionStartDate = null
                sendBroadcast(Intent("vpn.intent.state.VpnService.Error"))
                stopVPN()
                return@thread
            }
            connectionStartDate = Calendar.getInstance().timeInMillis
            vpnState = VpnState.Connected
            sendBroadcast(Intent("vpn.intent.state.VpnService.Connected"))
            // Set last, after the Connected broadcast, so the receiver starts honouring stop and
            // ping only once the session is fully up.
            running = true
            createNotification()
        }
        return START_NOT_STICKY
    }

    /**
     * Resets the underlying network to the system default and releases the callback handed to
     * Leaf. The receiver is unregistered here because it stays registered from onCreate for the
     * whole service lifetime.
     */
    override fun onDestroy() {
        setUnderlyingNetwork(null)
        vpnServiceCallback = null
        unregisterReceiver(this.broadcastReceiver)
        super.onDestroy()
    }

    /**
     * Only an intent with the START_SERVICE action gets the in-process binder. Any other bind,
     * including the system's VPN binding, goes to VpnService's own implementation.
     */
    override fun onBind(intent: Intent): IBinder? {
        val action = intent.action
        return if (action != null && action == START_SERVICE) {
            mBinder
        } else super.onBind(intent)
    }

    override fun onRevoke() {
        stopVPN()
        super.onRevoke()
    }

    /**
     * Gives in-process clients a direct reference to the service, for example to call getVpnStats.
     */
    inner class LocalBinder : Binder() {
        fun getService(): VpnTunnelService {
            return this@VpnTunnelService
        }
    }

    fun onAuthFailed() {

    }

    /**
     * Forms the SOCKS username as the account tier prefix, a colon, then the UID, e.g. a TRIAL
     * account with UID abc gives trial:abc.
     */
    fun buildProxyUsername(): String {
        val prefix = when (accountType) {
            AccountType.TRIAL -> "trial"
            AccountType.PRO -> "pro"
        }
        return "$prefix:$accountUID"
    }

    companion object {
        const val START_SERVICE = "vpn.VpnService.Start"

        /**
         * Requires internet capability and excludes VPN networks, so the callback tracks the
         * physical network beneath the tunnel.
         */
        private val defaultNetworkRequest =
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN).build()
    }

}
