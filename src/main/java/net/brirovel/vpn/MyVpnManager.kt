/*
 * Connects the UI to VpnTunnelService and mirrors the tunnel's connection state into vpnState.
 * init stores the application context and activity, registers one receiver for six state actions
 * and binds to the service. From then on, state arrives two ways: from those broadcasts, and from
 * the bound service's own vpnState whenever the binding connects or drops.
 * prepareAndStartVpnService stores the connection settings and either asks for VPN consent through
 * the activity or starts the service at once with the settings as intent extras. init must run
 * before any other call, because every context use asserts non-null, and deinit undoes init.
 */
package net.brirovel.vpn

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.VpnService
import android.os.IBinder
import androidx.core.content.ContextCompat
import io.sentry.Sentry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.brirovel.model.Account
import net.brirovel.model.AccountType
import net.brirovel.model.FullVpnNode
import net.brirovel.view.MainActivity

class MyVpnManager {
    /**
     * Only this class and its module emit here; observers read it through vpnState, which starts
     * as Disconnected.
     */
    internal val _vpnState = MutableStateFlow<VpnState>(VpnState.Disconnected)
    /**
     * Non-null only while bound; refreshState reports Disconnected whenever it is null.
     */
    private var tunnelService: VpnTunnelService? = null
    val vpnState: StateFlow<VpnState> = _vpnState
    /**
     * Holds the application context once init runs; each `_context!!` below throws
     * NullPointerException if init has not run.
     */
    var _context: Context? = null
    var _activity: MainActivity? = null
    private var _account: Account? = null
    private var _node: FullVpnNode? = null
    private var _proxyToken: String? = null
    private var _routeMode = "Smart"
    private var _primaryDns = ""
    private var _secondaryDns = ""
    private var _disallowAppList: List<String> = emptyList()

    fun prepareAndStartVpnService(
        account: Account,
        node: FullVpnNode,
        proxyToken: String,
        routeMode: String,
        primaryDns: String,
        secondaryDns: String,
        disallowAppList: List<String>
    ) {
        // Store the parameters for a later startVpnService call
        _account = account
        // The parameters are kept so that startVpnService can run later, after the consent result
        // with START_VPNSERVICE_REQUEST_CODE arrives, without the caller passing them again.
        _node = node
        _proxyToken = proxyToken
        _routeMode = routeMode
        _primaryDns = primaryDns
        _secondaryDns = secondaryDns
        _disallowAppList = disallowAppList

        // VpnService.prepare returns null when the user has already consented, otherwise an intent
        // for the system consent dialog.
        val permissionIntent = VpnService.prepare(_context)
        if (permissionIntent != null) {
            if (_activity != null) {
                // The consent result goes to the activity under this request code; this path does
                // not start the service itself.
                _activity?.startActivityForResult(permissionIntent, MainActivity.START_VPNSERVICE_REQUEST_CODE)
            } else {
                // Permission is required, but we don't have a proper activity to show it.
                CoroutineScope(Dispatchers.Main).launch {
                    // Emitting Disconnected lets observers leave any pending Connecting state when
                    // consent cannot be asked.
                    _vpnState.emit(VpnState.Disconnected)
                }
            }
        } else {
            // Permission already granted, start directly using stored parameters
            startVpnService()
        }
    }

    fun startVpnService() {
        // Use stored parameters
        val account = _account
        val node = _node
        val proxyToken = _proxyToken
        val disallowAppList = _disallowAppList
        
        // If prepareAndStartVpnService was never called, these stay null and the call silently
        // does nothing.
        if (account != null && node != null && proxyToken != null) {
            startVpnServiceWithData(
                account, node, proxyToken, _routeMode, _primaryDns, _secondaryDns, disallowAppList
            )
        }
    }

