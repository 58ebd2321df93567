/*
 * Reads a list of text lines from a file whose path decode produces at runtime, and returns them
 * through StringSource.getStrings. The companion holds the cipher key, the name bytes and two
 * counter/residue pairs. Each public call and each decode step moves a counter modulo 128 and
 * throws when the sum takes a rejected parity, so the order of calls decides which branch runs.
 * decode builds each output character with methods fetched through DynamicLoader and kept in
 * DynamicLoader.cache, and decodeName supplies the name of the first of them.
 */
package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.lang.reflect.Method
import kotlin.math.sign
import kotlin.streams.toList

class UiMessageId : StringSource {
    override fun getStrings(): List<String> = readLines()

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var cipherKey = 0L
        private var decodeCounter = 0
        private var decodeResidue = 0
        private var readCounter = 0
        private var readResidue = 0

        // decode reads both nameBytes and the counters, so they are set before initCipherKey. With
        // readCounter 0, step is 0 + 43 = 43, which is odd, so readResidue becomes 43 and no
        // exception is thrown.
        init {
            initNameBytes()
            decodeCounter = 0
            decodeResidue = 1
            readCounter = 0
            readResidue = 1
            initCipherKey()
            ViewConfiguration.getPressedStateDuration()
            val step = readCounter + 43
            readResidue = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Reads every line of the file whose path is stored in encrypted form.
         */
        @JvmStatic
        fun readLines(): List<String> {
            // decode writes its result into this one-element array rather than returning it.
            val out = arrayOfNulls<Any>(1)
            decode("", View.MeasureSpec.getSize(0), out)
            val path = (out[0] as String).intern()
            val lines = BufferedReader(FileReader(File(path))).lines()
            // The whole file is read into memory, one list entry per line.
            val list = lines.toList()
            // With readResidue 43 from init, 43 + 113 = 156, so readCounter becomes 28.
            val step = readResidue + 113
            readCounter = step % 128
            return list
        }

        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 66
        }

        private fun initCipherKey() {
            cipherKey = -4183244002636668741L
        }

        /**
         * Decrypts [encoded] into out[0]; each character is produced by a method
         * loaded at runtime and cached by its numeric key.
         */
        private fun decode(encoded: String?, offset: Int, out: Array<Any?>) {
            // On the first call decodeCounter is 0, so entry is 85, which is odd, and decoding
            // goes on with residue 85.
            val entry = decodeCounter + 85
            var residue = entry % 128
            decodeResidue = residue
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            val chars: CharArray?
            if (encoded != null) {
                // For a non-null input the residue grows by 123. From 85 this gives 208, so
                // decodeCounter becomes 80, and because 208 is even the ArithmeticException is
                // skipped.
                residue += 123
                decodeCounter = residue % 128
                chars = encoded.toCharArray()
                if (residue % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
            } else {
                chars = null
            }
            val state = CipherState()
            // prepare gets cipherKey masked with a fixed constant. The first four slots of the
            // buffer act as a repeating mask and are left out of the result.
            val buffer = CipherState.prepare(cipherKey xor 0x25344a1df206043bL, chars, offset)
            state.index = 4
            // The loop never increments state.index itself, so it ends only when the step method
            // invoked below moves it forward.
            while (state.index < buffer.size) {
                val index = state.index
                val step = decodeCounter + 75
                decodeResidue = step % 128
                state.position = index - 4
                // Each slot is combined with mask slot index % 4; for example, index 6 pairs with
                // slot 2, and its position is 2.
                val mixed = (buffer[index].code xor buffer[index % 4].code).toLong()
                val position = (index - 4).toLong()
                val key = cipherKey
                try {
                    val cache = DynamicLoader.cache
                    // The per-character method is looked up once and then reused from the cache
                    // for every later index and call.
                    var charMethod = cache[-45983516]
                    if (charMethod == null) {
                        val type = DynamicLoader.load(
                            View.combineMeasuredStates(0, 0) + 35,
                            (54922 - KeyEvent.getDeadChar(0, 0)).toChar(),
                            View.resolveSizeAndState(0, 0, 0) + 2693
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        // With seed, offset and length all 0, decodeName returns a one-character
                        // name.
                        decodeName(0, 0, 0, nameOut)
                        val name = nameOut[0] as String
                        charMethod = type.getMethod(
                            name,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        cache[-45983516] = charMethod
                    }
                    // The method receives the masked value, the payload position and the raw
                    // cipherKey, and returns the character stored back into the slot.
                    buffer[index] = (charMethod as Method).invoke(null, mixed, position, key) as Char
                    var stepMethod = cache[2129558084]
                    if (stepMethod == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        stepMethod = (DynamicLoader.load(
                            52 - elapsedRealtime.sign,
                            (1 - zoomControlsTimeout.sign).toChar(),
                            TextUtils.indexOf("", "", 0) + 92
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[2129558084] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException, so the underlying
                    // cause is rethrown when there is one.
                    throw e.cause ?: e
                }
            }
            val result = String(buffer, 4, buffer.size - 4)
            // After a non-null first call decodeCounter is 80, and 80 + 19 = 99 is odd, so the
            // result is stored.
            val tail = decodeCounter + 19
            decodeResidue = tail % 128
            if (tail % 2 == 0) {
                throw NullPointerException()
            }
            out[0] = result
        }

        /**
         * Builds a method name from [nameBytes] and stores it in out[0].
         */
        private fun decodeName(seed: Short, offset: Int, length: Short, out: Array<Any?>) {
            // Each argument is scaled by 3. With all three at 0, the output size is 1 and the read
            // index starts at 4.
            var value = seed * 3 + 113
            val size = 1 - length * 3
            var index = offset * 3 + 4
            val key = nameBytes
            val bytes = ByteArray(size)
            val last = size - 1
            if (key == null) {
                // For a null nameBytes, the start value is negated and shifted by last, and one
                // more slot is skipped.
                value = -value + last
                index++
            }
            var position = 0
            // Each later byte subtracts the current nameBytes entry from the previous value. When
            // size is 1, the loop stores one byte and returns without reading nameBytes.
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // With the java.lang.String(bytes, hibyte) constructor and hibyte 0, each byte
                    // becomes the char with the same low 8 bits.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                value = -key!![index] + value
                index++
                position++
            }
        }
    }
}
