package com.nordarex.tsdk.crypto

import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ThreadFactory

/** Shared helpers of the HTTP layer: formatting, address checks, the GMT zone and thread factories. */
object AddressUtil {
    private val IP_ADDRESS = Regex("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)")

    /** HTTP dates are in GMT. */
    @JvmField
    val timeZone: TimeZone = TimeZone.getTimeZone("GMT")

    /** Thread names start with the package of the SDK. */
    @JvmField
    val namePrefix: String? = AddressUtil::class.java.`package`?.name

    /** Whether lock assertions are on. */
    @JvmField
    val flag: Boolean = AddressUtil::class.java.desiredAssertionStatus()

    @JvmStatic
    fun format(format: String, vararg args: Any?): String = String.format(Locale.US, format, *args)

    /** Whether the host is an IP address literal rather than a name. */
    @JvmStatic
    fun isIpAddress(host: String): Boolean = IP_ADDRESS.matches(host)

    /** args = [name, daemon]: a factory of threads with that name; the keys are not used. */
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? {
        val name = args[0] as String
        val daemon = args[1] as Boolean
        return ThreadFactory { runnable -> Thread(runnable, name).apply { isDaemon = daemon } }
    }
}
