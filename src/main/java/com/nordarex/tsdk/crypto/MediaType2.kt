/*
 * Parses a media type string into a lowercase type and subtype plus a flat list of parameter
 * name/value pairs, and answers charset, equality and hash queries about it. The companion's get
 * walks the input with two regex patterns that the initializer decodes once through decrypt; its
 * error text and quote markers come from decryptBlocks and decryptKeyed, and parse wraps get so
 * that an IllegalArgumentException becomes null. equals and charset both go through dispatch,
 * which picks one of two implementations from its selector arguments. Many methods read and
 * rewrite shared companion counters and throw when a counter sum has the wrong parity, so a call's
 * outcome can depend on the calls made before it.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.nio.charset.Charset
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.sign

/**
 * Instances come only from get, because the constructor is private. mediaType keeps the raw input
 * for toString, equals and hashCode, while type and subtype hold lowercased copies.
 * parameterNamesAndValues alternates name, value, name, value, so its size is even.
 */
class MediaType2 private constructor(
    private val mediaType: String,
    private val type: String,
    private val subtype: String,
    private val parameterNamesAndValues: Array<String>
) {

    /**
     * Returns the lowercased type, but only when flowCounterB + 59 is even. For example, with
     * flowCounterB at 1 the step is 60, so flowCounterA becomes 60 and flowCounterB becomes (60 +
     * 95) % 128 = 27 before the return. An odd step throws ArithmeticException instead.
     */
    fun type(): String {
        val step = flowCounterB + 59
        var next = step % 128
        flowCounterA = next
        val result = type
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        next += 95
        flowCounterB = next % 128
        return result
    }

    /**
     * Two parity checks must both pass: step has to be even and the updated next has to be odd.
     * For example, flowCounterB at 27 gives step 126, then next becomes 126 + 101 = 227, which is
     * odd, so the subtype is returned and flowCounterB is left at 99. Any other parity combination
     * throws NullPointerException.
     */
    fun subtype(): String {
        val step = flowCounterB + 99
        var next = step % 128
        flowCounterA = next
        if (step % 2 == 0) {
            val result = subtype
            next += 101
            flowCounterB = next % 128
            if (next % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    @JvmOverloads
    fun charset(charset: Charset? = null): Charset? {
        val p = arrayOf<Any?>(this, charset)
        // dispatch's result comes down to key + mask, here 726509942 + (-726509941) = 1, which
        // routes to charsetImpl. The identity hash has no effect on the choice.
        return dispatch(p, 726509942, -726509941, System.identityHashCode(this)) as Charset?
    }

    /**
     * Looks up a parameter value by name, ignoring case, and returns null when no pair matches.
     */
    private fun findValue(name: String): String? {
        // Names sit at even indices and each value sits at the next odd index, so stepping by 2
        // only compares names.
        for (i in parameterNamesAndValues.indices step 2) {
            if (parameterNamesAndValues[i].equals(name, ignoreCase = true)) {
                val step = flowCounterA + 1
                flowCounterB = step % 128
                // The first matching pair wins, so for duplicate names such as charset=a;
                // Charset=b the value a is returned.
                return parameterNamesAndValues[i + 1]
            }
        }
        val step = flowCounterB + 93
        flowCounterA = step % 128
        return null
    }

    /**
     * Returns the input exactly as it was given to get, without lowercasing, but only when
     * flowCounterA + 25 is odd; an even sum throws NullPointerException.
     */
    override fun toString(): String {
        val step = flowCounterA + 25
        flowCounterB = step % 128
        if (step % 2 != 0) {
            return mediaType
        }
        throw NullPointerException()
    }

    /**
     * The selectors sum to -244588520 + 244588520 = 0, and since dispatch only picks charsetImpl
     * when the sum is 1, this call lands in equalsImpl.
     */
    override fun equals(other: Any?): Boolean {
        val p = arrayOf<Any?>(this, other)
        return dispatch(p, -244588520, 244588520, System.identityHashCode(this)) as Boolean
    }

    /**
     * Hashes the raw input string, the same field equalsImpl compares, so two equal instances also
     * share a hash code. The result is returned only when the updated flowCounterA + 17 is odd;
     * otherwise ArithmeticException is thrown.
     */
    override fun hashCode(): Int {
        val step = flowCounterB + 1
        flowCounterA = step % 128
        val hash = mediaType.hashCode()
        val next = flowCounterA + 17
        flowCounterB = next % 128
        if (next % 2 != 0) {
            return hash
        }
        throw ArithmeticException("/ by zero")
    }

    companion object {
        // Tables used to build reflected method names
        private var nameBytes: ByteArray? = null
        /**
         * Seed and byte table read by methodName when it builds reflected method names.
         */
        private var nameSeed: Int = 0
        private var companionNameBytes: ByteArray? = null
        private var companionNameSeed: Int = 0

        // Tables used to decode the pattern and message strings
        private var charOffset: Int = 0
        /**
         * When true, decrypt reads its input from the byte form. When false, it falls back to the
         * char form if decodeFromChars is set, and to the int array otherwise.
         */
        private var decodeFromBytes: Boolean = false
        private var decodeFromChars: Boolean = false
        /**
         * Lookup table that decrypt indexes with each input unit. Before use it is remapped one
         * entry at a time through a reflected method.
         */
        private var alphabet: CharArray? = null
        /**
         * Key words for decryptBlocks. They pass through a reflected int-to-int method before
         * being copied into the round subkeys.
         */
        private var cipherKeys: IntArray? = null
        /**
         * decryptKeyed XORs this seed with a constant before expanding its input, and it also
         * passes the raw seed to the per-character reflected method.
         */
        private var keySeed: Long = 0L

        // Control-flow counters; their parity selects the live branch
        private var decodeCounterA: Int = 0
        private var decodeCounterB: Int = 0
        /**
         * Shared by the instance methods, charsetImpl, equalsImpl, charsetOf and the pattern
         * accessors. Each call rewrites them, which is why parity checks depend on earlier calls.
         */
        private var flowCounterA: Int = 0
        private var flowCounterB: Int = 0
        private var cipherCounterA: Int = 0
        private var cipherCounterB: Int = 0
        private var parseCounterA: Int = 0
        private var parseCounterB: Int = 0

        /**
         * Both patterns are compiled once in init and then shared by every call to get.
         */
        private val typePattern: Pattern
        private val parameterPattern: Pattern

        /**
         * Runs once, when the companion is first used. The decode tables and key material have to
         * be assigned before the two decrypt calls, because decrypt reads alphabet, charOffset and
         * the decode flags as soon as it starts.
         */
        init {
            initNameBytes()
            decodeCounterA = 0
            decodeCounterB = 1
            flowCounterA = 0
            flowCounterB = 1
            initDecodeTables()
            TextUtils.getOffsetBefore("", 0)
            KeyEvent.getDeadChar(0, 0)
            initCompanionNameBytes()
            cipherCounterA = 0
            cipherCounterB = 1
            parseCounterA = 0
            parseCounterB = 1
            // Assigned here so that decryptBlocks and decryptKeyed, called later from get, find
            // their keys and seed already set.
            cipherKeys = intArrayOf()
            keySeed = 1232115212168869846L
            // resolveSizeAndState with a zero size and the UNSPECIFIED mode returns 0, so the
            // offset passed to decrypt here is 127.
            val typeOffset = View.resolveSizeAndState(0, 0, 0) + 127
            val typeOut = arrayOfNulls<Any>(1)
            decrypt(null, "", null, typeOffset, typeOut)
            // The decoded text is interned and compiled once, and the resulting pattern serves
            // every later parse.
            typePattern = Pattern.compile((typeOut[0] as String).intern())
            val maxVolume = AudioTrack.getMaxVolume()
            // Subtracts the sign of AudioTrack.getMaxVolume() from 128, so a positive maximum
            // volume gives 127 here as well.
            val parameterOffset = 128 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
            val parameterOut = arrayOfNulls<Any>(1)
            decrypt(null, "", null, parameterOffset, parameterOut)
            parameterPattern = Pattern.compile((parameterOut[0] as String).intern())
            val state = flowCounterB + 75
            flowCounterA = state % 128
        }

        // Routes to the equality or the charset lookup, chosen by the mixed selector values
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, mask: Int, salt: Int): Any? {
            // Worked out bit by bit, the weighted combination below always equals key + mask
            // modulo 2^32, and salt cancels out. The branch is therefore fixed by the caller's two
            // constants alone.
            val notMask = mask.inv()
            val notSalt = salt.inv()
            // The charset callers pass a pair summing to 1 and so take the else branch; equals
            // passes a pair summing to 0 and gets equalsImpl.
            return if (key * -830 + mask * 832 + ((notMask or notSalt).inv() or (key or mask or salt).inv()) * -831 +
                (notMask or key or salt).inv() * -1662 +
                ((key or salt).inv() or (key.inv() or notSalt).inv() or (mask or salt).inv()) * 831 != 1
            ) {
                equalsImpl(args)
            } else {
                charsetImpl(args)
            }
        }

        /**
         * args[0] is the media type and args[1] is the fallback charset. The parameter name to
         * look up is produced by decrypt, and the fallback is returned unchanged whenever no
         * usable charset is found.
         */
        private fun charsetImpl(args: Array<Any?>): Any? {
            val mediaType = args[0] as MediaType2
            var charset = args[1] as Charset?
            val step = flowCounterA + 93
            flowCounterB = step % 128
            val nameOffset = 127 - Drawable.resolveOpacity(0, 0)
            val nameOut = arrayOfNulls<Any>(1)
            decrypt(null, "", null, nameOffset, nameOut)
            // findValue ignores case when comparing names, and a missing parameter returns the
            // fallback immediately, without reaching Charset.forName.
            val charsetName = mediaType.findValue((nameOut[0] as String).intern())
                ?: return charset
            // Charset.forName signals both illegal and unsupported names with subclasses of
            // IllegalArgumentException, so either one ends in the catch below.
            try {
                charset = Charset.forName(charsetName)
            } catch (e: IllegalArgumentException) {
                val next = flowCounterA + 1
                flowCounterB = next % 128
                return charset
            }
            val next = flowCounterB + 1
            flowCounterA = next % 128
            val last = flowCounterA + 1
            flowCounterB = last % 128
            return charset
        }

        /**
         * args[0] is the receiver and args[1] is the object it is compared with.
         */
        private fun equalsImpl(args: Array<Any?>): Any {
            val mediaType = args[0] as MediaType2
            val other = args[1]
            val step = flowCounterA + 91
            flowCounterB = step % 128
            // Compares the raw input strings, which is case-sensitive. For example, Text/Plain and
            // text/plain are not equal here even though type() and subtype() return the same
            // values for both.
            if (other is MediaType2 && other.mediaType == mediaType.mediaType) {
                val next = flowCounterB + 43
                flowCounterA = next % 128
                // Even when the strings match, true is returned only if the updated counter is
                // even; otherwise NullPointerException is thrown.
                if (next % 2 == 0) {
                    return true
                }
                throw NullPointerException()
            }
            val next = flowCounterA + 1
            flowCounterB = next % 128
            if (next % 2 != 0) {
                return false
            }
            throw NullPointerException()
        }

        /**
         * Returns the shared type pattern, but only when the second counter sum is odd.
         */
        private fun typePattern(): Pattern {
            val step = flowCounterB + 99
            val next = step % 128
            flowCounterA = next
            val pattern = typePattern
            val last = next + 23
            flowCounterB = last % 128
            if (last % 2 != 0) {
                return pattern
            }
            throw NullPointerException()
        }

        /**
         * Returns the shared parameter pattern, but only when flowCounterA + 23 is odd.
         */
        private fun parameterPattern(): Pattern {
            val step = flowCounterA + 23
            var next = step % 128
            flowCounterB = next
            if (step % 2 != 0) {
                val pattern = parameterPattern
                next += 121
                flowCounterA = next % 128
                return pattern
            }
            throw NullPointerException()
        }

        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 133
        }

        private fun initDecodeTables() {
            decodeFromChars = true
            decodeFromBytes = true
            charOffset = 1517327166
            alphabet = charArrayOf()
        }

        private fun initCompanionNameBytes() {
            companionNameBytes = byteArrayOf()
            companionNameSeed = 169
        }

        /**
         * Decodes one string into out[0] from one of three sources: chars, bytes or codes. Each
         * output character is an alphabet entry selected by a source unit shifted by offset, minus
         * a value derived from charOffset. The source is read from the end, so the output comes
         * out in reverse order.
         */
        private fun decrypt(chars: String?, bytes: String?, codes: IntArray?, offset: Int, out: Array<Any?>) {
            var byteData: ByteArray? = null
            if (bytes != null) {
                val step = decodeCounterA + 3
                decodeCounterB = step % 128
                byteData = bytes.toByteArray(Charset.forName(""))
            }
            val charData = chars?.toCharArray()
            val state = DecodeState()
            // Each alphabet entry is passed through a reflected static int-to-char method, and the
            // remapped copy replaces table for this call only. The shared alphabet field is not
            // changed.
            var table = alphabet
            if (table != null) {
                val step = decodeCounterA + 65
                decodeCounterB = step % 128
                val length = table.size
                val mapped = CharArray(length)
                for (index in 0 until length) {
                    val c = table[index]
                    val value: Char = try {
                        val cache = ReflectCache.methodCache
                        // The Method is looked up once and then stored in ReflectCache under a
                        // fixed key, so later characters and later calls skip the class load and
                        // getMethod.
                        var method = cache.get(437526885)
                        if (method == null) {
                            val cls = ReflectCache.loadClass(
                                51 - KeyEvent.keyCodeFromString(""),
                                ((android.os.Process.myPid() shr 22) + 15254).toChar(),
                                424 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val nameOut = arrayOfNulls<Any>(1)
                            methodName(b.toInt(), b1, (b1 - 1).toByte().toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache.put(437526885, method)
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions from the target in
                        // InvocationTargetException, so rethrowing the cause surfaces the original
                        // exception to the caller.
                        throw e.cause ?: e
                    }
                    mapped[index] = value
                }
                table = mapped
            }
            // charOffset goes through a reflected int-to-int method once per call, and the result
            // is subtracted from every decoded character.
            val offsetValue: Int = try {
                val cache = ReflectCache.methodCache
                var method = cache.get(-1505531103)
                if (method == null) {
                    val first = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 42
                    val cpuTime = android.os.Process.getElapsedCpuTime()
                    val cls = ReflectCache.loadClass(
                        first,
                        (1 - cpuTime.sign).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1152
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = (b + 3).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    methodName(b.toInt(), b1, (b1 - 4).toByte().toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-1505531103, method)
                }
                (method as Method).invoke(null, charOffset) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // decodeFromBytes is checked before decodeFromChars, so the char path runs only when
            // the byte flag is false, and the int-array path only when both flags are false.
            if (!decodeFromBytes) {
                if (decodeFromChars) {
                    state.length = charData!!.size
                    val result = CharArray(state.length)
                    state.index = 0
                    while (true) {
                        val index = state.index
                        var length = state.length
                        if (index >= length) {
                            out[0] = String(result)
                            return
                        }
                        length--
                        result[index] = (table!![charData[length - index].code - offset].code - offsetValue).toChar()
                        try {
                            val cache = ReflectCache.methodCache
                            var method = cache.get(1644889849)
                            if (method == null) {
                                val uptime = SystemClock.uptimeMillis()
                                val cls = ReflectCache.loadClass(
                                    34 - uptime.sign,
                                    ((ViewConfiguration.getLongPressTimeout() shr 16) + 60900).toChar(),
                                    1227 - ImageFormat.getBitsPerPixel(0)
                                ) as Class<*>
                                val b: Byte = 0
                                val b1 = (b + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                methodName(b.toInt(), b1, (-b1).toByte().toShort(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                cache.put(1644889849, method)
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // The int-array path needs codes to be non-null. Unlike the other two paths, it
                // advances state.index inline.
                state.length = codes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    var index = state.index
                    var length = state.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    val step = decodeCounterA + 79
                    val next = step % 128
                    decodeCounterB = next
                    length--
                    result[index] = (table!![codes[length - index] - offset].code - offsetValue).toChar()
                    index++
                    state.index = index
                    val last = next + 85
                    decodeCounterA = last % 128
                }
            }
            val step = decodeCounterA + 11
            decodeCounterB = step % 128
            // The byte path needs the bytes argument to be non-null.
            state.length = byteData!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    out[0] = String(result)
                    return
                }
                val next = decodeCounterA + 49
                decodeCounterB = next % 128
                length--
                result[index] = (table!![byteData[length - index] + offset].code - offsetValue).toChar()
                try {
                    val cache = ReflectCache.methodCache
                    var method = cache.get(1644889849)
                    if (method == null) {
                        val cls = ReflectCache.loadClass(
                            33 - TextUtils.getOffsetBefore("", 0),
                            (ExpandableListView.getPackedPositionChild(0L) + 60901).toChar(),
                            1227 - MotionEvent.axisFromString("")
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        methodName(b.toInt(), b1, (-b1).toByte().toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(1644889849, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Builds a method name one byte per step and decodes it as ISO-8859-1. The output length
         * is count * 3 + 1, so every caller here, passing count 0, gets a single byte and returns
         * before nameBytes is read.
         */
        private fun methodName(count: Int, b: Byte, s: Short, out: Array<Any?>) {
            val size = count * 3 + 1
            var value = b + 103
            var index = s + 4
            val bytes = nameBytes
            val result = ByteArray(size)
            // The byte is computed differently when no table is present.
            if (bytes == null) {
                value = -value + index
            }
            var pos = 0
            while (true) {
                val next = pos + 1
                result[pos] = value.toByte()
                index++
                if (next == size) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Each further byte is the previous value minus the next table entry.
                value = -bytes!![index] + value
                pos = next
            }
        }

        /**
         * Decodes data into out[0] using the key stream that KeyStreamState.expand builds from
         * keySeed. The method throws ArithmeticException when cipherCounterA + 45 is even.
         */
        private fun decryptKeyed(data: String?, length: Int, out: Array<Any?>) {
            val step = cipherCounterA + 45
            cipherCounterB = step % 128
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            val chars = data?.toCharArray()
            val state = KeyStreamState()
            // The first four expanded characters act as a prefix. They are only read for mixing
            // and are left out of the result.
            val expanded = KeyStreamState.expand(keySeed xor 0x25344a1df206043bL, chars, length)
            state.index = 4
            while (true) {
                val index = state.index
                if (index >= expanded.size) {
                    // Drops the four-character prefix, so the result has expanded.size - 4
                    // characters.
                    out[0] = String(expanded, 4, expanded.size - 4)
                    return
                }
                val next = cipherCounterA + 69
                cipherCounterB = next % 128
                val offset = index - 4
                state.offset = offset
                // Each character from index 4 on is XORed with prefix character index % 4. The
                // mixed value, its position in the output and the seed then go to a reflected
                // method, which returns the decoded character.
                val mixed = (expanded[index].code xor expanded[index % 4].code).toLong()
                val position = offset.toLong()
                val seed = keySeed
                val cache = ReflectCache.methodCache
                val decoded: Char = try {
                    var method = cache.get(-45983516)
                    if (method == null) {
                        val first = 35 - TextUtils.indexOf("", "", 0)
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val cls = ReflectCache.loadClass(
                            first,
                            (54921 - packed.sign).toChar(),
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 2693
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val nameOut = arrayOfNulls<Any>(1)
                        companionMethodName(b, b1, b1.toShort(), nameOut)
                        val longType = Long::class.javaPrimitiveType
                        method = cls.getMethod(nameOut[0] as String, longType, longType, longType)
                        cache.put(-45983516, method)
                    }
                    (method as Method).invoke(null, mixed, position, seed) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The decoded character overwrites the expanded array in place, and the output
                // string is built from that array.
                expanded[index] = decoded
                try {
                    var method = cache.get(2129558084)
                    if (method == null) {
                        val elapsed = SystemClock.elapsedRealtime()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        method = (ReflectCache.loadClass(
                            elapsed.sign + 50,
                            (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 92
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(2129558084, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Decodes int pairs into out[0] with a 16-round Feistel scheme that needs at least 18
         * subkeys, since subkeys[16] and subkeys[17] whiten the result. The result is cut to
         * length characters.
         */
        private fun decryptBlocks(data: IntArray, length: Int, out: Array<Any?>) {
            val state = BlockCipherState()
            val block = CharArray(4)
            // Each int carries two 16-bit characters, so the output needs twice as many characters
            // as there are ints.
            val output = CharArray(data.size * 2)
            var keys = cipherKeys
            if (keys != null) {
                val count = keys.size
                val transformed = IntArray(count)
                for (index in 0 until count) {
                    val key = keys[index]
                    transformed[index] = try {
                        val cache = ReflectCache.methodCache
                        var method = cache.get(2088758631)
                        if (method == null) {
                            val complexValue = TypedValue.complexToFloat(0)
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val cls = ReflectCache.loadClass(
                                (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 34,
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar(),
                                1194 - Color.green(0)
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val nameOut = arrayOfNulls<Any>(1)
                            companionMethodName(b, b1, (b1.toInt() or 8).toByte().toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                keys = transformed
            }
            // subkeys is sized from the first transformed key array, and then filled from a second
            // transformation of cipherKeys.
            val keyCount = keys!!.size
            val subkeys = IntArray(keyCount)
            var source = cipherKeys
            if (source != null) {
                val step = cipherCounterA + 45
                cipherCounterB = step % 128
                val count = source.size
                val transformed = IntArray(count)
                for (index in 0 until count) {
                    val next = cipherCounterA + 85
                    cipherCounterB = next % 128
                    val key = source[index]
                    transformed[index] = try {
                        val cache = ReflectCache.methodCache
                        var method = cache.get(2088758631)
                        if (method == null) {
                            val first = KeyEvent.getDeadChar(0, 0) + 34
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val cls = ReflectCache.loadClass(
                                first,
                                (zoomTimeout.sign - 1).toChar(),
                                nanos.sign + 1193
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val nameOut = arrayOfNulls<Any>(1)
                            companionMethodName(b, b1, (b1.toInt() or 8).toByte().toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                source = transformed
            }
            System.arraycopy(source, 0, subkeys, 0, keyCount)
            state.blockIndex = 0
            while (true) {
                var index = state.blockIndex
                if (index >= data.size) {
                    out[0] = String(output, 0, length)
                    return
                }
                val word = data[index]
                // One block takes data[index] and data[index + 1], each split into its high and
                // low 16 bits. For example, 0x12345678 splits into the characters 0x1234 and
                // 0x5678, and rebuilds left as 0x12345678.
                val c0 = (word shr 16).toChar()
                block[0] = c0
                val c1 = word.toChar()
                block[1] = c1
                val c2 = (data[index + 1] shr 16).toChar()
                block[2] = c2
                index++
                val c3 = data[index].toChar()
                block[3] = c3
                state.left = (c0.code shl 16) + c1.code
                state.right = (c2.code shl 16) + c3.code
                // prepareKeys runs on the subkeys both before and after each block.
                BlockCipherState.prepareKeys(subkeys)
                // Each round XORs left with that round's subkey, computes roundFunction of the
                // result, and mixes it through a reflected method. The old right becomes the new
                // left and the mixed value becomes the new right.
                for (round in 0 until 16) {
                    state.left = state.left xor subkeys[round]
                    val roundValue = BlockCipherState.roundFunction(state.left)
                    val mixed: Int = try {
                        val cache = ReflectCache.methodCache
                        var method = cache.get(-525720768)
                        if (method == null) {
                            val cls = ReflectCache.loadClass(
                                50 - TextUtils.lastIndexOf("", '0'),
                                (9557 - (android.os.Process.myTid() shr 22)).toChar(),
                                3031 - (android.os.Process.myTid() shr 22)
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = companionNameBytes!!.size.toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            companionMethodName(b, b, b1.toShort(), nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java
                            )
                            cache.put(-525720768, method)
                        }
                        (method as Method).invoke(null, state, roundValue, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = mixed
                }
                val left = state.left
                val right = state.right
                // After the last round the halves swap again, and subkeys[16] and subkeys[17] are
                // XORed into them.
                val newRight = left xor subkeys[16]
                state.right = newRight
                val newLeft = right xor subkeys[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipherState.prepareKeys(subkeys)
                val blockIndex = state.blockIndex
                // The write position is twice the block's starting int index, which matches
                // output's size of data.size * 2.
                output[blockIndex * 2] = block[0]
                output[blockIndex * 2 + 1] = block[1]
                output[blockIndex * 2 + 2] = block[2]
                output[blockIndex * 2 + 3] = block[3]
                try {
                    val cache = ReflectCache.methodCache
                    var method = cache.get(-1688645334)
                    if (method == null) {
                        val cls = ReflectCache.loadClass(
                            52 - Color.alpha(0),
                            (View.MeasureSpec.getMode(0) + 31654).toChar(),
                            2113 - TextUtils.getCapsMode("", 0, 0)
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val nameOut = arrayOfNulls<Any>(1)
                        companionMethodName(b, b1, (b1.toInt() or 7).toByte().toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1688645334, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Builds a one-byte-per-step name as ISO-8859-1 with b1 * 3 + 1 bytes. Every caller here
         * passes b1 as 0, so it writes one byte from s + 113 and returns before reading
         * companionNameBytes.
         */
        private fun companionMethodName(b: Byte, b1: Byte, s: Short, out: Array<Any?>) {
            val bytes = companionNameBytes
            var index = 4 - b * 2
            val size = b1 * 3 + 1
            var value = s + 113
            val result = ByteArray(size)
            val last = size - 1
            if (bytes == null) {
                value = index + value
                index++
            }
            var pos = 0
            while (true) {
                result[pos] = value.toByte()
                val next = pos + 1
                if (pos == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Each further byte is the running value plus the next table entry.
                value += bytes!![index]
                index++
                pos = next
            }
        }

        /**
         * A lenient form of get. An invalid media type gives null rather than an exception, but
         * exceptions other than IllegalArgumentException still reach the caller.
         */
        @JvmStatic
        fun parse(mediaType: String): MediaType2? {
            val step = parseCounterB + 105
            parseCounterA = step % 128
            var result: MediaType2? = null
            try {
                result = get(mediaType)
            } catch (e: IllegalArgumentException) {
                // an invalid media type yields null
            }
            val next = parseCounterB + 19
            parseCounterA = next % 128
            return result
        }

        /**
         * Requires a type/subtype at the very start of the input. After it, any number of
         * parameter segments must follow back to back until the end, and the first segment that
         * does not fit makes the method throw IllegalArgumentException.
         */
        @JvmStatic
        fun get(mediaType: String): MediaType2 {
            val typeSubtype = typePattern().matcher(mediaType)
            // lookingAt anchors the match at the start of the input but does not require it to
            // cover the whole string; the rest is handled by the parameter loop.
            if (!typeSubtype.lookingAt()) {
                val messageOut = arrayOfNulls<Any>(1)
                decryptBlocks(intArrayOf(), (ViewConfiguration.getTouchSlop() shr 8) + 23, messageOut)
                // The message is the decoded prefix, then the raw input, then a closing double
                // quote.
                throw IllegalArgumentException(
                    StringBuilder().append((messageOut[0] as String).intern()).append(mediaType)
                        .append('"').toString()
                )
            }
            val type = typeSubtype.group(1)
            // Locale.US keeps the lowercasing independent of the device locale, so type() gives
            // the same result on every device.
            val lowerType = type.lowercase(Locale.US)
            val subtype = typeSubtype.group(2)
            val lowerSubtype = subtype.lowercase(Locale.US)
            val parameterNamesAndValues = mutableListOf<String>()
            val parameter = parameterPattern().matcher(mediaType)
            var s = typeSubtype.end()
            // s marks the start of the next unparsed segment. Every branch below either moves s to
            // the end of a match or throws.
            while (s < mediaType.length) {
                // Restricting the region makes lookingAt demand a match starting exactly at s, not
                // anywhere later in the string.
                parameter.region(s, mediaType.length)
                if (!parameter.lookingAt()) {
                    val prefixOut = arrayOfNulls<Any>(1)
                    decryptBlocks(intArrayOf(), TextUtils.indexOf("", '0') + 40, prefixOut)
                    val builder = StringBuilder().append((prefixOut[0] as String).intern())
                        .append(mediaType.substring(s))
                    val separatorOut = arrayOfNulls<Any>(1)
                    decryptKeyed("", 1 - Gravity.getAbsoluteGravity(0, 0), separatorOut)
                    // The message includes the unparsed tail starting at s, then a decoded
                    // separator, then the full input.
                    throw IllegalArgumentException(
                        builder.append((separatorOut[0] as String).intern()).append(mediaType)
                            .append('"').toString()
                    )
                }
                val parameterName = parameter.group(1)
                // A segment that matches without a name group is skipped by moving s past it, and
                // no pair is recorded for it.
                if (parameterName == null) {
                    s = parameter.end()
                    continue
                }
                var parameterValue = parameter.group(2)
                // Group 2 and group 3 are alternative value forms. Only a value from group 2 can
                // have its surrounding markers removed.
                if (parameterValue == null) {
                    parameterValue = parameter.group(3)
                } else {
                    val startOut = arrayOfNulls<Any>(1)
                    decryptBlocks(intArrayOf(), 1 - Color.alpha(0), startOut)
                    if (parameterValue.startsWith((startOut[0] as String).intern())) {
                        val endOut = arrayOfNulls<Any>(1)
                        decryptBlocks(intArrayOf(), -TextUtils.indexOf("", '0', 0), endOut)
                        // The value has to be longer than 2, so stripping one character from each
                        // end always leaves at least one.
                        if (parameterValue.endsWith((endOut[0] as String).intern()) && parameterValue.length > 2) {
                            parameterValue = parameterValue.substring(1, parameterValue.length - 1)
                        }
                    }
                }
                // Names are stored with their original case; findValue ignores case when it
                // compares them.
                parameterNamesAndValues.add(parameterName)
                parameterNamesAndValues.add(parameterValue)
                s = parameter.end()
            }
            // Keeps the raw input for toString and equals, together with the lowercased type, the
            // lowercased subtype and the collected pairs.
            return MediaType2(mediaType, lowerType, lowerSubtype, parameterNamesAndValues.toTypedArray())
        }

        @JvmStatic
        fun charsetOf(mediaType: MediaType2): Charset? {
            val step = flowCounterA + 121
            flowCounterB = step % 128
            val p = arrayOf<Any?>(mediaType, null)
            val charset = dispatch(p, 726509942, -726509941, System.identityHashCode(mediaType)) as Charset?
            val next = flowCounterA + 99
            flowCounterB = next % 128
            return charset
        }
    }
}
