// Stand-in for the app's API server: the product's backend cannot be had. A small in-memory server
// (JDK HttpServer + Gson) serving the routes of data/ApiService.kt and data/ApiAuthService.kt with
// the app's wire format: snake_case fields, envelope {success, code, message, data}. It keeps
// accounts with a trial expiry, e-mailed codes (an outbox it prints), Bearer tokens, nodes from
// nodes.json, payment orders that stay unpaid, and update info. Seed accounts: accounts.json.
package net.brirovel.stubs.api

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.Executors

class StubAccount(
    val uid: String,
    val email: String,
    var password: String,
    var type: String,
    var expirationDate: Long?,
    val maxDeviceNumber: Int,
) {
    val uniqueId: String = UUID.randomUUID().toString()
    var referralCode: String? = null
    fun hasExpired() = expirationDate?.let { it < System.currentTimeMillis() } ?: false
}

data class Mail(val to: String, val subject: String, val code: String)

/** A purchase order. This stand-in takes no payment: an order stays unpaid and no account is made paid. */
data class Order(val orderUid: String, val email: String, val plan: String, val method: String, val amount: Double)

data class UpdateInfo(val title: String?, val text: String, val version: String, val type: String, val url: String)

object ApiStub {
    const val DEFAULT_PORT = 18080
    const val TRIAL_DAYS = 3

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private var server: HttpServer? = null
    var port: Int = DEFAULT_PORT
        private set
    val baseUrl: String get() = "http://localhost:$port/"

    private val accounts = mutableMapOf<String, StubAccount>()
    private val tokens = mutableMapOf<String, String>() // access token -> e-mail
    private val codes = mutableMapOf<String, String>() // "register:<email>" / "reset:<email>" -> code
    private val mails = mutableListOf<Mail>()
    private val orderList = mutableListOf<Order>()
    private val links = mutableMapOf<String, Pair<String, String>>() // link token -> (kind, e-mail)
    private var nodes = listOf<JsonObject>()
    val referralCodes = mutableSetOf("WELCOME")
    @Volatile
    /** The update or announcement /app_update hands out; none (a refusal) while null. */
    var updateInfo: UpdateInfo? = null
    @Volatile
    /** A dialog (action, code, title, text, url) /account/connect hands out in place of its own answer; none while null. */
    var connectDialog: Map<String, String>? = null

    val outbox: List<Mail> get() = synchronized(this) { mails.toList() }
    val orders: List<Order> get() = synchronized(this) { orderList.toList() }

    @Synchronized
    fun lastCodeFor(email: String): String? = mails.lastOrNull { it.to == norm(email) }?.code

    @Synchronized
    fun account(email: String): StubAccount? = accounts[norm(email)]

