/*
 * Turns JSON objects into records. As a one-argument function reference, invoke hands each object
 * to parse, which reads two strings and a list produced by Dispatcher.dispatch. The companion
 * builds ConfigRecord values either straight from JSON or from the second separator-delimited,
 * Base64URL-encoded segment of a session token. Every JSON key and reflected method name is
 * rebuilt at call time by decodeIntString, decodeBytes, decryptString or decryptName. Their helper
 * methods are looked up once by reflection and kept in ReflectionCache.methods under fixed integer
 * keys, so later calls reuse them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.internal.FunctionReferenceImpl

import org.json.JSONObject
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.view.View
import java.util.Base64

/**
 * Registers as a function reference of arity 1 owned by RecordParsers, with its name and signature
 * strings decoded at construction, and also implements (JSONObject) -> Any? directly.
 */
internal class PayloadParser : FunctionReferenceImpl(
    1,
    RecordParsers::class.java,
    decodeIntString(intArrayOf(), 27 - MotionEvent.axisFromString("")).intern(),
    decodeIntString(intArrayOf(), maxVolumeSign() + 119).intern(),
    1
), (JSONObject) -> Any? {

    /**
     * Satisfies the function type by returning parse's record, so callers may use the instance and
     * the method interchangeably.
     */
    override fun invoke(obj: JSONObject): ParsedRecord = parse(obj)

    fun parse(obj: JSONObject): ParsedRecord {
        // JSONObject.getString throws JSONException when the decoded key is absent, so a missing
        // field aborts parsing instead of yielding null.
        val token = obj.getString(decodeIntString(intArrayOf(), TextUtils.getOffsetAfter("", 0) + 5).intern())
        val nonce = obj.getString(
            decodeIntString(intArrayOf(-54549171, 1552150578), TextUtils.indexOf("", "", 0, 0) + 3).intern()
        )
        // The dispatcher gets the object and a decoded key, and the truncated current time is
        // passed as its last argument; the unchecked cast means a non-List result fails here with
        // ClassCastException, while element types are not checked.
        @Suppress("UNCHECKED_CAST")
        val items = Dispatcher.dispatch(
            arrayOf(obj, decodeIntString(intArrayOf(), 12 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).intern()),
            -1564709967,
            1564709972,
            System.currentTimeMillis().toInt()
        ) as List<Any>
        // ParsedRecord takes the nonce first and the token second, the reverse of the order they
        // are read.
        return ParsedRecord(nonce, token, items)
    }

    companion object {
        private val keyBytes: ByteArray? = ByteArray(0)
        private val decodeTable: IntArray? = intArrayOf()

        /**
         * One shared instance, exposed as a plain static field to Java callers.
         */
        @JvmField
        val INSTANCE = PayloadParser()

        // Sign of the maximum track volume, NaN counting as negative.
        private fun maxVolumeSign(): Int {
            val maxVolume = AudioTrack.getMaxVolume()
            return if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
        }

        // Block decryption of packed 32-bit words into a string of the given length.
        private fun decodeIntString(src: IntArray, count: Int): String {
            // The key schedule is built from decodeTable, then src is decrypted two ints (one
            // 64-bit block) at a time into out, which holds two chars per int.
            val state = CipherState()
            val block = CharArray(4)
            val out = CharArray(src.size * 2)

            // Each table entry passes through a reflected Int -> Int method cached under
            // 2088758631; the second loop below shares that cache key, so whichever loop runs
            // first performs the lookup.
            var table = decodeTable
            if (table != null) {
                val transformed = IntArray(table.size)
                for (i in table.indices) {
                    transformed[i] = try {
                        val cache = ReflectionCache.methods
                        var method = cache[2088758631]
                        if (method == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val owner = ReflectionCache.loadClass(
                                (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 33,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                1194 - (KeyEvent.getMaxKeyCode() shr 16)
                            ) as Class<*>
                            method = owner.getMethod(decodeBytes(0, 0, 0), Int::class.javaPrimitiveType)
                            cache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, table[i]) as Int
                    } catch (e: Throwable) {
                        // Unwraps the reflective wrapper so the callee's own exception, not
                        // InvocationTargetException, reaches the caller.
                        throw e.cause ?: e
                    }
                }
                table = transformed
            }
            // The key gets as many slots as the table has entries, and the rounds below read
            // key[0] through key[17], so the table needs at least 18 entries.
            val length = table!!.size
            val key = IntArray(length)

            // The key contents come from a second, independently transformed pass over the same
            // table, and are copied into the key only after the size is fixed.
            var source = decodeTable
            if (source != null) {
                val transformed = IntArray(source.size)
                for (i in source.indices) {
                    transformed[i] = try {
                        val cache = ReflectionCache.methods
                        var method = cache[2088758631]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                33 - MotionEvent.axisFromString(""),
                                (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                                Color.blue(0) + 1194
                            ) as Class<*>
                            method = owner.getMethod(decodeBytes(0, 0, 0), Int::class.javaPrimitiveType)
                            cache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, source[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                source = transformed
            }
            System.arraycopy(source, 0, key, 0, length)

            state.index = 0
            // Nothing in this loop body raises state.index directly; the reflected call at its end
            // advances it, and each pass consumes src[index] and src[index + 1].
            while (state.index < src.size) {
                var index = state.index
                val word = src[index]
                // Splits the two words into four 16-bit chars, e.g. word 0x00410042 gives block[0]
                // = 0x0041 and block[1] = 0x0042.
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (src[index + 1] shr 16).toChar()
                index++
                block[3] = src[index].toChar()
                // Reassembling high and low halves restores each original word bit for bit,
                // because chars are unsigned 16-bit values.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // swapKeys runs on the key before the rounds and again after the block is
                // produced, so both calls are part of each block's processing.
                CipherState.swapKeys(key)
                // Sixteen rounds: left is XORed with key[round] and mixed by CipherState.round,
                // the reflected method folds that into a new value, and the halves rotate so right
                // takes the new value.
                for (round in 0 until 16) {
                    state.left = state.left xor key[round]
                    val mixed = CipherState.round(state.left)
                    val next = try {
                        val cache = ReflectionCache.methods
                        var method = cache[-525720768]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 51,
                                (9556 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                3031 - ExpandableListView.getPackedPositionType(0L)
                            ) as Class<*>
                            method = owner.getMethod(
                                decodeBytes(0, 0, keyBytes!!.size.toByte().toInt()),
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache.put(-525720768, method)
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Without this hand-over the old right half would be lost and the next round
                    // would mix the wrong word.
                    state.left = state.right
                    state.right = next
                }
                // After the rounds the last half-swap is undone by crossing the halves, each XORed
                // with one of the two final key entries, 16 and 17.
                val left = state.left
                val right = state.right
                val newRight = left xor key[16]
                state.right = newRight
                val newLeft = right xor key[17]
                state.left = newLeft
                // ushr keeps the split unsigned, so a negative word still yields a high char in
                // 0..0xFFFF.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.swapKeys(key)
                // Four chars go to position * 2 onward, matching the two-ints-per-block step:
                // block index 2 fills out[4] to out[7].
                val position = state.index
                out[position * 2] = block[0]
                out[position * 2 + 1] = block[1]
                out[position * 2 + 2] = block[2]
                out[position * 2 + 3] = block[3]
                // Advances the block index.
                try {
                    // The reflected two-argument method receives the cipher state twice and, being
                    // the only change to state.index in this loop, is what ends it.
                    val cache = ReflectionCache.methods
                    var method = cache[-1688645334]
                    if (method == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            52 - (KeyEvent.getMaxKeyCode() shr 16),
                            (31653 - TextUtils.indexOf("", '0')).toChar(),
                            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 2113
                        ) as Class<*>
                        method = owner.getMethod(decodeBytes(0, 0, 1), Any::class.java, Any::class.java)
                        cache.put(-1688645334, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first count decrypted chars are kept, so count must lie between 0 and
            // src.size * 2.
            return String(out, 0, count)
        }

        // Builds a name from running sums over the key bytes.
        private fun decodeBytes(offsetSeed: Int, lengthSeed: Int, startSeed: Int): String {
            // Produces size = lengthSeed * 3 + 1 bytes: the first is 121 - startSeed and each next
            // adds keyBytes[position], starting at 4 - offsetSeed * 2.
            var value = 121 - startSeed
            val source = keyBytes
            var position = 4 - offsetSeed * 2
            val size = lengthSeed * 3 + 1
            val out = ByteArray(size)
            val last = size - 1
            if (source == null) {
                value = position++ + value
            }
            // With lengthSeed 0 the size is 1, so the single value is stored and returned before
            // keyBytes is ever indexed.
            var i = 0
            while (true) {
                out[i] = value.toByte()
                if (i == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
                }
                // Sums run in Int but each stored byte keeps only the low 8 bits, e.g. 250 + 10 is
                // stored as byte 4 while value stays 260.
                value += source!![position]
                position++
                i++
            }
        }

        // Encoded bytes of the method names resolved by reflection
        private val nameData: ByteArray? = byteArrayOf()

        // Character table the obfuscated strings are cut from
        private val cipherTable: CharArray? = charArrayOf()

        /**
         * Exceptions from buildConfig, such as a missing long field, propagate from here, unlike
         * parseToken, which catches them.
         */
        @JvmStatic
        fun parseConfig(obj: JSONObject): ConfigRecord {
            return buildConfig(obj)
        }

        @JvmStatic
        fun parseToken(token: SessionToken2): String? {
            return try {
                // Decode the Base64URL middle segment of the token into the config
                val parse = Base64.getUrlDecoder()
                // The token's encoded string comes from SessionToken2's dispatcher, keyed by the
                // token's identity hash.
                val payloadBase64 = SessionToken2.dispatch(arrayOf<Any?>(token), -399489973, 399489973, System.identityHashCode(token)) as String
                val separator = arrayOfNulls<Any>(1)
                decryptString(false, intArrayOf(), "", separator)
                // parts[1] is the segment after the first separator; a string with no separator
                // throws IndexOutOfBoundsException, which the catch handles.
                val parts = payloadBase64.split((separator[0] as String).intern())
                val payloadJson = parse.decode(parts[1])
                val json = JSONObject(String(payloadJson, Charsets.UTF_8))
                val cfg = buildConfig(json)

                // Returns the first entry of the list matching the token's mode; an empty list
                // throws and ends up as a logged null.
                when (token.mode) {
                    TerminalInfo.Mode.BLACKLIST -> cfg.blacklist[0]
                    TerminalInfo.Mode.PATTERNS  -> cfg.patterns[0]
                }
            } catch (se: Exception) {
                // Every failure from splitting, decoding, JSON parsing or list access is reported
                // under code 170005 with severity argument 2 before returning null.
                ErrorLogger.dispatch(arrayOf<Any?>(170005, null, se, 2), 11396988, -11396987, 170005)
                null
            }
        }

        /**
         * Each key is decoded into a one-element array and interned before use; the reverse flag
         * alternates between keys, so the flag and key data must stay paired.
         */
        private fun buildConfig(obj: JSONObject): ConfigRecord {
            val expKey = arrayOfNulls<Any>(1)
            decryptString(false, intArrayOf(), "", expKey)
            // exp and tto are required: getLong throws JSONException when absent or not numeric,
            // while org may be null and the two lists go through JsonHelper.
            val exp = obj.getLong((expKey[0] as String).intern())
            val ttoKey = arrayOfNulls<Any>(1)
            decryptString(true, intArrayOf(), "", ttoKey)
            val tto = obj.getLong((ttoKey[0] as String).intern())
            val orgKey = arrayOfNulls<Any>(1)
            decryptString(true, intArrayOf(), "", orgKey)
            val org = JsonHelper.getStringOrNull(obj, (orgKey[0] as String).intern())
            val blKey = arrayOfNulls<Any>(1)
            decryptString(false, intArrayOf(), "", blKey)
            val bl  = JsonHelper.getStringList(obj, (blKey[0] as String).intern())
            val plKey = arrayOfNulls<Any>(1)
            decryptString(true, intArrayOf(), "", plKey)
            val pl  = JsonHelper.getStringList(obj, (plKey[0] as String).intern())
            // The record takes expiry, tto, org, blacklist and patterns in this order.
            return ConfigRecord(exp, tto, org, bl, pl)
        }

        // Rebuilds an obfuscated string from the character table; the per-character
        // mapping and the cursor step are resolved by reflection and cached.
        private fun decryptString(reverse: Boolean, params: IntArray, flags: String?, out: Array<Any?>) {
            // Any non-null flags string must encode to at least length bytes, since each byte
            // selects how the char at the same position is mapped.
            val flagBytes: ByteArray? = flags?.toByteArray(charset(""))
            val cursor = IndexHolder()
            // params must hold at least four entries: slice start, slice length, subtraction shift
            // and left rotation.
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = cipherTable
            // The whole character table passes through a reflected Int -> Char method, resolved
            // once under key 436394827.
            if (table != null) {
                val mapped = CharArray(table.size)
                for (k in table.indices) {
                    mapped[k] = try {
                        val cache = ReflectionCache.methods
                        var method = cache[436394827]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                51 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                (15254 - View.MeasureSpec.getSize(0)).toChar(),
                                AndroidCharacter.getMirror('0').code + 376
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decryptName(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[436394827] = method
                        }
                        (method as Method).invoke(null, table[k].code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            var chars = CharArray(length)
            // Takes the slice table[start, start + length); a slice past the table end throws
            // IndexOutOfBoundsException.
            System.arraycopy(table, start, chars, 0, length)
            if (flagBytes != null) {
                val result = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                // Each char is mapped together with the previous output char, so the mapping is
                // chained and a change to one char alters every later one.
                while (cursor.position < length) {
                    val pos = cursor.position
                    val current = chars[pos]
                    // Flag byte 1 selects the method cached under 927710185; every other byte
                    // value selects the one under 2014389375.
                    if (flagBytes[pos] == 1.toByte()) {
                        result[pos] = try {
                            val cache = ReflectionCache.methods
                            var method = cache[927710185]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    34 - KeyEvent.normalizeMetaState(0),
                                    View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                                    View.combineMeasuredStates(0, 0) + 1194
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decryptName(0, 0, 1, name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[927710185] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        result[pos] = try {
                            val cache = ReflectionCache.methods
                            var method = cache[2014389375]
                            if (method == null) {
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                val owner = ReflectionCache.loadClass(
                                    zoomControlsTimeout.compareTo(0L) + 68,
                                    ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 32226).toChar(),
                                    935 - currentThreadTimeMillis.compareTo(-1L)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decryptName(0, 0, 0x13, name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[2014389375] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    previous = result[cursor.position]
                    // cursor.position is not incremented elsewhere in this loop, so this reflected
                    // call must advance it or the loop never ends.
                    try {
                        val cache = ReflectionCache.methods
                        var method = cache[625315228]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            method = (ReflectionCache.loadClass(
                                51 - Drawable.resolveOpacity(0, 0),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                zoomControlsTimeout.compareTo(0L) + 40
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[625315228] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = result
            }
            // Rotates left by rotation, which must not exceed length: "abcde" with rotation 2
            // becomes "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                val reversed = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    reversed[cursor.position] = chars[length - cursor.position - 1]
                    cursor.position++
                }
                chars = reversed
            }
            // Subtracts shift from every char code, wrapping within 16 bits; shift 3 turns 0x44
            // into 0x41.
            if (shift > 0) {
                cursor.position = 0
                while (cursor.position < length) {
                    chars[cursor.position] = chars[cursor.position] - shift
                    cursor.position++
                }
            }
            // The result is returned through out[0], which callers then cast to String.
            out[0] = String(chars)
        }

        // Builds a reflected method name from the encoded byte data.
        private fun decryptName(lengthSeed: Byte, offsetSeed: Short, valueSeed: Short, out: Array<Any?>) {
            // Mirror of decodeBytes with differences instead of sums: size = 1 - lengthSeed * 4,
            // first value valueSeed * 3 + 65, read index from 4 - offsetSeed * 3.
            val offset = 4 - offsetSeed * 3
            val data = nameData
            var value = valueSeed * 3 + 65
            val size = 1 - lengthSeed * 4
            val bytes = ByteArray(size)
            val last = size - 1
            var pos = 0
            var read: Int
            if (data == null) {
                read = offset + 1
                value = -last + offset
            } else {
                read = offset
            }
            // Each next byte is the previous value minus nameData[read], e.g. 65 followed by delta
            // 2 gives 63; size 1 returns before any read.
            while (true) {
                bytes[pos] = value.toByte()
                if (pos == last) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                pos++
                val delta = data!![read]
                read++
                value = -delta + value
            }
        }
    }
}
