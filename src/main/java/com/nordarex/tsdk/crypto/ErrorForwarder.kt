/*
 * Routes error reports and transaction completions to their handlers. ErrorForwarder packs each
 * report(level, message, cause) call into an argument array. Its static dispatch unpacks that
 * array and hands it to reporter.send, whatever selector values are passed.
 * TransactionErrorForwarder is a two-argument Kotlin function reference bound to a
 * TransactionController, and decodeChars rebuilds its callable name and signature at construction.
 * decodeChars resolves helper methods reflectively and caches them in MethodCache under fixed
 * integer keys. Calling the reference runs invoke, then forward, then
 * TransactionController.handleCompletion with the receiver, and the counters and encoded tables
 * live in companion objects that all instances share.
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
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards log calls to a [Reporter].
 */
class ErrorForwarder(
    private val reporter: Reporter,
) : ErrorListener, LogSink {

    /**
     * level is also passed as dispatch's z argument, but forward reads it only from the array.
     */
    override fun report(level: Int, message: String?, cause: Throwable?) {
        dispatch(arrayOf<Any?>(this, level, message, cause), 470216966, -470216966, level)
    }

    companion object {
        // Rotating counters; an unexpected parity raises an exception.
        private var tick = 0
        private var tock = 1

        @JvmStatic
        fun dispatch(os: Array<Any?>, x: Int, y: Int, z: Int): Any? = forward(os)

        /**
         * Unpacks the array in report's order: receiver, level as any Number, then nullable
         * message and cause. With tock at its initial 1, the first call gives sum 96 and tick 96,
         * then tock (96 + 65) % 128 = 33. tock stays odd from then on, so sum stays even.
         */
        private fun forward(os: Array<Any?>): Any? {
            val output = os[0] as ErrorForwarder
            val levelVal = (os[1] as Number).toInt()
            val messageVal = os[2] as String?
            val causeVal = os[3] as Throwable?
            val sum = tock + 95
            tick = sum % 128
            // send runs before tock is advanced, so an exception from send leaves tock unchanged.
            output.reporter.send(levelVal, messageVal, causeVal)
            if (sum % 2 != 0) {
                89 / 0
            }
            tock = (tick + 65) % 128
            return null
        }
    }
}

/**
 * Bound function reference that forwards (CallContext, Throwable?) to its TransactionController.
 * The reference name and signature are decoded at construction time.
 */
