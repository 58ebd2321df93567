/*
 * Formats log lines from a level, an optional message and an optional throwable, and hands each
 * line to a replaceable string sink, with every public method synchronized on the object. The text
 * fragments placed before each part come from decode, which unpacks pairs of ints into chars and
 * runs them through a 16-round Feistel network. Its key transform and round function are looked up
 * by reflection through ReflectionCache and cached there under fixed integer ids. The method names
 * for those lookups come from decodeName. The parity counters callStep/callCounter and
 * decodeStep/decodeCounter are updated modulo 128 on calls and choose branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

object ListenerDispatcher {
    /**
     * Source bytes for decodeName; when it is null, decodeName skips writing its start byte.
     */
    private var encodedBytes: ByteArray? = null
    private var keySeed = 0

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this fills
     * encodedBytes and keySeed before the counters, keyTable and sink below exist.
     */
    init {
        initEncodedBytes()
    }

    // Counters that only steer the parity checks below
    private var decodeStep = 0
    private var decodeCounter = 1
    private var callStep = 0
    private var callCounter = 1

    /**
     * Base round keys for decode, which reads indexes 16 and 17, so at least 18 entries are needed
     * whenever decode is given a non-empty source.
     */
    private var keyTable: IntArray? = null

    init {
        initKeyTable()
    }

    // Lines are dropped until TerminalSdk.setRedactedLogger hands in a sink (Tracer::dispatch takes no String).
    private var sink: (String) -> Unit = {}

    /**
     * callStep is still 0 here, so callCounter becomes 61.
     */
    init {
        emptyMap<Any, Any>()
        val step = callStep + 61
        callCounter = step % 128
    }

    /**
     * The sink is replaced in both parity branches before anything else in the method runs.
     */
    @Synchronized
    fun setSink(fn: (String) -> Unit) {
        val step = callCounter + 41
        callStep = step % 128
        if (step % 2 == 0) {
            sink = fn
            val next = callStep + 15
            callCounter = next % 128
            if (next % 2 != 0) {
                return
            }
            throw NullPointerException()
        }
        sink = fn
        throw NullPointerException()
    }

    /**
     * Builds the line as a level prefix plus the level, then a message part only for a non-null,
     * non-empty message, then an error part of simple class name, a separator, the throwable's
     * message and a closing parenthesis.
     */
    @Synchronized
    fun log(level: Int, message: String?, err: Throwable?) {
        val sb = StringBuilder()
        val levelOut = arrayOfNulls<Any>(1)
        // compareTo returns -1, 0 or 1, so the requested length here is 0, 1 or 2 chars; decode
        // keeps only that many of the chars it produced.
        decode(intArrayOf(1557651991, 1260877872), ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 1, levelOut)
        sb.append(StringBuilder().append((levelOut[0] as String).intern()).append(level).toString())
        if (message != null) {
            val step = callStep + 103
            callCounter = step % 128
            if (message.isNotEmpty()) {
                val messageOut = arrayOfNulls<Any>(1)
                decode(intArrayOf(-443454295, -794618790), TypedValue.complexToFloat(0).compareTo(0.0f) + 3, messageOut)
                sb.append(StringBuilder().append((messageOut[0] as String).intern()).append(message).toString())
                val next = callCounter + 95
                callStep = next % 128
            }
        }
        if (err != null) {
            val typeOut = arrayOfNulls<Any>(1)
            decode(intArrayOf(), TextUtils.lastIndexOf("", '0') + 8, typeOut)
            val head = StringBuilder().append((typeOut[0] as String).intern()).append(err.javaClass.simpleName)
            val detailOut = arrayOfNulls<Any>(1)
            decode(intArrayOf(1857446391, -1486545366), KeyEvent.getModifierMetaStateMask().toByte() + 3, detailOut)
            // A throwable with a null message appends the text "null", as StringBuilder does for a
            // null String.
            sb.append(head.append((detailOut[0] as String).intern()).append(err.message).append(')').toString())
        }
        val line = sb.toString()
        // The sink receives the line before the comparison below, so the stack trace is printed
        // after the line has been delivered.
        sink(line)
        val firstOut = arrayOfNulls<Any>(1)
        decode(intArrayOf(), AudioTrack.getMinVolume().compareTo(0.0f) + 7, firstOut)
        val first = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decode(intArrayOf(), 5 - View.combineMeasuredStates(0, 0), secondOut)
        if (first == (secondOut[0] as String).intern()) {
            val step = callCounter + 43
            callStep = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            if (err != null) {
                err.printStackTrace()
                return
            }
        }
    }

    /**
     * Forwards an already formatted line to the sink unchanged, without any level or error
     * formatting.
     */
    @Synchronized
    fun dispatch(line: String) {
        val step = callCounter + 17
        callStep = step % 128
        if (step % 2 == 0) {
            sink(line)
            return
        }
        sink(line)
        throw NullPointerException()
    }

    // Decodes two chars per int with a 16-round Feistel network keyed by the key table
    private fun decode(src: IntArray, length: Int, out: Array<Any?>) {
        // chars holds two chars for every source int, and out[0] later receives only its first
        // length chars.
        val state = CipherState()
        val block = CharArray(4)
        val chars = CharArray(src.size * 2)
        // The first pass sends each keyTable entry through a static int-to-int method cached under
        // id 2088758631; only the size of its result is used below, at the keys!! line.
        var keys = keyTable
        if (keys != null) {
            val step = decodeCounter + 23
            decodeStep = step % 128
            val count = keys.size
            val transformed = IntArray(count)
            // An odd step starts at index 1, so in that case transformed[0] keeps its default of
            // 0.
            var k = if (step % 2 != 0) 1 else 0
            while (k < count) {
                val value: Int
                try {
                    val args = arrayOf<Any?>(keys[k])
                    val methods = ReflectionCache.methods
                    var method = methods[2088758631]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            34 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f).toChar(),
                            (ViewConfiguration.getScrollBarSize() shr 8) + 1194
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods[2088758631] = method
                    }
                    value = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Rethrows the invoked method's own exception instead of the reflection
                    // wrapper whenever a cause is present.
                    throw e.cause ?: e
                }
                transformed[k] = value
                k++
            }
            keys = transformed
        }
        val count = keys!!.size
        val roundKeys = IntArray(count)
        // The second pass transforms every entry from index 0, and these values are the ones
        // copied into roundKeys.
        var source = keyTable
        if (source != null) {
            val step = decodeCounter + 69
            decodeStep = step % 128
            val transformed = IntArray(source.size)
            for (k in source.indices) {
                val value: Int
                try {
                    val args = arrayOf<Any?>(source[k])
                    val methods = ReflectionCache.methods
                    var method = methods[2088758631]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            Color.green(0) + 34,
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                            1194 - TextUtils.indexOf("", "")
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods[2088758631] = method
                    }
                    value = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                transformed[k] = value
            }
            source = transformed
        }
        System.arraycopy(source!!, 0, roundKeys, 0, count)
        state.index = 0
        // Each iteration reads two ints as one 64-bit block of four chars; state.index is not
        // advanced in this body, and state is passed to the method invoked at the end of the
        // block.
        while (state.index < src.size) {
            val step = decodeCounter + 101
            decodeStep = step % 128
            var position = state.index
            val packed = src[position]
            val c0 = (packed shr 16).toChar()
            block[0] = c0
            val c1 = packed.toChar()
            block[1] = c1
            val c2 = (src[position + 1] shr 16).toChar()
            block[2] = c2
            position++
            val c3 = src[position].toChar()
            block[3] = c3
            // Example: a packed value of 0x00410042 gives c0 = 0x0041 and c1 = 0x0042, so left
            // rebuilds the same int 0x00410042.
            state.left = (c0.code shl 16) + c1.code
            state.right = (c2.code shl 16) + c3.code
            // The round keys are reordered once before and once after each block.
            CipherState.reorderKeys(roundKeys)
            var round = 0
            // Each round XORs left with the round key, mixes it, and passes the mixed value and
            // the state to the cached round function; its result becomes the new right while the
            // old right moves to left.
            while (round < 16) {
                val next = decodeStep + 61
                decodeCounter = next % 128
                val even = next % 2 == 0
                state.left = state.left xor roundKeys[round]
                val mixed = CipherState.mix(state.left)
                val result: Int
                try {
                    val args = arrayOf<Any?>(state, mixed, state, state)
                    val methods = ReflectionCache.methods
                    var method = methods[-525720768]
                    if (method == null) {
                        // The owner class chosen by parity matters only on the first lookup,
                        // because the method is cached under -525720768 afterwards.
                        val owner = if (even) {
                            ReflectionCache.loadClass(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 51,
                                ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 9557).toChar(),
                                KeyEvent.getModifierMetaStateMask().toByte() + 3032
                            ) as Class<*>
                        } else {
                            ReflectionCache.loadClass(
                                Drawable.resolveOpacity(0, 0) + 51,
                                (9557 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0)).toChar(),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 3031
                            ) as Class<*>
                        }
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, encodedBytes!!.size.toByte().toInt(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        methods[-525720768] = method
                    }
                    result = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = result
                // An even parity adds 84 to the round number, which ends the loop after the
                // current round.
                round += if (even) 84 else 1
            }
            val left = state.left
            val right = state.right
            // The final halves are swapped back and XORed with round keys 16 and 17.
            val newRight = left xor roundKeys[16]
            state.right = newRight
            val newLeft = right xor roundKeys[17]
            state.left = newLeft
            // ushr splits each 32-bit half back into a high char and a low char with no sign
            // extension.
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            CipherState.reorderKeys(roundKeys)
            val at = state.index
            chars[at * 2] = block[0]
            chars[at * 2 + 1] = block[1]
            chars[at * 2 + 2] = block[2]
            chars[at * 2 + 3] = block[3]
            // The method cached under -1688645334 receives the state twice, and its return value
            // is ignored.
            try {
                val args = arrayOf<Any?>(state, state)
                val methods = ReflectionCache.methods
                var method = methods[-1688645334]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        52 - (ViewConfiguration.getScrollBarSize() shr 8),
                        (31654 - Color.red(0)).toChar(),
                        2113 - KeyEvent.normalizeMetaState(0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 1, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods[-1688645334] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Throws if length is larger than chars.size.
        out[0] = String(chars, 0, length)
    }

    /**
     * After this, keyTable is non-null, so both transform passes in decode run.
     */
    private fun initKeyTable() {
        keyTable = intArrayOf()
    }

    // Builds a method name by running differences over the encoded bytes
    private fun decodeName(shift: Byte, position: Byte, base: Int, out: Array<Any?>) {
        // Every call passes 0 for shift and position, so index starts at 4 and size is 1.
        var index = 4 - position * 4
        val size = 1 - shift * 3
        // The only base values passed are 0, 1 and the size of encodedBytes truncated to a byte.
        val start = 121 - base
        val source = encodedBytes
        val result = ByteArray(size)
        var value = size - 1
        var delta: Int
        var written: Int
        val last: Int
        // With a null source, the first byte becomes size-1 minus index instead of start, and
        // source is dereferenced only if more than one byte is wanted.
        if (source == null) {
            delta = index
            written = 0
            last = value
        } else {
            result[0] = start.toByte()
            written = 1
            // With size 1, the result is just the start byte, and encodedBytes is never read.
            if (value == 0) {
                out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                return
            }
            delta = source[index].toInt()
            last = value
            value = start
        }
        // Each following byte is the previous value minus the next source byte, and the loop stops
        // once the byte at index size-1 has been written.
        while (true) {
            index++
            val pos = written
            value -= delta
            result[pos] = value.toByte()
            written = pos + 1
            if (pos == last) {
                break
            }
            delta = source!![index].toInt()
        }
        // Each byte becomes one char with a zero high byte
        out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
    }

    /**
     * Runs from the first init block, before any field declared after that block is initialized.
     */
    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        keySeed = 228
    }
}
