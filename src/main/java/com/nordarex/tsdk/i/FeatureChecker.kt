/*
 * Supplies a TintMode whose source is a fixed default and whose handle depends on whether the
 * device reports a given system feature. The feature name is built at run time by decodeString,
 * which runs each encoded character through methods fetched by reflection and kept in a shared
 * cache by cachedMethod. cachedMethod gets each method name from decodeBytes. The companion holds
 * the tables, the key and two pairs of counters that the getters and the decoder update modulo
 * 128, so every instance shares that state.
 */
package com.nordarex.tsdk.i

import android.content.Context
import com.nordarex.tsdk.crypto.CharCursor
import com.nordarex.tsdk.crypto.CallDispatcher
import com.nordarex.tsdk.crypto.ReflectionCache as DynamicClassLoader
import com.nordarex.tsdk.crypto.TintHandle
import com.nordarex.tsdk.crypto.TintMode
import com.nordarex.tsdk.crypto.TintSource
import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * The context is used only by handle, to reach the package manager.
 */
internal class FeatureChecker(private val context: Context) : TintMode {

    /**
     * Returned by source; set once to TintSource.DEFAULT.
     */
    private val tintMappings: TintSource = TintSource.DEFAULT

    override val source: TintSource get() {
        // With the starting counters (stateIndex 0), stateNext becomes 105 and then 93, and 93 is
        // odd, so the mapping is returned.
        val current = stateIndex
        val first = current + 105
        stateNext = first % 128
        val result = tintMappings
        val second = current + 93
        stateNext = second % 128
        if (second % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    override val handle: TintHandle get() {
        val step = stateIndex + 83
        stateNext = step % 128
        val packageManager = context.packageManager
        // length, offset and key go to decodeString, which puts the feature name in out[0].
        val length = 19 - TextUtils.lastIndexOf("", '0', 0, 0)
        val offset = ViewConfiguration.getJumpTapTimeout() shr 16
        val key = (57081 - Color.blue(0)).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeString(length, offset, key, out)
        // intern() makes the lookup use the canonical instance of the decoded name.
        if (packageManager.hasSystemFeature((out[0] as String).intern())) {
            // From the starting state, stateNext is 83 here, so next is 196 and stateIndex becomes
            // 68, and 196 is even, so the first dispatch result is returned.
            val next = stateNext + 113
            stateIndex = next % 128
            if (next % 2 == 0) {
                return CallDispatcher.dispatch(arrayOf<Any?>(this), 1434510462, -1434510462,
                    System.currentTimeMillis().toInt()) as TintHandle
            }
            val handle = CallDispatcher.dispatch(arrayOf<Any?>(this), 1434510462, -1434510462,
                System.currentTimeMillis().toInt()) as TintHandle
            throw NullPointerException()
        }
        // Devices without the feature take the dispatch with the other pair of codes, and the last
        // argument is the current time truncated to Int.
        return CallDispatcher.dispatch(arrayOf<Any?>(this), -1504399827, 1504399829,
            System.currentTimeMillis().toInt()) as TintHandle
    }

    companion object {
        private var byteTable: ByteArray? = null
        private var byteTableSeed = 0
        private var loopState = 0
        private var loopStep = 0
        /**
         * Shared by all instances and both getters; each write keeps the value below 128.
         */
        private var stateIndex = 0
        private var stateNext = 0
        /**
         * Passed unchanged as the third argument to the per-character method in decodeString.
         */
        private var decodeKey = 0L
        /**
         * decodeString reads index offset plus position here, so offset + length must not exceed
         * its size.
         */
        private var encodedChars = CharArray(0)

        /**
         * Runs once, when the companion is first touched, which either getter does by reading
         * stateIndex.
         */
        init {
            initTables()
            loopState = 0
            loopStep = 1
            stateIndex = 0
            stateNext = 1
            decodeKey = -3931259448806310976L
            encodedChars = charArrayOf()
        }

        private fun initTables() {
            byteTable = byteArrayOf()
            byteTableSeed = 183
        }

        /**
         * Looks up a reflected method in the shared cache, loading its class and decoding its name on a miss.
         */
        private fun cachedMethod(
            cacheKey: Int,
            nameIndex: Int,
            parameterTypes: Array<Class<*>>,
            loadClass: () -> Any?
        ): Method {
            // The cache is keyed by the caller's int, not by name, so each call site needs its own
            // key. A miss costs a class load, a name decode and a getMethod call, which finds only
            // public methods.
            val cache = DynamicClassLoader.methodCache
            var method = cache[cacheKey]
            if (method == null) {
                val owner = loadClass() as Class<*>
                val name = arrayOfNulls<Any>(1)
                // seed 0 and start 0 make the name one byte long, so it depends on nameIndex
                // alone.
                decodeBytes(0, 0, nameIndex.toByte(), name)
                method = owner.getMethod(name[0] as String, *parameterTypes)
                cache[cacheKey] = method
            }
            return method as Method
        }

        /**
         * Decodes [length] characters of the encoded table starting at [offset] with [key] and stores the
         * resulting string in out[0].
         */
        private fun decodeString(length: Int, offset: Int, key: Char, out: Array<Any?>) {
            // Nothing else in either loop changes counter.index, so the third cached call, given
            // the cursor twice, is what moves each loop forward.
            val counter = CharCursor()
            val values = LongArray(length)
            counter.index = 0
            try {
                // First pass: two reflected calls turn each character into a Long, which is stored
                // by position.
                while (counter.index < length) {
                    val index = counter.index
                    // Starting from loopState 0, step is 15, which is odd, so the first call takes
                    // the else branch. The second loop rewrites loopState, so the branch can
                    // change between calls.
                    val step = loopState + 15
                    loopStep = step % 128
                    // Both branches make the same three calls with the same cache keys. They
                    // differ only in the loadClass arguments, which are used only on a cache miss.
                    if (step % 2 == 0) {
                        val source = encodedChars[offset + index]
                        val charValue = cachedMethod(1073987954, 1, arrayOf(Int::class.javaPrimitiveType!!)) {
                            val classIndex = 35 - TextUtils.indexOf("", "", 0)
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            DynamicClassLoader.loadClass(classIndex, (packed.sign + 54923).toChar(),
                                2693 - Gravity.getAbsoluteGravity(0, 0))
                        }.invoke(null, source.code) as Long
                        val position = counter.index.toLong()
                        val currentKey = decodeKey
                        // Its four parameters receive the converted char, its position, decodeKey
                        // and the key's code, in that order.
                        val decoded = cachedMethod(1625422853, 2, arrayOf(
                            Long::class.javaPrimitiveType!!,
                            Long::class.javaPrimitiveType!!,
                            Long::class.javaPrimitiveType!!,
                            Int::class.javaPrimitiveType!!
                        )) {
                            val classIndex = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 47
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val cpuTime = Process.getElapsedCpuTime()
                            DynamicClassLoader.loadClass(classIndex, (packed.sign + 60673).toChar(),
                                cpuTime.sign + 2430)
                        }.invoke(null, charValue, position, currentKey, key.code) as Long
                        values[index] = decoded
                        cachedMethod(-9173745, 0, arrayOf(Any::class.java, Any::class.java)) {
                            DynamicClassLoader.loadClass((ViewConfiguration.getJumpTapTimeout() shr 16) + 38,
                                KeyEvent.normalizeMetaState(0).toChar(), -16776320 - Color.rgb(0, 0, 0))
                        }.invoke(null, counter, counter)
                    } else {
                        val source = encodedChars[offset + index]
                        val charValue = cachedMethod(1073987954, 1, arrayOf(Int::class.javaPrimitiveType!!)) {
                            DynamicClassLoader.loadClass((KeyEvent.getMaxKeyCode() shr 16) + 35,
                                (54922 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                2693 - ((Process.getThreadPriority(0) + 20) shr 6))
                        }.invoke(null, source.code) as Long
                        val position = counter.index.toLong()
                        val currentKey = decodeKey
                        val decoded = cachedMethod(1625422853, 2, arrayOf(
                            Long::class.javaPrimitiveType!!,
                            Long::class.javaPrimitiveType!!,
                            Long::class.javaPrimitiveType!!,
                            Int::class.javaPrimitiveType!!
                        )) {
                            DynamicClassLoader.loadClass(TextUtils.indexOf("", '0', 0) + 48,
                                (Color.rgb(0, 0, 0) + 16837888).toChar(),
                                ExpandableListView.getPackedPositionGroup(0L) + 2431)
                        }.invoke(null, charValue, position, currentKey, key.code) as Long
                        values[index] = decoded
                        cachedMethod(-9173745, 0, arrayOf(Any::class.java, Any::class.java)) {
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            DynamicClassLoader.loadClass(zoomTimeout.sign + 37, (packed.sign + 1).toChar(),
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 896)
                        }.invoke(null, counter, counter)
                    }
                }
                // Second pass: each Long is narrowed through toInt to a Char, which keeps its low
                // 16 bits.
                val chars = CharArray(length)
                counter.index = 0
                while (counter.index < length) {
                    val index = counter.index
                    // This write to loopState is what the next decodeString call reads when it
                    // picks a branch.
                    val step = loopStep + 105
                    loopState = step % 128
                    chars[index] = values[index].toInt().toChar()
                    cachedMethod(-9173745, 0, arrayOf(Any::class.java, Any::class.java)) {
                        val uptime = SystemClock.uptimeMillis()
                        DynamicClassLoader.loadClass(uptime.sign + 37, Color.alpha(0).toChar(),
                            (KeyEvent.getMaxKeyCode() shr 16) + 896)
                    }.invoke(null, counter, counter)
                }
                // Set only after both passes finish; if anything throws, out[0] keeps its old
                // value.
                out[0] = String(chars)
            } catch (e: Throwable) {
                // Method.invoke wraps failures in InvocationTargetException, so the cause is
                // rethrown when there is one.
                throw e.cause ?: e
            }
        }

        /**
         * Builds a string from the byte table and stores it in out[0].
         */
        private fun decodeBytes(seed: Short, start: Byte, base: Byte, out: Array<Any?>) {
            // After the first byte, each value is the previous one plus the next table entry, so
            // the table holds differences.
            var tableIndex = 4 - start * 3
            val initial = 101 - base
            // seed 0 gives one byte and seed -2 gives five. A positive seed makes size negative,
            // and the ByteArray call then throws.
            val size = 1 - seed * 2
            val table = byteTable
            val result = ByteArray(size)
            val last = size - 1
            var position: Int
            var value: Int
            // initTables leaves the table non-null, so after init the first value is 101 - base.
            if (table == null) {
                position = 0
                value = last + tableIndex++
            } else {
                position = 0
                value = initial
            }
            while (true) {
                result[position] = value.toByte()
                // The check comes before the table read, so a one-byte result never indexes the
                // table.
                if (position == last) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned value.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // The byte entry is sign-extended when added, and toByte on the next write keeps
                // only the low 8 bits.
                val delta = table!![tableIndex]
                position++
                tableIndex++
                value = delta + value
            }
        }
    }
}
