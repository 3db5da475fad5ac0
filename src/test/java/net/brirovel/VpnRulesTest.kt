/*
 * Checks the rules under the VPN flow without going through the UI. One test feeds each VpnState
 * to the app and reads the ConnectionState it turns into. Another calls
 * vpnManager.prepareAndStartVpnService once per route mode and parses the JSON config that
 * ServiceHost received. The last connects once per DNS server name and compares the addresses in
 * the started service intent with that name's description. Each mode or name runs to its end
 * before the next one starts.
 */
package net.brirovel

import android.content.Intent
import kotlinx.coroutines.runBlocking
import net.brirovel.data.ConnectionState
import net.brirovel.data.VpnStateToConnectionStateCollector
import net.brirovel.host.ServiceHost
import net.brirovel.model.Account
import net.brirovel.model.AccountType
import net.brirovel.model.FullVpnNode
import net.brirovel.vpn.VpnNode
import net.brirovel.vpn.VpnNodeProtocol
import net.brirovel.vpn.VpnNodeTransport
import net.brirovel.vpn.VpnNodeType
import net.brirovel.vpn.VpnState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.UUID

/** The rules the VPN jobs rest on: state mapping, the config per route mode, DNS names to addresses. */
class VpnRulesTest : AppTestBase() {
    private val container get() = App.instance.container

    @Test
    fun serviceStatesReachTheConnectionState() {
        // Reconnecting and RequestingPermissions count as Connecting, and Error counts as
        // Disconnected.
        val expected = mapOf(
            VpnState.Connecting to ConnectionState.Connecting, VpnState.Connected to ConnectionState.Connected,
            VpnState.Reconnecting to ConnectionState.Connecting, VpnState.Disconnecting to ConnectionState.Disconnecting,
            VpnState.Error to ConnectionState.Disconnected, VpnState.Disconnected to ConnectionState.Disconnected,
            VpnState.RequestingPermissions to ConnectionState.Connecting,
        )
        // The state is first forced to a value unlike the expected one, so each assertion passes
        // only if the mapping actually wrote its result.
        expected.forEach { (state, connection) ->
            container.appManager._connectionState.value =
                if (connection == ConnectionState.Connected) ConnectionState.Disconnected else ConnectionState.Connected
            // The service broadcasts its states; RequestingPermissions is never broadcast.
            if (state == VpnState.RequestingPermissions) {
                // So this state is emitted through VpnStateToConnectionStateCollector directly.
                runBlocking { VpnStateToConnectionStateCollector(container.appManager).emit(state) }
            } else {
                // Every other state arrives as a broadcast whose action is the prefix plus its
                // name, for example "vpn.intent.state.VpnService.Error".
                App.instance.sendBroadcast(Intent("vpn.intent.state.VpnService.${state.name}"))
            }
            ServiceHost.pump()
            assertEquals(state.name, connection, container.appManager.connectionState.value)
        }
    }

