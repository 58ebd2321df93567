/*
 * Checks whether an input string equals one of several constant strings that are rebuilt at
 * runtime instead of being stored as literals. Each public check calls decodeTable or decodeKeyed
 * to produce candidate strings, interns them and compares them with the input. decodeTable slices
 * and transforms charTable, and decodeKeyed transforms characters one at a time. Both decoders
 * resolve their helper methods by reflection through RuntimeClasses and cache them by integer key,
 * with the method names built by decodeName from nameBytes. Two pairs of counters shared by all
 * calls advance modulo 128, and the parity of each sum picks a branch, so the same input can take
 * different paths depending on which calls came earlier.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Compares input strings against constants that are decoded at runtime.
 */
object TextResolver {

    /**
     * Source bytes read by decodeName to build reflective method names; filled by initNameBytes
     * while the object initializes, before any decoder runs.
     */
    private var nameBytes: ByteArray? = null
    /**
     * Base for derived name lengths; after initNameBytes sets it to 1, the common expression
     * nameOffset - 1 yields 0.
     */
    private var nameOffset: Int = 0
    /**
     * Raw characters for decodeTable; when non-null, every entry passes through a reflected helper
     * on each call before the slice is taken.
     */
    private var charTable: CharArray? = null
    /**
     * Mixed into each decoded value in decodeKeyed, by xor on one branch and by remainder on the
     * other.
     */
    private var charKey: Long = 0
    /**
     * The decoder counters work in pairs: each step adds a constant to one counter and stores the
     * sum mod 128 in the other, and the sum's parity chooses a branch. For example, decodeStep 1 +
     * 83 = 84 sets decodeParity to 84, which is even, so decodeKeyed continues instead of
     * throwing.
     */
    private var decodeParity: Int = 0
    private var decodeStep: Int = 0
    /**
     * Counter pair for the public check methods, updated in the same add-then-mod-128 way as the
     * decoder pair.
     */
    private var checkParity: Int = 0
    private var checkStep: Int = 0

    /**
     * Order matters: name bytes and the char table must be set before any decoder can resolve a
     * helper, and the counters are seeded at 0 and 1.
     */
    init {
        nameOffset = 0
        initNameBytes()
        decodeParity = 0
        decodeStep = 1
        checkParity = 0
        checkStep = 1
        initCharTable()
        // With checkStep seeded at 1, this gives 36, so checkParity starts at 36.
        val step = checkStep + 35
        checkParity = step % 128
    }

