/*
 * The account, connection state, dialog and user selections live in MutableStateFlows exposed
 * read-only. loadData fills them from PreferencesManager, and each setter persists its value
 * before updating the flow. Every API call passes through apiCall, which turns the reply into a
 * DataResult and runs a success step that may save credentials or the account. connect asks the
 * server for connection data and hands it to the bound MyVpnManager, whose state then reaches
 * _connectionState through the collector that bindVpnManager launches. logout resets most of this
 * state.
 */
package net.brirovel.data

import android.os.Build
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.brirovel.App
import net.brirovel.R
import net.brirovel.di.AuthInterceptor
import net.brirovel.di.AuthManager
import net.brirovel.di.HeadersInterceptor
import net.brirovel.di.NetworkModule
import net.brirovel.model.Account
import net.brirovel.model.AuthCredential
import net.brirovel.model.DialogInfo
import net.brirovel.model.PaymentData
import net.brirovel.model.PaymentMethod
import net.brirovel.model.PaymentPlan
import net.brirovel.model.UpdateAppInfo
import net.brirovel.preferences.PreferencesManager
import net.brirovel.vpn.MyVpnManager
import net.brirovel.vpn.VpnNode
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Response

/**
 * Holds the app's state (account, connection, selections) and makes every API call. The services
 * are vars because resetNetworkBaseUrl rebuilds them for a new domain.
 */