    private fun startVpnServiceWithData(
        account: Account,
        node: FullVpnNode,
        proxyToken: String,
        routeMode: String,
        primaryDns: String,
        secondaryDns: String,
        disallowAppList: List<String>
    ) {
        // Enum fields travel as their name strings, so the receiving service has to map them back
        // by name.
        val intent = Intent(_context, VpnTunnelService::class.java).apply {
            putExtra("nodeIDName", node.idname)
            putExtra("nodeName", node.name)
            putExtra("nodeType", node.type.name)
            putExtra("nodeTransport", node.transport.name)
            putExtra("nodeProtocol", node.protocol.name)
            putExtra("nodeHost", node.host)
            putExtra("nodePort", node.port)
            putExtra("nodePath", node.path)
            putExtra("accountUID", account.uid)

            // Try to get account_type with null safety
            try {
                // Both a null type and an exception while reading it end in TRIAL, and both are
                // reported to Sentry.
                val accountType = account.account_type
                if (accountType == null) {
                    Sentry.captureMessage("AccountType is still NULL 2!")
                    putExtra("accountType", AccountType.TRIAL.name)
                } else {
                    putExtra("accountType", accountType.name)
                }
            } catch (e: Exception) {
                putExtra("accountType", AccountType.TRIAL.name) // Default fallback
                Sentry.captureException(e)
            }

            putExtra("proxyToken", proxyToken)
            putExtra("routeMode", routeMode)
            putExtra("dnsMode", "TCP_Fallback") // Default DNS mode
            putExtra("primaryDns", primaryDns)
            putExtra("secondaryDns", secondaryDns)
            // The list is turned into a String array because Intent carries string arrays, not
            // lists.
            putExtra("disallowApps", disallowAppList.toTypedArray())
        }

        // A service started this way must call startForeground soon, as ServiceNotification does
        // when it is constructed, or the system stops it.
        ContextCompat.startForegroundService(_context!!, intent)

    }

    fun stopConnection() {
        // Stopping is only requested by broadcast; the resulting state change comes back through
        // broadcastReceiver, not from this call.
        _context!!.sendBroadcast(Intent("vpn.intent.action.VpnService.StopConnection"))
    }

    suspend fun refreshState() {
        // Takes the bound service's current state, or Disconnected when unbound, so vpnState
        // resynchronises after missed broadcasts.
        _vpnState.emit(tunnelService?.vpnState ?: VpnState.Disconnected)
    }

    fun init(activity: MainActivity) {
        this._context = activity.applicationContext
        this._activity = activity

        // Both calls dereference _context, so the two assignments above must come first.
        registerBroadcasts()
        bindTunnelService()
    }

    fun deinit() {
        // Both calls throw IllegalArgumentException if init did not run or deinit already ran.
        _context!!.unbindService(tunnelServiceConnection)
        _context!!.unregisterReceiver(broadcastReceiver)
    }

    private val tunnelServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder) {
            // The cast holds only for an in-process binder; a binder of another type throws
            // ClassCastException.
            tunnelService = (service as VpnTunnelService.LocalBinder).getService()
            CoroutineScope(Dispatchers.Main).launch {
                refreshState()
            }
        }

        // Android calls this when the service's process dies, not on unbindService, so the state
        // is re-read here.
        override fun onServiceDisconnected(name: ComponentName?) {
            tunnelService = null
            CoroutineScope(Dispatchers.Main).launch {
                refreshState()
            }
        }
    }

    fun bindTunnelService() {
        val intent = Intent(_context, VpnTunnelService::class.java).apply {
            action = VpnTunnelService.START_SERVICE
        }

        // BIND_AUTO_CREATE creates the service if it is not running; binding alone does not make
        // it a foreground service.
        _context!!.bindService(
            intent, tunnelServiceConnection, Context.BIND_AUTO_CREATE
        )
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Each broadcast starts its own Main coroutine; actions not listed are ignored.
            CoroutineScope(Dispatchers.Main).launch {
                when (intent?.action) {
                    "vpn.intent.state.VpnService.Disconnected" -> _vpnState.emit(VpnState.Disconnected)
                    "vpn.intent.state.VpnService.Connected" -> _vpnState.emit(VpnState.Connected)
                    "vpn.intent.state.VpnService.Reconnecting" -> _vpnState.emit(VpnState.Reconnecting)
                    "vpn.intent.state.VpnService.Error" -> _vpnState.emit(VpnState.Error)
                    "vpn.intent.state.VpnService.Connecting" -> _vpnState.emit(VpnState.Connecting)
                    "vpn.intent.state.VpnService.Disconnecting" -> _vpnState.emit(VpnState.Disconnecting)
                }
            }
        }
    }

    fun registerBroadcasts() {
        // One receiver is registered six times with separate filters; the single
        // unregisterReceiver in deinit removes all of them. NOT_EXPORTED limits delivery to
        // broadcasts sent from this app.
        ContextCompat.registerReceiver(
            _context!!, broadcastReceiver, IntentFilter("vpn.intent.state.VpnService.Disconnected"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            _context!!, broadcastReceiver, IntentFilter("vpn.intent.state.VpnService.Connected"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            _context!!, broadcastReceiver, IntentFilter("vpn.intent.state.VpnService.Connecting"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            _context!!, broadcastReceiver, IntentFilter("vpn.intent.state.VpnService.Reconnecting"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            _context!!, broadcastReceiver, IntentFilter("vpn.intent.state.VpnService.Disconnecting"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            _context!!, broadcastReceiver, IntentFilter("vpn.intent.state.VpnService.Error"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }
}
