/*
 * Turns packed int arrays into strings when the class loads, and uses them to build a property
 * reference that check passes to CipherDelegate.dispatch. The companion's init fills encodedBytes
 * and keyWords first, because decodeString and decodeChars read them. decodeString runs a
 * round-based cipher over pairs of ints. Its helper methods are static methods that are found by
 * reflection, named by decodeChars and kept in ReflectionCache.methodCache. Counters and flags are
 * shared static state, rewritten modulo 128 along the way.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

class ReflectiveStringDecoder3 : BaseDecoder(SettingsProvider.current().storage()) {
    /**
     * Both branches of check use this delegate, and its identity hash is the last dispatch
     * argument.
     */
    private val delegate = CipherDelegate(9, 7)

    /**
     * Adds 59 to flagA and picks the property reference by the parity of that sum: flagA 0 gives
     * 59, which is odd, so element 0 is used. A result that is not a Boolean makes the cast throw
     * ClassCastException.
     */
    fun check(): Boolean {
        val i = flagA + 59
        flagB = i % 128
        val result = if (i % 2 != 0) {
            CipherDelegate.dispatch(
                arrayOf<Any?>(delegate, this, properties[0]),
                141458836,
                -141458835,
                System.identityHashCode(delegate)
            )
        } else {
            CipherDelegate.dispatch(
                arrayOf<Any?>(delegate, this, properties[1]),
                141458836,
                -141458835,
                System.identityHashCode(delegate)
            )
        }
        return result as Boolean
    }

    companion object {
        /**
         * Byte table that decodeChars steps through when it decodes method names.
         */
        private var encodedBytes: ByteArray? = null
        private var bytesSeed: Int = 0
        /**
         * Source words for the round keys; decodeString maps each one through a reflective
         * int-to-int method before using it.
         */
        private var keyWords: IntArray? = null
        /**
         * counterA, counterB, flagA and flagB are only rewritten as another of them plus a
         * constant, modulo 128, so they stay in 0..127 once they start non-negative.
         */
        private var counterA: Int = 0
        private var counterB: Int = 0
        private var flagA: Int = 0
        private var flagB: Int = 0
        /**
         * Holds one property reference, built once in init from the decoded name and signature.
         */
        private val properties: Array<KProperty<*>>

        init {
            // Must run before the decode calls below, which read encodedBytes through decodeChars.
            initEncoded()
            counterA = 0
            counterB = 1
            flagA = 0
            flagB = 1
            // keyWords must be set here, before decodeString copies it into the round keys.
            initKeyWords()
            // The second argument is how many decoded chars to keep, and intern makes equal
            // results share one String instance.
            val name = decodeString(intArrayOf(), (ViewConfiguration.getTouchSlop() shr 8) + 20).intern()
            val threadTime = SystemClock.currentThreadTimeMillis()
            val signature = decodeString(
                intArrayOf(),
                27 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
            ).intern()
            // PropertyReference1Impl pairs the owner class with the decoded name and signature,
            // and Reflection.property1 returns it as a KProperty.
            properties = arrayOf<KProperty<*>>(
                Reflection.property1(
                    PropertyReference1Impl(ReflectiveStringDecoder3::class.java, name, signature, 0)
                )
            )
            flagA = (flagB + 33) % 128
        }

        // Decodes packed chars with a 16-round Feistel scheme keyed by keyWords.
        private fun decodeString(`is`: IntArray, i: Int): String {
            // listener carries the block halves and the position counter between this method and
            // the helpers called by reflection.
            val listener = CipherState()
            val cs = CharArray(4)
            // Two input ints give four chars, so four input ints give an output buffer of eight
            // chars.
            val cs1 = CharArray(`is`.size * 2)
            var keys = keyWords
            // In this first pass over keyWords, the mapped words only fix the key count that is
            // used below.
            if (keys != null) {
                val transformed = IntArray(keys.size)
                for (i1 in 0 until keys.size) {
                    counterA = (counterB + 123) % 128
                    val word = keys[i1]
                    val value = try {
                        val methodCache = ReflectionCache.methodCache
                        // The Method is looked up once for each cache key; later calls reuse it
                        // and skip class loading.
                        var method = methodCache[2088758631]
                        if (method == null) {
                            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val owner = ReflectionCache.loadClass(
                                35 - (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1),
                                View.resolveSizeAndState(0, 0, 0).toChar(),
                                TextUtils.getOffsetAfter("", 0) + 1194
                            ) as Class<*>
                            val size = encodedBytes!!.size.toByte()
                            method = owner.getMethod(
                                decodeChars(0, size, (size - 4).toByte().toInt()),
                                Int::class.javaPrimitiveType
                            )
                            methodCache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, word) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps the callee's exception in InvocationTargetException,
                        // so rethrowing the cause shows the original; when there is no cause, the
                        // caught exception itself is thrown.
                        throw e.cause ?: e
                    }
                    transformed[i1] = value
                }
                keys = transformed
            }
            val length = keys!!.size
            val is1 = IntArray(length)
            var sourceKeys = keyWords
            // This second pass over keyWords gives the values that are actually copied into is1.
            if (sourceKeys != null) {
                counterB = (counterA + 77) % 128
                val transformed = IntArray(sourceKeys.size)
                var i3 = 0
                while (i3 < sourceKeys.size) {
                    val word = sourceKeys[i3]
                    val value = try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[2088758631]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                33 - MotionEvent.axisFromString(""),
                                (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                                1194 - View.getDefaultSize(0, 0)
                            ) as Class<*>
                            val size = encodedBytes!!.size.toByte()
                            method = owner.getMethod(
                                decodeChars(0, size, (size - 4).toByte().toInt()),
                                Int::class.javaPrimitiveType
                            )
                            methodCache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, word) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[i3] = value
                    i3++
                    counterB = (counterA + 69) % 128
                }
                sourceKeys = transformed
            }
            // is1 gets as many words as the first pass counted, and the rounds read is1[0] through
            // is1[17], so at least 18 are needed.
            System.arraycopy(sourceKeys, 0, is1, 0, length)
            listener.counter = 0
            // listener.counter is not assigned in this loop body, so moving to the next block
            // depends on the helpers that receive listener.
            while (listener.counter < `is`.size) {
                counterA = (counterB + 7) % 128
                var position = listener.counter
                val i3 = `is`[position]
                // Each int is split into its high and low 16 bits: the pair 0x00010002, 0x00030004
                // gives the chars 1, 2, 3 and 4.
                cs[0] = (i3 shr 16).toChar()
                cs[1] = i3.toChar()
                cs[2] = (`is`[position + 1] shr 16).toChar()
                position++
                cs[3] = `is`[position].toChar()
                // Joining the halves again restores the two input ints as the left and right words
                // of the block.
                listener.left = (cs[0].code shl 16) + cs[1].code
                listener.right = (cs[2].code shl 16) + cs[3].code
                // is1 goes through transformKeys before the rounds and again after the block is
                // written, so the next block starts from whatever key state that leaves.
                CipherState.transformKeys(is1)
                // Each of the 16 rounds xors left with key i4 and feeds it through roundFunction
                // and a reflective helper. Right then moves into left, and the helper's output
                // becomes right.
                for (i4 in 0 until 16) {
                    listener.left = listener.left xor is1[i4]
                    val mixed = CipherState.roundFunction(listener.left)
                    val next = try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-525720768]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                Color.red(0) + 51,
                                (9557 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                                TextUtils.getCapsMode("", 0, 0) + 3031
                            ) as Class<*>
                            method = owner.getMethod(
                                decodeChars(0, 0, 0),
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            methodCache.put(-525720768, method)
                        }
                        (method as Method).invoke(null, listener, mixed, listener, listener) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    listener.left = listener.right
                    listener.right = next
                }
                val setY2 = listener.left
                val setDividerPadding = listener.right
                // After the last round the halves are swapped back and xored with keys 16 and 17:
                // the new right comes from the old left, the new left from the old right.
                val right = setY2 xor is1[16]
                listener.right = right
                val left = setDividerPadding xor is1[17]
                listener.left = left
                // ushr keeps the high half unsigned, so a negative word still yields a proper
                // 16-bit char.
                cs[0] = (left ushr 16).toChar()
                cs[1] = left.toChar()
                cs[2] = (right ushr 16).toChar()
                cs[3] = right.toChar()
                CipherState.transformKeys(is1)
                val offset = listener.counter
                // The block is written at twice the counter. If the counter moves by two per
                // block, the block read from is[2] and is[3] fills cs1[4..7].
                cs1[offset * 2] = cs[0]
                cs1[(offset * 2) + 1] = cs[1]
                cs1[(offset * 2) + 2] = cs[2]
                cs1[(offset * 2) + 3] = cs[3]
                // This helper receives listener twice, and its return value is not used.
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[-1688645334]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        // The sign of the zoom timeout, as -1, 0 or 1, is added to 51 to form the
                        // class argument.
                        val classId = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 51
                        val classKey = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 31654).toChar()
                        val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionCache.loadClass(
                            classId,
                            classKey,
                            (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 2112
                        ) as Class<*>
                        val seed = encodedBytes!![2]
                        method = owner.getMethod(
                            decodeChars(0, seed, (seed - 3).toByte().toInt()),
                            Any::class.java,
                            Any::class.java
                        )
                        methodCache.put(-1688645334, method)
                    }
                    (method as Method).invoke(null, listener, listener)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first i chars are kept, and the rest of cs1 is dropped.
            return String(cs1, 0, i)
        }

        /**
         * Supplies the key words; init calls it after resetting the counters and before any
         * decoding.
         */
        private fun initKeyWords() {
            keyWords = intArrayOf()
        }

        /**
         * Builds halfLength * 2 + 1 bytes by starting at seed + 117 and subtracting table bytes
         * from index 4 - 3 * offset. With offset 0 and halfLength 1, the bytes are v, v - t[4] and
         * v - t[4] - t[5], where v is seed + 117.
         */
        private fun decodeChars(offset: Short, seed: Byte, halfLength: Int): String {
            val size = halfLength * 2 + 1
            var index = 4 - offset * 3
            var value = seed + 117
            val table = encodedBytes
            val bytes = ByteArray(size)
            val last = size - 1
            // Without a table, the first value comes from index - last and the seed is ignored.
            if (table == null) {
                value = index - last
                index++
            }
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    break
                }
                // value is an Int, so it can leave the byte range; each store keeps only its low 8
                // bits.
                value -= table!![index]
                index++
                position++
            }
            // Each byte becomes one char with a zero high byte.
            return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
        }

        /**
         * init calls this first, so the table exists before any name is decoded.
         */
        private fun initEncoded() {
            encodedBytes = byteArrayOf()
            bytesSeed = 138
        }
    }
}
