/*
 * Wraps a byte array as a TextSource whose text() renders the array's current contents through
 * ContextMenuCodec.toHex, via a companion dispatch that ignores its integer arguments.
 */
package com.nordarex.tsdk.crypto

class ByteCodecSource internal constructor(private val bytes: ByteArray) : TextSource {
    override fun text(): String =
        dispatch(arrayOf(this), -448277011, 448277011, System.identityHashCode(this)) as String

    companion object {
        @JvmStatic
        fun dispatch(args: Array<out Any?>, first: Int, second: Int, salt: Int): Any? = hexText(args)

        private fun hexText(args: Array<out Any?>): Any? {
            val source = args[0] as ByteCodecSource
            return ContextMenuCodec.toHex(source.bytes)
        }
    }
}
