package net.brirovel.di.dns

class FallbackDnsProvider(override val name: String, private val providers: List<DnsProvider>) :
    DnsProvider {
    override fun resolve(hostname: String): DnsAnswer {
        // Providers are tried in list order; an empty list, or no usable address from any
        // provider, yields Unavailable.
        for (provider in providers) {
            // A provider that throws counts as unavailable so the next
            // configured provider can still answer.
            val answer = runCatching { provider.resolve(hostname) }
                .getOrDefault(DnsAnswer.Unavailable)
            if (answer is DnsAnswer.Resolved) {
                val usableAddresses = answer.addresses.filter(::isUsableAddress)
                // A resolved answer whose addresses all fail the filter falls through to the next
                // provider.
                if (usableAddresses.isNotEmpty()) {
                    return answer.copy(addresses = usableAddresses)
                }
            }
        }
        return DnsAnswer.Unavailable
    }
}