    /**
     * Returns true only when the input differs from both a table-decoded and a key-decoded
     * constant and the counter sum is even; otherwise returns false. Only args[0] is read, and the
     * result is boxed as Any, so callers such as isUnmatched must cast it.
     */
    @JvmStatic
    fun evaluateUnmatched(
        args: Array<Any?>,
        @Suppress("UNUSED_PARAMETER") key: Int,
        @Suppress("UNUSED_PARAMETER") negatedKey: Int,
        @Suppress("UNUSED_PARAMETER") timestamp: Int
    ): Any {
        val input = args[0] as String
        // With checkParity at 36, this sum is 115, so checkStep becomes 115.
        val step = checkParity + 79
        checkStep = step % 128
        if (input != decodeTable(false, intArrayOf(), "").intern()) {
            val friction = ViewConfiguration.getScrollFriction()
            // The sign of the scroll friction is subtracted: positive friction gives 64007, zero
            // gives 64008 and negative gives 64009.
            val keyed = 64008 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
            if (input != decodeKeyed("", keyed).intern()) {
                val next = checkStep + 43
                checkParity = next % 128
                // Continuing the trace, 115 + 43 = 158 is even, so a non-matching input returns
                // true; an odd sum falls through to false.
                if (next % 2 == 0) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns true as soon as the input equals any candidate, tested in order; the first
     * candidate's reverse flag depends on the parity of first. When every comparison fails, an
     * even fourth sum returns false and an odd one throws NullPointerException.
     */
    @JvmStatic
    fun matchesPrimary(input: String): Boolean {
        val first = checkStep + 123
        checkParity = first % 128
        if (first % 2 != 0) {
            if (input == decodeTable(false, intArrayOf(), null).intern()) {
                return true
            }
        } else {
            if (input == decodeTable(true, intArrayOf(), null).intern()) {
                return true
            }
        }
        if (input != decodeTable(false, intArrayOf(), "").intern()) {
            val second = checkStep + 97
            checkParity = second % 128
            if (input != decodeTable(true, intArrayOf(), "").intern()) {
                val third = checkStep + 27
                checkParity = third % 128
                if (third % 2 != 0) {
                    if (input == decodeTable(false, intArrayOf(), "").intern()) {
                        return true
                    }
                } else {
                    if (input == decodeTable(false, intArrayOf(), "").intern()) {
                        return true
                    }
                }
                // getDefaultSize returns the given size for an unspecified measure spec, so 0 +
                // 7177 makes the key 7177.
                val keyed = View.getDefaultSize(0, 0) + 7177
                if (input != decodeKeyed("", keyed).intern()) {
                    val fourth = checkStep + 113
                    checkParity = fourth % 128
                    if (fourth % 2 == 0) {
                        return false
                    }
                    throw NullPointerException()
                }
            }
        }
        return true
    }

    /**
     * Returns true if the input equals any of five decoded candidates and false only after all
     * five differ; checkParity is advanced once more just before returning false.
     */
    @JvmStatic
    fun matchesSecondary(input: String): Boolean {
        val first = checkParity + 37
        checkStep = first % 128
        if (input != decodeTable(true, intArrayOf(), null).intern()) {
            val second = checkStep + 55
            checkParity = second % 128
            if (input != decodeTable(true, intArrayOf(), "").intern()) {
                if (input != decodeTable(false, intArrayOf(), "").intern()) {
                    val uptime = SystemClock.uptimeMillis()
                    // The uptime sign is subtracted, so the usual positive uptime gives a key of
                    // 30313.
                    val keyed = 30314 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                    if (input != decodeKeyed("", keyed).intern()) {
                        if (input != decodeTable(false, intArrayOf(), "").intern()) {
                            val third = checkStep + 79
                            checkParity = third % 128
                            return false
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Compares against a single key-decoded candidate whose key depends on the parity of step.
     */
    @JvmStatic
    fun matchesKeyed(input: String): Boolean {
        val step = checkStep + 29
        checkParity = step % 128
        val expected: String
        if (step % 2 != 0) {
            // indexOf on an empty string returns -1, and a shift count of -1 is masked to 31, so
            // the key is 41758 ushr 31 = 0.
            val keyed = 41758 ushr TextUtils.indexOf("", 'H')
            expected = decodeKeyed("", keyed)
        } else {
            // Here indexOf again returns -1, so the key is 41758 + 1 = 41759.
            val keyed = 41758 - TextUtils.indexOf("", '0')
            expected = decodeKeyed("", keyed)
        }
        return input == expected.intern()
    }

    /**
     * A non-matching input returns the oddness of the new step. A matching input returns false on
     * an odd step and throws NullPointerException on an even one.
     */
    @JvmStatic
    fun differsFromKeyed(input: String): Boolean {
        // MeasureSpec.getSize(0) is 0, so the key is 41759, the same key as the even branch of
        // matchesKeyed.
        val keyed = View.MeasureSpec.getSize(0) + 41759
        if (input != decodeKeyed("", keyed).intern()) {
            val step = checkParity + 67
            checkStep = step % 128
            return step % 2 != 0
        }
        val step = checkParity + 21
        checkStep = step % 128
        if (step % 2 != 0) {
            return false
        }
        throw NullPointerException()
    }

    /**
     * Decodes [source] character by character through reflectively resolved helpers keyed by [key].
     */
    private fun decodeKeyed(source: String?, key: Int): String {
        // Only an even sum reaches the decoding below.
        val step = decodeStep + 83
        decodeParity = step % 128
        val chars: CharArray?
        if (step % 2 != 0) {
            // this branch always fails with a division by zero
            throw ArithmeticException("divide by zero")
        } else {
            chars = source?.toCharArray()
        }
        // Holds the key and the index shared with the reflected helpers. Neither loop here
        // increments state.index itself, so each loop ends only when a reflected call moves the
        // index forward.
        val state = DecodeCursor()
        state.key = key
        // A null source fails here with a NullPointerException, because chars is null.
        val length = chars!!.size
        val values = LongArray(length)
        state.index = 0
        while (true) {
            val index = state.index
            if (index >= chars.size) {
                break
            }
            val next = decodeStep + 53
            decodeParity = next % 128
            if (next % 2 == 0) {
                val c = chars[index]
                // The first helper takes the char code and the cursor twice and returns a Long. It
                // is looked up once, then reused from the cache under -948056705.
                val mixed = try {
                    val cache = RuntimeClasses.methodCache
                    var method = cache[-948056705]
                    if (method == null) {
                        val type = RuntimeClasses.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 69,
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 32226).toChar(),
                            934 - Drawable.resolveOpacity(0, 0)
                        ) as Class<*>
                        val nameStart = (nameBytes!![0] - 1).toByte()
                        val nameLength = (nameOffset - 1).toByte()
                        method = type.getMethod(
                            decodeName(nameStart.toShort(), nameLength, nameLength.toInt()),
                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        cache[-948056705] = method
                    }
                    (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    // Rethrows the helper's own exception rather than the reflection wrapper,
                    // falling back to the wrapper when it has no cause.
                    throw e.cause ?: e
                }
                // This branch xors with charKey xor a constant, while the other branch xors with
                // charKey modulo a constant, so the two branches generally store different values.
                values[index] = mixed xor (charKey xor 0x34278295192ff578L)
                try {
                    val cache = RuntimeClasses.methodCache
                    var method = cache[-1317872680]
                    if (method == null) {
                        // With the usual positive elapsed time, the class id is 46, which matches
                        // the id the other branch computes from MeasureSpec.getMode(0); both
                        // branches also share cache key -1317872680.
                        val elapsed = SystemClock.elapsedRealtime()
                        val type = RuntimeClasses.loadClass(
                            47 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                            (43184 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                            1106 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        ) as Class<*>
                        val nameStart = nameBytes!![0]
                        val nameLength = (nameOffset - 1).toByte()
                        method = type.getMethod(
                            decodeName(nameStart.toShort(), nameLength, nameLength.toInt()),
                            Any::class.java, Any::class.java
                        )
                        cache[-1317872680] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val c = chars[index]
                val mixed = try {
                    val cache = RuntimeClasses.methodCache
                    var method = cache[-948056705]
                    if (method == null) {
                        val type = RuntimeClasses.loadClass(
                            View.getDefaultSize(0, 0) + 69,
                            (Color.red(0) + 32226).toChar(),
                            934 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        ) as Class<*>
                        val nameStart = (nameBytes!![0] - 1).toByte()
                        val nameLength = (nameOffset - 1).toByte()
                        method = type.getMethod(
                            decodeName(nameStart.toShort(), nameLength, nameLength.toInt()),
                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        cache[-948056705] = method
                    }
                    (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = mixed xor (charKey % 3758115990948279672L)
                try {
                    val cache = RuntimeClasses.methodCache
                    var method = cache[-1317872680]
                    if (method == null) {
                        val classId = 46 - View.MeasureSpec.getMode(0)
                        val marker = (TextUtils.lastIndexOf("", '0', 0, 0) + 43185).toChar()
                        val minVolume = AudioTrack.getMinVolume()
                        val type = RuntimeClasses.loadClass(
                            classId, marker,
                            1106 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        ) as Class<*>
                        val nameStart = nameBytes!![0]
                        val nameLength = (nameOffset - 1).toByte()
                        method = type.getMethod(
                            decodeName(nameStart.toShort(), nameLength, nameLength.toInt()),
                            Any::class.java, Any::class.java
                        )
                        cache[-1317872680] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Second pass: each stored long is truncated to an Int and then to a Char, keeping the low
        // 16 bits.
        val result = CharArray(length)
        state.index = 0
        while (true) {
            val index = state.index
            if (index >= chars.size) {
                return String(result)
            }
            result[index] = values[index].toInt().toChar()
            try {
                val cache = RuntimeClasses.methodCache
                var method = cache[-1317872680]
                if (method == null) {
                    val type = RuntimeClasses.loadClass(
                        45 - TextUtils.indexOf("", '0', 0, 0),
                        (43183 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                        1106 - TextUtils.indexOf("", "", 0, 0)
                    ) as Class<*>
                    val nameStart = nameBytes!![0]
                    val nameLength = (nameOffset - 1).toByte()
                    method = type.getMethod(
                        decodeName(nameStart.toShort(), nameLength, nameLength.toInt()),
                        Any::class.java, Any::class.java
                    )
                    cache[-1317872680] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The decoder counters advance once per output character.
            val next = decodeParity + 97
            decodeStep = next % 128
        }
    }

    /**
     * Builds a string from the character table using the offset, length, shift and
     * rotation in [params], an optional byte mask from [source] and optional reversal.
     */
    private fun decodeTable(reverse: Boolean, params: IntArray, source: String?): String {
        // An odd sum throws before any work is done.
        val step = decodeStep + 59
        decodeParity = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        // Source bytes act as a per-position mask; a null source skips masking entirely.
        val mask: ByteArray? = if (source != null) (source as java.lang.String).getBytes("") else null
        val cursor = CharCursor()
        // params must hold at least four entries: offset, length, shift and rotation, in that
        // order.
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        var table = charTable
        // Each table character is passed through a helper cached under 436394827 on every call.
        // Only the local copy is replaced, and charTable itself never changes.
        if (table != null) {
            val next = decodeParity + 3
            decodeStep = next % 128
            val decoded = CharArray(table.size)
            for (i in table.indices) {
                val c = table[i]
                decoded[i] = try {
                    val cache = RuntimeClasses.methodCache
                    var method = cache[436394827]
                    if (method == null) {
                        val type = RuntimeClasses.loadClass(
                            TextUtils.lastIndexOf("", '0', 0, 0) + 52,
                            (15254 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                            424 - View.combineMeasuredStates(0, 0)
                        ) as Class<*>
                        val nameLength = (nameOffset - 1).toByte()
                        method = type.getMethod(
                            decodeName(nameLength.toShort(), nameLength, nameLength.toInt()),
                            Int::class.javaPrimitiveType
                        )
                        cache[436394827] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            table = decoded
        }
        var chars = CharArray(length)
        // The slice must fit the table: offset + length may not exceed the table size.
        System.arraycopy(table, offset, chars, 0, length)
        if (mask != null) {
            val mixed = CharArray(length)
            cursor.index = 0
            var previous = '\u0000'
            while (true) {
                val index = cursor.index
                if (index >= length) {
                    break
                }
                // A mask byte of 1 selects the helper cached under 927710185, and any other value
                // selects 2014389375. Both receive the current character and the previous output,
                // so each output depends on the one before it.
                if (mask[index].toInt() == 1) {
                    val current = chars[index]
                    mixed[index] = try {
                        val cache = RuntimeClasses.methodCache
                        var method = cache[927710185]
                        if (method == null) {
                            val type = RuntimeClasses.loadClass(
                                TextUtils.lastIndexOf("", '0', 0, 0) + 35,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                1194 - View.getDefaultSize(0, 0)
                            ) as Class<*>
                            val nameStart = (nameOffset + 2).toByte()
                            val nameLength = (nameStart - 3).toByte()
                            method = type.getMethod(
                                decodeName(nameStart.toShort(), nameLength, nameLength.toInt()),
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[927710185] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val current = chars[index]
                    mixed[index] = try {
                        val cache = RuntimeClasses.methodCache
                        var method = cache[2014389375]
                        if (method == null) {
                            val classId = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 69
                            val marker = (32226 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val type = RuntimeClasses.loadClass(
                                classId, marker,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 934
                            ) as Class<*>
                            val base = nameOffset
                            val nameLength = (base - 1).toByte()
                            method = type.getMethod(
                                decodeName((base or 0x38).toByte().toShort(), nameLength, nameLength.toInt()),
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[2014389375] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Takes previous from the output before the cursor helper runs, since that call is
                // what moves cursor.index on.
                previous = mixed[cursor.index]
                try {
                    val cache = RuntimeClasses.methodCache
                    var method = cache[625315228]
                    if (method == null) {
                        val value = TypedValue.complexToFloat(0)
                        method = (RuntimeClasses.loadClass(
                            (if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1) + 51,
                            View.resolveSize(0, 0).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 41
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val next = decodeStep + 109
                decodeParity = next % 128
            }
            chars = mixed
        }
        // Rotates left by rotation places, which requires rotation <= length. For example, "abcde"
        // with rotation 2 has split 3: "ab" moves to positions 3 and 4 and "cde" to 0, giving
        // "cdeab".
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, chars, split, rotation)
            System.arraycopy(copy, rotation, chars, 0, split)
        }
        if (reverse) {
            val next = decodeParity + 27
            decodeStep = next % 128
            val reversed = CharArray(length)
            if (next % 2 == 0) {
                cursor.index = 1
            } else {
                cursor.index = 0
            }
            while (true) {
                var index = cursor.index
                if (index >= length) {
                    break
                }
                reversed[index] = chars[length - index - 1]
                index++
                cursor.index = index
            }
            chars = reversed
        }
        // Subtracts params[2] from every character; for example, 'd' with shift 3 becomes 'a'.
        if (shift > 0) {
            val next = decodeParity + 89
            decodeStep = next % 128
            var index = 0
            while (true) {
                cursor.index = index
                index = cursor.index
                if (index >= length) {
                    break
                }
                chars[index] = chars[index] - params[2]
                index++
            }
        }
        return String(chars)
    }

    /**
     * Runs from init after initNameBytes and sets both the table and the key used by decodeKeyed.
     */
    private fun initCharTable() {
        charTable = charArrayOf()
        charKey = 6413158103244057650L
    }

    /**
     * Wraps the input in an array for evaluateUnmatched; the extra integers are ignored there.
     */
    @JvmStatic
    fun isUnmatched(input: String): Boolean {
        return evaluateUnmatched(arrayOf(input), -291581634, 291581634, System.currentTimeMillis().toInt()) as Boolean
    }

    /**
     * Decodes a reflective member name from the name bytes.
     */
    private fun decodeName(start: Short, length: Byte, offset: Int): String {
        // The byte index starts at offset * 3 + 4, the first value is start + 65, and the output
        // size is 1 - 2 * length. A length of 0 gives size 1, so the loop writes one value and
        // returns at once.
        var index = offset * 3 + 4
        var value = start + 65
        val size = 1 - length * 2
        val bytes = nameBytes
        val out = ByteArray(size)
        var position = -1
        val last = size - 1
        // Without name bytes, the first value is rebased to index minus value and the index moves
        // on by one.
        if (bytes == null) {
            value = index + -value
            index++
            position = -1
        }
        while (true) {
            position++
            out[position] = value.toByte()
            if (position == last) {
                // Each byte is widened as unsigned, 0 to 255, into one character.
                return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
            }
            // Each later output value is the running value minus the next name byte.
            value += -bytes!![index]
            index++
        }
    }

    /**
     * Setting nameOffset to 1 makes every derived length nameOffset - 1 equal 0, so each
     * decodeName call yields a single character.
     */
    private fun initNameBytes() {
        nameBytes = byteArrayOf()
        nameOffset = 1
    }
}
