/*
 * Wraps SdkSession.handleError as a bound three-argument Kotlin function reference, so callers can
 * pass it as a Function3 taking a SessionBinding, a message and an optional Throwable. The
 * reference's name and signature strings come from decodeString when an instance is built.
 * decodeString runs its data through helper methods that are looked up by reflection and kept in
 * ReflectionCache.methodCache through invokeCached. decodeName builds those helper method names
 * from encodedKey and keyIndex, which the companion's init sets before any decoding. invoke,
 * handleError and decodeString rewrite the counter fields, and those values choose which branch
 * each call takes.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.math.sign

/**
 * The arity of 3 matches Function3, and the receiver is forwarded unchanged to
 * FunctionReferenceImpl. Both decodeString results are interned, so equal strings share one
 * instance.
 */
internal class LzErrorHandlerRef(receiver: Any?) : FunctionReferenceImpl(
    3,
    receiver,
    SdkSession::class.java,
    decodeString(
        TextUtils.indexOf("", ""),
        "",
        "\u0000\u0000\u0000\u0000",
        "",
        (android.os.Process.getElapsedCpuTime().sign - 1).toChar()
    ).intern(),
    decodeString(
        TextUtils.getCapsMode("", 0, 0),
        "",
        "\u0000\u0000\u0000\u0000",
        "",
        (TextUtils.lastIndexOf("", '0', 0) + 64561).toChar()
    ).intern(),
    0
), Function3<SessionBinding, String, Throwable?, Any?> {

    /**
     * With counterA at its initial 0, step is 51 and therefore odd. handleError also returns,
     * because 55 and 33 are odd, and next is 73, also odd, so the call returns normally. counterB
     * ends at 73.
     */
    override fun invoke(binding: SessionBinding, message: String, error: Throwable?) {
        val step = counterA + 51
        counterB = step % 128
        val evenStep = step % 2 == 0
        handleError(binding, message, error)
        if (!evenStep) {
            val next = counterA + 73
            counterB = next % 128
            if (next % 2 != 0) {
                return
            }
        }
        throw NullPointerException()
    }

    /**
     * The error argument is not passed on, because only the binding and message reach
     * SdkSession.handleError. The session call runs before either parity check, so it has already
     * happened when a throw occurs.
     */
    private fun handleError(binding: SessionBinding, message: String, error: Throwable?) {
        val step = counterA + 55
        counterB = step % 128
        SdkSession.handleError(binding, message)
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        val next = counterA + 33
        counterB = next % 128
        if (next % 2 != 0) {
            return
        }
        throw NullPointerException()
    }

    companion object {
        // 0x92f4e2a0773cbefe as a signed long
        private const val XOR_MASK: Long = -0x6D0B1D5F88C34102L

        /**
         * initKey fills these two fields. Because they are declared above the init block, their
         * own initializers run first and do not overwrite what initKey sets.
         */
        private var encodedKey: ByteArray? = null
        private var keyIndex: Int = 0

        init {
            initKey()
        }

        private var stateSlot: Int = 0
        private var stateFlag: Int = 1
        /**
         * counterA is read but never written here, so every step in invoke and handleError is
         * computed from its starting value.
         */
        private var counterA: Int = 0
        private var counterB: Int = 1
        /**
         * These three seeds are each XORed with XOR_MASK and combined into every output char that
         * decodeString produces.
         */
        private var charSeed: Char = '\ubefe'
        private var longSeed: Long = -7857406271031558402L
        private var intSeed: Int = -140793987

        private fun initKey() {
            encodedKey = byteArrayOf()
            keyIndex = 229
        }

        // Decodes an encoded string from a 4-char key, a mixing table and the data chars.
        private fun decodeString(shift: Int, key: String, table: String, data: String, seed: Char): String {
            // stateFlag starts at 1, so the two checks see 96 and then 14. Both are even, so the
            // first call gets past them, and stateFlag then becomes 14 + 69 = 83.
            var step = stateFlag + 95
            stateSlot = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            val dataChars = data.toCharArray()
            step = stateFlag + 13
            stateSlot = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            val tableChars = table.toCharArray()
            val keyChars = key.toCharArray()
            val state = DecodeState()
            // Working on copies leaves the inputs untouched. key must hold at least one char and
            // table at least three, or the two writes below go out of range.
            val mixedKey = keyChars.copyOf()
            val mixedTable = tableChars.copyOf()
            mixedKey[0] = (mixedKey[0].code xor seed.code).toChar()
            mixedTable[2] = (mixedTable[2].code + shift).toChar()
            val result = CharArray(dataChars.size)
            state.index = 0
            step = stateSlot + 69
            stateFlag = step % 128

            // Each pass makes four reflective calls with the shared DecodeState. The first two
            // give a table offset and a swap index, the third updates state from a key product and
            // a table char, and the fourth returns a replacement char.
            while (state.index < dataChars.size) {
                val offset = invokeCached(353130590, arrayOf<Any?>(state)) {
                    (ReflectionCache.findClass(
                        53 - View.resolveSize(0, 0),
                        (SystemClock.elapsedRealtime().sign - 1).toChar(),
                        KeyEvent.getModifierMetaStateMask().toByte() + 1054
                    ) as Class<*>).getMethod(decodeName(0, 0, 0), Any::class.java)
                } as Int
                val swapIndex = invokeCached(-691465544, arrayOf<Any?>(state)) {
                    val found = ReflectionCache.findClass(
                        52 - KeyEvent.normalizeMetaState(0),
                        (31654 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2113
                    ) as Class<*>
                    val valueSeed = (keyIndex and 3).toByte()
                    val lengthSeed = (valueSeed - 1).toByte()
                    found.getMethod(decodeName(valueSeed, lengthSeed, lengthSeed), Any::class.java)
                } as Int

                val keyProduct = mixedKey[state.index % 4].code * 32718
                val tableChar = mixedTable[offset]
                invokeCached(-661413683, arrayOf<Any?>(state, keyProduct, tableChar.code)) {
                    val first = TextUtils.getCapsMode("", 0, 0) + 40
                    val minVolume = AudioTrack.getMinVolume()
                    (ReflectionCache.findClass(
                        first,
                        (46272 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                        SystemClock.uptimeMillis().sign + 1699
                    ) as Class<*>).getMethod(
                        decodeName(53, 0, 0),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                }

                val swapProduct = mixedKey[swapIndex].code * 32718
                val swapChar = mixedTable[offset]
                val replacement = invokeCached(902311227, arrayOf<Any?>(swapProduct, swapChar.code)) {
                    (ReflectionCache.findClass(
                        49 - TextUtils.indexOf("", "", 0, 0),
                        (android.os.Process.myPid() shr 22).toChar(),
                        (ViewConfiguration.getEdgeSlop() shr 16) + 2982
                    ) as Class<*>).getMethod(
                        decodeName(52, 0, 0),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                } as Char

                // The replacement char and state.value are written back at swapIndex, so later
                // positions read the mixed key and table rather than the originals.
                mixedTable[swapIndex] = replacement
                val stateChar = state.value
                mixedKey[swapIndex] = stateChar
                val position = state.index
                // Each output char is the data char XOR state.value XOR the masked seeds, so the
                // result has exactly as many chars as data.
                val mixed = (stateChar.code xor dataChars[position].code).toLong() xor (longSeed xor XOR_MASK)
                result[position] = ((intSeed.toLong() xor XOR_MASK).toInt().toLong() xor mixed xor
                        (charSeed.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = position + 1
            }
            return String(result)
        }

        // Looks the helper method up once, keeps it in the shared cache and unwraps invocation failures.
        private fun invokeCached(key: Int, args: Array<Any?>, resolve: () -> Method): Any? {
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[key]
                if (method == null) {
                    method = resolve()
                    cache[key] = method
                }
                // The null receiver means only static methods can be called this way.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // When the failure has no cause, the caught throwable itself is rethrown.
                throw e.cause ?: e
            }
        }

        /**
         * The output length is 1 - 3 * lengthSeed. The first byte is 119 - valueSeed, and each
         * later byte adds the next key byte. For example, decodeName(0, 0, 0) gives a single byte
         * of 119, which is returned before the key is read.
         */
        private fun decodeName(valueSeed: Byte, lengthSeed: Byte, indexSeed: Byte): String {
            var index = 4 - indexSeed * 2
            val length = 1 - lengthSeed * 3
            val key = encodedKey
            var value = 119 - valueSeed
            val out = ByteArray(length)
            var position = 0
            // With a null key, only a one-byte result avoids dereferencing it, because the loop
            // returns before it reaches key.
            if (key == null) {
                index++
                value += length
            }
            while (true) {
                out[position] = value.toByte()
                if (++position == length) {
                    return String(out, Charsets.ISO_8859_1)
                }
                val delta = key!![index]
                index++
                value += delta
            }
        }
    }
}
