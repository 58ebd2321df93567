/*
 * Decodes stored strings for the rest of the SDK and counts the UTF-8 byte length of text. The
 * public utf8Length validates its range and either counts bytes or throws an
 * IllegalArgumentException whose message is assembled by decodeString. decodeString, decode,
 * decodeName and buildName rebuild text from key tables and encoded chars, calling static helper
 * methods found by reflection and cached in ReflectionCache.methodCache. The object also holds
 * mutable key fields and step counters that calls read and update. The wrap and combine functions
 * turn booleans, strings and enums into TextSource values.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import android.media.AudioTrack
import android.os.Process
import android.view.KeyEvent

object StringDecoder {
    // 0xF0A445A3044A0A79 as a signed long
    private const val K = -0x0F5BBA5CFBB5F587L
    /**
     * Key ints used by decodeString: keyX is passed to the length lookup and, XORed with K, added
     * to table bytes; keyDivider offsets table positions; keyTint goes to the reflective call that
     * produces the first character.
     */
    private var keyX: Int = 71961105
    private var keyDivider: Int = -1647747988
    private var keyTint: Int = 717478193

    /**
     * Table of encoded values read by decodeString when keyBlob is null; it starts null and
     * nothing shown assigns it.
     */
    private var shortTable: ShortArray? = null
    private val nameBytes: ByteArray? = byteArrayOf()
    private val nameSeed: Int = 113

    /**
     * Encoded byte table that decodeString reads backwards; it takes priority over shortTable
     * whenever it is non-null.
     */
    private var keyBlob: ByteArray? = byteArrayOf()
    /**
     * Step counters kept in 0..127 by the % 128 on every update; each branch bumps them by a fixed
     * amount, and they never feed into a returned string.
     */
    private var phaseA: Int = 0
    private var flagA = 0
    private var phaseB: Int = 1
    private var flagB = 1

    /**
     * Counts UTF-8 bytes for the whole string; an empty string gives 0.
     */
    @JvmStatic
    fun utf8Length(s: String): Long {
        val entryStep = flagA + 7
        flagB = entryStep % 128
        // Delegates with the full range, so the range checks in the overload always pass here.
        val utf8Length = utf8Length(s, 0, s.length)
        val exitStep = flagA + 3
        flagB = exitStep % 128
        if (exitStep % 2 != 0) {
            return utf8Length
        }
        21 / 0
        return utf8Length
    }

    // Counts the bytes needed to encode the first endIndex chars of s as UTF-8.
    @JvmName("size")
    private fun utf8Length(s: String, startIndex: Int, endIndex: Int): Long {
        // endIndex below zero skips the count and falls through to the error branch at the bottom.
        val endNonNegative: Int
        if (endIndex >= 0) {
            val step = flagB + 5
            flagA = step % 128
            endNonNegative = 1
        } else {
            endNonNegative = 0
        }
        // Running byte total, kept as Long.
        var count = 0L
        if (endNonNegative != 0) {
            val endInRange: Int
            // endIndex may equal s.length but must not exceed it; a larger value goes to the error
            // branch that reports both numbers.
            if (endIndex <= s.length) {
                val step = flagB + 31
                flagA = step % 128
                endInRange = 1
            } else {
                endInRange = 0
            }
            if (endInRange != 0) {
                // Counting always begins at char 0 and walks up to endIndex; a surrogate pair
                // advances i by two.
                var i = 0
                while (i < endIndex) {
                    val loopStep = flagA + 73
                    flagB = loopStep % 128
                    val ch = s[i]
                    // Chars below 0x80 take one byte, chars below 0x800 take two, surrogate pairs
                    // take four, and all other chars take three. For "aé€": 1 + 2 + 3 = 6.
                    if (ch >= '\u0080') {
                        if (ch < '\u0800') {
                            val step = flagA + 43
                            flagB = step % 128
                            count += 2L
                            i++
                            val nextStep = flagB + 71
                            flagA = nextStep % 128
                            continue
                        }
                        if (ch >= '\ud800') {
                            val step = flagB + 87
                            flagA = step % 128
                            if (step % 2 != 0) {
                                83 / 0
                            }
                            // Only the D800..DFFF range is treated as surrogates; chars from E000
                            // upward fall through to the three-byte case.
                            if (ch <= '\udfff') {
                                val next = i + 1
                                val low = if (next < endIndex) s[next] else '\u0000'
                                if (ch <= '\udbff') {
                                    val highStep = flagA + 117
                                    var parity = highStep % 128
                                    flagB = parity
                                    if (low >= '\udc00') {
                                        parity += 53
                                        flagA = parity % 128
                                        if (parity % 2 != 0) {
                                            37 / 0
                                        }
                                        if (low <= '\udfff') {
                                            // A high surrogate followed by a low surrogate forms
                                            // one code point; for example, the pair D83D DE00 adds
                                            // 4 and skips both chars.
                                            count += 4L
                                            i += 2
                                            continue
                                        }
                                    }
                                }
                                // Unpaired surrogate
                                count += 1L
                                // A lone low surrogate, or a high one with no low partner, adds
                                // one byte; i moves to the next char so the following char is
                                // counted on its own.
                                i = next
                                continue
                            }
                        }
                        count += 3L
                    } else {
                        count += 1L
                    }
                    i++
                }
                return count
            }
            // Error for endIndex > s.length: the message is a decoded text, then endIndex, then a
            // second decoded text and s.length. Each decodeString argument comes from a platform
            // call with fixed inputs plus a constant.
            val builder = StringBuilder()
            val mask = (-1 - ExpandableListView.getPackedPositionChild(0L)).toByte()
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val lengthSeed = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) - 106
            val stateSeed = -780784355 - TextUtils.getTrimmedLength("")
            val tableOffset = 1719446038 + TextUtils.lastIndexOf("", '0')
            val addend = (View.MeasureSpec.getSize(0) + 76).toShort()
            val parts = arrayOfNulls<Any>(1)
            decodeString(mask, lengthSeed, stateSeed, tableOffset, addend, parts)
            val prefix = builder.append((parts[0] as String).intern()).append(endIndex)
            val mask1 = TextUtils.getOffsetAfter("", 0).toByte()
            val lengthSeed1 = -105 - TextUtils.indexOf("", "")
            val stateSeed1 = -780784424 - View.MeasureSpec.makeMeasureSpec(0, 0)
            val tableOffset1 = 1719446062 - ExpandableListView.getPackedPositionChild(0L)
            val addend1 = (30 - Drawable.resolveOpacity(0, 0)).toShort()
            val parts1 = arrayOfNulls<Any>(1)
            decodeString(mask1, lengthSeed1, stateSeed1, tableOffset1, addend1, parts1)
            val message = prefix.append((parts1[0] as String).intern()).append(s.length).toString()
            // This branch never returns normally.
            throw IllegalArgumentException(message)
        }
        // Error for a negative endIndex: same message layout, but the trailing number is 0.
        val builder = StringBuilder()
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val mask = (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1).toByte()
        val lengthSeed = -105 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val stateSeed = -780784354 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
        val tableOffset = Color.green(0) + 1719446011
        val uptimeMillis = SystemClock.uptimeMillis()
        val addend = (-105 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toShort()
        val parts = arrayOfNulls<Any>(1)
        decodeString(mask, lengthSeed, stateSeed, tableOffset, addend, parts)
        val prefix = builder.append((parts[0] as String).intern()).append(endIndex)
        val mask1 = (ViewConfiguration.getLongPressTimeout() shr 16).toByte()
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val lengthSeed1 = -104 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
        val stateSeed1 = View.combineMeasuredStates(0, 0) - 780784424
        val tableOffset1 = TextUtils.indexOf("", "", 0, 0) + 1719446034
        val addend1 = (((android.os.Process.getThreadPriority(0) + 20) shr 6) - 25).toShort()
        val parts1 = arrayOfNulls<Any>(1)
        decodeString(mask1, lengthSeed1, stateSeed1, tableOffset1, addend1, parts1)
        val message = prefix.append((parts1[0] as String).intern()).append(0).toString()
        throw IllegalArgumentException(message)
    }

    // Decodes an obfuscated string from the key tables into result[0].
    private fun decodeString(
        mask: Byte,
        lengthSeed: Int,
        stateSeed: Int,
        tableOffset: Int,
        addend: Short,
        result: Array<Any?>,
    ) {
        // state carries index, current, previous and position between the reflective helper and
        // the loop below; builder collects the output.
        val state = DecodeState()
        val builder = StringBuilder()
        val x = keyX
        // The string length is computed by a cached static method called with (lengthSeed, keyX);
        // decodeName with zero arguments produces a one-character method name, because size 0
        // gives length 1.
        var length = try {
            val args = arrayOf<Any?>(lengthSeed, x)
            val cache = ReflectionCache.methodCache
            var method = cache[1450409688]
            if (method == null) {
                val cls = ReflectionCache.resolveClass(
                    TextUtils.indexOf("", "", 0) + 67,
                    (38943 - TextUtils.lastIndexOf("", '0')).toChar(),
                    829 - TextUtils.indexOf("", "", 0, 0),
                ) as Class<*>
                val first: Byte = 0
                val second: Byte = first
                val name = arrayOfNulls<Any>(1)
                decodeName(first.toShort(), second.toInt(), second, name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[1450409688] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // A reflective failure is rethrown as its cause when it has one, so callers see the
            // helper's own exception; otherwise the original throwable is rethrown.
            throw e.cause ?: e
        }
        // A length of -1 means the real length is stored in the key tables. Any other value is
        // used as it is and leaves fromTable at 0.
        val lengthMarker = if (length == -1) 97 else 65
        val fromTable: Int
        if (lengthMarker != 65) {
            val step = phaseB + 41
            phaseA = step % 128
            fromTable = 1
        } else {
            fromTable = 0
        }
        if (fromTable != 0) {
            var blob = keyBlob
            if (blob != null) {
                val blobSize = blob.size
                val decoded = ByteArray(blobSize)
                // Each blob byte is passed through a cached single-int method; the name comes from
                // decodeName(1, 0, 0), since nameSeed 113 and 7 is 1, which again gives a
                // one-character name.
                for (index in 0 until blobSize) {
                    val value = blob[index]
                    val byteValue = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val cache = ReflectionCache.methodCache
                        var method = cache[41066018]
                        if (method == null) {
                            val complexToFloat: Float
                            val cls = ReflectionCache.resolveClass(
                                android.os.Process.getGidForName("") + 28,
                                (TextUtils.getOffsetBefore("", 0) + 52538).toChar(),
                                2165 - TypedValue.complexToFloat(0).let {
                                    complexToFloat = it
                                    if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
                                },
                            ) as Class<*>
                            val first = (nameSeed and 7).toByte()
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first.toShort(), second.toInt(), second, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[41066018] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = byteValue
                }
                blob = decoded
            }
            // decoded is only checked for null; the length byte below is read from the untouched
            // keyBlob through original.
            if (blob != null) {
                val original = keyBlob
                val divider = keyDivider
                // Uses the same cache key and lookup as the length call above, so after the first
                // call the method is reused; here it turns tableOffset and keyDivider into the
                // table position.
                val position = try {
                    val args = arrayOf<Any?>(tableOffset, divider)
                    val cache = ReflectionCache.methodCache
                    var method = cache[1450409688]
                    if (method == null) {
                        val cls = ReflectionCache.resolveClass(
                            67 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 38944).toChar(),
                            TextUtils.getOffsetBefore("", 0) + 829,
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), second.toInt(), second, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[1450409688] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The length is the table entry XOR K plus keyX XOR K, truncated to a byte, so it
                // lies in -128..127; zero or negative yields an empty string.
                length = ((original!![position].toLong() xor K).toInt().toByte() +
                    (keyX.toLong() xor K).toInt()).toByte().toInt()
            } else {
                // Used when keyBlob is null: the same formula on shortTable, with the position
                // shifted by keyDivider XOR K and the result truncated to a short.
                length = ((shortTable!![tableOffset + (keyDivider.toLong() xor K).toInt()].toLong() xor K).toInt().toShort() +
                    (keyX.toLong() xor K).toInt()).toShort().toInt()
            }
        }
        // A length of zero or less skips decoding entirely, so result[0] becomes "".
        if (length > 0) {
            // The decode starts near the end of the encoded run: tableOffset + length - 2 plus the
            // key offset, and one more on the table-length path.
            val start = tableOffset + length - 2 + (keyDivider.toLong() xor K).toInt()
            val extra: Int
            if (fromTable != 0) {
                extra = 1
            } else {
                val step = phaseA + 111
                phaseB = step % 128
                extra = 0
            }
            state.index = start + extra
            val tint = keyTint
            // The cached helper receives the state, stateSeed, keyTint and builder and returns a
            // StringBuilder; the first output char is whatever state.current holds after this
            // call.
            val appended = try {
                val args = arrayOf<Any?>(state, stateSeed, tint, builder)
                val cache = ReflectionCache.methodCache
                var method = cache[1865008631]
                if (method == null) {
                    val uptimeMillis: Long
                    val cls = ReflectionCache.resolveClass(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 41,
                        (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                        183 - SystemClock.uptimeMillis().let {
                            uptimeMillis = it
                            if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1
                        },
                    ) as Class<*>
                    method = cls.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                    )
                    cache[1865008631] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (appended as StringBuilder).append(state.current)
            // Every later char is stored as a difference from the char before it, so previous must
            // be seeded before the loop.
            state.previous = state.current
            // A non-null keyBlob selects the byte path in the loop; a null one selects shortTable.
            var blob = keyBlob
            if (blob != null) {
                val blobSize = blob.size
                val decoded = ByteArray(blobSize)
                for (index in 0 until blobSize) {
                    decoded[index] = (blob[index].toLong() xor K).toInt().toByte()
                }
                blob = decoded
            }
            val useBlob = if (blob != null) 1 else 0
            state.position = 1
            val step = phaseA + 69
            phaseB = step % 128
            // Positions 1 to length-1 produce the remaining chars, reading the table backwards via
            // state.index--. So the output has length chars in total, counting the first.
            while (state.position < length) {
                if (useBlob == 0) {
                    val value = (shortTable!![state.index--].toLong() xor K).toInt().toShort()
                    // New char = previous + ((value + addend) as short XOR mask). For example,
                    // previous 'A' (65), value 3, addend 0 and mask 0 give 68, 'D'.
                    state.current = (state.previous.code + ((value + addend).toShort().toInt() xor mask.toInt())).toChar()
                } else {
                    val blobStep = phaseB + 119
                    phaseA = blobStep % 128
                    val value = (keyBlob!![state.index--].toLong() xor K).toInt().toByte()
                    // Same delta rule on the byte table, but the value and the sum with addend are
                    // truncated to bytes, so sign extension applies above 127.
                    state.current = (state.previous.code + ((value + addend).toByte().toInt() xor mask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.position++
            }
        }
        // The caller reads the text from result[0] and interns it.
        result[0] = builder.toString()
    }

    // Builds the name of a reflected method into out[0].
    private fun decodeName(seed: Short, count: Int, size: Byte, out: Array<Any?>) {
        // With count 0 the reads from source start at index 4; each later byte is the previous
        // value minus the next source byte.
        var index = 4 - count * 4
        val source = nameBytes
        var value = seed * 3 + 102
        // Output size is 1 - size*3. Callers pass size 0, giving one byte, so the loop returns
        // before source is read.
        val length = 1 - size * 3
        val bytes = ByteArray(length)
        var position = -1
        val last = length - 1
        // With no source table the first value becomes the start index minus the last position,
        // and the index moves on by one.
        if (source == null) {
            val previous = index
            index++
            value = previous + -last
            position = -1
        }
        while (true) {
            position++
            bytes[position] = value.toByte()
            if (position == last) {
                // The two-argument java.lang.String constructor treats each byte as one char with
                // a zero high byte.
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            // Values wrap when converted to Byte, so only the low 8 bits of value are kept.
            val next = source!![index]
            index++
            value += -next
        }
    }

    /**
     * Wraps a Boolean whose text is "true" or "false".
     */
    @JvmStatic
    fun wrap(value: Boolean): TextSource = BooleanHolder(value)

    @JvmStatic
    fun wrap(value: String): TextSource = StringHolder(value)

    /**
     * The text is the enum constant's ordinal as decimal digits, not its name; for example, the
     * third constant gives "2".
     */
    @JvmStatic
    fun wrap(value: Enum<*>): TextSource = EnumName(value)

    /**
     * Joins two sources: a null second source returns the first unchanged; otherwise the result is
     * the first text, a decoded separator, then the second text.
     */
    @JvmStatic
    fun combine(available: TextSource, maybeNull: TextSource?): TextSource {
        return if (maybeNull == null) {
            available
        } else {
            wrap(available.text() + decode(false, intArrayOf(), "\u0000\u0000").intern() + maybeNull.text())
        }
    }

    // Encoded character table read by decode
    private val encoded = charArrayOf('\uc84f', '\uc882')

    // Byte table read by buildName
    private val nameTable: ByteArray? = byteArrayOf()

    /**
     * valueSeed passed to buildName for the char-mapping method name in decode.
     */
    private const val wrapNameSeed = 19

    // Looks up a static method once, caches it under the given key and invokes it;
    // a failure is rethrown as its cause when there is one.
    private fun invokeCached(
        key: Int,
        owner: () -> Any,
        name: () -> String,
        parameterTypes: Array<Class<*>>,
        vararg args: Any?
    ): Any? {
        // owner and name are evaluated only on a cache miss, so their platform calls run once per
        // key; later calls reuse the cached Method and invoke it with a null receiver.
        try {
            val cache = ReflectionCache.methodCache
            var method = cache[key]
            if (method == null) {
                method = (owner() as Class<*>).getMethod(name(), *parameterTypes)
                cache[key] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Builds a method name from nameTable, starting at a seeded character value.
    private fun buildName(positionSeed: Byte, lengthSeed: Byte, valueSeed: Int): String {
        val table = nameTable
        // Size is 1 - lengthSeed*4. All callers pass 0, so names are one char long and the table
        // is never read.
        val length = 1 - lengthSeed * 4
        var value = 122 - valueSeed * 3
        var position = 3 - positionSeed * 4
        val out = ByteArray(length)
        val last = length - 1
        // Without a table, the starting value is taken from the last position and the starting
        // position.
        if (table == null) {
            value = last + -position
        }
        var index = 0
        while (true) {
            position++
            out[index] = value.toByte()
            if (index == last) {
                // Each byte becomes one char with a zero high byte
                return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
            }
            // Each following byte is the previous value minus the table byte at the advanced
            // position.
            value += -table!![position]
            index++
        }
    }

    /**
     * params holds offset, length, shift and rotation count, in that order; data, when present, is
     * read byte by byte as one flag per output char.
     */
    private fun decode(isReversed: Boolean, params: IntArray, data: String?): String {
        // ISO-8859-1 maps each char from 0 to 255 to a single byte, so filter lines up with char
        // indexes.
        val filter = data?.toByteArray(Charsets.ISO_8859_1)
        val dc = DecodeState()
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val delLen = params[3]
        var e = encoded

        // First, every encoded char is passed through a cached int-to-char method, so the offset
        // below indexes mapped chars.
        val mapped = CharArray(e.size)
        var k = 0
        while (k < e.size) {
            mapped[k] = invokeCached(
                436394827,
                {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val first = 52 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                    val second = (Color.rgb(0, 0, 0) + 16792470).toChar()
                    val complexToFloat = TypedValue.complexToFloat(0)
                    ReflectionCache.loadClass(
                        first,
                        second,
                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 424
                    )
                },
                { buildName(0, 0, wrapNameSeed) },
                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!),
                e[k].code
            ) as Char
            k++
        }
        e = mapped

        // Takes length chars starting at offset; the offset and length must fit within encoded or
        // arraycopy throws.
        var a2sp = CharArray(length)
        System.arraycopy(e, offset, a2sp, 0, length)

        if (filter != null) {
            val result = CharArray(length)
            dc.index = 0
            var previous = '\u0000'
            while (true) {
                val index = dc.index
                if (index >= length) {
                    a2sp = result
                    break
                }
                // A flag byte of 1 selects one two-int helper, and any other value selects the
                // other; both receive the current char and the previously decoded char, so each
                // output depends on the one before it.
                if (filter[index].toInt() == 1) {
                    result[index] = invokeCached(
                        927710185,
                        {
                            ReflectionCache.loadClass(
                                TextUtils.lastIndexOf("", '0', 0, 0) + 35,
                                TextUtils.indexOf("", "").toChar(),
                                KeyEvent.getModifierMetaStateMask().toByte() + 1195
                            )
                        },
                        { buildName(0, 0, 0x12) },
                        arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!),
                        a2sp[index].code,
                        previous.code
                    ) as Char
                } else {
                    result[index] = invokeCached(
                        2014389375,
                        {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            ReflectionCache.loadClass(
                                70 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                                (32226 - Color.red(0)).toChar(),
                                (Process.myTid() shr 22) + 934
                            )
                        },
                        { buildName(0, 0, 0) },
                        arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!),
                        a2sp[index].code,
                        previous.code
                    ) as Char
                }
                // previous becomes the char just written, feeding the next step.
                previous = result[dc.index]
                // Advances dc.index
                invokeCached(
                    625315228,
                    {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val first = 52 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                        val second = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        ReflectionCache.loadClass(
                            first,
                            second,
                            41 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                        )
                    },
                    { "" },
                    arrayOf<Class<*>>(Any::class.java, Any::class.java),
                    dc,
                    dc
                )
            }
        }

        // Rotates left by delLen: for "ABCDE" with delLen 2, chars 2..4 move to the front and the
        // first two go to the end, giving "CDEAB".
        if (delLen > 0) {
            val a2cr = CharArray(length)
            System.arraycopy(a2sp, 0, a2cr, 0, length)
            System.arraycopy(a2cr, 0, a2sp, length - delLen, delLen)
            System.arraycopy(a2cr, delLen, a2sp, 0, length - delLen)
        }

        // Optional reversal after the rotation; "CDEAB" becomes "BAEDC".
        if (isReversed) {
            val reversed = CharArray(length)
            var index = 0
            while (true) {
                dc.index = index
                index = dc.index
                if (index >= length) {
                    break
                }
                reversed[index] = a2sp[length - index - 1]
                index++
            }
            a2sp = reversed
        }

        // Subtracts shift from every char code; for example, 'D' (68) with shift 3 becomes 'A'.
        if (shift > 0) {
            dc.index = 0
            while (true) {
                var index = dc.index
                if (index >= length) {
                    break
                }
                a2sp[index] = (a2sp[index].code - params[2]).toChar()
                index++
                dc.index = index
            }
        }
        // The result has exactly length chars.
        return String(a2sp)
    }

    /**
     * Returns the wrapped string unchanged.
     */
    class StringHolder internal constructor(private val value: String) : TextSource {
        override fun text(): String = value
    }

    /**
     * The text is the ordinal, not the constant's name.
     */
    class EnumName internal constructor(private val value: Enum<*>) : TextSource {
        override fun text(): String = value.ordinal.toString()
    }

    /**
     * The text is the Boolean's toString form.
     */
    class BooleanHolder internal constructor(private val value: Boolean) : TextSource {
        override fun text(): String = value.toString()
    }
}
