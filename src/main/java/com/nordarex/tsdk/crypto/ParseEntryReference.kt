/*
 * Turns a JSONObject into a ParsedEntry and exposes that conversion as a one-argument Kotlin
 * function reference. The companion's init sets the key chars and key bytes before building the
 * shared instance. That order matters because the constructor's name and signature strings come
 * from decrypt, which reads those keys. parse reads two values under keys produced by decrypt.
 * decrypt transforms its input in two-char blocks, and ReflectionCache.methods holds the looked-up
 * methods under integer ids.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl
import org.json.JSONObject

/**
 * The owner is ResponseParsers with arity 1; both descriptive strings are computed by decrypt
 * while the object is constructed.
 */
class ParseEntryReference :
    FunctionReferenceImpl(
        1,
        ResponseParsers::class.java,
        decrypt("", (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 22).intern(),
        decrypt("", 108 - ExpandableListView.getPackedPositionType(0L)).intern(),
        1
    ), (JSONObject) -> Any? {
    /**
     * Returns parse's result unchanged; the arithmetic here only updates the shared counters.
     */
    override fun invoke(p1: JSONObject): ParsedEntry {
        val first = callCounterA + 13
        callCounterB = first % 128
        val entry = parse(p1)
        val second = callCounterA + 19
        callCounterB = second % 128
        if (second % 2 == 0) {
            val trap = 40 / 0
        }
        return entry
    }

    /**
     * TextUtils.getTrimmedLength("") is 0, so the byte's key is decrypted with length 8; the
     * list's key length is 4 plus the shifted fling velocity.
     */
    fun parse(obj: JSONObject): ParsedEntry {
        val byteKeyLength = TextUtils.getTrimmedLength("") + 8
        val byte = JsonValues.readByte(obj, decrypt("", byteKeyLength).intern())
        val listKeyLength = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 4
        val list = JsonValues.readStringList(obj, decrypt("", listKeyLength).intern())
        val entry = ParsedEntry(byte, list)
        val step = callCounterB + 103
        callCounterA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return entry
    }

    companion object {
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0
        /**
         * keyB and keyC feed the mixing terms in decrypt, while keyA and keyD are passed straight
         * to the reflectively loaded method.
         */
        private var keyA: Char = '\u0000'
        private var keyB: Char = '\u0000'
        private var keyC: Char = '\u0000'
        private var keyD: Char = '\u0000'

        // Counters updated on every call; their parity picks the branch taken
        private var decryptCounterA = 0
        private var decryptCounterB = 1
        private var callCounterA = 0
        private var callCounterB = 1

        /**
         * Assigned only after initBytes and initKeys run, so the decrypt calls inside its
         * constructor see the keys.
         */
        @JvmField
        val instance: ParseEntryReference

        init {
            initBytes()
            initKeys()
            instance = ParseEntryReference()
            val step = callCounterB + 97
            callCounterA = step % 128
        }

        // Decodes an encoded string two chars at a time; each round's mixing step is resolved reflectively
        private fun decrypt(encoded: String, length: Int): String {
            val start = decryptCounterA + 41
            decryptCounterB = start % 128
            val next = decryptCounterB + 9
            decryptCounterA = next % 128
            val source = encoded.toCharArray()
            val state = CipherState()
            val output = CharArray(source.size)
            state.position = 0
            val block = CharArray(2)
            val intType = Int::class.javaPrimitiveType
            // The loop never moves state.position itself; it relies on the reflective call at the
            // end of each pass, which receives state twice.
            while (state.position < source.size) {
                var index = state.position
                val step = decryptCounterA + 43
                decryptCounterB = step % 128
                var delta = 58224
                var round: Int
                // On odd parity, two consecutive chars are taken and 16 rounds run. On even
                // parity, the same char fills both halves and rounds start at 1, giving 15. An
                // odd-length input makes the odd branch read past the end.
                if (step % 2 != 0) {
                    block[0] = source[index]
                    index++
                    block[1] = source[index]
                    round = 0
                } else {
                    block[1] = source[index]
                    block[0] = source[index]
                    round = 1
                }
                // delta starts at 58224 and drops by 40503 each round, so the second round uses
                // 17721.
                while (round < 16) {
                    val right = block[1].code
                    val left = block[0].code
                    // The key term xors keyB's code with a 64-bit constant, then narrows it to Int
                    // and then to Char, so only its low 16 bits are added to left shifted by 4.
                    val mixedLeft = (left + delta) xor
                        ((left shl 4) + (keyB.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val shiftedLeft = left ushr 5
                    val methods = ReflectionCache.methods
                    val newRight: Char
                    try {
                        // The method is looked up once under this id and cached; the second
                        // half-round uses the same id, so both halves share one method.
                        var method: Any? = methods.get(278554171)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                43 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 52893).toChar(),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 339
                            ) as Class<*>
                            method = cls.getMethod("", intType, intType, intType, intType)
                            methods.put(278554171, method)
                        }
                        newRight = (method as Method).invoke(null, right, mixedLeft, shiftedLeft, keyA.code) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause so that an exception thrown inside the invoked method
                        // surfaces instead of the reflection wrapper.
                        throw e.cause ?: e
                    }
                    block[1] = newRight
                    val leftAgain = block[0].code
                    val mixedRight = (newRight.code + delta) xor
                        ((newRight.code shl 4) + (keyC.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val newLeft: Char
                    try {
                        var method: Any? = methods.get(278554171)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                Color.argb(0, 0, 0, 0) + 43,
                                (52893 - Color.red(0)).toChar(),
                                338 - TextUtils.lastIndexOf("", '0', 0)
                            ) as Class<*>
                            method = cls.getMethod("", intType, intType, intType, intType)
                            methods.put(278554171, method)
                        }
                        newLeft = (method as Method).invoke(null, leftAgain, mixedRight, shiftedRight, keyD.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    delta -= 40503
                    round++
                }
                val position = state.position
                // Writes at position and position + 1, so each pass fills exactly one two-char
                // block.
                output[position] = block[0]
                output[position + 1] = block[1]
                try {
                    val methods = ReflectionCache.methods
                    var method: Any? = methods.get(575768547)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            View.resolveSize(0, 0) + 39,
                            (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                            Color.red(0) + 1740
                        ) as Class<*>
                        // With every seed at 0, decodeName returns a one-char name whose code is
                        // 110 and reads no entries from keyBytes.
                        val seed: Byte = 0
                        method = cls.getMethod(
                            decodeName(seed.toInt(), seed.toShort(), seed.toInt()),
                            Any::class.java,
                            Any::class.java
                        )
                        methods.put(575768547, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val tail = decryptCounterB + 41
                decryptCounterA = tail % 128
            }
            return String(output, 0, length)
        }

        /**
         * Produces lengthSeed * 3 + 1 chars. The first is valueSeed * 4 + 110, and each later one
         * adds the next keyBytes entry, starting at indexSeed * 4 + 4, to the running value.
         */
        private fun decodeName(lengthSeed: Int, indexSeed: Short, valueSeed: Int): String {
            var index = indexSeed * 4 + 4
            val bytes = keyBytes
            var value = valueSeed * 4 + 110
            val length = lengthSeed * 3 + 1
            val out = ByteArray(length)
            var written = 0
            // When keyBytes is null, the index moves up by one and its previous value is added to
            // the start value.
            if (bytes == null) {
                val previous = index
                index++
                value += previous
            }
            while (true) {
                val next = written + 1
                out[written] = value.toByte()
                // Stops right after the last byte is written, so keyBytes is read length - 1
                // times.
                if (next == length) {
                    // Each byte becomes a char with a zero high byte
                    return String(CharArray(length) { (out[it].toInt() and 0xFF).toChar() })
                }
                val b = bytes!![index]
                index++
                value += b
                written = next
            }
        }

        @JvmStatic
        internal fun initKeys() {
            keyA = '\u04d2'
            keyB = '\u2abd'
            keyC = '\u0296'
            keyD = '\u8020'
        }

        @JvmStatic
        internal fun initBytes() {
            // An empty array means only calls with length 1 avoid indexing keyBytes.
            keyBytes = byteArrayOf()
            keyOffset = 10
        }
    }
}
