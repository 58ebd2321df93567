package com.nordarex.tsdk.crypto

/** Overrides of the crypto defaults, set as system properties. */
object OverrideProperties {
    /** Whether the system property [name] is set to "true". */
    @JvmStatic
    fun isOverrideSet(name: String): Boolean = System.getProperty(name).equals("true", ignoreCase = true)
}
