package com.nordarex.tsdk.crypto

/** The launch configuration's keys; their names sit in the hidden key table, so each lookup throws, as [ReflectionCache.loadClass] does. */
object ConfigKeys {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = hidden()

    @JvmStatic
    fun listenerKey(): ConfigKey = hidden()

    @JvmStatic
    fun pinPadConfig(): Container = hidden()

    private fun hidden(): Nothing = throw UnsupportedOperationException("hidden key table")
}