internal class TransactionErrorForwarder(target: Any?) : FunctionReferenceImpl(
    2,
    target,
    TransactionController::class.java,
    run {
        /**
         * Each decodeChars argument mixes a fixed constant with a platform query that is either
         * shifted right or reduced to its sign.
         */
        val key = (56 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toByte()
        val lengthSeed = -60 - Color.alpha(0)
        val seed = 813556926 - ((Process.getThreadPriority(0) + 20) shr 6)
        val start = TextUtils.lastIndexOf("", '0', 0) + 1577128285
        val elapsedCpuTime = Process.getElapsedCpuTime()
        /**
         * Subtracts the sign of the process CPU time, -1, 0 or 1, from 76.
         */
        val shift = (76 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toShort()
        val result = arrayOfNulls<Any>(1)
        /**
         * decodeChars writes its string into result[0], and the interned string becomes the
         * reference's name argument.
         */
        decodeChars(key, lengthSeed, seed, start, shift, result)
        (result[0] as String).intern()
    },
    run {
        // Builds the signature argument the same way from a different set of constants and
        // queries.
        val key = (-34 - TextUtils.lastIndexOf("", '0')).toByte()
        val complexToFloat = TypedValue.complexToFloat(0)
        // Subtracts the sign of complexToFloat(0), 1, 0 or -1, from -60.
        val lengthSeed = -60 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
        val seed = (KeyEvent.getMaxKeyCode() shr 16) + 813556926
        val start = Gravity.getAbsoluteGravity(0, 0) + 1577128316
        val shift = (-48 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toShort()
        val result = arrayOfNulls<Any>(1)
        decodeChars(key, lengthSeed, seed, start, shift, result)
        (result[0] as String).intern()
    },
    0
), Function2<CallContext, Throwable?, Unit> {
    // Holds the decode tables and counters that all instances share. The init block runs when the
    // class is initialized, which precedes the constructor's decodeChars calls.
    companion object {
        /**
         * XORed with keySeed, keyOffsetSeed and each table entry read. Only the low bits that
         * survive the following toInt, toShort or toByte matter.
         */
        private val XOR_MASK = 0xf0a445a3044a0a79uL.toLong()
        private var keyBytes: ByteArray? = null
        private var keyBase = 0
        private var encodedChars: ShortArray? = null
        private var counter = 0
        private var counterBackup = 0
        /**
         * callSeed is set only in init, so invoke and forward always compute from 1, and
         * callCounter just records the results.
         */
        private var callCounter = 0
        private var callSeed = 0
        private var keySeed = 0
        private var keyOffsetSeed = 0
        private var blendMode = 0
        private var encodedBytes: ByteArray? = null

        init {
            initKeyBytes()
            counter = 0
            counterBackup = 1
            callCounter = 0
            callSeed = 1
            keySeed = -1514871587
            keyOffsetSeed = 71961154
            blendMode = -876080685
            encodedBytes = byteArrayOf()
        }

        /** Decodes an obfuscated string into result[0]. */
        private fun decodeChars(
            xorKey: Byte,
            lengthSeed: Int,
            seed: Int,
            start: Int,
            shift: Short,
            result: Array<Any?>,
        ) {
            // Works in three phases. It asks a reflectively loaded two-int method for the length,
            // and switches to table lookups when that method answers -1. It then builds the string
            // one char at a time, each char being the previous char plus a decoded table value.
            // state carries index, position, current and previous between the helper call and the
            // loop.
            val state = DecodeState()
            val builder = StringBuilder()
            val offsetSeed = keyOffsetSeed
            var length = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = offsetSeed
                args[0] = lengthSeed
                // MethodCache.methods maps integer keys to resolved Method objects, so loadClass,
                // decryptLiteral and getMethod run only on a cache miss. The same key is reused by
                // the position lookup further down.
                val methods = MethodCache.methods
                var method = methods.get(1450409688)
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val owner = MethodCache.loadClass(
                        67 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                        (38945 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar(),
                        TextUtils.indexOf("", '0', 0, 0) + 830
                    ) as Class<*>
                    val nameKey: Byte = 0
                    val nameSeed = nameKey
                    val name = arrayOfNulls<Any>(1)
                    // With nameSeed 0 both offset and count are 0, so decryptLiteral yields a
                    // one-char name.
                    decryptLiteral(nameKey, nameSeed, nameSeed.toShort(), name)
                    val methodName = name[0] as String
                    val types = arrayOfNulls<Class<*>>(2)
                    // The target takes two primitive ints, matching args ordered as lengthSeed
                    // then offsetSeed.
                    types[0] = Int::class.javaPrimitiveType
                    types[1] = types[0]
                    method = owner.getMethod(methodName, *types)
                    methods.put(1450409688, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (t: Throwable) {
                // Unwraps a reflective wrapper such as InvocationTargetException so callers see
                // the helper's own exception. A throwable without a cause is rethrown as is.
                throw t.cause ?: t
            }
            // A length of -1 selects table lookups, and flagged later adds 1 to the start index.
            val flagged = if (length == -1) 1 else 0
            if (flagged != 0) {
                var bytes = encodedBytes
                if (bytes != null) {
                    // Each element of encodedBytes goes through a second cached one-int helper
                    // into a local copy, and encodedBytes itself is not modified. With counter at
                    // its initial 0, step is 113, which is odd, so the copy starts at index 0.
                    val step = counter + 113
                    counterBackup = step % 128
                    val size: Int
                    val decoded: ByteArray
                    var index: Int
                    if ((if (step % 2 == 0) 90 else 82) != 90) {
                        size = bytes.size
                        decoded = ByteArray(size)
                        index = 0
                    } else {
                        size = bytes.size
                        decoded = ByteArray(size)
                        index = 1
                    }
                    while (index < size) {
                        // counter + 53 picks between two lookup paths for the same cached helper
                        // key. With counter 0 it is odd, so the lower path runs and advances
                        // index.
                        val loopStep = counter + 53
                        counterBackup = loopStep % 128
                        if (loopStep % 2 == 0) {
                            val value = bytes[index]
                            val decodedByte = try {
                                val args = arrayOf<Any?>(value.toInt())
                                val methods = MethodCache.methods
                                var method = methods.get(41066018)
                                if (method == null) {
                                    val threadTime = SystemClock.currentThreadTimeMillis()
                                    val owner = MethodCache.loadClass(
                                        (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 26,
                                        (52538 - TextUtils.getOffsetBefore("", 0)).toChar(),
                                        TextUtils.getTrimmedLength("") + 2165
                                    ) as Class<*>
                                    val nameKey: Byte = 1
                                    val nameSeed = (nameKey - 1).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decryptLiteral(nameKey, nameSeed, nameSeed.toShort(), name)
                                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    methods.put(41066018, method)
                                }
                                (method as Method).invoke(null, *args) as Byte
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            decoded[index] = decodedByte
                            index += 0
                            continue
                        }
                        val value = bytes[index]
                        val decodedByte = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val methods = MethodCache.methods
                            var method = methods.get(41066018)
                            if (method == null) {
                                // On a cache miss the class arguments here come from different
                                // platform queries than the path above, but they are stored under
                                // the same key.
                                val first = 27 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                                val charArg = (52538 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar()
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val owner = MethodCache.loadClass(
                                    first,
                                    charArg,
                                    2166 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                                ) as Class<*>
                                val nameKey: Byte = 1
                                val nameSeed = (nameKey - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decryptLiteral(nameKey, nameSeed, nameSeed.toShort(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methods.put(41066018, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        decoded[index] = decodedByte
                        index++
                    }
                    bytes = decoded
                }
                // When the byte table is absent, the length comes from encodedChars at a masked
                // offset from start. Otherwise a helper maps start and keySeed to a position in
                // encodedBytes.
                if ((if (bytes != null) 21 else 8) != 21) {
                    // The entry and the unmasked keyOffsetSeed are added, and the short cast keeps
                    // the length in the signed 16-bit range.
                    length = ((encodedChars!![start + (keySeed.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                        .toInt().toShort() + (keyOffsetSeed.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                } else {
                    val sourceBytes = encodedBytes
                    val seedValue = keySeed
                    val position = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = seedValue
                        args[0] = start
                        val methods = MethodCache.methods
                        var method = methods.get(1450409688)
                        if (method == null) {
                            val first = (ViewConfiguration.getTapTimeout() shr 16) + 67
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val owner = MethodCache.loadClass(
                                first,
                                (38944 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar(),
                                TextUtils.indexOf("", '0') + 830
                            ) as Class<*>
                            val nameKey: Byte = 0
                            val nameSeed = nameKey
                            val name = arrayOfNulls<Any>(1)
                            decryptLiteral(nameKey, nameSeed, nameSeed.toShort(), name)
                            val methodName = name[0] as String
                            val types = arrayOfNulls<Class<*>>(2)
                            types[0] = Int::class.javaPrimitiveType
                            types[1] = types[0]
                            method = owner.getMethod(methodName, *types)
                            methods.put(1450409688, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    // Here the sum is cut to a signed byte, so this length is at most 127.
                    length = ((sourceBytes!![position].toLong() xor XOR_MASK).toInt().toByte() +
                        (keyOffsetSeed.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                    val step = counter + 25
                    counterBackup = step % 128
                    val parity = step % 2
                }
            }
            // A length of 0 or less skips all appending and leaves builder empty.
            if (length > 0) {
                // The read index starts at the far end of the span: start + length - 2 plus the
                // unmasked keySeed, plus one more when the table path was taken. It then moves
                // backwards.
                state.index = start + length - 2 + (keySeed.toLong() xor XOR_MASK).toInt() + (if (flagged != 0) 1 else 0)
                val mode = blendMode
                // A four-argument helper receives state, seed, blendMode and builder. Its return
                // value is cast back to StringBuilder, and state.current as it stands after the
                // call becomes the first char.
                val appended = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = mode
                    args[1] = seed
                    args[0] = state
                    val methods = MethodCache.methods
                    var method = methods.get(1865008631)
                    if (method == null) {
                        val first = TextUtils.lastIndexOf("", '0') + 42
                        val charArg = ExpandableListView.getPackedPositionType(0L).toChar()
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val owner = MethodCache.loadClass(
                            first,
                            charArg,
                            183 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                        ) as Class<*>
                        val types = arrayOfNulls<Class<*>>(4)
                        types[0] = Any::class.java
                        types[1] = Int::class.javaPrimitiveType
                        types[2] = types[1]
                        types[3] = Any::class.java
                        method = owner.getMethod("", *types)
                        methods.put(1865008631, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                (appended as StringBuilder).append(state.current)
                // previous anchors the running sum, because each later char is previous plus a
                // decoded value.
                state.previous = state.current
                // This transformed copy of encodedBytes only decides below whether the byte table
                // is used. The char loop itself reads encodedBytes directly.
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        val step = counter + 47
                        counterBackup = step % 128
                        if ((if (step % 2 == 0) 54 else 13) != 13) {
                            decoded[index] = (bytes[index].toLong() or XOR_MASK).toInt().toByte()
                            index /= 0
                            continue
                        }
                        decoded[index] = (bytes[index].toLong() xor XOR_MASK).toInt().toByte()
                        index++
                    }
                    bytes = decoded
                }
                val useBytes: Int
                if (bytes != null) {
                    // counter is rewritten here from counterBackup, so the parity choices above
                    // depend on earlier calls.
                    val step = counterBackup + 115
                    counter = step % 128
                    val parity = step % 2
                    useBytes = 1
                } else {
                    val step = counterBackup + 27
                    counter = step % 128
                    val parity = step % 2
                    useBytes = 0
                }
                // position counts chars produced. The first char came from the helper, so the loop
                // adds length - 1 more.
                state.position = 1
                while ((if (state.position < length) 86 else 64) != 64) {
                    if (useBytes != 0) {
                        // Reads walk encodedBytes downward from state.index. Each value is
                        // unmasked, added to shift, cut to a byte, XORed with xorKey and added to
                        // the previous char's code.
                        val value = (encodedBytes!![state.index--].toLong() xor XOR_MASK).toInt().toByte()
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        // The char-table path does the same with a 16-bit cut instead of 8.
                        val value = (encodedChars!![state.index--].toLong() xor XOR_MASK).toInt().toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.position++
                }
            }
            result[0] = builder.toString()
        }

        /** Builds a reflective method name from keyBytes into result[0]. */
        private fun decryptLiteral(base: Byte, offset: Byte, count: Short, result: Array<Any?>) {
            // Fills count * 3 + 1 bytes. The first byte is base * 3 + 102, or that value negated
            // plus size when keyBytes is null. Each later byte subtracts keyBytes at a rising
            // index that begins one past 3 - offset * 3. With count 0 the buffer holds one byte,
            // and the method returns before reading keyBytes.
            val source = keyBytes
            var index = 3 - offset * 3
            var value = base * 3 + 102
            val size = count * 3 + 1
            val decoded = ByteArray(size)
            val position: Int
            if (source == null) {
                value = -value + size
                position = 0
            } else {
                position = 0
            }
            var current = position
            while (true) {
                decoded[current] = value.toByte()
                if (++current == size) {
                    // The String(bytes, hibyte) constructor with hibyte 0 turns each byte into the
                    // char of its low 8 bits.
                    result[0] = java.lang.String(decoded, 0).toString()
                    return
                }
                index++
                value = -source!![index] + value
            }
        }

        /**
         * Called from init, ahead of any decryptLiteral call made by the constructor.
         */
        internal fun initKeyBytes() {
            keyBytes = byteArrayOf()
            keyBase = 244
        }
    }

    // With callSeed at 1, i is 62 and next is 44. Because 44 is even the check picks 75, so invoke
    // returns Unit after forward completes.
    override fun invoke(context: CallContext, e: Throwable?) {
        val i = callSeed + 61
        callCounter = i % 128
        val parity = i % 2
        forward(context, e)
        val unit = Unit
        val next = callSeed + 43
        callCounter = next % 128
        if ((if (next % 2 != 0) 34 else 75) != 34) {
            return unit
        }
        throw NullPointerException()
    }

    // callSeed 1 gives i = 46, an even value that takes the first branch. That branch passes the
    // bound receiver, cast to TransactionController, together with context and e to
    // handleCompletion, then returns.
    fun forward(context: CallContext, e: Throwable?) {
        val i = callSeed + 45
        callCounter = i % 128
        if ((if (i % 2 != 0) 0 else 1) == 1) {
            TransactionController.handleCompletion(receiver as TransactionController, context, e)
            return
        }
        TransactionController.handleCompletion(receiver as TransactionController, context, e)
        throw NullPointerException()
    }
}
