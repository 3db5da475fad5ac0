/*
 * Resolves a hostname's IPv4 A records over DNS-over-HTTPS by sending the same JSON query to
 * several endpoints at once and keeping the first non-empty answer. resolveA launches one
 * coroutine per endpoint, and each calls resolveWithEndpoint, which sends a GET through the shared
 * lazily built client and hands the body to parseDnsJson. The racing coroutines share a
 * CompletableDeferred and a countdown of unfinished requests. The deferred is completed either by
 * the first success or, when the count hits zero, by an empty marker. lookupInetAddresses wraps
 * this in a blocking call that yields InetAddress objects.
 */
package net.brirovel.utils

import android.util.Log

import java.io.IOException
import java.net.InetAddress
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.coroutineContext
import kotlin.io.use

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

object DohResolver {

    private const val TAG = ""
    /**
     * DNS type code for A records; parseDnsJson drops every answer whose type differs.
     */
    private const val RECORD_TYPE_A = 1
    private data class DohEndpoint(
        val provider: String,
        val url: String
    )

    /**
     * Value the racing requests complete with; empty fields mark that every endpoint finished
     * without an address.
     */
    private data class DohWin(
        val provider: String,
        val endpoint: String,
        val ips: String
    )

    /**
     * Each entry gets its own concurrent request, and the list size seeds the remaining counter in
     * resolveA.
     */
    private val ENDPOINTS = listOf(
        DohEndpoint("360", "https://doh.360.cn/resolve"),
        DohEndpoint("Aliyun 223.5.5.5", "https://223.5.5.5/resolve"),
        DohEndpoint("Aliyun 223.6.6.6", "https://223.6.6.6/resolve"),
        DohEndpoint("Google", "https://dns.google/resolve"),
        DohEndpoint("Cloudflare", "https://cloudflare-dns.com/dns-query"),
    )

    /**
     * Created on first use and shared by all requests; the 5-second call timeout bounds a whole
     * request beyond the 3-second per-phase limits.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .callTimeout(5, TimeUnit.SECONDS)
            .build()
    }

    private val ipv4Regex = Regex("")

    /**
     * 多 provider:DoH 并发查询,任一解析成功后取消其他请求。
     */
    suspend fun resolveA(domain: String): String? {
        // Trimming comes before both checks, so all-whitespace input counts as empty and
        // surrounding spaces never reach the query URL.
        val normalizedDomain = domain.trim()
        Log.d(TAG, "resolve start domain=$normalizedDomain parallel=true")

        if (normalizedDomain.isEmpty()) {
            Log.d(TAG, "resolve skip empty domain")
            return null
        }

        if (normalizedDomain.matches(ipv4Regex)) {
            Log.d(TAG, "resolve skip already ipv4 domain=$normalizedDomain")
            return normalizedDomain
        }
        val completed = CompletableDeferred<DohWin>()
        // A supervisor keeps one failing request from cancelling its siblings; cancelling it later
        // stops all of them together.
        val parentJob = SupervisorJob()
        val scope = CoroutineScope(Dispatchers.IO + parentJob)
        // Each coroutine decrements once in its finally, so with five endpoints only the fifth to
        // finish sees zero.
        val remaining = AtomicInteger(ENDPOINTS.size)

        ENDPOINTS.forEach { endpoint ->
            scope.launch {
                try {
                    // A coroutine that starts after cancellation leaves here without a request,
                    // yet still decrements remaining.
                    ensureActive()

                    val ips = resolveWithEndpoint(
                        endpoint = endpoint.url,
                        domain = normalizedDomain
                    )

                    if (ips.isNotEmpty()) {
                        val result = ips.joinToString(";")
                        val win = DohWin(
                            provider = endpoint.provider,
                            endpoint = endpoint.url,
                            ips = result
                        )
                        // complete returns false once another success or the all-failed marker got
                        // there first, so only the first result counts.
                        if (!completed.complete(win)) {
                            Log.d(TAG, "late_success ignored provider=${endpoint.provider}$result")
                        }
                    } else if (isActive) {
                        Log.d(TAG, "resolve no_a_record provider=${endpoint.provider} endpoint=${endpoint.url} domain=$normalizedDomain")
                    }
                } catch (e: CancellationException) {
                    // Rethrown so cancellation from parentJob.cancel() ends the coroutine instead
                    // of being logged as an error.
                    throw e
                } catch (e: Exception) {
                    // Request and parse errors are only logged; the endpoint still counts as
                    // finished through finally.
                    Log.d(TAG, "resolve exception provider=${endpoint.provider} endpoint=${endpoint.url} domain=$normalizedDomain error=${e.message}", e)
                } finally {
                    // 最后一个结束的请求仍无结果时,用空结果结束等待
                    if (remaining.decrementAndGet() == 0) {
                        // If a success already completed the deferred, this returns false and the
                        // all-failed log is skipped even when the counter reaches zero.
                        if (completed.complete(DohWin("", "", ""))) {
                            Log.d(TAG, "resolve all_failed domain=$normalizedDomain")
                        }
                    }
                }
            }
        }

        try {
            val win = completed.await()
            // Winners are built only from non-empty lists, so empty ips can only mean the
            // all-failed marker.
            return if (win.ips.isEmpty()) {
                Log.i(TAG, "======== DoH FAILED  domain=$normalizedDomain ========")
                null
            } else {
                Log.i(TAG, "${win.provider}${win.ips}  domain=$normalizedDomain ========")
                // Addresses come back joined with ";", for example two A answers give two entries
                // in one string.
                win.ips
            }
        } finally {
            // Runs on success, failure or caller cancellation, cancelling the unfinished requests
            // so their HTTP calls are aborted.
            parentJob.cancel()
        }
    }

