/*
 * Produces a ContainerConfig each time the object is called as a function. invoke delegates to
 * createContainer, which fills three string fields through decodeString, takes a set from
 * SetProvider.dispatch, and adds a STANDARD setting and ContainerListener. decodeString passes
 * every char-table entry through a method found by reflection, then rebuilds characters from a
 * source read in reverse, shifting each by pipe and by a pin derived from seedValue. Reflective
 * member names come from buildKeyString, and resolved Method objects are memoised in
 * ReflectionCache.methodCache under fixed integer keys; the init block must set keyBytes and table
 * first, since both lateinit fields are read during decoding.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing the function type () -> ContainerConfig lets callers get a config by calling the
 * object directly, as ContainerFactory91().
 */
internal object ContainerFactory91 : () -> ContainerConfig {
    /**
     * Read by buildKeyString, where each output byte after the first is the previous value minus
     * an entry of this array.
     */
    private lateinit var keyBytes: ByteArray
    private var keyOffset: Int = 0

    override fun invoke(): ContainerConfig {
        // tickA and tickB are advanced modulo 128 around the build, so both always stay in 0..127.
        val first = tickA + 117
        tickB = first % 128
        val container = createContainer()
        val second = tickB + 11
        tickA = second % 128
        if (second % 2 != 0) {
            throw NullPointerException()
        }
        return container
    }

    fun createContainer(): ContainerConfig {
        val firstHolder = arrayOfNulls<Any>(1)
        decodeString(null, "", null, ImageFormat.getBitsPerPixel(0) + 128, firstHolder)
        // Each decode writes into a one-slot holder, so the cast assumes decodeString stored a
        // String there; intern makes equal decoded values share one instance.
        val first = (firstHolder[0] as String).intern()
        val secondHolder = arrayOfNulls<Any>(1)
        decodeString(null, "", null, (android.os.Process.myTid() shr 22) + 127, secondHolder)
        val second = (secondHolder[0] as String).intern()
        // Takes an empty argument array, two fixed keys and the truncated current time; a result
        // that is not a Set fails here with ClassCastException.
        val set = SetProvider.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val setting = ContainerSetting(SettingKind.STANDARD, 1)
        val listener = ContainerListener
        val thirdHolder = arrayOfNulls<Any>(1)
        decodeString(null, "", null, View.getDefaultSize(0, 0) + 127, thirdHolder)
        val third = (thirdHolder[0] as String).intern()
        // Argument order is fixed by the constructor: the first two decoded strings, the set, the
        // setting, the listener, then the third decoded string.
        val container = ContainerConfig(first, second, set, setting, listener, third)
        val step = tickA + 29
        tickB = step % 128
        return container
    }

    /**
     * Selects the source decodeString reads; because the bytes branch only leaves by returning,
     * the chars branch runs only when this is false.
     */
    private var encodeFromBytes: Boolean = false
    private var encodeFromChars: Boolean = false
    /**
     * Passed to a reflective Int-to-Int method whose result is subtracted from every rebuilt
     * character.
     */
    private var seedValue: Int = 0
    /**
     * Indexed by each source code shifted by pipe, after every entry has been remapped for the
     * current call.
     */
    private lateinit var table: CharArray
    /**
     * Advanced modulo 128 inside decodeString, mirroring the tick counters.
     */
    private var counterA: Int = 0
    private var counterB: Int = 0
    private var tickA: Int = 0
    private var tickB: Int = 0

    // Decodes a string through the char table; the result is written to out[0]
    private fun decodeString(text: String?, bytesText: String?, codes: IntArray?, pipe: Int, out: Array<Any?>) {
        val step = counterA + 83
        counterB = step % 128
        if (step % 2 == 0) {
            54 / 0
        }
        // ISO_8859_1 gives one byte per char, so c has the string's length; bytes above 127 are
        // negative when later added to pipe as an index.
        val c = bytesText?.toByteArray(Charsets.ISO_8859_1)
        val d = text?.toCharArray()
        // Holds the index and limit that the loops and the reflective advancer share.
        val state = DecodeCursor()

        // The mapped table is only used for this call; the field keeps its entries
        var chars = table
        val mappedChars = CharArray(chars.size)
        // The lookup is cached under 437526885, so class loading and name building happen only on
        // the first miss.
        for (index in chars.indices) {
            val mapped = try {
                val args = arrayOf<Any?>(chars[index].code)
                val methodCache = ReflectionCache.methodCache
                var method = methodCache[437526885]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 51,
                        (15253 - TextUtils.lastIndexOf("", '0')).toChar(),
                        (android.os.Process.myTid() shr 22) + 424
                    ) as Class<*>
                    val nameHolder = arrayOfNulls<Any>(1)
                    buildKeyString(0, 0, 0, nameHolder)
                    method = owner.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                    methodCache[437526885] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Unwraps InvocationTargetException so callers see the target method's own
                // exception; with no cause the original is rethrown.
                throw e.cause ?: e
            }
            mappedChars[index] = mapped
        }
        chars = mappedChars

