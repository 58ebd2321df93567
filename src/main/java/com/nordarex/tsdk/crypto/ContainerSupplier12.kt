/*
 * Builds a ContainerInfo from three strings decoded at runtime, a string set returned by
 * Invoker.dispatch, a Dependency of kind DEFAULT with value 1, and ContainerMode.DEFAULT. The
 * companion's init block must finish first, because decodeString reads key and keyBytes, which it
 * sets before INSTANCE is created. decodeString runs its text through CipherState.prepare, then
 * rewrites characters one slot at a time through two methods looked up by reflection and cached in
 * ClassResolver.methodCache under numeric ids. decodeBytes supplies the name of the per-character
 * method. The counter and index fields are shared mutable state that each call updates modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal class ContainerSupplier12 : () -> ContainerInfo {
    /**
     * The ContainerInfo itself comes only from createContainer; the arithmetic around that call
     * just steps indexA and indexB modulo 128.
     */
    override fun invoke(): ContainerInfo {
        val o: Int = indexB + 31
        indexA = o % 128
        val container: ContainerInfo = createContainer()
        val next: Int = indexA + 1
        indexB = next % 128
        if (next % 2 == 0) {
            val h: Int = 66 / 0
        }
        return container
    }

    fun createContainer(): ContainerInfo {
        val out = arrayOfNulls<Any>(1)
        // KeyEvent.normalizeMetaState(0) is 0, so this seed is 1.
        decodeString("", KeyEvent.normalizeMetaState(0) + 1, out)
        val first: String = (out[0] as String).intern()

        val out1 = arrayOfNulls<Any>(1)
        // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216 as an Int, so this seed is
        // -16777215 + 16777216 = 1.
        decodeString("", -16777215 - Color.rgb(0, 0, 0), out1)
        val second: String = (out1[0] as String).intern()

        @Suppress("UNCHECKED_CAST")
        val set = Invoker.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val dependency = Dependency(DependencyKind.DEFAULT, 1)
        val mode: ContainerMode = ContainerMode.DEFAULT

        val length: Float = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0, so sign is 0 and the seed on the next decode is 1 - 0 = 1, the
        // same as the two decodes above.
        val sign: Int = if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1
        val out2 = arrayOfNulls<Any>(1)
        decodeString("", 1 - sign, out2)
        val third: String = (out2[0] as String).intern()

        // The argument order matters: the two decoded strings come first, then the set, dependency
        // and mode, then the third decoded string.
        val container = ContainerInfo(first, second, set, dependency, mode, third)
        val E: Int = indexB + 109
        indexA = E % 128
        if (E % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    companion object {
        @JvmField
        val INSTANCE: ContainerSupplier12

        private var keyBytes: ByteArray? = null
        private var seed: Int = 0
        private var counterA: Int = 0
        private var counterB: Int = 0
        private var indexA: Int = 0
        private var indexB: Int = 0
        private var key: Long = 0L

        /**
         * Order matters: keyBytes and key must be set before anything calls decodeString, and
         * INSTANCE is created only after they are.
         */
        init {
            initKeys()
            counterA = 0
            counterB = 1
            indexA = 0
            indexB = 1
            initKey()
            INSTANCE = ContainerSupplier12()
            val j: Int = indexB + 35
            indexA = j % 128
            if (j % 2 != 0) {
                val h: Int = 29 / 0
            }
        }

        /**
         * @param value encrypted string
         * @param seed seed number to decrypt
         * @param outString receives the decoded string at index 0
         */
        private fun decodeString(value: String, seed: Int, outString: Array<Any?>) {
            val start: Int = counterA + 107
            counterB = start % 128
            if (start % 2 == 0) {
                throw NullPointerException()
            }

            val substring: CharArray = value.toCharArray()
            val state = CipherState()
            // The stored key is xored with a fixed mask before prepare uses it, and seed is passed
            // through unchanged.
            val v: CharArray = CipherState.prepare(
                key xor 0x25344a1df206043bL,
                substring,
                seed
            )
            // The first four slots of v act as a repeating key, so decoding starts at index 4.
            state.index = 4
            while (true) {
                val index: Int = state.index
                if (index >= v.size) {
                    break
                }
                val o: Int = counterB + 85
                counterA = o % 128
                // Output positions count from the first decoded slot: index 4 maps to position 0,
                // and index 9 maps to position 5.
                val outIndex: Int = index - 4
                state.outIndex = outIndex
                // Slot index is xored with key slot index % 4; for example, index 9 is paired with
                // v[1].
                val x: Long = (v[index].code xor v[index % 4].code).toLong()
                val x1: Long = outIndex.toLong()
                val t: Long = key

                // Each character is decoded by a method resolved reflectively and cached by id
                val cache = ClassResolver.methodCache
                val decoded: Char
                try {
                    val s: Array<Any?> = arrayOfNulls<Any?>(3)
                    s[2] = t
                    s[1] = x1
                    s[0] = x
                    // On a cache miss the class and method are resolved once and stored, so later
                    // characters reuse the same Method.
                    var method = cache[-45983516]
                    if (method == null) {
                        val cpuTime: Long = Process.getElapsedCpuTime()
                        val cpuSign: Int = if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1
                        val cls = ClassResolver.loadClass(
                            MotionEvent.axisFromString("") + 36,
                            (cpuSign + 54921).toChar(),
                            2693 - Color.red(0)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, nameOut)
                        val methodName = nameOut[0] as String
                        val longType = Long::class.javaPrimitiveType
                        // The method is static, which is why it is invoked with a null receiver.
                        // It takes three longs: the xored character, the output position and the
                        // key.
                        method = cls.getMethod(methodName, longType, longType, longType)
                        cache[-45983516] = method
                    }
                    decoded = (method as Method).invoke(null, *s) as Char
                } catch (e: Throwable) {
                    // Reflection wraps errors thrown inside the target method, so the cause is
                    // rethrown when one exists.
                    throw e.cause ?: e
                }
                v[index] = decoded

                // Advances the cipher state to the next position
                try {
                    val s1: Array<Any?> = arrayOfNulls<Any?>(2)
                    s1[1] = state
                    s1[0] = state
                    var method1 = cache[2129558084]
                    if (method1 == null) {
                        // Both arguments are the same CipherState. The loop ends only if this call
                        // moves state.index forward.
                        method1 = (ClassResolver.loadClass(
                            TextUtils.getOffsetBefore("", 0) + 51,
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                            92 - Color.alpha(0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[2129558084] = method1
                    }
                    (method1 as Method).invoke(null, *s1)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The four key slots are dropped from the result.
            val d1 = String(v, 4, v.size - 4)
            val d2 = counterA + 53
            counterB = d2 % 128
            outString[0] = d1
        }

        private fun decodeBytes(
            offset: Short, len: Short, constKey: Byte,
            outString: Array<Any?>
        ) {
            val bs = keyBytes
            // With offset, len and constKey all 0, as in the only shown call, size is 1 and last
            // is 0. The single byte is then key = 113, and the loop returns before it reads bs.
            val size = 1 - offset * 4
            var off: Int = 4 - len * 2
            var key: Int = 113 - constKey * 3
            val res = ByteArray(size)
            var i = -1
            val last = size - 1
            // When keyBytes is null, key is lowered by off and reading starts one byte later.
            if (bs == null) {
                key = -off + key
                off += 1
            }
            while (true) {
                i++
                res[i] = key.toByte()
                if (i == last) {
                    // Each byte becomes one char with a zero high byte
                    outString[0] = String(CharArray(res.size) { (res[it].toInt() and 0xff).toChar() })
                    return
                }
                val b = bs!![off]
                off++
                key = -b + key
            }
        }

        private fun initKeys() {
            keyBytes = ByteArray(0)
            seed = 98
        }

        private fun initKey() {
            key = -5806427490188115332L
        }
    }
}