    private suspend fun resolveWithEndpoint(
        endpoint: String,
        domain: String
    ): List<String> {
        val encodedDomain = URLEncoder.encode(domain, "UTF-8")
        val url = "$endpoint?name=$encodedDomain&type=A"
        Log.d(TAG, "request url=$url")

        val request = Request.Builder()
            .url(url)
            .header("Accept", "application/dns-json")
            .get()
            .build()

        val call = client.newCall(request)
        // With onCancelling the handler fires as soon as the job starts cancelling, interrupting a
        // blocking execute; normal completion passes a null cause and leaves the call alone.
        coroutineContext.job.invokeOnCompletion(onCancelling = true) { cause ->
            if (cause != null) {
                call.cancel()
            }
        }

        return try {
            // execute blocks the thread, which the Dispatchers.IO scope in resolveA absorbs; use
            // closes the response on every path, including the early returns.
            call.execute().use { response ->
                val body = response.body?.string().orEmpty()

                Log.d(TAG, "response endpoint=$endpoint code=${response.code} successful=${response.isSuccessful} body=$body")

                if (!response.isSuccessful) {
                    return emptyList()
                }

                if (body.isBlank()) {
                    Log.d(TAG, "response empty_body endpoint=$endpoint")
                    return emptyList()
                }

                parseDnsJson(endpoint, body)
            }
        } catch (e: IOException) {
            // An IOException after cancel comes from the handler above and means "no result";
            // other I/O errors propagate and are logged by resolveA.
            if (call.isCanceled()) {
                emptyList()
            } else {
                throw e
            }
        }
    }

    private fun parseDnsJson(
        endpoint: String,
        body: String
    ): List<String> {
        val json = try {
            JSONObject(body)
        } catch (e: Exception) {
            Log.d(TAG, "parse invalid_json endpoint=$endpoint error=${e.message} body=$body")
            return emptyList()
        }

        // A missing Status becomes -1, so both absent and non-zero codes yield no addresses.
        val status = json.optInt("Status", -1)
        val answer = json.optJSONArray("Answer")

        Log.d(TAG, "parse endpoint=$endpoint status=$status answerCount=${answer?.length() ?: 0}")

        if (status != 0) {
            Log.d(TAG, "parse non_success_status endpoint=$endpoint status=$status")
            return emptyList()
        }

        if (answer == null) {
            Log.d(TAG, "parse no_answer_array endpoint=$endpoint")
            return emptyList()
        }

        val result = mutableListOf<String>()

        for (i in 0 until answer.length()) {
            val item = answer.optJSONObject(i) ?: continue
            val type = item.optInt("type", -1)
            val data = item.optString("data").trim()

            Log.d(
                TAG,
                "parse answer[$i] endpoint=$endpoint name=${item.optString("name")} type=$type ttl=${item.optInt("TTL", -1)} data=$data"
            )

            // CNAME or other entries in the chain are skipped, as are answers without a type,
            // which default to -1.
            if (type != RECORD_TYPE_A) {
                continue
            }

            if (data.matches(ipv4Regex)) {
                result.add(data)
            } else {
                Log.d(TAG, "parse skip_non_ipv4 endpoint=$endpoint data=$data")
            }
        }

        Log.d(TAG, "parse result endpoint=$endpoint ipv4=$result")
        return result
    }

    private fun ipv4ToBytes(ip: String): ByteArray {
        val parts = ip.split(*charArrayOf())
        // Input without exactly four parts throws IllegalArgumentException; a non-numeric part
        // throws NumberFormatException from toInt.
        require(parts.size == 4)

        // toByte wraps values above 127, for example 200 becomes -56, which is the same bit
        // pattern getByAddress reads.
        return byteArrayOf(
            parts[0].toInt().toByte(),
            parts[1].toInt().toByte(),
            parts[2].toInt().toByte(),
            parts[3].toInt().toByte()
        )
    }

    @Throws(InterruptedException::class, UnknownHostException::class)
    fun lookupInetAddresses(hostname: String): List<InetAddress> {
        // Blocks the calling thread while the parallel requests run, roughly up to the 5-second
        // call timeout.
        val resolved = runBlocking {
            resolveA(hostname)
        }

        val ips = resolved
            ?.split(*charArrayOf())
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            .orEmpty()

        if (ips.isEmpty()) {
            // A null or empty resolution becomes the standard unresolved-host exception, so
            // callers handle it like a normal lookup failure.
            throw UnknownHostException("DoH lookup failed for $hostname")
        }

        // Each address carries the requested hostname, so getHostName returns it without a reverse
        // lookup.
        return ips.map { ip ->
            InetAddress.getByAddress(
                hostname,
                ipv4ToBytes(ip)
            )
        }
    }
}
