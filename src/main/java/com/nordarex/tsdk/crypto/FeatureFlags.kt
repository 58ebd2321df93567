package com.nordarex.tsdk.crypto

/** The SDK's feature flags by name; an unset flag is off. */
object FeatureFlags {
    private val values = HashMap<String, String>()

    @JvmField
    var insertSeparator: Boolean = false

    @JvmField
    var encryptPayload: Boolean = false

    @JvmStatic
    fun getValue(name: String): String? = values[name]

    @JvmStatic
    fun isSet(name: String): Boolean = values[name].toBoolean()

    // The member a selector picks sits in the hidden class table.
    @JvmStatic
    fun dispatch(args: Array<Any?>, selector: Int, offset: Int, extra: Int): Any? =
        throw UnsupportedOperationException()
}
