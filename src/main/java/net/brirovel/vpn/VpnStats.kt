/*
 * Mutable traffic and connection snapshot, rendered by toJson as a hand-built JSON string.
 */
package net.brirovel.vpn

class VpnStats {
    var bytesIn: Long = 0
    var bytesOut: Long = 0
    var connectionStartDate: Long? = null
    var state: VpnState = VpnState.Disconnected

    fun toJson(): String {
        // A null start date prints as bare JSON null, and the state is quoted.
        return """{ "bytesIn": $bytesIn, "bytesOut": $bytesOut, "connectionStartDate": $connectionStartDate, "state": "${state.name}" }""";
    }
}
