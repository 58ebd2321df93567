package com.nordarex.tsdk.crypto

import java.net.InetAddress
import java.util.Locale

/** Brings a host to one canonical form, so equal addresses compare equal. */
object HostNormalizer {
    /** An IPv6 literal (with or without brackets) in canonical form, else the host lowercased; null if invalid. */
    @JvmStatic
    fun normalize(host: String): String? {
        if (!host.contains(':')) return host.lowercase(Locale.US)
        val literal = host.removePrefix("[").removeSuffix("]")
        return try {
            InetAddress.getByName(literal).hostAddress
        } catch (e: Exception) {
            null
        }
    }
}
