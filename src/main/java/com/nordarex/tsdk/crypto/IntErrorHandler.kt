/*
 * Turns a three-argument function call into a report for Codec. As a bound FunctionReferenceImpl
 * of arity 3, its invoke casts the (code, message, cause) arguments, and report passes them to
 * Codec.dispatch. The reference's name and signature strings are built at construction by
 * decodeString, which rebuilds chars through two reflected methods cached in
 * ReflectionCache.methods. decodeBytes supplies the name used to look up the first of them.
 */
package com.nordarex.tsdk.crypto

import android.text.TextUtils
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [Codec] that forwards (code, message, cause) reports to it.
 */
internal class IntErrorHandler(target: Any?) :
    FunctionReferenceImpl(
        3,
        target,
        Codec::class.java,
        decodeString("", (ViewConfiguration.getTouchSlop() shr 8) + 1).intern(),
        decodeString("", -MotionEvent.axisFromString("")).intern(),
        0
    ),
    (Any?, Any?, Any?) -> Any? {

    /**
     * p1 must be a Number and is narrowed to Int; p2 and p3 may be null, but a value of another
     * type fails its cast with ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        report((p1 as Number).toInt(), p2 as String?, p3 as Throwable?)
        return Unit
    }

    private fun report(code: Int, message: String?, cause: Throwable?) {
        // Only checks that the bound target is a Codec; the dispatch call below does not pass it
        // on.
        receiver as Codec
        Codec.dispatch(arrayOf<Any?>(code, message, cause), -883975304, 883975306, code)
    }

    private companion object {
        private val keyBytes: ByteArray? = byteArrayOf()

        private const val seedLong: Long = -3109840082745434810L

        /** Unscrambles [seq]; the first four chars of the prepared buffer act as key. */
        private fun decodeString(seq: String, id: Int): String {
            val chars = seq.toCharArray()

            val regions = DecodeState()

            val raw = DecodeState.prepare(seedLong xor 0x25344A1DF206043BL, chars, id)

            regions.index = 4
            // The body never sets regions.index itself, so the loop ends only when the reflected
            // advance call moves it forward.
            while (regions.index < raw.size) {

                val idx = regions.index

                regions.offset = idx - 4

                // idx % 4 cycles through 0..3, so each char after the key is XORed with one of the
                // four key chars in turn; for example, index 6 pairs with index 2.
                val mixed = (raw[idx].code xor raw[idx % 4].code).toLong()

                try {
                    val methods = ReflectionCache.methods
                    // The lookup runs once; later iterations and later calls reuse the Method
                    // cached under this fixed key.
                    var transform = methods[-45983516]
                    if (transform == null) {
                        val owner = ReflectionCache.loadClass(
                            35 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            (TextUtils.getCapsMode("", 0, 0) + 54922).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 2693
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any?>(1)
                        decodeBytes(0, 0, 0, nameOut)
                        val longType = java.lang.Long.TYPE
                        transform = owner.getMethod(nameOut[0] as String, longType, longType, longType)
                        methods[-45983516] = transform
                    }
                    // The transform gets the mixed value, the position counted from the first char
                    // after the key, and the seed, and its result overwrites that char in place.
                    raw[idx] = (transform as Method).invoke(null, mixed, (idx - 4).toLong(), seedLong) as Char

                    // Advances the position held in regions
                    var advance = methods[2129558084]
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(
                            50 - ExpandableListView.getPackedPositionChild(0L),
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                            TextUtils.indexOf("", "", 0) + 92
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[2129558084] = advance
                    }
                    (advance as Method).invoke(null, regions, regions)
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException, so rethrowing the
                    // cause gives callers the underlying exception.
                    throw e.cause ?: e
                }
            }

            return String(raw, 4, raw.size - 4)
        }

        private fun decodeBytes(
            count: Byte,
            start: Int,
            base: Byte,
            ret: Array<Any?>
        ) {
            var arg = 113 - base * 2
            val el = keyBytes
            // count must be 0 or less for a positive size. At count 0, as called here, the size is
            // 1, so the loop stores one byte and returns before it reads keyBytes.
            val resultSize = 1 - count * 4
            var keyIdx = 4 - start * 4

            val raw = ByteArray(resultSize)
            val last = resultSize - 1

            if (el == null) {
                arg = keyIdx + -last
                keyIdx++
            }

            var i = 0
            while (true) {
                raw[i] = arg.toByte()
                val next = i + 1
                if (i == last) {
                    // Each byte becomes one char with a zero high byte
                    ret[0] = String(CharArray(raw.size) { (raw[it].toInt() and 0xFF).toChar() })
                    return
                }

                // Each further byte is the previous value minus the next key byte, read from
                // keyIdx onward.
                arg += -el!![keyIdx]
                i = next
                keyIdx++
            }
        }
    }
}
