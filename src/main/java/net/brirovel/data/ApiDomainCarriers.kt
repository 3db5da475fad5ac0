package net.brirovel.data

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Pool per-carrier domain batches into one ordered, de-duplicated, valid
 * domain list: whitespace trimmed, blanks dropped, and domains whose
 * trailing-slash normalized form doesn't parse as a URL dropped.
 *
 * De-duplicated case-insensitively by the normalized form; the first
 * occurrence wins and keeps its trimmed spelling.
 */
fun pooledDomainList(fetched: List<List<String>>): List<String> {
    val pooled = ArrayList<String>()
    val seenDomains = mutableSetOf<String>()
    for (carrierBatch in fetched) {
        for (raw in carrierBatch) {
            val domain = raw.trim()
            if (domain.isEmpty()) continue
            val normalized = normalizeApiDomain(domain)
            // Only an http or https URL parses, so a bare host like "api.example.com" is dropped
            // even though it's non-blank.
            if (normalized.toHttpUrlOrNull() == null) continue
            val key = normalized.lowercase()
            // Keep the first occurrence's trimmed string, but never pool a
            // second spelling of a domain that's already present.
            if (seenDomains.add(key)) pooled.add(domain)
        }
    }
    return pooled
}

/** Trim [domain] and give a non-empty result a trailing slash. */
fun normalizeApiDomain(domain: String): String {
    val trimmed = domain.trim()
    // A blank input stays empty and never becomes a lone "/".
    if (trimmed.isEmpty()) return trimmed
    return if (trimmed.endsWith('/')) trimmed else "$trimmed/"
}
