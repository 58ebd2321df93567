/*
 * Builds a ScrollContainer from three strings produced by decode, an id set from SetProvider, and
 * default dependency and container-type values. The companion's init blocks fill the tables, reset
 * the counters and create INSTANCE, and invoke hands off to create. decode reads chars from
 * encoded and passes each through static methods found by ClassLocator and cached in
 * ClassLocator.methodCache, with decodeName building the method names. invoke and create share
 * flowCounter and flowResult, each writing the value the other reads next, and the parity of those
 * sums decides whether a container is returned or a NullPointerException is thrown.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 0 and implements Function0, so INSTANCE can be passed anywhere a
 * no-argument producer of ScrollContainer is expected.
 */
internal class ScrollContainerFactory28 : Lambda<ScrollContainer>(0), Function0<ScrollContainer> {
    override fun invoke(): ScrollContainer {
        val next = flowCounter + 55
        flowResult = next % 128
        // The branch is taken when next is odd. For example, with flowCounter 0, next is 55,
        // flowResult becomes 55, and create's result is returned. When next is even, create still
        // runs, and then the exception below is thrown.
        if ((if (next % 2 == 0) 76 else 86) == 86) {
            return create()
        }
        create()
        throw NullPointerException()
    }

    fun create(): ScrollContainer {
        val zero = 0
        val firstLength = TextUtils.lastIndexOf("", '0', 0, 0) + 5
        val firstOffset = Color.green(0)
        val firstKey = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        // Each decode call writes its string into slot 0 of the one-element out array, and that
        // slot is then cast to String.
        decode(firstLength, firstOffset, firstKey, firstOut)
        val layoutId = (firstOut[0] as String).intern()
        val secondLength = 38 - TextUtils.getOffsetBefore("", 0)
        val secondOffset = View.MeasureSpec.getMode(0) + 4
        val secondKey = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 7717).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decode(secondLength, secondOffset, secondKey, secondOut)
        val widgetClass = (secondOut[0] as String).intern()
        // The cast fails with ClassCastException if SetProvider returns anything other than a Set.
        val ids = SetProvider.provide(
            arrayOfNulls<Any>(0), -1500058892, 1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependency = DependencyInfo(DependencyKind.DEFAULT, 1)
        val type = ContainerType.DEFAULT
        val thirdLength = Color.blue(0) + 156
        val thirdOffset = View.MeasureSpec.getSize(0) + 42
        val thirdKey = (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        decode(thirdLength, thirdOffset, thirdKey, thirdOut)
        val label = (thirdOut[0] as String).intern()
        val container = ScrollContainer(layoutId, widgetClass, ids, dependency, type, label)
        // This continues the chain started in invoke. From flowResult 55, next is 114, which is
        // even, so the container is returned and flowCounter becomes 114. The next invoke then
        // computes 169, which is odd, and sets flowResult to 41.
        val next = flowResult + 59
        flowCounter = next % 128
        if ((if (next % 2 != 0) 1 else zero) == 0) {
            return container
        }
        throw NullPointerException()
    }

    companion object {
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var mixSeed = 0L
        /**
         * Source chars for decode. Reads go to offset + index, so offset + length must not exceed
         * its size, or an ArrayIndexOutOfBoundsException is thrown.
         */
        private lateinit var encoded: CharArray
        private var decodeCounter = 0
        private var decodeResult = 0
        /**
         * Shared by invoke and create. Both are plain static vars without synchronization, so
         * concurrent calls can interleave their updates.
         */
        private var flowCounter = 0
        private var flowResult = 0

        /**
         * Companion init blocks run in textual order, so the tables and counters are set before
         * INSTANCE is created and before the block that follows it.
         */
        init {
            initNameTable()
            decodeCounter = 0
            decodeResult = 1
            flowCounter = 0
            flowResult = 1
            initData()
        }

        @JvmField
        val INSTANCE = ScrollContainerFactory28()

        /**
         * Runs after the counter reset. With flowCounter 0, flowResult becomes 45.
         */
        init {
            val next = flowCounter + 45
            flowResult = next % 128
        }

        @JvmStatic
        fun initData() {
            mixSeed = 4599083619976852985L
            encoded = charArrayOf()
        }

        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 62
        }

        // Rebuilds a string from [encoded] by mixing each char through reflectively resolved helpers.
        private fun decode(length: Int, offset: Int, key: Char, out: Array<Any?>) {
            // counter is passed by reference to the reflective helper below. Nothing else in the
            // loop changes counter.value, so loop termination depends on that call.
            val counter = Counter()
            val values = LongArray(length)
            counter.value = 0
            val step = decodeCounter + 119
            decodeResult = step % 128
            while (counter.value < length) {
                val index = counter.value
                val source = encoded[offset + index]
                val methodCache = ClassLocator.methodCache
                val mixed: Long
                try {
                    val args = arrayOf<Any?>(source.code)
                    // Each helper is resolved through ClassLocator and getMethod once, then stored
                    // under a fixed int key in the shared cache. Later calls skip the lookup.
                    var method = methodCache[1073987954]
                    if (method == null) {
                        val type = ClassLocator.locate(
                            35 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (54922 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                            2693 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                        ) as Class<*>
                        val base: Byte = 0
                        val shift = (base + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(base.toInt(), shift.toInt(), (shift - 1).toShort(), name)
                        method = type.getMethod(name[0] as String, Integer.TYPE)
                        methodCache[1073987954] = method
                    }
                    // The helper is static, so the receiver is null. Its boxed result must be a
                    // Long, or the cast throws.
                    mixed = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions from the target method. Rethrowing the cause
                    // exposes the original exception, and the throwable itself is rethrown when it
                    // has no cause.
                    throw e.cause ?: e
                }
                val position = counter.value.toLong()
                val seed = mixSeed
                val result: Long
                try {
                    // The arguments are the mixed char value, its index as a long, mixSeed and the
                    // key's code, in the order matching the long, long, long, int signature looked
                    // up below.
                    val args = arrayOfNulls<Any>(4)
                    args[3] = key.code
                    args[2] = seed
                    args[1] = position
                    args[0] = mixed
                    var method = methodCache[1625422853]
                    if (method == null) {
                        val type = ClassLocator.locate(
                            TextUtils.indexOf("", '0') + 48,
                            (60672 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                            TextUtils.getTrimmedLength("") + 2431
                        ) as Class<*>
                        val base: Byte = 0
                        val shift = (base + 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(base.toInt(), shift.toInt(), (shift - 2).toShort(), name)
                        val longType = java.lang.Long.TYPE
                        method = type.getMethod(name[0] as String, longType, longType, longType, Integer.TYPE)
                        methodCache[1625422853] = method
                    }
                    result = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = result
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = counter
                    args[0] = counter
                    // Same cache key and signature as the lookup in the second loop, so whichever
                    // loop runs first fills the entry for both.
                    var method = methodCache[-9173745]
                    if (method == null) {
                        val type = ClassLocator.locate(
                            Color.blue(0) + 38,
                            TextUtils.indexOf("", "").toChar(),
                            896 - Color.blue(0)
                        ) as Class<*>
                        val base: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(base.toInt(), base.toInt(), base.toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-9173745] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            counter.value = 0
            while (counter.value < length) {
                val index = counter.value
                // decodeCounter is only ever assigned 0 in this file, so next is 11, even is
                // false, and the throw at the end of the loop is not reached.
                val next = decodeCounter + 11
                decodeResult = next % 128
                val even = next % 2 == 0
                // toInt followed by toChar keeps only the low 16 bits of each mixed value.
                chars[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = counter
                    args[0] = counter
                    val methodCache = ClassLocator.methodCache
                    var method = methodCache[-9173745]
                    if (method == null) {
                        // This lookup runs only on a cache miss. Whenever length is positive, the
                        // first loop has already stored the entry, so the different locate
                        // arguments in each branch normally go unused.
                        val type = if (even) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            ClassLocator.locate(
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 38,
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                                896 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                            )
                        } else {
                            val uptime = SystemClock.uptimeMillis()
                            ClassLocator.locate(
                                38 - TextUtils.getCapsMode("", 0, 0),
                                ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) - 1).toChar(),
                                896 - (KeyEvent.getMaxKeyCode() shr 16)
                            )
                        } as Class<*>
                        val base: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(base.toInt(), base.toInt(), base.toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-9173745] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                if (even) {
                    throw NullPointerException()
                }
            }
            // Returns the result by writing it into out[0] rather than as a return value.
            out[0] = String(chars)
        }

        // Builds a reflective member name from [nameTable].
        private fun decodeName(first: Int, second: Int, lengthSeed: Short, out: Array<Any?>) {
            // Every call in this file passes lengthSeed 0. That makes length 1 and last 0, so the
            // loop writes one byte, value (101 minus second), and returns before table is read.
            var value = 101 - second
            var position = 4 - first * 4
            val table = nameTable
            val length = 1 - lengthSeed * 4
            val bytes = ByteArray(length)
            var index = -1
            val last = length - 1
            // With a null table, the adjustments to position and value are applied, but for a
            // one-byte name value is unchanged because last is 0.
            if (table == null) {
                position++
                value += last
                index = -1
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has length chars.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Reached only for names longer than one byte. Each later byte is the previous
                // value plus the next table entry, starting at position.
                val delta = table!![position]
                position++
                value = delta + value
            }
        }
    }
}
