package net.brirovel.di.dns

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.IOException
import okhttp3.CacheControl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Resolves a hostname's A records through a DNS-over-HTTPS JSON endpoint,
 * passing `name`/`type` query parameters to [endpoint] with [client].
 */
class DohDnsProvider(
    override val name: String,
    private val client: OkHttpClient,
    private val endpoint: String,
    private val acceptHeader: String? = null,
) : DnsProvider {

    private val gson = Gson()

    override fun resolve(hostname: String): DnsAnswer {
        // A malformed endpoint throws IllegalArgumentException here instead of returning
        // Unavailable.
        val url = endpoint.toHttpUrl().newBuilder()
            .addQueryParameter("name", hostname)
            .addQueryParameter("type", "A")
            .build()
        val request = Request.Builder()
            .url(url)
            .cacheControl(CacheControl.Builder().noCache().noStore().build())
            .apply { acceptHeader?.let { addHeader("Accept", it) } }
            .build()
        val response = try {
            // Only IOException is mapped to Unavailable; other exceptions propagate.
            client.newCall(request).execute()
        } catch (_: IOException) {
            return DnsAnswer.Unavailable
        }
        // use closes the response on every path, including the early return below.
        return response.use { r ->
            val body = try {
                // A body read that fails midway counts as Unavailable, not NoRecord.
                r.body?.string()
            } catch (_: IOException) {
                return DnsAnswer.Unavailable
            }
            classify(r.code, body)
        }
    }

    /** Map an HTTP status + body to an answer. Pure. */
    internal fun classify(code: Int, body: String?): DnsAnswer = when {
        // Blocked / rate-limited / unauthorized: treated like a failed query.
        code == 401 || code == 403 || code == 429 -> DnsAnswer.Unavailable
        // Other failures such as 404 or 500 count as an answer with no data, not as an unreachable
        // provider.
        code !in 200..299 -> DnsAnswer.NoRecord
        body == null -> DnsAnswer.NoRecord
        else -> parse(body)
    }

    /** Parse a `dns-json` body. Pure. */
    internal fun parse(body: String): DnsAnswer {
        // An unparseable body gives NoRecord. A missing Status is null rather than 0, so the check
        // below rejects it too.
        val json = runCatching { gson.fromJson(body, DohResponse::class.java) }.getOrNull()
            ?: return DnsAnswer.NoRecord
        // A non-zero DNS RCODE (NXDOMAIN, SERVFAIL, ...) means no usable data here.
        if (json.status != 0) return DnsAnswer.NoRecord
        // Type 1 is an A record; CNAME and other records in the answer are skipped.
        val aRecords = json.answer.orEmpty().filter { it.type == 1 && it.data != null }
        // Data that is not a canonical IPv4 literal is dropped, so Resolved always holds at least
        // one address.
        val addresses = aRecords.mapNotNull { it.data?.let { data -> parseIpv4Literal(data) } }
        if (addresses.isEmpty()) return DnsAnswer.NoRecord
        // The TTL also counts A records whose data failed to parse. TTLs 300 and 60 give 60,
        // negatives are ignored, and none gives null.
        val ttl = aRecords.mapNotNull { it.ttl }.filter { it >= 0 }.minOrNull()?.toLong()
        return DnsAnswer.Resolved(addresses, ttl)
    }

    private data class DohResponse(
        @SerializedName("Status") val status: Int? = null,
        @SerializedName("Answer") val answer: List<DohAnswerRecord>? = null,
    )

    private data class DohAnswerRecord(
        @SerializedName("type") val type: Int? = null,
        @SerializedName("data") val data: String? = null,
        @SerializedName("TTL") val ttl: Int? = null,
    )

    companion object {
        /**
         * Build a provider for [url] whose client resolves the url's host only
         * to the valid IPv4 literals in [bootstrapIps].
         */
        fun create(
            name: String,
            client: OkHttpClient,
            url: String,
            bootstrapIps: List<String>,
            acceptHeader: String? = null,
        ): DohDnsProvider {
            // An invalid url throws here.
            val host = url.toHttpUrl().host
            // Invalid bootstrap entries are silently dropped, and if none parse, lookups of the
            // host return an empty list.
            val ips = bootstrapIps.mapNotNull { parseIpv4Literal(it) }
            // Only the resolver is replaced, so the DoH host never goes through the system DNS.
            val bootstrapClient = client.newBuilder()
                .dns(BootstrapDns(host, ips))
                .build()
            return DohDnsProvider(name, bootstrapClient, url, acceptHeader)
        }
    }
}
