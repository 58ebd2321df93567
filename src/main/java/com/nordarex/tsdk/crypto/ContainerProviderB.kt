/*
 * Builds a ContainerSpec from three decoded strings, a feature set from Capabilities.dispatch,
 * EXTENDED dependencies and the default policy. decodeString gets a char buffer from
 * KeystreamState.expand and treats its first four entries as a prefix. Each later entry is xored
 * with one prefix entry chosen by index % 4, then passed with its offset and cipherSeed to a
 * method resolved by reflection, which returns the output char. The result is the buffer after the
 * prefix. Methods are cached in DynamicLoader.methodCache, and invoke and createContainer share
 * the flow counters.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.jvm.internal.Lambda

internal object ContainerProviderB : Lambda<Any?>(0), Function0<Any?> {
    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0
    private var cipherSeed: Long = 0L
    private var decodeSeed: Int = 0
    private var decodeState: Int = 0
    private var flowSeed: Int = 0
    private var flowState: Int = 0

    init {
        initKey()
        decodeSeed = 0
        decodeState = 1
        flowSeed = 0
        flowState = 1
        initCipherSeed()
        // counter is 0 + 113, so flowState starts at 113. invoke depends on this value being odd.
        val counter = flowSeed + 113
        flowState = counter % 128
    }

    private fun decodeString(input: String?, key: Int, out: Array<Any?>) {
        val counter = decodeSeed + 113
        decodeState = counter % 128
        val chars = input?.toCharArray()
        val state = KeystreamState()
        val decoded = KeystreamState.expand(cipherSeed xor 0x25344a1df206043bL, chars, key)
        // Starting at 4 keeps the first four entries as the xor prefix instead of decoding them.
        state.index = 4
        val counter1 = decodeSeed + 47
        decodeState = counter1 % 128
        while (true) {
            val index = state.index
            if (index >= decoded.size) {
                // Drops the prefix, so a buffer of size n yields n - 4 chars.
                out[0] = String(decoded, 4, decoded.size - 4)
                return
            }
            val counter2 = decodeState + 33
            decodeSeed = counter2 % 128
            val offset = index - 4
            state.offset = offset
            // For example, at index 6 the entry is xored with entry 2 (since 6 % 4 = 2) and passed
            // with offset 2.
            val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
            val position = offset.toLong()
            val seed = cipherSeed
            // Resolves (and caches) the reflective transform step for this character.
            val character = try {
                val args = arrayOf<Any?>(mixed, position, seed)
                val cache = DynamicLoader.methodCache
                var method = cache.get(-45983516)
                if (method == null) {
                    val owner = DynamicLoader.loadClass(Color.rgb(0, 0, 0) + 16777251,
                            (54921 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            2693 - (ViewConfiguration.getDoubleTapTimeout() shr 16)) as Class<*>
                    val names = arrayOfNulls<Any?>(1)
                    decodeName(0, 0, 0, names)
                    val longType = Long::class.javaPrimitiveType
                    // Resolved as a method taking three primitive longs, matching the mixed,
                    // position and seed arguments.
                    method = owner.getMethod(names[0] as String, longType, longType, longType)
                    cache.put(-45983516, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (t: Throwable) {
                // Rethrowing the cause unwraps the InvocationTargetException that Method.invoke
                // adds around callee errors.
                throw t.cause ?: t
            }
            decoded[index] = character
            // Nothing in this loop changes state.index directly, so the loop ends only if this
            // call, keyed 2129558084, advances it.
            try {
                val args = arrayOf<Any?>(state, state)
                val cache = DynamicLoader.methodCache
                var method = cache.get(2129558084)
                if (method == null) {
                    val classId = 50 - TextUtils.indexOf("", '0', 0, 0)
                    val uptime = SystemClock.uptimeMillis()
                    method = (DynamicLoader.loadClass(classId,
                            ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) - 1).toChar(),
                            TextUtils.lastIndexOf("", '0') + 93) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache.put(2129558084, method)
                }
                (method as Method).invoke(null, *args)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
    }

    /**
     * flowState is odd on entry (113 after init), so counter is even and the else branch runs. For
     * example, 113 + 91 = 204, which gives flowSeed 76.
     */
    override fun invoke(): Any? {
        val counter = flowState + 91
        flowSeed = counter % 128
        val container: ContainerSpec
        if (counter % 2 != 0) {
            container = createContainer()
            // Deliberately throws ArithmeticException on this branch.
            79 / 0
        } else {
            container = createContainer()
        }
        // flowSeed is even at this point, so next is odd (for example, 76 + 15 = 91) and the spec
        // is returned. This step overwrites the flowState that createContainer set and keeps it
        // odd for the next call.
        val next = flowSeed + 15
        flowState = next % 128
        if (next % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Each string is decoded with a key computed from platform values, then interned before the
     * spec is assembled.
     */
    fun createContainer(): ContainerSpec {
        // getMode(0) is 0, so key is 1.
        val key = View.MeasureSpec.getMode(0) + 1
        val out = arrayOfNulls<Any?>(1)
        decodeString("", key, out)
        val name = (out[0] as String).intern()
        // Thread ids below 2^22 shift to 0, which gives key 1.
        val key1 = (android.os.Process.myTid() shr 22) + 1
        val out1 = arrayOfNulls<Any?>(1)
        decodeString("", key1, out1)
        val label = (out1[0] as String).intern()
        val features = Capabilities.dispatch(arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = Dependencies(DependencyType.EXTENDED, 2)
        val policy = ContainerPolicy.DEFAULT
        // Fling velocities below 65536 shift to 0, which gives key 1.
        val key2 = 1 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val out2 = arrayOfNulls<Any?>(1)
        decodeString("", key2, out2)
        val value = (out2[0] as String).intern()
        val container = ContainerSpec(name, label, features, dependencies, policy, value)
        val counter = flowSeed + 47
        flowState = counter % 128
        return container
    }

    private fun initCipherSeed() {
        cipherSeed = 2531593379803007930L
    }

    /**
     * The output length is 2 * lengthFactor + 1. Bytes start at base * 4 + 113, and each next byte
     * adds source[position], starting at position 4 - 2 * offset. With lengthFactor 0, as in the
     * only call here, one byte is written and source is never read.
     */
    private fun decodeName(offset: Byte, base: Byte, lengthFactor: Int, out: Array<Any?>) {
        var value = base * 4 + 113
        val source = keyBytes
        var position = 4 - offset * 2
        val length = lengthFactor * 2 + 1
        val result = ByteArray(length)
        val last = length - 1
        var index = 0
        if (source == null) {
            value += last
            position++
        }
        while (true) {
            result[index] = value.toByte()
            if (index == last) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            index++
            value += source!![position]
            position++
        }
    }

    /**
     * Sets keyBytes to a non-null array, so decodeName skips its null branch.
     */
    private fun initKey() {
        keyBytes = byteArrayOf()
        keySeed = 183
    }
}
