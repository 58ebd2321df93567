/*
 * Parses and formats dates with SimpleDateFormat instances set to Locale.US and the time zone in
 * AddressUtil.timeZone. A per-thread, non-lenient primary format does all formatting and the first
 * parse attempt. If that attempt does not consume the whole input, parseDate tries fifteen
 * alternative patterns under a lock, building and caching each format the first time it is needed.
 * All pattern text is built at class initialization by decoders that map a character table through
 * methods looked up by reflection and cached in ReflectHelper.methodCache. The decoder flags, key
 * and tables must therefore be set before any decoding runs.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.text.DateFormat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatUtil {

    /**
     * Step source for the outer decodeName. When it is non-null, every later byte of a name adds
     * the next entry to the previous byte. When it is null, the start index is added to the first
     * value instead. initKeyBytes assigns it.
     */
    private var keyBytes: ByteArray? = null

    private var keySeed = 0

    /**
     * When true, the outer unscramble takes the byte-keyed branch. That branch ends only by
     * returning or throwing, so the char and int branches after it are not reached.
     */
    private var actualRemoveAttachedSuffix: Boolean = false

    /**
     * Selects the char-keyed branch of the outer unscramble, but only when the byte-keyed flag
     * above is false.
     */
    private var canGetRemoteViews: Boolean = false

    /**
     * Passed through a reflected int-to-int method. The result is the key subtracted from every
     * looked-up table character.
     */
    private var tableKey = 0

    /**
     * Source table for unscramble. When non-null, each character is first remapped through a
     * reflected method, and decoding then indexes into the remapped copy.
     */
    private var tableChars: CharArray? = null

    /**
     * Source table that decodeSegment slices from. It is remapped the same way as tableChars, but
     * through a different cached method.
     */
    private var segmentChars: CharArray? = null

    /**
     * Kotlin runs object property initializers and init blocks in textual order. This block must
     * therefore stay above formatHolder and the pattern-building init, which read the flags and
     * tables it sets.
     */
    init {
        initKeyBytes()
        unscramble()
    }

    // One lenient-free parser per thread for the primary pattern
    private val formatHolder = object : ThreadLocal<DateFormat>() {
        // These fields shadow the outer object's fields of the same names. The nested decoder
        // reads only its own copies, which this anonymous class's init sets.
        private var keyBytes: ByteArray? = null
        private var keySeed = 0
        private var useBytes = false
        private var useChars = false
        private var tableKey = 0
        private var tableChars: CharArray? = null

        // Both mode flags are set here. Because the byte branch is checked first and always
        // returns, the nested unscramble decodes in byte mode.
        init {
            initKeyBytes()
            useBytes = true
            useChars = true
            tableKey = 1517327124
            tableChars = charArrayOf()
        }

        // ThreadLocal calls this lazily on a thread's first get(), so each thread builds and
        // decodes its own format exactly once.
        override fun initialValue(): DateFormat {
            return createFormat()
        }

        // Decodes the primary pattern and wraps it in a format. Setting isLenient to false makes
        // out-of-range fields, such as month 13, fail to parse instead of rolling over into the
        // next year.
        private fun createFormat(): DateFormat {
            val patternOffset = 126 - TextUtils.lastIndexOf("", '0', 0, 0)
            val os = arrayOfNulls<Any>(1)
            unscramble(null, "", null, patternOffset, os)
            // Interning lets every thread's pattern string share one String instance.
            val pattern = (os[0] as String).intern()
            val format: DateFormat = SimpleDateFormat(pattern, Locale.US)
            format.isLenient = false
            format.timeZone = AddressUtil.timeZone
            return format
        }

        // Decodes a string from the character table, keyed by bytes, chars or ints
        private fun unscramble(chars: String?, bytesSource: String?, ints: IntArray?, offset: Int, output: Array<Any?>) {
            val bytes = bytesSource?.toByteArray(charset(""))
            val charKey = chars?.toCharArray()
            val cursor = DecodeCursor()
            var table = tableChars
            try {
                // Each reflected Method is cached under a fixed int key in
                // ReflectHelper.methodCache. The class load and name decoding therefore happen
                // only on the first miss. The outer decoder uses the same keys, so it shares these
                // entries.
                if (table != null) {
                    val mapped = CharArray(table.size)
                    for (n in table.indices) {
                        val cache = ReflectHelper.methodCache
                        var method = cache[437526885]
                        if (method == null) {
                            val owner = ReflectHelper.loadClass(
                                TextUtils.lastIndexOf("", '0', 0) + 52,
                                (15254 - View.combineMeasuredStates(0, 0)).toChar(),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 424
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, names)
                            method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            cache[437526885] = method
                        }
                        // The reflected method takes an int and returns a boxed Char. The cast
                        // fails if the target method returns any other type.
                        mapped[n] = (method as Method).invoke(null, table[n].code) as Char
                    }
                    table = mapped
                }
                val key: Int
                run {
                    val cache = ReflectHelper.methodCache
                    var method = cache[-1505531103]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = ReflectHelper.loadClass(
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 42,
                            TextUtils.getOffsetBefore("", 0).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 1153
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 3, 0, names)
                        method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        cache[-1505531103] = method
                    }
                    // The same cached method turns tableKey into the per-character subtraction
                    // key, so every mode uses an identical key.
                    key = (method as Method).invoke(null, tableKey) as Int
                }
                // The loop advances only through the reflected method, which receives the cursor
                // twice. It ends when cursor.index reaches cursor.length and the result is stored
                // in output[0].
                if (useBytes) {
                    cursor.length = bytes!!.size
                    val result = CharArray(cursor.length)
                    cursor.index = 0
                    while (true) {
                        val position = cursor.index
                        var remaining = cursor.length
                        if (position >= remaining) {
                            output[0] = String(result)
                            return
                        }
                        // After the decrement, remaining - position mirrors the write index.
                        // Reading runs from the last source byte to the first while writing runs
                        // forward.
                        remaining--
                        result[position] = (table!![bytes[remaining - position] + offset].code - key).toChar()
                        // Advances the cursor
                        val cache = ReflectHelper.methodCache
                        var method = cache[1644889849]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val owner = ReflectHelper.loadClass(
                                33 - View.combineMeasuredStates(0, 0),
                                (60901 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                                TextUtils.getOffsetAfter("", 0) + 1228
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(0, 1, 0, names)
                            method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
                if (useChars) {
                    cursor.length = charKey!!.size
                    val result = CharArray(cursor.length)
                    cursor.index = 0
                    while (true) {
                        val position = cursor.index
                        var remaining = cursor.length
                        if (position >= remaining) {
                            output[0] = String(result)
                            return
                        }
                        remaining--
                        result[position] = (table!![charKey[remaining - position].code - offset].code - key).toChar()
                        // Advances the cursor
                        val cache = ReflectHelper.methodCache
                        var method = cache[1644889849]
                        if (method == null) {
                            val elapsed = SystemClock.elapsedRealtimeNanos()
                            val owner = ReflectHelper.loadClass(
                                TextUtils.getOffsetAfter("", 0) + 33,
                                ((if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 60899).toChar(),
                                1228 - (android.os.Process.myTid() shr 22)
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(0, 1, 0, names)
                            method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
                // Reached only when neither mode flag is set. Unlike the other modes, this loop
                // advances a local counter and copies it into cursor.index on each pass.
                cursor.length = ints!!.size
                val result = CharArray(cursor.length)
                var position = 0
                while (true) {
                    cursor.index = position
                    position = cursor.index
                    var remaining = cursor.length
                    if (position >= remaining) {
                        break
                    }
                    remaining--
                    result[position] = (table!![ints[remaining - position] - offset].code - key).toChar()
                    position++
                }
                output[0] = String(result)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a reflected method name from the key bytes
        private fun decodeName(start: Short, value: Int, offset: Int, output: Array<Any?>) {
            var index = offset * 3 + 4
            val first = value + 103
            var current = start * 3 + 1
            val bytes = keyBytes
            val buffer = ByteArray(current)
            var step: Int
            var pos: Int
            val size: Int
            if (bytes == null) {
                // Without keyBytes, the fixed first value is used as the step and nothing is read
                // from the array until the loop needs a second step.
                step = first
                pos = 0
                size = current
            } else {
                pos = 1
                buffer[0] = first.toByte()
                if (pos == current) {
                    output[0] = String(CharArray(buffer.size) { (buffer[it].toInt() and 0xff).toChar() })
                    return
                }
                step = bytes[index].toInt()
                size = current
                current = first
            }
            while (true) {
                index++
                current -= step
                buffer[pos++] = current.toByte()
                if (pos == size) {
                    break
                }
                step = bytes!![index].toInt()
            }
            output[0] = String(CharArray(buffer.size) { (buffer[it].toInt() and 0xff).toChar() })
        }

        // A non-null keyBytes makes the nested decodeName write value + 103 first instead of
        // taking the null path.
        private fun initKeyBytes() {
            keyBytes = byteArrayOf()
            keySeed = 169
        }
    }

    /**
     * Fifteen fallback patterns. Their index order is the order in which parseDate tries them.
     */
    private val formatPatterns: Array<String>

    /**
     * Each slot is filled either by unscramble with an offset near 127, adjusted by a platform
     * call, or by decodeSegment. Results are interned. This block relies on the first init having
     * set the decoder state.
     */
    init {
        val patterns = Array(15) { "" }
        val decoded0 = arrayOfNulls<Any>(1)
        unscramble(null, "", null, 127 - Drawable.resolveOpacity(0, 0), decoded0)
        patterns[0] = (decoded0[0] as String).intern()
        val decoded1 = arrayOfNulls<Any>(1)
        unscramble(null, "", null, 127 - Color.blue(0), decoded1)
        patterns[1] = (decoded1[0] as String).intern()
        val decoded2 = arrayOfNulls<Any>(1)
        decodeSegment(false, intArrayOf(), "", decoded2)
        patterns[2] = (decoded2[0] as String).intern()
        val decoded3 = arrayOfNulls<Any>(1)
        unscramble(null, "", null, View.combineMeasuredStates(0, 0) + 127, decoded3)
        patterns[3] = (decoded3[0] as String).intern()
        val decoded4 = arrayOfNulls<Any>(1)
        decodeSegment(false, intArrayOf(), "", decoded4)
        patterns[4] = (decoded4[0] as String).intern()
        val decoded5 = arrayOfNulls<Any>(1)
        unscramble(null, "", null, TextUtils.getTrimmedLength("") + 127, decoded5)
        patterns[5] = (decoded5[0] as String).intern()
        val decoded6 = arrayOfNulls<Any>(1)
        unscramble(null, "", null, (KeyEvent.getMaxKeyCode() shr 16) + 127, decoded6)
        patterns[6] = (decoded6[0] as String).intern()
        val decoded7 = arrayOfNulls<Any>(1)
        unscramble(null, "", null, TextUtils.getCapsMode("", 0, 0) + 127, decoded7)
        patterns[7] = (decoded7[0] as String).intern()
        val decoded8 = arrayOfNulls<Any>(1)
        unscramble(null, "", null, 127 - KeyEvent.normalizeMetaState(0), decoded8)
        patterns[8] = (decoded8[0] as String).intern()
        val decoded9 = arrayOfNulls<Any>(1)
        unscramble(null, "", null, 127 - (android.os.Process.myPid() shr 22), decoded9)
        patterns[9] = (decoded9[0] as String).intern()
        val decoded10 = arrayOfNulls<Any>(1)
        decodeSegment(false, intArrayOf(), "", decoded10)
        patterns[10] = (decoded10[0] as String).intern()
        val decoded11 = arrayOfNulls<Any>(1)
        unscramble(null, "", null, View.getDefaultSize(0, 0) + 127, decoded11)
        patterns[11] = (decoded11[0] as String).intern()
        val decoded12 = arrayOfNulls<Any>(1)
        unscramble(null, "", null, 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), decoded12)
        patterns[12] = (decoded12[0] as String).intern()
        val decoded13 = arrayOfNulls<Any>(1)
        decodeSegment(true, intArrayOf(), null, decoded13)
        patterns[13] = (decoded13[0] as String).intern()
        val decoded14 = arrayOfNulls<Any>(1)
        decodeSegment(false, intArrayOf(), "", decoded14)
        patterns[14] = (decoded14[0] as String).intern()
        formatPatterns = patterns
    }

    /**
     * Formats parallel to formatPatterns, created on first use. Because SimpleDateFormat keeps
     * mutable parse state, all reads and writes of this array happen while holding the
     * formatPatterns lock.
     */
    private val formatCache = arrayOfNulls<DateFormat>(15)

    @JvmStatic
    fun parseDate(value: String): Date? {
        if (value.isEmpty()) {
            return null
        }
        val pp = ParsePosition(0)
        // On failure SimpleDateFormat.parse returns null and leaves the index at 0. For a
        // non-empty input that index differs from the length, so a failed primary parse also falls
        // through.
        val date = formatHolder.get().parse(value, pp)
        if (pp.index == value.length) {
            return date
        }
        // Fall back to the alternative patterns
        synchronized(formatPatterns) {
            for (i in formatPatterns.indices) {
                val index = i
                var format = formatCache[index]
                if (format == null) {
                    // Fallback formats keep SimpleDateFormat's default leniency. Unlike the
                    // primary format, they may roll over out-of-range fields.
                    format = SimpleDateFormat(formatPatterns[index], Locale.US)
                    format.timeZone = AddressUtil.timeZone
                    formatCache[index] = format
                }
                // Resetting is required because a partial primary parse leaves a nonzero index.
                // Without the reset, the first fallback would start mid-string and its success
                // check would be meaningless.
                pp.index = 0
                val parsed = format.parse(value, pp)
                if (pp.index != 0) {
                    return parsed
                }
            }
        }
        // Reached only when no fallback advanced the parse position.
        return null
    }

    @JvmStatic
    fun formatDate(value: Date): String {
        return formatHolder.get().format(value)
    }

    // Decodes a string from the character table, keyed by bytes, chars or ints
    private fun unscramble(chars: String?, bytesSource: String?, ints: IntArray?, offset: Int, output: Array<Any?>) {
        val bytes = bytesSource?.toByteArray(charset(""))
        val charKey = chars?.toCharArray()
        val cursor = DecodeCursor()
        var table = tableChars
        try {
            if (table != null) {
                val mapped = CharArray(table.size)
                for (n in table.indices) {
                    val cache = ReflectHelper.methodCache
                    var method = cache[437526885]
                    if (method == null) {
                        val owner = ReflectHelper.loadClass(
                            51 - Color.red(0),
                            (15254 - TextUtils.indexOf("", "")).toChar(),
                            ExpandableListView.getPackedPositionGroup(0L) + 424
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        // -1 and 0x13 evaluates to 0x13, so the value passed is 19. The outer
                        // decodeName therefore produces the single byte 122 - 19 = 103.
                        decodeName(-1, (-1 and 0x13).toShort(), 0, names)
                        method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        cache[437526885] = method
                    }
                    mapped[n] = (method as Method).invoke(null, table[n].code) as Char
                }
                table = mapped
            }
            val key: Int
            run {
                val cache = ReflectHelper.methodCache
                var method = cache[-1505531103]
                if (method == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val owner = ReflectHelper.loadClass(
                        41 - MotionEvent.axisFromString(""),
                        ExpandableListView.getPackedPositionGroup(0L).toChar(),
                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 1152
                    ) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    decodeName(-1, (-1 and 0x10).toShort(), 0, names)
                    method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                    cache[-1505531103] = method
                }
                key = (method as Method).invoke(null, tableKey) as Int
            }
            // The same reverse indexing is used here: the last source byte gives the first output
            // character, and the configured offset is added before the table lookup.
            if (actualRemoveAttachedSuffix) {
                cursor.length = bytes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val position = cursor.index
                    var remaining = cursor.length
                    if (position >= remaining) {
                        output[0] = String(result)
                        return
                    }
                    remaining--
                    result[position] = (table!![bytes[remaining - position] + offset].code - key).toChar()
                    // Advances the cursor
                    val cache = ReflectHelper.methodCache
                    var method = cache[1644889849]
                    if (method == null) {
                        val owner = ReflectHelper.loadClass(
                            33 - (KeyEvent.getMaxKeyCode() shr 16),
                            (60899 - android.os.Process.getGidForName("")).toChar(),
                            View.combineMeasuredStates(0, 0) + 1228
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(-1, (-1 and 0x12).toShort(), 0, names)
                        method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                }
            }
            if (canGetRemoteViews) {
                cursor.length = charKey!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val position = cursor.index
                    var remaining = cursor.length
                    if (position >= remaining) {
                        output[0] = String(result)
                        return
                    }
                    remaining--
                    result[position] = (table!![charKey[remaining - position].code - offset].code - key).toChar()
                    // Advances the cursor
                    val cache = ReflectHelper.methodCache
                    var method = cache[1644889849]
                    if (method == null) {
                        val owner = ReflectHelper.loadClass(
                            81 - AndroidCharacter.getMirror('0').code,
                            (View.resolveSizeAndState(0, 0, 0) + 60900).toChar(),
                            -16775988 - Color.rgb(0, 0, 0)
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(-1, (-1 and 0x12).toShort(), 0, names)
                        method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                }
            }
            // Fallback mode that reads from an int array. The offset is subtracted from each entry
            // before the table lookup.
            cursor.length = ints!!.size
            val result = CharArray(cursor.length)
            var position = 0
            while (true) {
                cursor.index = position
                position = cursor.index
                var remaining = cursor.length
                if (position >= remaining) {
                    break
                }
                remaining--
                result[position] = (table!![ints[remaining - position] - offset].code - key).toChar()
                position++
            }
            output[0] = String(result)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Decodes a slice of the segment table: optional mixing, rotation, reversal and shift
    private fun decodeSegment(reverse: Boolean, ints: IntArray, mask: String?, output: Array<Any?>) {
        val bytes = mask?.toByteArray(charset(""))
        val state = DecodeState()
        val start = ints[0]
        val length = ints[1]
        val shift = ints[2]
        val rotation = ints[3]
        var table = segmentChars
        try {
            if (table != null) {
                val mapped = CharArray(table.size)
                for (n in table.indices) {
                    val cache = ReflectHelper.methodCache
                    var method = cache[436394827]
                    if (method == null) {
                        val owner = ReflectHelper.loadClass(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 51,
                            (15254 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 424
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(-1, (-1 and 0x39).toShort(), 0, names)
                        method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        cache[436394827] = method
                    }
                    mapped[n] = (method as Method).invoke(null, table[n].code) as Char
                }
                table = mapped
            }
            var result = CharArray(length)
            System.arraycopy(table, start, result, 0, length)
            if (bytes != null) {
                val mixed = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (true) {
                    val position = state.index
                    if (position >= length) {
                        result = mixed
                        break
                    }
                    // A mask byte of 1 selects one reflected two-int combiner; any other value
                    // selects a second one. Both take the current character and the previously
                    // produced character.
                    if (bytes[position].toInt() == 1) {
                        val current = result[position]
                        val cache = ReflectHelper.methodCache
                        var method = cache[927710185]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val owner = ReflectHelper.loadClass(
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 33,
                                KeyEvent.keyCodeFromString("").toChar(),
                                1194 - TextUtils.indexOf("", "", 0)
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(-1, (-1 and 0x36).toShort(), 0, names)
                            method = owner.getMethod(
                                names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[927710185] = method
                        }
                        mixed[position] = (method as Method).invoke(null, current.code, previous.code) as Char
                    } else {
                        val current = result[position]
                        val cache = ReflectHelper.methodCache
                        var method = cache[2014389375]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = ReflectHelper.loadClass(
                                69 - View.combineMeasuredStates(0, 0),
                                (32226 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                                934 - (ViewConfiguration.getScrollBarSize() shr 8)
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(-1, 0, 0, names)
                            method = owner.getMethod(
                                names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[2014389375] = method
                        }
                        mixed[position] = (method as Method).invoke(null, current.code, previous.code) as Char
                    }
                    // previous is taken from the mixed output, not the input. Each character
                    // therefore depends on every character produced before it.
                    previous = mixed[state.index]
                    // Advances the state
                    val cache = ReflectHelper.methodCache
                    var method = cache[625315228]
                    if (method == null) {
                        method = (ReflectHelper.loadClass(
                            51 - Color.argb(0, 0, 0, 0),
                            KeyEvent.normalizeMetaState(0).toChar(),
                            89 - AndroidCharacter.getMirror('0').code
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, state, state)
                }
            }
            // Rotates left by rotation. With length 5 and rotation 2, copy[0..1] move to
            // result[3..4] and copy[2..4] move to result[0..2], so abcde becomes cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, result, split, rotation)
                System.arraycopy(copy, rotation, result, 0, split)
            }
            // Reversal runs after rotation. Both use state.index as the loop counter, so the index
            // is reset to 0 first.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1]
                    state.index++
                }
                result = reversed
            }
            // Subtracts ints[2] (the same value as shift) from every character. This happens only
            // when shift is positive, so zero or negative values leave the text unchanged.
            if (shift > 0) {
                state.index = 0
                while (state.index < length) {
                    result[state.index] = (result[state.index].code - ints[2]).toChar()
                    state.index++
                }
            }
            output[0] = String(result)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Configures the outer decoder. Both mode flags are set to true, and because the byte-keyed
     * flag is checked first, the outer unscramble runs in byte mode.
     */
    private fun unscramble() {
        canGetRemoteViews = true
        actualRemoveAttachedSuffix = true
        tableKey = 1517327134
        tableChars = charArrayOf()
        segmentChars = charArrayOf()
    }

    // Builds a reflected method name from the key bytes
    private fun decodeName(value: Int, shift: Short, length: Int, output: Array<Any?>) {
        var current = 122 - shift
        val bytes = keyBytes
        val size = 1 - length * 3
        var index = value + 4
        val buffer = ByteArray(size)
        var pos = -1
        val last = size - 1
        // With no keyBytes, the start index (value + 4) is added to the first byte instead.
        if (bytes == null) {
            current += index
        }
        while (true) {
            pos++
            index++
            buffer[pos] = current.toByte()
            if (pos == last) {
                output[0] = String(CharArray(buffer.size) { (buffer[it].toInt() and 0xff).toChar() })
                return
            }
            current += bytes!![index]
        }
    }

    /**
     * Setting keyBytes non-null makes the outer decodeName skip the null path, which would
     * otherwise add the start index to the first byte.
     */
    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keySeed = 92
    }

}
