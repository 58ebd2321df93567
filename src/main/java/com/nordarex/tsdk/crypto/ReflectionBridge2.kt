package com.nordarex.tsdk.crypto

import android.content.Context

/**
 * Hands out the SDK's hidden holders (code source, event handler, timeout configs). The holders sit behind the
 * class table, so looking them up throws, as [com.nordarex.tsdk.internal.ReflectionCache.loadClass] does.
 */
object ReflectionBridge2 {
    private var context: Context? = null

    @JvmStatic
    fun attach(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun dispatch(args: Array<out Any?>, first: Int, second: Int, third: Int): Any =
        throw UnsupportedOperationException()

    @JvmStatic
    fun handler(args: Array<out Any?>, first: Int, second: Int, third: Int): Any =
        throw UnsupportedOperationException()

    @JvmStatic
    fun primaryConfig(): TimeoutConfig = throw UnsupportedOperationException()

    @JvmStatic
    fun secondaryConfig(): LimitConfig = throw UnsupportedOperationException()

    class TimeoutConfig(val timeoutMillis: Long)

    class LimitConfig(private val max: Long) {
        fun maxMillis(): Long = max
    }
}