class AppManager(
    private var apiAuthService: ApiAuthService,
    private var apiService: ApiService,
    private val authManager: AuthManager,
    private val preferencesManager: PreferencesManager,
    val version: String,
    private val networkModule: NetworkModule,
    private val headersInterceptor: HeadersInterceptor,
    private val authInterceptor: AuthInterceptor,
) {
    /**
     * Under a SupervisorJob a failing child does not cancel the scope, and the Main dispatcher
     * runs the VPN state collector on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * A plain client with no interceptors, used only by getDomainRes, so probing a domain adds no
     * auth or headers.
     */
    private val domainClient = OkHttpClient()
    /**
     * Set by bindVpnManager and cleared by unbindVpnManager; while it is null, connect ends in
     * Disconnected and disconnect does nothing.
     */
    private var vpnManager: MyVpnManager? = null
    private var vpnStateJob: Job? = null
    /**
     * For example, manufacturer "Google" and model "Pixel 7" give "Google Pixel 7"; it is sent
     * with register and connect.
     */
    private val deviceName = Build.MANUFACTURER + " " + Build.MODEL

    /**
     * Null while logged out or not yet loaded; only loadData, keepAccount and logout write it.
     */
    private val _account = MutableStateFlow<Account?>(null)
    val account: StateFlow<Account?> = _account

    /**
     * Written by VpnStateToConnectionStateCollector as well, so it is not private.
     */
    val _connectionState = MutableStateFlow(ConnectionState.Disconnected)
    val connectionState: StateFlow<ConnectionState> = _connectionState

    private val _hasAuthFailed = MutableStateFlow(false)
    val hasAuthFailed: StateFlow<Boolean> = _hasAuthFailed

    /**
     * Set when connect receives a dialog; cleared by dismissDialog and logout.
     */
    private val _dialogFlow = MutableStateFlow<DialogInfo?>(null)
    val dialogFlow: StateFlow<DialogInfo?> = _dialogFlow

    /**
     * While this is null, connect returns at once without changing the connection state.
     */
    private val _selectedNode = MutableStateFlow<VpnNode?>(null)
    val selectedNode: StateFlow<VpnNode?> = _selectedNode

    /**
     * Null means the locale the activity started with.
     */
    private val _uiLocale = MutableStateFlow<Locale?>(null)
    val uiLocale: StateFlow<Locale?> = _uiLocale

    /**
     * Held only in memory: it is never persisted, and logout does not reset it.
     */
    private val _bypassDomain = MutableStateFlow<String?>(null)
    val bypassDomain: StateFlow<String?> = _bypassDomain

    /**
     * VpnTunnelService routes "Smart" and "Bypass" by rule; any other mode sends all traffic
     * through the VPN.
     */
    val routeModes = listOf("Smart", "Bypass", "Global")

    // The localized lists are read on each use, so they follow a language change.
    val routeModesLocalized: List<String>
        get() = listOf(R.string.route_mode_smart, R.string.route_mode_bypass, R.string.route_mode_global)
            .map { App.getString(it) }
    /**
     * Listed in the same order as routeModes, so one index selects both a mode and its
     * description.
     */
    val routeModesLocalizedDescription: List<String>
        get() = listOf(
            R.string.route_mode_smart_description,
            R.string.route_mode_bypass_description,
            R.string.route_mode_global_description
        ).map { App.getString(it) }

    private val _routeMode = MutableStateFlow(PreferencesManager.DEFAULT_ROUTE_MODE)
    val routeMode: StateFlow<String> = _routeMode

    /**
     * Public resolvers by name: primary and secondary address.
     */
    private val dnsAddresses = mapOf(
        "Google" to Pair("8.8.8.8", "8.8.4.4"),
        "Cloudflare" to Pair("1.1.1.1", "1.0.0.1"),
        "Quad9" to Pair("9.9.9.9", "149.112.112.112"),
    )
    /**
     * mapOf keeps insertion order, so this is Google, Cloudflare, Quad9, the same order as
     * dnsServersDes.
     */
    val dnsServers = dnsAddresses.keys.toList()
    val dnsServersDes: List<String>
        get() = listOf(
            R.string.dns_server_google_description,
            R.string.dns_server_cloudflare_description,
            R.string.dns_server_quad9_description
        ).map { App.getString(it) }

    /**
     * Holds a key of dnsAddresses; connect falls back to the default's addresses for a name that
     * is not a key.
     */
    private val _dnsServer = MutableStateFlow(PreferencesManager.DEFAULT_DNS_SERVER)
    val dnsServer: StateFlow<String> = _dnsServer

    /**
     * Restores what PreferencesManager keeps; Splash calls this before it reads the account.
     * The account comes last: it takes MainScreen from Splash to Home, which cancels Splash's call.
     */
    suspend fun loadData() {
        // Each read suspends in turn, and every flow keeps its previous value until its own read
        // completes.
        _routeMode.value = preferencesManager.getRouteMode()
        _dnsServer.value = preferencesManager.getDnsServer()
        _selectedNode.value = preferencesManager.getSelectedNode()
        _uiLocale.value = preferencesManager.getSelectedUILocale()
        _account.value = preferencesManager.getAccount()
    }

    /**
     * A plain GET of a full URL, answering the body text for any HTTP status; throws on failure.
     */
    suspend fun getDomainRes(url: String): String = suspendCoroutine { continuation ->
        domainClient.newCall(Request.Builder().url(url).build()).enqueue(DomainResponseCallback(continuation))
    }

    /**
     * Calls already in flight finish on the old services. This does not update
     * authManager.domainString, which generateFAQUrl reads.
     */
    fun resetNetworkBaseUrl(host: String) {
        apiAuthService = networkModule.provideApiAuthService(headersInterceptor, host)
        apiService = networkModule.provideApiService(authInterceptor, headersInterceptor, host)
    }

    /**
     * A failed HTTP status carries an ErrorApiResponse body, a refused call the server's code and
     * message; any exception becomes the generic error.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T, R> apiCall(
        call: suspend () -> Response<ApiResponse<T>>,
        transform: suspend (T) -> R
    ): DataResult<R> = try {
        val response = call()
        val body = response.body()
        if (!response.isSuccessful) {
            // Gson returns null for a null string, so a missing error body gives a default
            // ErrorApiResponse; malformed JSON throws and ends in the generic error.
            val error = networkModule.gson.fromJson(response.errorBody()?.string(), ErrorApiResponse::class.java)
                ?: ErrorApiResponse()
            DataResult.error(error.code, error.message)
        } else if (body == null || !body.success) {
            // An HTTP success whose body is missing or marked unsuccessful still counts as an
            // error; with no body the code is UNEXPECTED_SERVER_ERROR_CODE.
            DataResult.error(body?.code ?: UNEXPECTED_SERVER_ERROR_CODE, body?.message)
        } else {
            // transform runs only on this branch, so credentials and the account are saved only
            // for a successful reply.
            DataResult.success(transform(body.data as T))
        }
    } catch (e: Exception) {
        // This also catches exceptions thrown by transform, so a failing save step becomes the
        // generic error.
        DataResult.error()
    }

    /**
     * A reply that lands after logout does not bring the account back.
     */
    private suspend fun keepAccount(account: Account): Account {
        // Reads the stored credential, so the account is kept only while a valid credential is
        // saved.
        if (authManager.isUserLoggedIn()) {
            preferencesManager.setAccount(account)
            _account.value = account
        }
        return account
    }

    /**
     * The credential is saved first; otherwise keepAccount would find no login and drop the
     * account on a first sign-in.
     */
    private suspend fun signIn(auth: AuthCredential, account: Account): Account {
        authManager.saveAuthCredential(auth)
        return keepAccount(account)
    }

    /**
     * Generated once and persisted, so later calls return the same id.
     */
    private suspend fun getDeviceUid(): String =
        preferencesManager.getDeviceUid() ?: UUID.randomUUID().toString().also { preferencesManager.setDeviceUid(it) }

    /**
     * Unlike register, login sends no device id or name.
     */
    suspend fun login(username: String, password: String): DataResult<Account> =
        apiCall({ apiAuthService.login(ApiAuthService.LoginRequest(username, password)) }) {
            signIn(it.auth, it.account)
        }

    suspend fun register(email: String, password: String, code: String): DataResult<Account> {
        val request = ApiAuthService.RegisterRequest(getDeviceUid(), deviceName, email, password, code)
        return apiCall({ apiAuthService.register(request) }) { signIn(it.auth, it.account) }
    }

    suspend fun sendRegistrationCode(email: String): DataResult<Boolean> = apiCall(
        { apiAuthService.sendRegistrationCode(ApiAuthService.SendRegistrationCodeRequest(email)) },
        ::sendRegistrationCodeSucceeded
    )

    suspend fun sendPasswordResetCode(email: String): DataResult<Boolean> = apiCall(
        { apiAuthService.sendPasswordResetCode(ApiAuthService.SendPasswordResetCodeRequest(email)) },
        ::sendPasswordResetCodeSucceeded
    )

    suspend fun changePassword(email: String, password: String, code: String): DataResult<Boolean> = apiCall(
        { apiAuthService.changePassword(ApiAuthService.ChangePasswordRequest(email, password, code)) },
        ::changePasswordSucceeded
    )

    /**
     * A reply without auth leaves the stored credential in place.
     */
    suspend fun changeMyPassword(password: String): DataResult<Boolean> =
        apiCall({ apiService.changeMyPassword(ApiService.ChangeMyPasswordRequest(password)) }) { result ->
            result.auth?.let { authManager.saveAuthCredential(it) }
            true
        }

    /**
     * Any successful reply gives true, whatever its payload.
     */
    suspend fun bindReferralCode(code: String): DataResult<Boolean> =
        apiCall({ apiService.bindReferralCode(ApiService.BindReferralCodeRequest(code)) }) { true }

    /**
     * Errors are dropped: callers go on whatever the outcome.
     */
    suspend fun updateAccountInfo() {
        // The DataResult is discarded, so the account changes only on success.
        apiCall({ apiService.getAccountInfo(ApiService.GetAccountInfoRequest()) }) { keepAccount(extractAccount(it)) }
    }

    suspend fun getNodes(): DataResult<List<VpnNode>> =
        apiCall({ apiService.getNodesList(ApiService.GetNodesListRequest()) }, ::extractNodes)

    suspend fun selectNode(node: VpnNode) {
        preferencesManager.setSelectedNode(node)
        _selectedNode.value = node
    }

    suspend fun getPaymentData(): DataResult<PaymentData> =
        apiCall({ apiService.getPaymentData(ApiService.GetPaymentDataRequest()) }, ::extractPaymentData)

    suspend fun purchase(plan: PaymentPlan, method: PaymentMethod): DataResult<ApiService.PurchaseResult> = apiCall(
        { apiService.purchase(ApiService.PurchaseRequest(plan.idname, method.idname, false)) },
        ::keepPurchaseResult
    )

    suspend fun getUpdateInfo(): DataResult<UpdateAppInfo> =
        apiCall({ apiService.getUpdateInfo(ApiService.GetUpdateInfoRequest()) }, ::copyUpdateAppInfo)

    fun generateFAQUrl(): String = authManager.domainString + "faq"

    suspend fun generateClientPortalUrl(): DataResult<String> = apiCall(
        { apiService.generateUrl(ApiService.GenerateUrlRequest(ApiService.UrlKind.ClientPortal)) },
        ::extractGeneratedUrl
    )

    suspend fun generateAffiliateUrl(): DataResult<String> = apiCall(
        { apiService.generateUrl(ApiService.GenerateUrlRequest(ApiService.UrlKind.Affiliate)) },
        ::extractGeneratedUrl
    )

    /**
     * Asks the server for the selected node; a dialog it returns is shown instead of connecting.
     * The VPN state then comes from MyVpnManager through collectVpnState.
     */
    suspend fun connect() {
        // With no node selected the state stays as it was.
        val node = selectedNode.value ?: return
        // Set before the request, so the UI shows progress while the call is pending.
        _connectionState.value = ConnectionState.Connecting
        val request = ApiService.ConnectRequest(getDeviceUid(), deviceName, node.idname)
        val result = apiCall({ apiService.connect(request) }) {
            // The same order as signIn: the credential is saved before keepAccount checks the
            // login.
            keepConnectResult(it).apply {
                auth?.let { authManager.saveAuthCredential(it) }
                account?.let { keepAccount(it) }
            }
        }
        // Any error gives null data, which falls through to Disconnected below.
        val data = (result as? DataResult.Success)?.data
        val manager = vpnManager
        val account = _account.value
        // A dialog wins even when the reply also carries a server node.
        if (data?.dialog != null) {
            _dialogFlow.value = data.dialog
        } else if (manager != null && account != null && data?.server_node != null && data.proxy_token != null) {
            val (primaryDns, secondaryDns) = dnsAddresses[dnsServer.value]
                ?: dnsAddresses.getValue(PreferencesManager.DEFAULT_DNS_SERVER)
            manager.prepareAndStartVpnService(
                account, data.server_node, data.proxy_token, routeMode.value,
                primaryDns, secondaryDns, preferencesManager.getSelectedDisabledApp()
            )
            // The state stays Connecting; later states come from the collector, not from this
            // method.
            return
        }
        _connectionState.value = ConnectionState.Disconnected
    }

    /**
     * Leaf may call this after the activity is gone, when no manager is bound.
     */
    fun disconnect() {
        // This only stops the connection; _connectionState changes when the collector reports the
        // new VPN state.
        vpnManager?.stopConnection()
    }

    /**
     * The VPN consent was refused, so nothing was started.
     */
    suspend fun cancelVpnService() {
        _connectionState.emit(ConnectionState.Disconnected)
    }

    fun bindVpnManager(vpnManager: MyVpnManager) {
        // The previous collector is cancelled first, so only one manager writes _connectionState.
        vpnStateJob?.cancel()
        this.vpnManager = vpnManager
        vpnStateJob = scope.launch { collectVpnState(vpnManager, this@AppManager) }
    }

    fun unbindVpnManager() {
        vpnStateJob?.cancel()
        vpnStateJob = null
        // _connectionState keeps its last value after unbinding.
        vpnManager = null
    }

    fun setAuthFailed(failed: Boolean) {
        _hasAuthFailed.value = failed
    }

    fun dismissDialog() {
        _dialogFlow.value = null
    }

    suspend fun selectRouteMode(mode: String) {
        preferencesManager.setRouteMode(mode)
        _routeMode.value = mode
    }

    /**
     * For example, "Bypass" is at index 1 and gives its localized name; an unknown mode gives
     * index -1, and getOrElse returns the mode itself.
     */
    fun getRouteModeLocalizedName(mode: String): String =
        routeModesLocalized.getOrElse(routeModes.indexOf(mode)) { mode }

    suspend fun selectDnsServer(name: String) {
        preferencesManager.setDnsServer(name)
        _dnsServer.value = name
    }

    suspend fun setUiLocale(locale: Locale?) {
        preferencesManager.setSelectedUILocale(locale)
        _uiLocale.value = locale
    }

    /**
     * Not persisted, unlike the other setters.
     */
    fun setBypassDomain(domain: String) {
        _bypassDomain.value = domain
    }

    /**
     * PreferencesManager.logout clears every stored setting, so the in-memory selections go back
     * to their defaults too.
     */
    suspend fun logout() {
        // The stop request goes out while the manager is still bound.
        disconnect()
        // The credential is cleared before the account, so a reply arriving later sees no login in
        // keepAccount and does not restore the account.
        authManager.clearAuthCredential()
        preferencesManager.logout()
        _account.value = null
        _selectedNode.value = null
        _routeMode.value = PreferencesManager.DEFAULT_ROUTE_MODE
        _dnsServer.value = PreferencesManager.DEFAULT_DNS_SERVER
        _dialogFlow.value = null
        // uiLocale and bypassDomain are left unchanged.
        _hasAuthFailed.value = false
    }
}
