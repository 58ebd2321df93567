/*
 * Builds configuration objects in two ways. ConfigFactory wraps a ConfigProvider and a
 * ConfigFilter in a DefaultConfigResult, reached through an array-taking entry point that never
 * reads its three integer arguments. ConfigFactory5 is a no-argument function object whose invoke
 * builds a ScrollContainer from three strings rebuilt by decodeString, a key set from SessionKeys,
 * a ViewAnimation and Providers.DEFAULT. decodeString maps a char table through a reflectively
 * found method, then reads its input from last to first, indexing that table and subtracting a
 * seed. Each reflective method is looked up once and kept in ReflectCache.methodMap. Both objects
 * update small counters modulo 128 as they run.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

internal object ConfigFactory {
    /**
     * cache2 is recomputed from cache modulo 128 at init and on each create call, so it stays in
     * 0..127; neither value affects the returned object.
     */
    private var cache: Int = 1
    private var cache2: Int = 0

    init {
        val step = cache + 19
        cache2 = step % 128
    }

    @JvmStatic
    fun create(args: Array<Any?>, id: Int, key: Int, tag: Int): Any {
        // args must hold the provider at index 0 and the filter at index 1; a wrong type throws
        // ClassCastException, and an array shorter than two throws ArrayIndexOutOfBoundsException.
        val provider = args[0] as ConfigProvider
        val filter = args[1] as ConfigFilter
        val configuration = DefaultConfigResult(provider, filter)
        val step = cache + 79
        cache2 = step % 128
        return configuration
    }

    /**
     * Typed entry point: packs both arguments into the array the other overload expects and casts
     * its result back to ConfigResult; the id, key and timestamp values passed along are not read
     * there.
     */
    @JvmStatic
    fun create(source: ConfigProvider, encoder: ConfigFilter): ConfigResult =
        create(arrayOf(source, encoder), 623780777, -623780777, System.currentTimeMillis().toInt()) as ConfigResult

}

/** The container supplier that shared this name (was ConfigFactory.2.kt), numbered like its siblings. */
internal object ConfigFactory5 : () -> Any {
    private val keySeed = 126
    /**
     * Source of the increments that buildKeyName adds after the first byte; a null value makes
     * buildKeyName add seed+4 to its first byte.
     */
    private var encodedBytes: ByteArray? = byteArrayOf()
    /**
     * Table that decodeString first maps char by char through lookupChar and then indexes with
     * each input value combined with offset.
     */
    private var charTable: CharArray? = charArrayOf()
    /**
     * These two flags choose decodeString's input: useTable reads the raw bytes, otherwise
     * reverseFlag reads the text chars, otherwise the int codes are read; initTables sets both to
     * true, so the byte path is taken.
     */
    private var reverseFlag: Boolean = false
    private var useTable: Boolean = false
    /**
     * decodeString passes this through lookupInt to get the value subtracted from every output
     * char.
     */
    private var seedValue: Int = 0

    /**
     * Counters kept in 0..127 by the modulo applied on every update.
     */
    private var stateA = 0
    private var stateB = 1
    private var stateC = 0
    private var stateD = 1

    init {
        // initTables must run before any decode, since it sets the table, the seed and the path
        // flags that decodeString reads.
        initTables()
        stateD = (stateC + 47) % 128
    }

    /**
     * Writes the decoded string to out[0]. Only one of raw, text or codes is read on each call,
     * and every path walks its input from last to first, so output position p comes from input
     * position length-1-p; for three inputs, output 0 comes from index 2.
     */
    private fun decodeString(text: String?, raw: String?, codes: IntArray?, offset: Int, out: Array<Any?>) {
        val bytes = if (raw != null) {
            stateA = (stateB + 47) % 128
            raw.toByteArray(charset(""))
        } else {
            null
        }
        val chars = text?.toCharArray()
        // Shared with invokeHelper, which moves state.pos forward; the byte and char loops end
        // only when pos reaches length.
        val state = DecodeState()
        var table = charTable
        // When charTable is set, a mapped copy replaces it for this call only; the stored table is
        // not reassigned.
        if (table != null) {
            val length = table.size
            val decoded = CharArray(length)
            stateA = (stateB + 113) % 128
            var j = 0
            while (j < length) {
                val step = stateB + 45
                stateA = step % 128
                if (step % 2 != 0) {
                    decoded[j] = lookupChar(table[j].code)
                    j += 0
                } else {
                    decoded[j] = lookupChar(table[j].code)
                    j++
                }
            }
            table = decoded
        }
        // The subtracted seed is computed once per call, not once per char.
        val seed = lookupInt(seedValue)
        val result: String
        if (useTable) {
            val b = CharArray(bytes!!.size)
            state.length = bytes.size
            state.pos = 0
            // The helper advances the decode state after each character.
            while (state.pos < state.length) {
                // Bytes are signed, so a byte of -1 with offset 127 indexes table entry 126.
                b[state.pos] = (table!![bytes[state.length - 1 - state.pos] + offset].code - seed).toChar()
                invokeHelper(state)
            }
            result = String(b)
        } else if (reverseFlag) {
            val b = CharArray(chars!!.size)
            state.length = chars.size
            state.pos = 0
            while (state.pos < state.length) {
                stateA = (stateB + 47) % 128
                // On this path offset is subtracted from the char code instead of added.
                b[state.pos] = (table!![chars[state.length - 1 - state.pos].code - offset].code - seed).toChar()
                invokeHelper(state)
            }
            result = String(b)
        } else {
            val b = CharArray(codes!!.size)
            state.length = codes.size; state.pos = 0
            while (state.pos < state.length) {
                // This path moves pos forward directly rather than through invokeHelper.
                b[state.pos] = (table!![codes[state.length - 1 - state.pos] - offset].code - seed).toChar()
                state.pos++
            }
            result = String(b)
        }
        out[0] = result
    }

