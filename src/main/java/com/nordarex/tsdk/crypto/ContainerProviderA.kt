/*
 * Builds a ContainerSpec from three decoded strings, a feature set from Capabilities.dispatch,
 * CORE dependencies and the default policy. The spec can be built through invoke, the Function0
 * entry point, or by calling createContainer directly. decodeString turns each input char into a
 * long using a method loaded by reflection, then masks it with a value derived from cipherSeed.
 * The masked long becomes the output char. The resolved Method objects are cached in
 * DynamicLoader.methodCache under fixed int keys, and their names come from decodeName. The flow
 * and decode counters are shared object state that every call updates.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.internal.Lambda

/**
 * As an object, this is a singleton: init runs once on first access and sets keyBytes, cipherSeed
 * and the counters before any decode can run.
 */
internal object ContainerProviderA : Lambda<Any?>(0), Function0<Any?> {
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
        // flowSeed is 0 at this point, so counter is 105 and flowState starts at 105. Because 105
        // is odd, the throw below is not reached.
        val counter = flowSeed + 105
        flowState = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Writes the result to out[0]. input must be non-null, because chars is dereferenced with !!.
     * The first loop fills values with masked reflective results, and the second loop turns them
     * into chars. Both loops read state.index, which only the reflected calls move.
     */
    private fun decodeString(input: String?, key: Int, out: Array<Any?>) {
        val chars: CharArray?
        if (input != null) {
            // decodeSeed is only ever set to 0, in init, so counter here is always 93. Since 93 is
            // odd, the branch below is skipped.
            val counter = decodeSeed + 93
            decodeState = counter % 128
            chars = input.toCharArray()
            if (counter % 2 == 0) {
                // Deliberately throws ArithmeticException on this branch.
                91 / 0
            }
        } else {
            chars = null
        }
        val state = CipherState()
        state.key = key
        val length = chars!!.size
        val values = LongArray(length)
        state.index = 0
        while (true) {
            val index = state.index
            if (index >= chars.size) {
                break
            }
            val character = chars[index]
            // Resolves (and caches) the reflective transform step for this character.
            val transformed = try {
                val args = arrayOf<Any?>(character.code, state, state)
                // Key -948056705 selects the per-character transform. On a cache miss, the owner
                // class is loaded and the method is resolved once, then reused for every later
                // character and call.
                val cache = DynamicLoader.methodCache
                var method = cache.get(-948056705)
                if (method == null) {
                    val classId = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 69
                    val maxVolume = AudioTrack.getMaxVolume()
                    val owner = DynamicLoader.loadClass(classId,
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 32225).toChar(),
                            TextUtils.indexOf("", "", 0) + 934) as Class<*>
                    val names = arrayOfNulls<Any?>(1)
                    decodeName(0, 0, 0, names)
                    // The method takes (int, Object, Object); it is given the char code and then
                    // state twice.
                    method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache.put(-948056705, method)
                }
                (method as Method).invoke(null, *args) as Long
            } catch (t: Throwable) {
                // Method.invoke wraps exceptions thrown by the callee in
                // InvocationTargetException, so rethrowing the cause surfaces the original error.
                // Errors without a cause propagate unchanged.
                throw t.cause ?: t
            }
            // The mask is cipherSeed xor a fixed constant. Only the low 16 bits of the result
            // matter later, at the toChar step.
            values[index] = transformed xor (cipherSeed xor 0x34278295192ff578L)
            // Nothing else in this loop changes state.index, so the loop ends only if this call,
            // keyed -1317872680 and given state twice, advances it.
            try {
                val args = arrayOf<Any?>(state, state)
                val cache = DynamicLoader.methodCache
                var method = cache.get(-1317872680)
                if (method == null) {
                    val owner = DynamicLoader.loadClass(46 - ExpandableListView.getPackedPositionType(0L),
                            (TextUtils.getOffsetAfter("", 0) + 43184).toChar(),
                            TextUtils.getTrimmedLength("") + 1106) as Class<*>
                    val names = arrayOfNulls<Any?>(1)
                    decodeName(0, 1, 0, names)
                    method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    cache.put(-1317872680, method)
                }
                (method as Method).invoke(null, *args)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
        val decoded = CharArray(length)
        // Resets the index for the second pass, which reuses the same cached advance method.
        state.index = 0
        while (true) {
            val index = state.index
            if (index >= chars.size) {
                out[0] = String(decoded)
                return
            }
            val counter = decodeSeed + 109
            decodeState = counter % 128
            // toInt().toChar() keeps the low 16 bits of each masked long. For example, a value of
            // 0x10041 becomes char code 0x0041.
            decoded[index] = values[index].toInt().toChar()
            try {
                val args = arrayOf<Any?>(state, state)
                val cache = DynamicLoader.methodCache
                // This uses the same cache key as the first loop. After the first pass the method
                // is already cached, so the class loading below is skipped.
                var method = cache.get(-1317872680)
                if (method == null) {
                    val classId = 46 - TextUtils.indexOf("", "")
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = DynamicLoader.loadClass(classId,
                            (43185 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                            1105 - ImageFormat.getBitsPerPixel(0)) as Class<*>
                    val names = arrayOfNulls<Any?>(1)
                    decodeName(0, 1, 0, names)
                    method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    cache.put(-1317872680, method)
                }
                (method as Method).invoke(null, *args)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
    }

    /**
     * Advances the flow counters around createContainer and returns the spec unchanged.
     */
    override fun invoke(): Any? {
        val counter = flowState + 95
        flowSeed = counter % 128
        val container = createContainer()
        val next = flowSeed + 75
        flowState = next % 128
        return container
    }

    /**
     * Each of the three strings is decoded with a key computed from platform calls and then
     * interned.
     */
    fun createContainer(): ContainerSpec {
        val key = 55709 - AndroidCharacter.getMirror('0').code
        val out = arrayOfNulls<Any?>(1)
        decodeString("", key, out)
        val name = (out[0] as String).intern()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The sign of the scroll friction selects key 5925, 5926 or 5927; a positive friction
        // gives 5927.
        val key1 = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 5926
        val out1 = arrayOfNulls<Any?>(1)
        decodeString("", key1, out1)
        val label = (out1[0] as String).intern()
        val features = Capabilities.dispatch(arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = Dependencies(DependencyType.CORE, 2)
        val policy = ContainerPolicy.DEFAULT
        val key2 = TextUtils.lastIndexOf("", '0', 0) + 47702
        val out2 = arrayOfNulls<Any?>(1)
        decodeString("", key2, out2)
        val value = (out2[0] as String).intern()
        val container = ContainerSpec(name, label, features, dependencies, policy, value)
        // flowState stays odd: it starts at 105, and invoke later sets it to (flowSeed + 75) %
        // 128, where flowSeed is the even value stored here. That keeps counter even and the
        // branch skipped; for example, 105 + 71 = 176.
        val counter = flowState + 71
        flowSeed = counter % 128
        if (counter % 2 != 0) {
            // Deliberately throws ArithmeticException on this branch.
            95 / 0
        }
        return container
    }

    private fun initCipherSeed() {
        cipherSeed = -6597391014457897196L
    }

    /**
     * The output length is 1 - 4 * lengthFactor. Bytes start at base + 97, and each next byte
     * subtracts source[position], starting at position offset * 2 + 4. With lengthFactor 0, as in
     * every call here, the length is 1: only the start value is written and source is never
     * indexed.
     */
    private fun decodeName(offset: Int, base: Byte, lengthFactor: Byte, out: Array<Any?>) {
        val source = keyBytes
        val length = 1 - lengthFactor * 4
        var position = offset * 2 + 4
        var value = base + 97
        val result = ByteArray(length)
        var index = 0
        if (source == null) {
            value = -position + length
            position++
        }
        while (true) {
            val next = index + 1
            result[index] = value.toByte()
            if (next == length) {
                // ISO_8859_1 maps each byte to exactly one char, so the string length equals
                // length.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val step = source!![position]
            position++
            index = next
            value = -step + value
        }
    }

    /**
     * keyBytes is set to a non-null array here, so the null branch in decodeName is not taken once
     * init has run.
     */
    private fun initKey() {
        keyBytes = byteArrayOf()
        keySeed = 148
    }
}
