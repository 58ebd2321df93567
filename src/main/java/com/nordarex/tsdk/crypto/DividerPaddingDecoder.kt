/*
 * Maps a JSONObject to a JsonStringPair by reading two string fields whose keys are built at run
 * time, and serves as a one-argument function reference owned by JsonMappers. invoke hands off to
 * parse; parse and the reference's own name and signature all get their text from decodeText,
 * which reads a shared char table and passes each character through three methods loaded by
 * reflection and cached in ReflectionCache.methodCache. All companion state is static and shared
 * by every call, and the char table and seed set by initStl must exist before INSTANCE is built,
 * since the constructor arguments call decodeText. The cursor fields are counters kept modulo 128,
 * and their parity picks between the returning and throwing branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.internal.FunctionReferenceImpl

import org.json.JSONObject

/**
 * Function reference that reads two string values from a [JSONObject] into a [JsonStringPair].
 */
class DividerPaddingDecoder : FunctionReferenceImpl(1, JsonMappers::class.java, referenceName(), referenceSignature(), 1),
    Function1<JSONObject, Any?> {

    /**
     * Mutates the shared cursorState and cursorStateAlt counters around the call. For example,
     * with cursorStateAlt at 1, cursorState becomes 76; parse then leaves cursorStateAlt at 49,
     * and the final step sets it to (76 + 27) % 128 = 103.
     */
    override fun invoke(p1: JSONObject): JsonStringPair {
        val step = cursorStateAlt + 75
        cursorState = step % 128
        val pair = parse(p1)
        val next = cursorState + 27
        cursorStateAlt = next % 128
        return pair
    }

    /**
     * Builds both JSON keys with decodeText and reads them as strings. getString throws
     * JSONException when a key is absent or its value cannot be coerced, so a partial pair is
     * never produced.
     */
    fun parse(json: JSONObject): JsonStringPair {
        val firstLength = 3 - ExpandableListView.getPackedPositionType(0L)
        val firstStart = 109 - KeyEvent.keyCodeFromString("")
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // The nested if is a three-way sign of the degrees. Zero quarter-seconds give 0.0 degrees,
        // so the key code is 25213 minus 0.
        val firstKeyChar = (25213 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
        val firstKey = arrayOfNulls<Any>(1)
        decodeText(firstLength, firstStart, firstKeyChar, firstKey)
        // Interning the decoded key lets equal keys from repeated calls share one String instance.
        val first: String = json.getString((firstKey[0] as String).intern())

        val secondLength = 4 - ExpandableListView.getPackedPositionChild(0L)
        val secondStart = 112 - (ViewConfiguration.getTouchSlop() shr 8)
        val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        // Maps the packed position's sign to -1, 0 or 1, then adds one, giving a key code of 0, 1
        // or 2.
        val secondKeyChar = ((if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1) + 1).toChar()
        val secondKey = arrayOfNulls<Any>(1)
        decodeText(secondLength, secondStart, secondKeyChar, secondKey)
        val second: String = json.getString((secondKey[0] as String).intern())

        val pair = JsonStringPair(first, second)
        // cursorState is even at this point, because init leaves it at 4 and invoke derives it
        // from the always-odd cursorStateAlt plus 75. Adding 101 therefore gives an odd number,
        // which takes the return branch. For example, 76 + 101 = 177 returns the pair and stores
        // 49.
        val next = cursorState + 101
        cursorStateAlt = next % 128
        if (next % 2 != 0) {
            return pair
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Byte source for decodeName; it is only indexed when a name longer than one byte is
         * requested.
         */
        private var keyBytes: ByteArray? = null

        private var offset: Int = 0

        /**
         * Seed passed as the third argument to the second reflected method for every character.
         */
        private var decodeSeedLong: Long = 0L

        /**
         * Shared encoded char table; callers pick a slice of it with a start offset and a length.
         */
        private lateinit var decodeChars: CharArray

        private var cursor: Int = 0

        /**
         * Starts at 1, and each update adds 71 and then 47 (both odd) before reducing modulo the
         * even 128, so it stays odd.
         */
        private var cursorAlt: Int = 0

        private var cursorState: Int = 0

        /**
         * Starts at 1 and is only ever set to an even value plus an odd constant, so it stays odd.
         */
        private var cursorStateAlt: Int = 0

        @JvmField
        val INSTANCE: DividerPaddingDecoder

        /**
         * Order matters here: INSTANCE's constructor calls referenceName and referenceSignature,
         * which read decodeChars and decodeSeedLong, so initStl must run first.
         */
        init {
            initKeyBytes()
            cursor = 0
            cursorAlt = 1
            cursorState = 0
            cursorStateAlt = 1
            initStl()
            INSTANCE = DividerPaddingDecoder()
            // cursorStateAlt is 1 here, so the step is 4; it is even, so no exception is thrown,
            // and cursorState is left at 4.
            val step = cursorStateAlt + 3
            cursorState = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Produces the name handed to FunctionReferenceImpl. The shifted platform values and the
         * empty-string calls only adjust the fixed base numbers.
         */
        private fun referenceName(): String {
            val length = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 15
            val start = ViewConfiguration.getMaximumFlingVelocity() shr 16
            val key = (TextUtils.getCapsMode("", 0, 0) + 38349).toChar()
            val output = arrayOfNulls<Any>(1)
            decodeText(length, start, key, output)
            return (output[0] as String).intern()
        }

        private fun referenceSignature(): String {
            val uptimeMillis = SystemClock.uptimeMillis()
            // The comparison is a three-way sign of the uptime, subtracted from 95 to set the
            // signature length.
            val length = 95 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
            val start = ((Process.getThreadPriority(0) + 20) shr 6) + 15
            val key = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
            val output = arrayOfNulls<Any>(1)
            decodeText(length, start, key, output)
            return (output[0] as String).intern()
        }

        /**
         * Decodes [length] characters of the char table starting at [start] with [key] into output[0].
         * The per-character work is done by methods loaded through [ReflectionCache].
         */
        private fun decodeText(length: Int, start: Int, key: Char, output: Array<Any?>) {
            // counter carries the loop index as an object, so the reflected third method can
            // receive it by reference.
            val counter = DecodeCounter()
            val values = LongArray(length)
            counter.index = 0
            val step = cursorAlt + 33
            cursor = step % 128
            // The loop body never assigns counter.index itself, so the loop ends only if the third
            // reflected call advances it.
            while (counter.index < length) {
                val position = counter.index
                val encoded = decodeChars[start + position]
                val methodCache = ReflectionCache.methodCache
                val mixed = try {
                    val args = arrayOf<Any?>(encoded.code)
                    // Each reflected method is looked up once under a fixed integer key and reused
                    // from methodCache on later characters and later calls.
                    var method = methodCache[1073987954]
                    if (method == null) {
                        val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val loadedClass = ReflectionCache.loadClass(
                            (if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1) + 36,
                            (TextUtils.getOffsetBefore("", 0) + 54922).toChar(),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 2694
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        // Seed 1 selects the name of the per-character method that takes one int
                        // and returns a long.
                        decodeName(0, 0, 1, methodName)
                        method = loadedClass.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                        methodCache[1073987954] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Reflection wraps failures from the invoked method in an
                    // InvocationTargetException. Rethrowing the cause makes callers see the
                    // underlying exception, or the original one if there is no cause.
                    throw e.cause ?: e
                }
                val index = counter.index.toLong()
                val seed = decodeSeedLong
                val decoded = try {
                    // Combines the first result with the character's position, the shared seed and
                    // the caller's key, so the same encoded char decodes differently at different
                    // positions.
                    val args = arrayOf<Any?>(mixed, index, seed, key.code)
                    var method = methodCache[1625422853]
                    if (method == null) {
                        val loadedClass = ReflectionCache.loadClass(
                            47 - KeyEvent.getDeadChar(0, 0),
                            (60672 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                            KeyEvent.getModifierMetaStateMask().toByte() + 2432
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, methodName)
                        val longType = Long::class.javaPrimitiveType
                        method = loadedClass.getMethod(
                            methodName[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[1625422853] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[position] = decoded
                try {
                    // The same counter is passed as both arguments; this is the only step in the
                    // loop that can move counter.index.
                    val args = arrayOf<Any?>(counter, counter)
                    var method = methodCache[-9173745]
                    if (method == null) {
                        val loadedClass = ReflectionCache.loadClass(
                            TextUtils.getOffsetAfter("", 0) + 38,
                            View.combineMeasuredStates(0, 0).toChar(),
                            ExpandableListView.getPackedPositionChild(0L) + 897
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, methodName)
                        method = loadedClass.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        methodCache[-9173745] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Second pass: each long becomes a char by truncating it to its low 16 bits through
            // toInt().toChar().
            val chars = CharArray(length)
            counter.index = 0
            while (counter.index < length) {
                val position = counter.index
                val charStep = cursorAlt + 71
                cursor = charStep % 128
                // Because cursorAlt is always odd, adding 71 makes charStep even, so this branch
                // runs. For example, 1 + 71 = 72 stores cursor 72 and then sets cursorAlt to (72 +
                // 47) % 128 = 119.
                if (charStep % 2 == 0) {
                    chars[position] = values[position].toInt().toChar()
                    try {
                        val args = arrayOf<Any?>(counter, counter)
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-9173745]
                        if (method == null) {
                            val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val loadedClass = ReflectionCache.loadClass(
                                38 - View.getDefaultSize(0, 0),
                                (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1).toChar(),
                                896 - Color.blue(0)
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, methodName)
                            method = loadedClass.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            methodCache[-9173745] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val next = cursor + 47
                    cursorAlt = next % 128
                    continue
                }
                chars[position] = values[position].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(counter, counter)
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[-9173745]
                    if (method == null) {
                        val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val complex = TypedValue.complexToFloat(0)
                        val loadedClass = ReflectionCache.loadClass(
                            37 - (if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1),
                            (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1).toChar(),
                            896 - TextUtils.indexOf("", "", 0, 0)
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, methodName)
                        method = loadedClass.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        methodCache[-9173745] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                throw NullPointerException()
            }
            // The result goes back through the one-element array rather than as a return value.
            output[0] = String(chars)
        }

        /**
         * Builds a method name from the key bytes into output[0]; each byte becomes one character.
         */
        private fun decodeName(base: Short, count: Byte, seed: Short, output: Array<Any?>) {
            val bytes = keyBytes
            var index = 3 - base * 3
            val size = 1 - count * 3
            var value = 101 - seed
            val buffer = ByteArray(size)
            val last = size - 1
            if (bytes == null) {
                value = index + value
            }
            var position = 0
            // For longer names, each next byte is the previous value plus the next keyBytes entry,
            // starting after index 3 - base * 3, so the bytes accumulate.
            while (true) {
                buffer[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps every byte to exactly one char, so the name length equals
                    // size.
                    output[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                index++
                position++
                value += bytes!![index]
            }
        }

        private fun initStl() {
            // Must run before any decodeText call, because every character's decoding reads this
            // seed and the char table.
            decodeSeedLong = -6906423393250081298L
            decodeChars = charArrayOf()
        }

        private fun initKeyBytes() {
            keyBytes = byteArrayOf()
            offset = 88
        }
    }
}
