/*
 * Supplies a callback that, given a DecoderHandle, decodes a key string and passes it to
 * DecoderHandle.dispatch together with the pin grid colours, which are wrapped in an ArrayWrapper
 * with PinGridActionFactory. invoke calls bind, and bind calls the companion's decode, which makes
 * two passes over the input characters. Each character is mixed through methods fetched by
 * reflection and cached in ReflectionHelper.methodCache; the names of those methods come from
 * buildName, which reads the table that initLookup sets up. The counters invokeRoll/invokeRollNext
 * and decodeRoll/decodeRollNext live in the companion, so every instance shares them; each call
 * steps them, and their parity picks which branch runs.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Callback that passes a [DecoderHandle] the decoded key together with the pin grid colours.
 */
internal class ListenerBinder(private val colors: Array<PinGridColor>) :
    Lambda<Unit>(1), Function1<DecoderHandle, Unit> {

    /**
     * The counters are stepped around bind. With fresh counters (invokeRoll 0), entry is 91, which
     * is odd, so marker is 16 and no division runs. bind then sets invokeRollNext to 47, exit
     * becomes 128, invokeRoll wraps to 0, and the call returns normally. An even entry makes the
     * 92 / 0 division throw ArithmeticException after bind has run, and an odd exit throws
     * NullPointerException.
     */
    override fun invoke(handle: DecoderHandle) {
        val entry = invokeRoll + 91
        invokeRollNext = entry % 128
        val marker = if (entry % 2 == 0) 95 else 16
        bind(handle)
        if (marker == 95) {
            val quotient = 92 / 0
        }
        val exit = invokeRollNext + 81
        invokeRoll = exit % 128
        if (exit % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Decodes the key and dispatches it. The counter step at the end uses invokeRoll as invoke
     * left it, and an even sum throws after dispatch has already happened.
     */
    fun bind(handle: DecoderHandle) {
        // For the packed position 0L, getPackedPositionType returns group type 0, so the seed
        // passed to decode is 2879.
        val key = ExpandableListView.getPackedPositionType(0L) + 2879
        val result = arrayOfNulls<Any>(1)
        decode("", key, result)
        // The first element of the argument array is the handle, the second is the decoded key
        // interned as a String, and the third wraps the colours. The last argument is the handle's
        // identity hash.
        DecoderHandle.dispatch(
            arrayOf<Any>(handle, (result[0] as String).intern(), ArrayWrapper(colors, PinGridActionFactory)),
            366005801, -366005792, System.identityHashCode(handle)
        )
        val next = invokeRoll + 47
        invokeRollNext = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    companion object {
        /**
         * This is the byte table that buildName reads while building names. It is assigned by
         * initLookup in the init block below, before any decode call can reach buildName.
         */
        private var lookupBytes: ByteArray? = null
        private var lookupSeed = 0

        init {
            initLookup()
        }

        /**
         * The decode counters begin at 0 and 1. Each pass folds a constant into them modulo 128,
         * and the parity of each sum chooses a path.
         */
        private var decodeRoll = 0
        private var decodeRollNext = 1
        private var invokeRoll = 0
        private var invokeRollNext = 1
        /**
         * This Long constant is folded into every mixed value, through OR in one branch and XOR in
         * the other.
         */
        private val keyBytes = 4442138015518175246L

        /**
         * Writes the decoded string into out[0] and returns nothing. The encoded value must not be
         * null, because the !! on chars would throw.
         */
        private fun decode(encoded: String?, seed: Int, out: Array<Any?>) {
            val source: CharArray?
            if (encoded != null) {
                val entry = decodeRoll + 17
                decodeRollNext = entry % 128
                // On a first call decodeRoll is 0, so entry is 17, which is odd, and the
                // conversion continues. An even entry throws NullPointerException.
                if (entry % 2 == 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                source = encoded.toCharArray()
                val next = decodeRollNext + 35
                decodeRoll = next % 128
            } else {
                source = null
            }
            val chars = source
            // DecodeState carries the seed and the running index. It is passed as both object
            // arguments to each reflective helper.
            val state = DecodeState()
            state.seed = seed
            val length = chars!!.size
            val transformed = LongArray(length)
            state.index = 0
            val mixEntry = decodeRollNext + 69
            decodeRoll = mixEntry % 128

            // First pass: mix every character with the key; the reflective helper advances state.index
            while (state.index < chars.size) {
                // The parity of step picks the branch. Both branches resolve the same two cache
                // keys and differ only in how keyBytes is folded into the mixed value.
                val step = decodeRoll + 123
                decodeRollNext = step % 128
                val current = state.index
                if (step % 2 == 0) {
                    val character = chars[current]
                    val mixed = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = state
                        args[1] = state
                        args[0] = character.code
                        val cache = ReflectionHelper.methodCache
                        // The Method is looked up once per cache key. Later characters and later
                        // decode calls reuse the cached entry, so the class load and the name
                        // build happen only on a miss.
                        var mixMethod = cache[-948056705]
                        if (mixMethod == null) {
                            val elapsed = SystemClock.elapsedRealtime()
                            // With a positive elapsedRealtime, group 0 and a fading edge length
                            // below 65536, the arguments are 69, 32226 and 934, the same values
                            // the other branch computes.
                            val owner = ReflectionHelper.loadClass(
                                (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 68,
                                (ExpandableListView.getPackedPositionGroup(0L) + 32226).toChar(),
                                934 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                            ) as Class<*>
                            val zero: Byte = 0
                            val same: Byte = zero
                            val name = arrayOfNulls<Any>(1)
                            // Because count is 0, buildName emits a single byte derived from start
                            // and never reads the lookup table.
                            buildName(zero, same.toShort(), (same - 1).toByte().toShort(), name)
                            mixMethod = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                            )
                            cache.put(-948056705, mixMethod)
                        }
                        (mixMethod as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Reflection wraps a helper's exception in InvocationTargetException.
                        // Rethrowing the cause surfaces the helper's own exception instead.
                        throw e.cause ?: e
                    }
                    // Integer division of keyBytes by the divisor gives 1, so this branch sets the
                    // lowest bit of the mixed value.
                    transformed[current] = mixed or (keyBytes / 3758115990948279672L)
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val cache = ReflectionHelper.methodCache
                        var advanceMethod = cache[-1317872680]
                        if (advanceMethod == null) {
                            // blue(0) is 0, and both TextUtils searches on the empty string return
                            // -1. The arguments are therefore 46, 43184 and 1106, matching the
                            // advance lookups in the other branch and in the second pass.
                            val owner = ReflectionHelper.loadClass(
                                46 - Color.blue(0),
                                (43183 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                                TextUtils.indexOf("", '0', 0) + 1107
                            ) as Class<*>
                            val zero: Byte = 0
                            val one = (zero + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildName(zero, one.toShort(), (-one).toByte().toShort(), name)
                            advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(-1317872680, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val character = chars[current]
                    val mixed = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = state
                        args[1] = state
                        args[0] = character.code
                        val cache = ReflectionHelper.methodCache
                        var mixMethod = cache[-948056705]
                        if (mixMethod == null) {
                            val owner = ReflectionHelper.loadClass(
                                69 - View.getDefaultSize(0, 0),
                                ((ViewConfiguration.getTapTimeout() shr 16) + 32226).toChar(),
                                934 - (ViewConfiguration.getTapTimeout() shr 16)
                            ) as Class<*>
                            val zero: Byte = 0
                            val same: Byte = zero
                            val name = arrayOfNulls<Any>(1)
                            buildName(zero, same.toShort(), (same - 1).toByte().toShort(), name)
                            mixMethod = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                            )
                            cache.put(-948056705, mixMethod)
                        }
                        (mixMethod as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // In this branch the mixed value is XORed with keyBytes XORed with a second
                    // constant, rather than ORed with the quotient.
                    transformed[current] = mixed xor (keyBytes xor 0x34278295192ff578L)
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val cache = ReflectionHelper.methodCache
                        var advanceMethod = cache[-1317872680]
                        if (advanceMethod == null) {
                            val shift = 46 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                            val elapsed = SystemClock.elapsedRealtime()
                            // With a positive elapsed time and timeout and fade values below
                            // 65536, these arguments are again 46, 43184 and 1106.
                            val owner = ReflectionHelper.loadClass(
                                shift,
                                (43185 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).toChar(),
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 1106
                            ) as Class<*>
                            val zero: Byte = 0
                            val one = (zero + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildName(zero, one.toShort(), (-one).toByte().toShort(), name)
                            advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(-1317872680, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Second pass: turn the mixed values back into characters
            val decoded = CharArray(length)
            // The first pass leaves state.index at the input length, so it has to be reset to 0
            // before the second loop can run at all.
            state.index = 0
            val fillEntry = decodeRollNext + 119
            decodeRoll = fillEntry % 128
            while (state.index < chars.size) {
                val current = state.index
                // Converting to Int and then to Char keeps only the low 16 bits of each mixed
                // Long.
                decoded[current] = transformed[current].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = ReflectionHelper.methodCache
                    var advanceMethod = cache[-1317872680]
                    if (advanceMethod == null) {
                        // When the scroll delay is below 65536 and the thread id is below 2^22,
                        // the shifted terms are 0, so this resolves to 46, 43184 and 1106 like the
                        // other advance lookups.
                        val owner = ReflectionHelper.loadClass(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 46,
                            (43184 - (Process.myTid() shr 22)).toChar(),
                            View.resolveSize(0, 0) + 1106
                        ) as Class<*>
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildName(zero, one.toShort(), (-one).toByte().toShort(), name)
                        advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1317872680, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result goes out through the array rather than as a return value, matching how
            // bind reads result[0].
            out[0] = String(decoded)
        }

        // Builds a reflective method name from the lookup table
        private fun buildName(count: Byte, start: Short, offset: Short, out: Array<Any?>) {
            // The name has count * 4 + 1 bytes. The first byte comes from start, and each later
            // byte is the previous value minus the table byte at the advancing position.
            var value = start + 97
            val size = count * 4 + 1
            var position = offset + 4
            val table = lookupBytes
            val bytes = ByteArray(size)
            var index = -1
            val last = size - 1
            if (table == null) {
                value = -last + position
                index = -1
            }
            while (true) {
                position++
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name length equals
                    // size.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value = -table!![position] + value
            }
        }

        /**
         * This runs from the companion's init block, and it assigns a non-null table that
         * buildName later reads.
         */
        private fun initLookup() {
            lookupBytes = byteArrayOf()
            lookupSeed = 26
        }
    }
}