    /** Starts the one server of this JVM on 127.0.0.1; later calls return it as it is. */
    @Synchronized
    fun start(port: Int = DEFAULT_PORT): ApiStub {
        if (server != null) return this
        reset()
        this.port = port
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "api-stub").apply { isDaemon = true } }
        http.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                e.printStackTrace()
                ex.sendResponseHeaders(500, -1)
            } finally {
                ex.close()
            }
        }
        http.start()
        server = http
        println("[api-stub] listening on http://127.0.0.1:$port/")
        return this
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Drops all state and reloads accounts.json and nodes.json (from -Dapi.stub.dir, default stubs/api). */
    @Synchronized
    fun reset() {
        listOf(accounts, tokens, codes, links).forEach { it.clear() }
        updateInfo = null
        connectDialog = null
        mails.clear()
        orderList.clear()
        val dir = File(System.getProperty("api.stub.dir", "stubs/api"))
        val day = 24 * 3600 * 1000L
        for (a in load(File(dir, "accounts.json")).filter { it.has("email") }) {
            val acc = StubAccount(
                newUid(), norm(a.str("email")), a.str("password"), a.str("type"),
                System.currentTimeMillis() + a.get("days_left").asLong * day, a.get("max_device_number").asInt,
            )
            accounts[acc.email] = acc
        }
        nodes = load(File(dir, "nodes.json")).filter { it.has("idname") }
    }

    private fun load(file: File): List<JsonObject> =
        JsonParser.parseString(file.readText()).asJsonArray.map { it.asJsonObject }

    private fun norm(email: String) = email.trim().lowercase()
    private fun newUid() = UUID.randomUUID().toString()
    private fun newToken() = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    private fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun ok(data: Any = emptyMap<String, Any>()) = mapOf("success" to true, "code" to "OK", "message" to "", "data" to data)
    private fun fail(code: String, message: String) = mapOf("success" to false, "code" to code, "message" to message)

    private fun accountJson(a: StubAccount) = mapOf(
        "uid" to a.uid, "email" to a.email, "type" to a.type, "unique_id" to a.uniqueId, "username" to a.email,
        "has_password" to true, "expiration_date" to a.expirationDate, "max_device_number" to a.maxDeviceNumber,
    )

    private fun issueAuth(a: StubAccount): Map<String, String> {
        val access = newToken()
        tokens[access] = a.email
        return mapOf("access_token" to access, "refresh_token" to newToken())
    }

    private fun sendCode(kind: String, email: String, subject: String) {
        val code = (100000 + random.nextInt(900000)).toString()
        codes["$kind:$email"] = code
        mails += Mail(email, subject, code)
        println("[api-stub] mail to $email: $subject: $code")
    }

    private fun badPassword(p: String) = p.trim().length !in 4..50

    private fun plan(uid: String, idname: String, name: String, total: Double, perDay: Double, period: String) = mapOf(
        "uid" to uid, "idname" to idname, "name" to name, "total_price" to total, "price_per_day" to perDay, "period" to period,
    )

    private val plans = listOf(
        plan("plan-month", "month", "1 Month", 9.99, 0.33, "month"),
        plan("plan-quarter", "quarter", "3 Months", 26.99, 0.3, "quarter"),
        plan("plan-half-year", "half_year", "6 Months", 49.99, 0.27, "half_year"),
        plan("plan-year", "year", "12 Months", 89.99, 0.25, "year"),
    )

    // idnames and image names that PaymentMethod.getIconResourceId knows
    private val methods = listOf(
        listOf("pm-alipay", "alipay", "Alipay", "alipay.png"),
        listOf("pm-unionpay", "unionpay", "UnionPay", "unionpay.png"),
        listOf("pm-card", "card", "Visa / Mastercard", "card.png"),
        listOf("pm-usdt", "usdt", "USDT", "usdt.png"),
    ).map { (uid, idname, name, image) ->
        mapOf("uid" to uid, "provider" to "stand-in", "idname" to idname, "name" to name, "image_url" to image)
    }

    // ApiAuthService: no token needed.
    private val openRoutes: Map<String, (JsonObject) -> Any> = mapOf(
        "/login_to_account" to { b ->
            val acc = accounts[norm(b.str("username"))]
            if (acc == null || acc.password != b.str("password")) fail("InvalidCredentials", "Incorrect e-mail or password")
            else ok(mapOf("auth" to issueAuth(acc), "account" to accountJson(acc)))
        },
        "/account/sendregistrationcode" to { b ->
            val email = norm(b.str("email"))
            when {
                !email.contains('@') -> fail("InvalidEmail", "Enter a valid e-mail address")
                accounts.containsKey(email) -> fail("EmailTaken", "This e-mail is already registered")
                else -> ok().also { sendCode("register", email, "Registration code") }
            }
        },
        "/register_account_with_email" to { b ->
            val email = norm(b.str("email"))
            when {
                accounts.containsKey(email) -> fail("EmailTaken", "This e-mail is already registered")
                codes["register:$email"].let { it == null || it != b.str("code").trim() } ->
                    fail("InvalidCode", "The verification code is wrong or has expired")
                badPassword(b.str("password")) -> fail("InvalidPassword", "The password must have 4 to 50 characters")
                else -> {
                    codes.remove("register:$email")
                    val acc = StubAccount(newUid(), email, b.str("password"), "free",
                        System.currentTimeMillis() + TRIAL_DAYS * 24 * 3600 * 1000L, 2)
                    accounts[email] = acc
                    ok(mapOf("auth" to issueAuth(acc), "account" to accountJson(acc)))
                }
            }
        },
        "/auth/sendpasswordresetcode" to { b ->
            val email = norm(b.str("email"))
            if (!accounts.containsKey(email)) fail("UnknownEmail", "No account uses this e-mail")
            else ok().also { sendCode("reset", email, "Password reset code") }
        },
        "/auth/changepassword" to { b ->
            val email = norm(b.str("email"))
            val acc = accounts[email]
            when {
                acc == null -> fail("UnknownEmail", "No account uses this e-mail")
                codes["reset:$email"].let { it == null || it != b.str("code").trim() } ->
                    fail("InvalidCode", "The verification code is wrong or has expired")
                badPassword(b.str("password")) -> fail("InvalidPassword", "The password must have 4 to 50 characters")
                else -> ok().also { codes.remove("reset:$email"); acc.password = b.str("password") }
            }
        },
    )

    // ApiService: Authorization: Bearer <access token>.
    private val accountRoutes: Map<String, (StubAccount, JsonObject, String) -> Any> = mapOf(
        "/account/info" to { a, _, _ -> ok(mapOf("account" to accountJson(a))) },
        "/account/changemypassword" to { a, b, _ ->
            if (badPassword(b.str("password"))) fail("InvalidPassword", "The password must have 4 to 50 characters")
            else ok(mapOf("auth" to issueAuth(a.also { it.password = b.str("password") })))
        },
        "/account/generate_url" to { a, b, base ->
            val kind = mapOf("ClientPortal" to "client", "Affiliate" to "affiliate")[b.str("kind")]
            if (kind == null) fail("UnknownKind", "Unknown URL kind")
            else ok(mapOf("url" to "${base}portal/$kind?t=" + newToken().also { links[it] = kind to a.email }))
        },
        "/account/generate_proxy_token" to { a, b, _ ->
            val node = nodes.firstOrNull { it.str("idname") == b.str("node_idname") }
            when {
                node == null -> fail("UnknownNode", "Unknown server")
                refusal(a, node) != null -> fail("SubscriptionRequired", refusal(a, node)!!)
                else -> ok(mapOf("proxy_token" to newToken()))
            }
        },
        "/account/generate_uc_token" to { _, _, _ -> ok(mapOf("uc_token" to newToken())) },
        "/nodes/list_anycast" to { _, _, _ ->
            ok(mapOf("nodes" to nodes.map { n -> listOf("idname", "name", "country").associateWith { n.str(it) } }))
        },
        "/account/connect" to { a, b, _ ->
            val node = nodes.firstOrNull { it.str("idname") == b.str("node_id_name") }
            val denied = node?.let { refusal(a, it) }
            when {
                node == null -> fail("UnknownNode", "Unknown server")
                connectDialog != null -> ok(mapOf("action" to "Dialog", "account" to accountJson(a), "dialog" to connectDialog))
                denied != null -> ok(mapOf("action" to "Dialog", "account" to accountJson(a), "dialog" to mapOf(
                    "action" to "Subscribe", "code" to "SubscriptionRequired", "title" to "Subscription required", "text" to denied)))
                else -> ok(mapOf("action" to "Connect", "account" to accountJson(a), "server_node" to node,
                    "proxy_token" to newToken()))
            }
        },
        "/payment/data" to { _, _, _ -> ok(mapOf("plans" to plans, "methods" to methods)) },
        "/upgrade" to { a, b, base ->
            val plan = plans.firstOrNull { b.str("paymentPlan") in listOf(it["uid"], it["idname"]) }
            val method = methods.firstOrNull { b.str("paymentMethod") in listOf(it["uid"], it["idname"]) }
            when {
                plan == null -> fail("UnknownPlan", "Unknown payment plan")
                method == null -> fail("UnknownMethod", "Unknown payment method")
                else -> {
                    val order = Order(newUid(), a.email, plan["name"] as String, method["name"] as String, plan["total_price"] as Double)
                    orderList += order
                    ok(mapOf("paymentUrl" to "${base}pay/${order.orderUid}", "orderUid" to order.orderUid))
                }
            }
        },
        "/app_update" to { _, _, base ->
            val u = updateInfo ?: return@to fail("NoUpdate", "No update or announcement")
            ok(mapOf("platform" to "android", "lang" to "en", "title" to u.title, "text" to u.text,
                "url" to (if (u.url.startsWith("/")) base + u.url.drop(1) else u.url), "version" to u.version, "type" to u.type))
        },
        "/account/bindreferralcode" to { a, b, _ ->
            val code = b.str("code").trim().uppercase()
            if (code.isEmpty() || code !in referralCodes) fail("InvalidReferralCode", "Unknown referral code")
            else ok().also { a.referralCode = code }
        },
    )

    /** Why this account may not use this node, or null: the trial/expiry check stays in force. */
    private fun refusal(a: StubAccount, node: JsonObject): String? = when {
        a.hasExpired() && a.type == "free" -> "Your free trial has ended. Subscribe to keep using the VPN."
        a.hasExpired() -> "Your membership has expired. Renew it to keep using the VPN."
        node.str("type") == "pro" && a.type != "pro" -> "This server needs a paid plan."
        else -> null
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "localhost:$port") + "/"
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val (status, answer) = synchronized(this) {
            if (ex.requestMethod == "GET") page(path, ex.requestURI.query.orEmpty())
            else {
                val json = runCatching { JsonParser.parseString(body.ifBlank { "{}" }).asJsonObject }.getOrNull()
                val bearer = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
                val account = bearer?.let { tokens[it] }?.let { accounts[it] }
                when {
                    json == null -> 400 to mapOf("code" to "BadRequest", "message" to "The body is not a JSON object")
                    path in openRoutes -> 200 to openRoutes.getValue(path)(json)
                    path !in accountRoutes -> 404 to mapOf("code" to "NotFound", "message" to "No route $path")
                    account == null -> 401 to mapOf("code" to "Unauthorized", "message" to "Please sign in again")
                    else -> 200 to accountRoutes.getValue(path)(account, json, base)
                }
            }
        }
        val html = answer is String
        val bytes = (if (html) answer else gson.toJson(answer)).toByteArray()
        println("[api-stub] ${ex.requestMethod} $path -> $status")
        ex.responseHeaders.add("Content-Type", if (html) "text/html; charset=utf-8" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun page(path: String, query: String): Pair<Int, String> {
        fun html(title: String, text: String) = "<html><head><title>$title</title></head><body><h1>$title</h1><p>$text</p></body></html>"
        val order = orderList.firstOrNull { path == "/pay/${it.orderUid}" }
        val link = links[query.removePrefix("t=")]?.takeIf { path == "/portal/${it.first}" }
        return when {
            path == "/" -> 200 to html("API stand-in", "AWS: the app's API stand-in is up.")
            order != null -> 200 to html("Payment", "Order ${order.orderUid}: ${order.plan}, $${order.amount} by " +
                "${order.method}. Status: unpaid. This stand-in takes no payment.")
            link != null -> 200 to html(if (link.first == "client") "Client portal" else "Affiliate",
                "Account ${link.second} (API stand-in page).")
            path == "/download" -> 200 to html("Download", "Version ${updateInfo?.version} (API stand-in page).")
            path in listOf("/faq", "/privacy", "/terms") -> 200 to html(path.drop(1).uppercase(), "API stand-in page.")
            else -> 404 to html("Not found", path)
        }
    }
}

fun main(args: Array<String>) {
    ApiStub.start(args.firstOrNull()?.toInt() ?: ApiStub.DEFAULT_PORT)
    println("[api-stub] seed accounts: demo@example.com / demo1234 (trial), expired@example.com / expired1234 (expired)")
}