    @Test
    fun configRulesFollowTheRouteMode() {
        // A pro account with uid u1; the uid shows up again in the socks username checked below.
        val account = Account("u1", "a@example.com", AccountType.PRO, UUID.randomUUID(), "a", true, null, null)
        // The expected rule targets, in order, for each route mode: Bypass opens and closes with
        // direct_out, Smart only ends with it, and Global has none.
        val targets = mapOf(
            "Smart" to listOf("ws_socks_out", "ws_socks_out", "direct_out"),
            "Bypass" to listOf("direct_out", "ws_socks_out", "ws_socks_out", "direct_out"),
            "Global" to listOf("ws_socks_out", "ws_socks_out"),
        )
        targets.forEach { (mode, expected) ->
            val transport = if (mode == "Global") VpnNodeTransport.WSS else VpnNodeTransport.WS
            val node = FullVpnNode("n1", "N1", "us", VpnNodeType.Pro, transport, VpnNodeProtocol.SOCKS5, "localhost", 18443, "/p")
            container.vpnManager.prepareAndStartVpnService(account, node, "tok", mode, "9.9.9.9", "149.112.112.112",
                listOf("", "com.example.maps"))
            assertTrue(ServiceHost.pumpUntil { ServiceHost.service.vpnState == VpnState.Connected })
            val config = JSONObject(ServiceHost.configJson()!!)
            val rules = config.getJSONArray("rules")
            assertEquals(mode, expected, (0 until rules.length()).map { rules.getJSONObject(it).getString("target") })
            assertEquals(mode == "Bypass", rules.getJSONObject(0).getJSONArray("ip").getString(0) == "10.0.0.0/8")
            if (mode != "Global") {
                // The last rule of Smart and Bypass names the geo database as "mmdb:<path>:CN";
                // stripping both ends must leave a path to a non-empty file.
                val mmdb = rules.getJSONObject(rules.length() - 1).getJSONArray("external").getString(0)
                assertTrue(File(mmdb.removePrefix("mmdb:").removeSuffix(":CN")).length() > 0)
            }
            // The first inbound resolves DNS in TCP_Fallback mode, whatever the route mode.
            assertEquals("TCP_Fallback", config.getJSONArray("inbounds").getJSONObject(0).getJSONObject("settings").getString("dnsMode"))
            val outbounds = config.getJSONArray("outbounds")
            val socks = (0 until outbounds.length()).map { outbounds.getJSONObject(it) }.first { it.getString("tag") == "socks_out" }
                .getJSONObject("settings")
            // The username joins the account type and uid, and the password is the token passed
            // in.
            assertEquals("pro:u1", socks.getString("username"))
            assertEquals("tok", socks.getString("password"))
            // Only a WSS node adds tls_out to the first outbound's actors.
            assertEquals(transport == VpnNodeTransport.WSS,
                outbounds.getJSONObject(0).getJSONObject("settings").getJSONArray("actors").toString().contains("tls_out"))
            assertEquals(listOf("9.9.9.9", "149.112.112.112"), ServiceHost.tunConfig!!.dnsServers)
            assertTrue(ServiceHost.tunConfig!!.disallowedApplications.contains("com.example.maps"))
            assertTrue("" !in ServiceHost.tunConfig!!.disallowedApplications)
            // Each mode stops and waits for Disconnected, so the next mode starts from a stopped
            // service.
            container.vpnManager.stopConnection()
            assertTrue(ServiceHost.pumpUntil { ServiceHost.service.vpnState == VpnState.Disconnected })
        }

        // A host that does not resolve ends in the error state, and the service stops.
        val lost = FullVpnNode("n2", "N2", "us", VpnNodeType.Pro, VpnNodeTransport.WS, VpnNodeProtocol.SOCKS5, "no-such-host.invalid", 18443, "/p")
        // A name under .invalid never resolves.
        container.vpnManager.prepareAndStartVpnService(account, lost, "tok", "Global", "9.9.9.9", "149.112.112.112", listOf())
        // Both must hold: the Error broadcast went out, and the service settled back in
        // Disconnected.
        assertTrue(ServiceHost.pumpUntil {
            shadowOf(App.instance).broadcastIntents.any { it.action == "vpn.intent.state.VpnService.Error" } &&
                ServiceHost.service.vpnState == VpnState.Disconnected
        })
    }

    @Test
    fun eachDnsServerNameSendsTheAddressesItsDescriptionNames() {
        val manager = container.appManager
        runBlocking {
            manager.login("demo@example.com", "demo1234")
            // A node is selected so that connect has a server to use.
            manager.selectNode(VpnNode("us-west", "USA West", "us"))
        }
        val app = shadowOf(App.instance)
        // dnsServers and dnsServersDes are read as parallel lists, so the description at index i
        // belongs to name i.
        manager.dnsServers.forEachIndexed { i, name ->
            runBlocking {
                manager.selectDnsServer(name)
                manager.connect()
            }
            var started = app.nextStartedService
            // nextStartedService pops started intents one at a time; those with action
            // "vpn.VpnService.Start" are skipped, and the first other one is read for its DNS
            // extras.
            while (started.action == "vpn.VpnService.Start") started = app.nextStartedService
            val description = manager.dnsServersDes[i]
            val (primary, secondary) = listOf("primaryDns", "secondaryDns").map { description.indexOf(started.getStringExtra(it)!!) }
            assertTrue("$name: $description", primary >= 0 && secondary > primary)
        }
    }
}
