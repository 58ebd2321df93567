/*
 * When invoked with a DecoderHandle, DecodeLambda makes two calls to DecoderHandle.dispatch. Each
 * call carries a string produced by decodeInto and a string resolved from the BindingSource.
 * decodeInto maps each input char to a long through a three-argument Method, then steps a shared
 * DecodeState forward through a two-argument Method. Both Method objects are looked up by
 * reflection once and kept in DecodeCache.methodCache. Their names come from decodeBytes, which
 * reads the companion's encodedData set up in init.
 */
package com.nordarex.tsdk.crypto

import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implements the one-argument function type, so a DecoderHandle can hold it as a plain callback.
 */
internal class DecodeLambda(
    private val bindingSource: BindingSource,
) : (DecoderHandle) -> Unit {

    override fun invoke(p1: DecoderHandle) {
        bind(p1)
    }

    /**
     * The two dispatch calls run in order and differ only in the decode key and in the integer
     * arguments passed to BindingSource.resolve. Each key adds a ViewConfiguration value shifted
     * right by 16 bits to a constant.
     */
    fun bind(handle: DecoderHandle) {
        val os = arrayOfNulls<Any>(1)
        decodeInto("", (ViewConfiguration.getDoubleTapTimeout() shr 16) + 53407, os)
        // decodeInto either fills os[0] with a String or throws, so this cast holds whenever it is
        // reached; intern makes equal results share one instance.
        val s = (os[0] as String).intern()
        val source = bindingSource
        // The last argument is the handle's identity hash, not a value from the handle's own
        // hashCode.
        DecoderHandle.dispatch(arrayOf<Any?>(handle, s, BindingSource.resolve(arrayOf<Any?>(source), 1312545531, -1312545531, System.identityHashCode(source)) as String), 1329283627, -1329283627, System.identityHashCode(handle))
        val os1 = arrayOfNulls<Any>(1)
        decodeInto("", (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 22433, os1)
        val s1 = (os1[0] as String).intern()
        val source1 = bindingSource
        DecoderHandle.dispatch(arrayOf<Any?>(handle, s1, BindingSource.resolve(arrayOf<Any?>(source1), -1171219310, 1171219311, System.identityHashCode(source1)) as String), 1329283627, -1329283627, System.identityHashCode(handle))
    }

    companion object {
        /**
         * Read by decodeBytes as a subtraction table and by threeArgMethod for its index-3 byte.
         */
        private var encodedData: ByteArray? = null
        private var seed: Int = 0
        private var tempIndex: Int = 0

        private var nextTempIndex: Int = 0

        /**
         * XORed with a fixed constant to form the mask applied to every long produced in
         * decodeInto.
         */
        private var keyMask: Long = 0L

        init {
            encodedData = byteArrayOf()
            seed = 112
            tempIndex = 0
            nextTempIndex = 1
            keyMask = -8974685096815090680L
        }

        /**
         * Writes its result into os[0] instead of returning it. state.index is never incremented
         * here, so each loop ends only because the two-argument Method moves it forward.
         */
        private fun decodeInto(s: String?, key: Int, os: Array<Any?>) {
            tempIndex = (nextTempIndex + 53) % 128
            val cs: CharArray? = s!!.toCharArray()
            val state = DecodeState()
            state.key = key
            val ls = LongArray(cs!!.size)
            state.index = 0
            var error: Throwable? = null
            while (state.index < cs.size) {
                val index = state.index
                val c = cs[index]
                try {
                    val r = threeArgMethod()
                    val mixed = r.invoke(null, c.code, state, state) as Long
                    // The result goes to the index captured before the call, even if the call
                    // changes state.index.
                    ls[index] = mixed xor (keyMask xor 0x34278295192ff578L)
                } catch (t: Throwable) {
                    error = t
                    break
                }
                try {
                    val m = twoArgMethod()
                    m.invoke(null, state, state)
                } catch (t: Throwable) {
                    error = t
                    break
                }
            }
            if (error != null) {
                // Method.invoke wraps thrown exceptions in InvocationTargetException, so the cause
                // is rethrown when present.
                throw error.cause ?: error
            }

            val cs1 = CharArray(cs.size)
            // Rewinds only the index; state.key keeps whatever the first pass left in it.
            state.index = 0
            while (state.index < cs.size) {
                // toInt().toChar() keeps only the low 16 bits of each masked long.
                cs1[state.index] = ls[state.index].toInt().toChar()
                try {
                    val m = twoArgMethod()
                    m.invoke(null, state, state)
                } catch (t: Throwable) {
                    error = t
                    break
                }
            }
            if (error != null) {
                throw error.cause ?: error
            }

            os[0] = String(cs1)
            return
        }

        /**
         * Builds s1*4+1 bytes. The first byte is 98-s, and each later byte subtracts the next
         * encodedData entry, starting at entry 4-b*3. With s1 = 0 only one byte is written, and
         * data is never read.
         */
        private fun decodeBytes(s: Short, b: Byte, s1: Short): String {
            val data = encodedData
            var n = 4 - b * 3
            var value = 98 - s
            val output = ByteArray(s1 * 4 + 1)
            val last = output.size - 1
            if (data == null) {
                value = n - last
                n++
            }
            var index = 0
            while (true) {
                output[index] = value.toByte()
                // Returning once the last slot is written means exactly output.size bytes are
                // produced.
                if (index == last) {
                    // Each byte becomes one char with a zero high byte
                    return String(CharArray(output.size) { (output[it].toInt() and 0xff).toChar() })
                }
                index++
                value -= data!![n]
                n++
            }
        }

        private val methodCache: MutableMap<Int, Any?>
            get() = DecodeCache.methodCache

        /**
         * Checks the shared cache first; on a miss it resolves a class through DecodeCache and
         * caches its public method that takes two Object parameters.
         */
        private fun twoArgMethod(): Method {
            val cached = methodCache[-1317872680] as Method?
            if (cached != null) return cached
            val cls = DecodeCache.lookupClass(
                46 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 43184).toChar(),
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1106) as Class<*>
            val m = cls.getMethod(decodeBytes(0, 0, 0),
                Any::class.java, Any::class.java)
            methodCache[-1317872680] = m
            return m
        }

        private fun threeArgMethod(): Method {
            val cached = methodCache[-948056705] as Method?
            if (cached != null) return cached
            val cls = DecodeCache.lookupClass(
                68 - TextUtils.lastIndexOf("", '0', 0, 0),
                (32225 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                View.MeasureSpec.getMode(0) + 934) as Class<*>
            // Both arguments to decodeBytes come from encodedData[3]; a byte of 10 gives first 9
            // and second 8.
            val first = (encodedData!![3] - 1).toByte()
            val second = (first - 1).toByte()
            val m = cls.getMethod(decodeBytes(first.toShort(), second, second.toShort()),
                Int::class.java,
                Any::class.java, Any::class.java)
            methodCache[-948056705] = m
            return m
        }
    }
}
