/*
 * Declares the app's HTTP API as a Retrofit interface of suspend calls, with each call's request
 * and result classes nested inside it. All but two calls POST a JSON body and read the reply as
 * ApiResponse wrapping a nested result class. The two GET calls read the raw body as a String.
 * Gson maps JSON keys to property names exactly as spelled, so snake_case properties travel as
 * snake_case keys.
 */
package net.brirovel.data

import com.google.gson.annotations.SerializedName
import net.brirovel.model.Account
import net.brirovel.model.AuthCredential
import net.brirovel.model.DialogInfo
import net.brirovel.model.FullVpnNode
import net.brirovel.model.PaymentMethod
import net.brirovel.model.PaymentPlan
import net.brirovel.model.UpdateAppInfo
import net.brirovel.vpn.VpnNode
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Because each call returns Response, a non-2xx status does not throw, so callers must check the
 * status and the body. Paths that begin with a slash resolve against the host of the base URL, not
 * against any path the base URL carries.
 */
interface ApiService {

    @POST("/app_update")
    @Headers("Content-Type: application/json")
    suspend fun getUpdateInfo(
        @Body data: GetUpdateInfoRequest,
    ): Response<ApiResponse<UpdateAppInfo>>

    @POST("/account/info")
    @Headers("Content-Type: application/json")
    suspend fun getAccountInfo(
        @Body data: GetAccountInfoRequest,
    ): Response<ApiResponse<GetAccountInfoResult>>

    @POST("/account/generate_url")
    @Headers("Content-Type: application/json")
    suspend fun generateUrl(
        @Body data: GenerateUrlRequest,
    ): Response<ApiResponse<GenerateUrlResult>>

    @POST("/account/changemypassword")
    @Headers("Content-Type: application/json")
    suspend fun changeMyPassword(
        @Body data: ChangeMyPasswordRequest,
    ): Response<ApiResponse<ChangeMyPasswordResult>>

    @POST("/account/generate_proxy_token")
    @Headers("Content-Type: application/json")
    suspend fun generateProxyToken(
        @Body data: GenerateProxyTokenRequest,
    ): Response<ApiResponse<GenerateProxyTokenResult>>

    @POST("/account/connect")
    @Headers("Content-Type: application/json")
    suspend fun connect(
        @Body data: ConnectRequest,
    ): Response<ApiResponse<ConnectResult>>

    @POST("/nodes/list_anycast")
    @Headers("Content-Type: application/json")
    suspend fun getNodesList(
        @Body data: GetNodesListRequest
    ): Response<ApiResponse<GetNodesListResult>>

    @POST("/account/generate_uc_token")
    @Headers("Content-Type: application/json")
    suspend fun generateUcToken(
        @Body data: GenerateUcTokenRequest,
    ): Response<ApiResponse<GenerateUcTokenResult>>

    /**
     * Fetches the root page of the current base URL as plain text instead of through ApiResponse.
     */
    @GET("/")
    @Headers("Content-Type: text/html")
    suspend fun checkDomain(): Response<String>

    @POST("/payment/data")
    @Headers("Content-Type: application/json")
    suspend fun getPaymentData(
        @Body data: GetPaymentDataRequest
    ): Response<ApiResponse<GetPaymentDataResult>>

    @POST("/upgrade")
    @Headers("Content-Type: application/json")
    suspend fun purchase(
        @Body data: PurchaseRequest
    ): Response<ApiResponse<PurchaseResult>>

    /**
     * Sends a fixed path and query, so the call takes no parameters, and hands back the unparsed
     * body as a String.
     */
    @Headers("Content-Type: application/json")
    @GET("/x/space/notice?mid=1000000000000001&jsonp=jsonp")
    suspend fun getBiliBiliNotice(): Response<String>

    @POST("/account/bindreferralcode")
    @Headers("Content-Type: application/json")
    suspend fun bindReferralCode(
        @Body data: BindReferralCodeRequest
    ): Response<ApiResponse<BindReferralCodeResult>>

    /**
     * Gson writes a class with no fields as an empty JSON object, {}, so the server still receives
     * a body. The same holds for the other empty request classes.
     */
    class GetUpdateInfoRequest {}

    class GetAccountInfoRequest {}

    data class GetAccountInfoResult(
        val account: Account,
    )

    /**
     * With no SerializedName, Gson sends an enum as its constant name, for example "ClientPortal".
     */
    enum class UrlKind {
        ClientPortal,
        Affiliate,
    }

    class GenerateUrlRequest(
        val kind: UrlKind,
    )

    /**
     * Gson fills properties without calling the Kotlin constructor, so if url is missing from the
     * reply it can be null despite its non-null type.
     */
    data class GenerateUrlResult(
        val url: String,
    )

    class ChangeMyPasswordRequest(
        val password: String,
    )

    class ChangeMyPasswordResult(
        val auth: AuthCredential?,
    )

    /**
     * The node key here is node_idname, while ConnectRequest sends node_id_name; the server
     * receives each spelling as written.
     */
    data class GenerateProxyTokenRequest(
        val device_uid: String,
        val node_idname: String,
    )

    data class GenerateProxyTokenResult(
        val proxy_token: String,
    )

    data class ConnectRequest(
        val device_uid: String,
        val device_name: String,
        val node_id_name: String,
    )

    /**
     * action is the only property declared non-null, so callers must null-check every other field
     * before use.
     */
    data class ConnectResult(
        val auth: AuthCredential?,
        val action: String,
        val account: Account?,
        val server_node: FullVpnNode?,
        val proxy_token: String?,
        val dialog: DialogInfo?,
        val url: String?,
    )

    class GetNodesListRequest {}

    data class GetNodesListResult(
        val nodes: List<VpnNode>,
    )

    class GenerateUcTokenRequest {}

    data class GenerateUcTokenResult(
        val uc_token: String,
    )

    class GetPaymentDataRequest {}

    data class GetPaymentDataResult(
        val plans: List<PaymentPlan>,
        val methods: List<PaymentMethod>
    )

    /**
     * Each SerializedName matches its property name, which keeps the JSON keys fixed even if a
     * property is renamed.
     */
    data class PurchaseRequest(
        @SerializedName("paymentPlan")
        val paymentPlan: String,
        @SerializedName("paymentMethod")
        val paymentMethod: String,
        @SerializedName("useNativeApp")
        val useNativeApp: Boolean,
    )

    data class BindReferralCodeRequest(
        val code: String,
    )

    /**
     * With no fields, Gson skips every field in the reply, so only the success of the call and the
     * ApiResponse wrapper carry information.
     */
    class BindReferralCodeResult

    data class PurchaseResult(
        @SerializedName("paymentUrl")
        val paymentUrl: String,
        @SerializedName("orderUid")
        val orderUid: String,
    )
}