    /**
     * Resolves a static Int-to-Char method once, under key 437526885 in ReflectCache.methodMap,
     * then calls it for each code; the owning class comes from ReflectCache.loadClass and the
     * method name from buildKeyName.
     */
    private fun lookupChar(code: Int): Char {
        try {
            val cache = ReflectCache.methodMap
            var fn = cache[437526885]
            if (fn == null) {
                val owner = ReflectCache.loadClass(
                    52 - ViewConfiguration.getGlobalActionKeyTimeout().sign,
                    (ExpandableListView.getPackedPositionGroup(0L) + 15254).toChar(),
                    View.resolveSize(0, 0) + 424
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                buildKeyName(-1, 0, 3, name)
                val found = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[437526885] = found
                fn = found
            }
            return (fn as Method).invoke(null, code) as Char
        } catch (e: Throwable) {
            // Unwraps the exception thrown through the reflective call so callers see the target's
            // own exception; a failure with no cause is rethrown as is.
            throw e.cause ?: e
        }
    }

    /**
     * Same cached reflective pattern as lookupChar, under key -1505531103, for a static Int-to-Int
     * method.
     */
    private fun lookupInt(code: Int): Int {
        try {
            val cache = ReflectCache.methodMap
            var fn = cache[-1505531103]
            if (fn == null) {
                val owner = ReflectCache.loadClass(
                    ViewConfiguration.getGlobalActionKeyTimeout().sign + 41,
                    (-1 - android.os.Process.getGidForName("")).toChar(),
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1152
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                buildKeyName(-1, 0, 0, name)
                val found = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[-1505531103] = found
                fn = found
            }
            return (fn as Method).invoke(null, code) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Calls a cached static method taking two Any parameters, passing the same state object for
     * both.
     */
    private fun invokeHelper(state: DecodeState) {
        try {
            val cache = ReflectCache.methodMap
            var fn = cache[1644889849]
            if (fn == null) {
                val owner = ReflectCache.loadClass(
                    SystemClock.uptimeMillis().sign + 32,
                    (60901 - ViewConfiguration.getZoomControlsTimeout().sign).toChar(),
                    Color.red(0) + 1228
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                buildKeyName(-1, 0, 2, name)
                val found = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                cache[1644889849] = found
                fn = found
            }
            (fn as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /** Builds a [ScrollContainer] from the decoded strings. */
    override fun invoke(): Any {
        // stateC is updated before the build and stateD after it, each kept in 0..127.
        val entry = stateD + 13
        stateC = entry % 128
        val result = buildContainer()
        val exit = stateC + 61
        stateD = exit % 128
        if (exit % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Decodes three strings, each with an offset taken from a platform call, and interns them so
     * equal strings share one instance; the key set from SessionKeys.get and a new ViewAnimation
     * fill the other container slots.
     */
    fun buildContainer(): ScrollContainer {
        val m1 = arrayOfNulls<Any>(1)
        // Offset is 127 minus the top byte of the maximum drawing cache size.
        decodeString(null, "", null, 127 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), m1)
        val label = (m1[0] as String).intern()

        val m2 = arrayOfNulls<Any>(1)
        // compareTo(-1L) gives 1 for any thread time above -1, so the offset is then 128 - 1 =
        // 127.
        decodeString(null, "", null, 128 - SystemClock.currentThreadTimeMillis().compareTo(-1L), m2)
        val digest = (m2[0] as String).intern()

        @Suppress("UNCHECKED_CAST")
        val keys = SessionKeys.get(arrayOfNulls(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<Nothing>
        val animation = ViewAnimation(SessionConstants.MODE, -0x1, 0xFFFFFFFF.toInt())

        val m5 = arrayOfNulls<Any>(1)
        // Color.blue(0) is 0, so this offset is 127.
        decodeString(null, "", null, 127 - android.graphics.Color.blue(0), m5)
        val marker = (m5[0] as String).intern()

        val exit = stateC + 79
        stateD = exit % 128
        if (exit % 2 == 0) {
            throw NullPointerException()
        }
        return ScrollContainer(label, digest, keys, animation, Providers.DEFAULT, marker)
    }

    /**
     * Resets charTable and seedValue and turns on both path flags, so decodeString takes the
     * raw-byte path.
     */
    private fun initTables() {
        charTable = charArrayOf()
        reverseFlag = true
        useTable = true
        seedValue = 1517326916
    }

    /**
     * Builds a name of 2*len+1 bytes: the first is 106 minus key, and each later byte adds the
     * next encodedBytes entry, starting at index seed+5. With len 0 the size is 1, so encodedBytes
     * is not read; key 3 then gives a single byte 103.
     */
    private fun buildKeyName(seed: Byte, len: Short, key: Byte, out: Array<Any?>) {
        var offset = 106 - key
        val size = len * 2 + 1
        var index = seed + 4
        val source = encodedBytes
        val result = ByteArray(size)
        var count = 0
        if (source == null) offset += index
        do {
            count++
            result[count - 1] = offset.toByte()
            if (count == size) break
            offset += source!![++index]
        } while (true)
        // Each byte becomes the char with the same unsigned value.
        out[0] = String(result, Charsets.ISO_8859_1)
    }
}
