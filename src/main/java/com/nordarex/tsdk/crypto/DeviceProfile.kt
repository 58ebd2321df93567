/*
 * Provides two model classes whose toString output is built at run time rather than held as plain
 * text. PinPadStyleProfile.toString interleaves each property value with a label produced by one
 * of two private decoders, decryptString or decodeChars. DeviceProfile.toString builds its whole
 * text through the companion's decode routine. All three decoders find helper methods by
 * reflection through MethodRegistry or ReflectCache, and store each resolved Method in a cache
 * under a fixed integer key so that class loading and getMethod run only when that key is missing.
 * DeviceProfile also defines value equality over its five properties, and a static dispatch entry
 * that reads its enabled flag.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import androidx.annotation.ColorInt

import java.lang.reflect.Method
import android.graphics.PointF
import java.io.Serializable

/**
 * A data class, so equals, hashCode, copy and the componentN functions come from all 24
 * constructor properties in declaration order; only toString is overridden.
 */
data class PinPadStyleProfile(
    @ColorInt val primaryColor: Int,
    @ColorInt val secondaryColor: Int,
    @ColorInt val tertiaryColor: Int,
    val label: String,
    @ColorInt val accentColor: Int,
    val lineSpacing: Float,
    @ColorInt val highlightColor: Int,
    @ColorInt val shadowColor: Int,
    val hint: String,
    @ColorInt val borderColor: Int,
    @ColorInt val linkColor: Int,
    val strokeWidth: Float,
    val caption: String?,
    @ColorInt val backgroundColor: Int,
    @ColorInt val foregroundColor: Int,
    val opacity: Float,
    val tag: String,
    @ColorInt val iconColor: Int,
    val flags: Int,
    val scaleFactor: Float,
    @ColorInt val dividerColor: Int,
    val enabled: Boolean,
    val summary: String?,
    val heightInfo: HeightInfo?
) {

    // The field labels are kept encoded and decoded on every call.
    override fun toString(): String {
        // Labels and values are appended in pairs in the declared property order, and one closing
        // parenthesis is appended after the last value.
        val sb = StringBuilder()
        // Each label is interned, so equal label text returned by repeated calls shares one
        // canonical String instance.
        sb.append(decryptString(true, intArrayOf(), null).intern()).append(primaryColor)
        sb.append(decryptString(true, intArrayOf(), "").intern()).append(secondaryColor)
        // The shift and mask arguments for decodeChars are computed from platform calls at each
        // call rather than written as literals; here the shift is Long.signum(idle) - 1.
        val idle = ViewConfiguration.getZoomControlsTimeout()
        val c = (TextUtils.getOffsetAfter("", 0) + 37660).toChar()
        // decodeChars takes the shift first, then the key, seed and cipher texts, and the mask
        // char last.
        sb.append(decodeChars(java.lang.Long.signum(idle) - 1, "", "", "", c).intern()).append(tertiaryColor)
        sb.append(
            decodeChars(
                ViewConfiguration.getScrollDefaultDelay() shr 16, "", "", "",
                KeyEvent.keyCodeFromString("").toChar()
            ).intern()
        ).append(label)
        sb.append(
            decodeChars(
                Process.getGidForName("") + 1, "", "", "",
                (38373 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
            ).intern()
        ).append(accentColor)
        sb.append(
            decodeChars(
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 287941627, "", "", "",
                (TextUtils.lastIndexOf("", '0', 0, 0) + 62888).toChar()
            ).intern()
        ).append(lineSpacing)
        // The shift is signum(cpuTime) - 1, so a positive CPU time gives 0 and a zero time gives
        // -1.
        val cpuTime = Process.getElapsedCpuTime()
        sb.append(
            decodeChars(
                java.lang.Long.signum(cpuTime) - 1, "", "", "",
                Gravity.getAbsoluteGravity(0, 0).toChar()
            ).intern()
        ).append(highlightColor)
        // Passing false skips the reversal step in decryptString, so this label's characters keep
        // their decoded order.
        sb.append(decryptString(false, intArrayOf(), "").intern()).append(shadowColor)
        sb.append(decryptString(true, intArrayOf(), "").intern()).append(hint)
        sb.append(decryptString(true, intArrayOf(), "").intern()).append(borderColor)
        sb.append(decryptString(true, intArrayOf(), "").intern()).append(linkColor)
        sb.append(decryptString(true, intArrayOf(), "").intern()).append(strokeWidth)
        // caption is nullable; StringBuilder.append writes the four characters "null" for a null
        // String.
        sb.append(decryptString(false, intArrayOf(), "").intern()).append(caption)
        sb.append(decryptString(true, intArrayOf(), "").intern()).append(backgroundColor)
        sb.append(
            decodeChars(
                ViewConfiguration.getEdgeSlop() shr 16, "", "", "",
                (KeyEvent.getMaxKeyCode() shr 16).toChar()
            ).intern()
        ).append(foregroundColor)
        sb.append(
            decodeChars(
                -1451718931 - MotionEvent.axisFromString(""), "", "", "",
                (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
            ).intern()
        ).append(opacity)
        val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        sb.append(
            decodeChars(
                1 - java.lang.Long.signum(actionTimeout), "", "", "",
                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
            ).intern()
        ).append(tag)
        sb.append(decryptString(true, intArrayOf(), "").intern()).append(iconColor)
        sb.append(
            decodeChars(
                ViewConfiguration.getKeyRepeatTimeout() shr 16, "", "", "",
                (KeyEvent.keyCodeFromString("") + 35812).toChar()
            ).intern()
        ).append(flags)
        // 1 - signum(uptime) gives a char code of 0 whenever uptime is positive.
        val uptime = SystemClock.uptimeMillis()
        sb.append(
            decodeChars(
                -1 - ExpandableListView.getPackedPositionChild(0L), "", "", "",
                (1 - java.lang.Long.signum(uptime)).toChar()
            ).intern()
        ).append(scaleFactor)
        sb.append(
            decodeChars(
                (Process.getThreadPriority(0) + 20) shr 6, "", "", "",
                (TextUtils.indexOf("", "") + 45028).toChar()
            ).intern()
        ).append(dividerColor)
        sb.append(
            decodeChars(
                Color.green(0), "", "", "",
                (25453 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
            ).intern()
        ).append(enabled)
        sb.append(decryptString(true, intArrayOf(), "").intern()).append(summary)
        // heightInfo is appended through its own toString, or as "null", and the closing
        // parenthesis follows it.
        sb.append(
            decodeChars(
                ViewConfiguration.getFadingEdgeLength() shr 16, "", "", "",
                (KeyEvent.getMaxKeyCode() shr 16).toChar()
            ).intern()
        ).append(heightInfo).append(')')
        return sb.toString()
    }

    // table holds offset, length, shift and rotation into the key table.
    private fun decryptString(flag: Boolean, table: IntArray, text: String?): String {
        // When text is non-null, its bytes select a helper for each position: a byte equal to 1
        // takes one reflected helper and any other value takes the other. A null text skips that
        // whole stage.
        val bytes = text?.toByteArray(charset(""))
        val cursor = DecodeCursor()
        // table must hold at least four entries: offset, length, shift and rotation.
        val offset = table[0]
        val length = table[1]
        val shift = table[2]
        val rotation = table[3]
        // If keyTable is non-null, every char is mapped through a reflected one-int helper into a
        // new array. keyTable itself is left unchanged, and only the local source points at the
        // result.
        var source = keyTable
        if (source != null) {
            val mapped = CharArray(source.size)
            for (k in source.indices) {
                val ch = source[k]
                mapped[k] = try {
                    val methods = MethodRegistry.cache
                    var lookup = methods[436394827]
                    if (lookup == null) {
                        // The Method is resolved only when cache key 436394827 has no entry, and
                        // it is stored afterwards, so later chars and later calls reuse it.
                        val cls = MethodRegistry.loadClass(
                            TextUtils.indexOf("", '0') + 52,
                            (TextUtils.getOffsetAfter("", 0) + 15254).toChar(),
                            424 - Gravity.getAbsoluteGravity(0, 0)
                        ) as Class<*>
                        lookup = cls.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                        methods[436394827] = lookup
                    }
                    (lookup as Method).invoke(null, ch.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException;
                    // rethrowing the cause lets the helper's own exception reach the caller, and
                    // any throwable without a cause is rethrown as is.
                    throw e.cause ?: e
                }
            }
            source = mapped
        }
        var chars = CharArray(length)
        // Copies length chars starting at offset, so offset + length must lie within source.
        System.arraycopy(source, offset, chars, 0, length)
        if (bytes != null) {
            val decoded = CharArray(length)
            cursor.position = 0
            var previous = '\u0000'
            while (true) {
                val pos = cursor.position
                if (pos >= length) {
                    chars = decoded
                    break
                }
                // Both branches pass the same two arguments, the current char code and the
                // previous decoded char code; only the resolved helper and its cache key differ.
                if (bytes[pos].toInt() != 1) {
                    val current = chars[pos]
                    decoded[pos] = try {
                        val methods = MethodRegistry.cache
                        var lookup = methods[2014389375]
                        if (lookup == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val cls = MethodRegistry.loadClass(
                                Color.blue(0) + 69,
                                (32226 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 934
                            ) as Class<*>
                            lookup = cls.getMethod(
                                decodeName(0, 0, 0x39),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methods[2014389375] = lookup
                        }
                        (lookup as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val current = chars[pos]
                    decoded[pos] = try {
                        val methods = MethodRegistry.cache
                        var lookup = methods[927710185]
                        if (lookup == null) {
                            val cls = MethodRegistry.loadClass(
                                TextUtils.getCapsMode("", 0, 0) + 34,
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                1194 - TextUtils.indexOf("", "")
                            ) as Class<*>
                            lookup = cls.getMethod(
                                decodeName(0, 0, 3),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methods[927710185] = lookup
                        }
                        (lookup as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // previous is read from decoded at cursor.position before the advance call below,
                // so it holds the char written in this step.
                previous = decoded[cursor.position]
                try {
                    val methods = MethodRegistry.cache
                    var lookup = methods[625315228]
                    if (lookup == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        lookup = (MethodRegistry.loadClass(
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 51,
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                            (Process.myTid() shr 22) + 41
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[625315228] = lookup
                    }
                    (lookup as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Rotates left by rotation, which must not exceed length: with length 5 and rotation 2,
        // split is 3 and "abcde" becomes "cdeab".
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, chars, split, rotation)
            System.arraycopy(copy, rotation, chars, 0, split)
        }
        // Reversal reuses cursor.position as its index.
        if (flag) {
            val reversed = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                reversed[cursor.position] = chars[length - cursor.position - 1]
                cursor.position++
            }
            chars = reversed
        }
        // Subtracts shift from every char code; for example, shift 3 turns 'd' into 'a'.
        if (shift > 0) {
            cursor.position = 0
            while (cursor.position < length) {
                chars[cursor.position] = (chars[cursor.position].code - shift).toChar()
                cursor.position++
            }
        }
        return String(chars)
    }

    /**
     * All three texts must be non-null. keyText needs at least one char and seedText at least
     * three, and both are copied, so the caller's texts are not modified. The output has exactly
     * as many chars as cipherText.
     */
    private fun decodeChars(shift: Int, keyText: String?, seedText: String?, cipherText: String?, mask: Char): String {
        val cs = cipherText!!.toCharArray()
        val cs1 = seedText!!.toCharArray()
        val cs2 = keyText!!.toCharArray()
        // state carries the loop index and a current char; the reflected helpers receive it and
        // may read or change it.
        val state = DecodeState()
        val key = cs2.copyOf()
        val seed = cs1.copyOf()
        // The mask is XORed into the first key char and the shift is added to the third seed char.
        // As a result, identical texts called with different mask or shift values produce
        // different output.
        key[0] = (key[0].code xor mask.code).toChar()
        seed[2] = (seed[2].code + shift).toChar()
        val out = CharArray(cs.size)
        state.index = 0
        while (state.index < cs.size) {
            val methods = MethodRegistry.cache
            var first = 0
            var second = 0
            try {
                var lookup = methods[353130590]
                if (lookup == null) {
                    val cls = MethodRegistry.loadClass(
                        53 - (ViewConfiguration.getTapTimeout() shr 16),
                        (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                        1053 - (KeyEvent.getMaxKeyCode() shr 16)
                    ) as Class<*>
                    lookup = cls.getMethod(decodeName(0, 0, 0x36), Any::class.java)
                    methods[353130590] = lookup
                }
                // first and second are indices returned by two reflected helpers from state. They
                // index seed and key, so they must lie within those arrays.
                first = (lookup as Method).invoke(null, state) as Int
                var next = methods[-691465544]
                if (next == null) {
                    val cpuTime = Process.getElapsedCpuTime()
                    val cls = MethodRegistry.loadClass(
                        java.lang.Long.signum(cpuTime) + 51,
                        (31653 - MotionEvent.axisFromString("")).toChar(),
                        2113 - View.MeasureSpec.getMode(0)
                    ) as Class<*>
                    next = cls.getMethod(decodeName(0, 0, 0x35), Any::class.java)
                    methods[-691465544] = next
                }
                second = (next as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The key char is picked by index % 4, so index 6 reads key[2]. Even the largest char
            // code, 65535, times 32718 gives 2144174130, which stays below Int.MAX_VALUE, so this
            // product cannot overflow.
            val scaled = key[state.index % 4].code * 32718
            val seedChar = seed[first]
            try {
                var lookup = methods[-661413683]
                if (lookup == null) {
                    val cls = MethodRegistry.loadClass(
                        TextUtils.getOffsetBefore("", 0) + 40,
                        (46271 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                        1700 - Color.alpha(0)
                    ) as Class<*>
                    lookup = cls.getMethod(
                        decodeName(0, 0, 1),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[-661413683] = lookup
                }
                (lookup as Method).invoke(null, state, scaled, seedChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val scaledNext = key[second].code * 32718
            // seed[first] is read a second time here, not seed[second].
            val seedCharNext = seed[first]
            val mixed = try {
                var lookup = methods[902311227]
                if (lookup == null) {
                    val cls = MethodRegistry.loadClass(
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 49,
                        (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                        KeyEvent.getDeadChar(0, 0) + 2982
                    ) as Class<*>
                    lookup = cls.getMethod(
                        decodeName(0, 0, 2),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[902311227] = lookup
                }
                (lookup as Method).invoke(null, scaledNext, seedCharNext.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // seed and key are updated in place, so later positions are mixed with values from
            // earlier ones.
            seed[second] = mixed
            key[second] = state.current
            val current = state.current
            val index = state.index
            // Each output char combines state.current, the cipher char at the same index and the
            // companion constants by XOR. The final toInt().toChar() keeps only the low 16 bits.
            val mixedKey = (current.code xor cs[index].code).toLong() xor (LONG_KEY xor KEY_MASK)
            out[index] = ((INT_KEY.toLong() xor KEY_MASK).toInt().toLong() xor mixedKey xor
                (CHAR_KEY.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            // The index advances only after out[index] has been written.
            state.index = index + 1
        }
        return String(out)
    }

    /**
     * Holds the constants mixed into decodeChars output and the two tables: nameBytes is read by
     * decodeName and keyTable by decryptString.
     */
    private companion object {
        // 0x92f4e2a0773cbefe as a signed long
        private const val KEY_MASK = -0x6d0b1d5f88c34102L
        private const val CHAR_KEY = '\u6e68'
        private const val LONG_KEY = -7857406271031558402L
        private const val INT_KEY = 2000469758
        private val nameBytes: ByteArray? = byteArrayOf()
        /**
         * A null keyTable disables the per-char mapping stage in decryptString.
         */
        private val keyTable: CharArray? = charArrayOf()

        // Builds the name of a reflected method from nameBytes.
        private fun decodeName(lengthSeed: Int, offsetSeed: Int, start: Byte): String {
            var value = start + 65
            var index = 3 - offsetSeed * 4
            val source = nameBytes
            val size = 1 - lengthSeed * 4
            val out = ByteArray(size)
            val last = size - 1
            var k = 0
            // With a null table, value is adjusted by -index before the loop. Only a name longer
            // than one byte would then reach the source!! dereference.
            if (source == null) {
                value = -index + value
            }
            while (true) {
                index++
                out[k] = value.toByte()
                if (k == last) {
                    // each byte becomes one Latin-1 character
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                k++
                value = -source!![index] + value
            }
        }
    }
}

/**
 * A plain Serializable class rather than a data class, so equality and hashing are written by hand
 * below.
 */
class DeviceProfile(
    val enabled: Boolean,
    val visible: Boolean,
    val count: Int,
    val label: String?,
    val tag: String?
) : Serializable {

    /**
     * Compares all five properties. label and tag use ==, which treats two nulls as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceProfile) return false

        if (enabled != other.enabled) return false
        if (visible != other.visible) return false
        if (count != other.count) return false
        if (label != other.label) return false
        if (tag != other.tag) return false

        return true
    }

    /**
     * Uses the same five properties in the same order as equals, so equal objects hash alike.
     * Booleans count as 1 or 0 and null strings as 0; for example, enabled true, visible false,
     * count 2 and both strings null give 1, 31, 963, 29853 and then 925443.
     */
    override fun hashCode(): Int {
        var result = if (enabled) 1 else 0
        result = 31 * result + (if (visible) 1 else 0)
        result = 31 * result + count
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (tag?.hashCode() ?: 0)
        return result
    }

    /**
     * The text depends only on decode's arguments, not on any property. compareTo returns -1, 0 or
     * 1, so the shift passed in lies between 4 and 6.
     */
    override fun toString(): String {
        val out = arrayOfNulls<Any>(1)
        decode(
            5 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 173,
            true,
            "",
            4 - TextUtils.getOffsetAfter("", 0),
            out
        )
        return (out[0] as String).intern()
    }

    companion object {
        /**
         * Passed as the second int argument to the per-char helper in decode.
         */
        private const val CHAR_KEY = -952213108

        /**
         * The byte table read by methodName when it builds helper names longer than one byte.
         */
        private val nameTable: ByteArray? = byteArrayOf()

        /** Every key pair reads [enabled]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any = readEnabled(args, key, check, hash)

        /**
         * args[0] must be a DeviceProfile, or the cast throws. key, check and hash are not read.
         */
        @JvmStatic
        fun readEnabled(args: Array<Any?>, key: Int, check: Int, hash: Int): Any {
            return (args[0] as DeviceProfile).enabled
        }

        // Each char is offset and passed through a reflectively resolved helper, then the result
        // is rotated by the shift and optionally reversed.
        private fun decode(shift: Int, offset: Int, reverse: Boolean, source: String?, length: Int, out: Array<Any?>) {
            // source must be non-null and hold at least length chars, because each index is read
            // with chars!!.
            val chars = source?.toCharArray()
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                state.current = chars!![index]
                // offset is added to the char code before the reflected helper combines it with
                // CHAR_KEY.
                result[index] = (offset + state.current.code).toChar()
                val c = result[index]
                val cache = ReflectCache.methods
                val decoded = try {
                    var method = cache[-1852852329]
                    if (method == null) {
                        val type = ReflectCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 44,
                            ((ViewConfiguration.getTouchSlop() shr 8) + 46746).toChar(),
                            Color.argb(0, 0, 0, 0) + 725
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(1, 0, 0, name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        // The resolved Method is stored so that later chars and calls skip class
                        // loading and name building.
                        cache.put(-1852852329, method)
                    }
                    (method as Method).invoke(null, c.code, CHAR_KEY) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[index] = decoded
                // The same helper receives state twice. The loop has no other increment of
                // state.index, so it ends only through this call's effect on state.
                try {
                    var method = cache[1146700402]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val fraction = TypedValue.complexToFloat(0)
                        val type = ReflectCache.loadClass(
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 40,
                            (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 475
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(1146700402, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shift: with length 4 and shift 1, "abcd" becomes "bcda". shift must
            // not exceed length.
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            // This loop also advances only through the helper call. It looks up the same cache key
            // 1146700402, so after the first loop has stored it, the class-loading branch is
            // skipped.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = result[length - index - 1]
                    try {
                        val cache = ReflectCache.methods
                        var method = cache[1146700402]
                        if (method == null) {
                            val type = ReflectCache.loadClass(
                                Color.green(0) + 40,
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 475
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            methodName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(1146700402, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            out[0] = String(result)
        }

        // Builds a helper method name from the seed and the name table.
        private fun methodName(seed: Byte, start: Int, size: Byte, out: Array<Any?>) {
            // The length is 1 - size * 4, so size 0 gives a single byte. value starts at 109 -
            // seed, and each later byte adds table[index], reading from index start * 2 + 4.
            val length = 1 - size * 4
            var index = start * 2 + 4
            val table = nameTable
            var value = 109 - seed
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            // A null table shifts value by index and moves index on once before the loop.
            if (table == null) {
                value += index
                index++
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has exactly
                    // length characters.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += table!![index]
                index++
            }
        }
    }
}
