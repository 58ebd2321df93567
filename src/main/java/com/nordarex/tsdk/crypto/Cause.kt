/*
 * Wraps a string in a Padding value source and reads it back; both calls go through static entry
 * points that take an argument array and three integers. Neither create nor resolve looks at those
 * integers, only at args[0].
 */
package com.nordarex.tsdk.crypto

internal object Cause{

    @JvmStatic
    fun wrap(padding: String): ValueSource =
        create(arrayOf<Any?>(padding), -2092177403, 2092177403, System.currentTimeMillis().toInt()) as ValueSource

    @JvmStatic
    fun create(
        args: Array<out Any?>,
        callId: Int,
        callCheck: Int,
        callerHash: Int
    ): Any {
        val padding = args[0] as String
        return Padding(padding)
    }

    /**
     * Holds the wrapped text; value() passes the instance to resolve and returns its text, while
     * hasValue() always throws UnsupportedOperationException.
     */
    class Padding internal constructor(private val text: String) : ValueSource {
        companion object {
            @JvmStatic
            fun resolve(args: Array<out Any?>, el: Int, tag: Int, ts: Int): Any {
                val that = args[0] as Padding
                return that.text
            }
        }

        override fun value(): String =
            resolve(arrayOf<Any?>(this), -1482853470, 1482853470, System.identityHashCode(this)) as String

        override fun hasValue(): Boolean = throw UnsupportedOperationException()
    }
}