        val seed = seedValue
        val pin2 = try {
            val args = arrayOf<Any?>(seed)
            val methodCache = ReflectionCache.methodCache
            var method = methodCache[-1505531103]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    SystemClock.elapsedRealtimeNanos().compareTo(0L) + 41,
                    Color.alpha(0).toChar(),
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1152
                ) as Class<*>
                val nameHolder = arrayOfNulls<Any>(1)
                buildKeyString(3, 0, 0, nameHolder)
                method = owner.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                methodCache[-1505531103] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        if (encodeFromBytes) {
            val step2 = counterB + 99
            counterA = step2 % 128
            // Requires bytesText to be non-null whenever this flag is set, or !! throws.
            state.limit = c!!.size
            val caract = CharArray(state.limit)
            state.index = 0
            while (true) {
                val position = state.index
                var limit = state.limit
                if (position >= limit) {
                    out[0] = String(caract)
                    return
                }
                // Reading index limit-1-position walks the source backwards: with limit 3, output
                // positions 0, 1 and 2 read source indexes 2, 1 and 0.
                limit--
                caract[position] = (chars[c[limit - position] + pipe].code - pin2).toChar()
                // Advances the cursor
                try {
                    // The cursor is passed as both arguments; the loop depends on this call
                    // raising state.index, otherwise the same position repeats.
                    val args = arrayOf<Any?>(state, state)
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[1644889849]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0) + 33,
                            (MotionEvent.axisFromString("") + 60901).toChar(),
                            ExpandableListView.getPackedPositionChild(0L) + 1229
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        buildKeyString(1, 0, 0, nameHolder)
                        method = owner.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        methodCache[1644889849] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        if (encodeFromChars) {
            state.limit = d!!.size
            val caract = CharArray(state.limit)
            state.index = 0
            while (true) {
                val position = state.index
                var limit = state.limit
                if (position >= limit) {
                    out[0] = String(caract)
                    return
                }
                limit--
                caract[position] = (chars[d[limit - position].code - pipe].code - pin2).toChar()
                // Advances the cursor
                try {
                    val args = arrayOf<Any?>(state, state)
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[1644889849]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 33,
                            (KeyEvent.normalizeMetaState(0) + 60900).toChar(),
                            1228 - View.MeasureSpec.makeMeasureSpec(0, 0)
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        buildKeyString(1, 0, 0, nameHolder)
                        method = owner.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        methodCache[1644889849] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Reached only when both flags are false, and then codes must be non-null.
        state.limit = codes!!.size
        val caract = CharArray(state.limit)
        var position = 0
        while (true) {
            // Here the index is advanced locally and copied into state, so no reflective advancer
            // is called.
            state.index = position
            position = state.index
            var limit = state.limit
            if (position >= limit) {
                break
            }
            limit--
            caract[position] = (chars[codes[limit - position] - pipe].code - pin2).toChar()
            position++
        }
        val result = String(caract)
        val step3 = counterB + 117
        counterA = step3 % 128
        out[0] = result
    }

    // Builds a reflective member name from keyBytes; the result is written to out[0]
    private fun buildKeyString(seed: Int, shift: Int, count: Byte, out: Array<Any?>) {
        val i = 0
        // With shift 0, as in every call here, j starts at 4.
        var j = 4 - shift * 4
        // The first output byte is seed plus 103; with seed 3 it is 106.
        var result = seed + 103
        val key = keyBytes
        if (key == null) { result = -result + j; j++ }
        // Callers pass count 0, so n is 1 and the loop stores only the first byte and stops before
        // reading keyBytes.
        val n = count * 3 + 1
        val buf = ByteArray(n)
        var idx = 0
        val last = n - 1
        while (true) {
            buf[idx] = result.toByte()
            if (idx == last) break
            result = -key[j] + result
            j++; idx++
        }
        // ISO_8859_1 maps each byte to exactly one char, so the name has n characters.
        out[i] = String(buf, Charsets.ISO_8859_1)
    }

    private fun initKeys() {
        keyBytes = byteArrayOf()
        keyOffset = 218
    }
    /**
     * Runs initKeys and initFlags before any decode, so keyBytes, table and the flags are set when
     * createContainer first runs.
     */
    init {
        initKeys()
        counterA = 0
        counterB = 1
        tickA = 0
        tickB = 1
        initFlags()
        tickB = (tickA + 7) % 128
        if ((tickA + 7) % 2 == 0) {
            10 / 0
        }
    }

    private fun initFlags() {
        // Both flags end up true, so decodeString always takes the bytes branch.
        encodeFromChars = true
        encodeFromBytes = encodeFromChars
        seedValue = 1517327111

        table = charArrayOf()
    }
}
