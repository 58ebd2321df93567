/*
 * Builds a ModuleConfig by turning packed integer arrays into strings and combining them with a
 * feature set and fixed dependency values. buildContainer calls decodeString once per string
 * field. decodeString expands round keys from keys, runs each pair of ints through sixteen Feistel
 * rounds and writes the characters into a one-slot out array. The round function and the per-block
 * steps are static methods found by reflection, named by strings that decodeBytes rebuilds from
 * encodedBytes, and cached in ReflectionCache.methodCache under fixed ids.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/** Singleton factory producing a [ModuleConfig] whose string values are decrypted at runtime. */
internal object ConfigFactory4 : () -> ModuleConfig {
    /**
     * Lets the object serve as a () -> ModuleConfig supplier; each call builds a new config.
     */
    override fun invoke(): ModuleConfig = buildContainer()
    fun buildContainer(): ModuleConfig {
        val first = arrayOfNulls<Any>(1)
        // MeasureSpec.getMode(0) is 0, so len is 2: the two ints form one block that yields four
        // chars, and the first two are kept. intern then makes equal results share one String
        // instance.
        decodeString(intArrayOf(1741246970, -1217718467), 2 - View.MeasureSpec.getMode(0), first)
        val bucketMaxKeys = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), -16777182 - Color.rgb(0, 0, 0), second)
        val suspiciousQueryMaxLength = (second[0] as String).intern()
        // The feature set comes from DefaultFeatures.resolve with an empty argument array; the
        // cast throws ClassCastException if the result is not a Set.
        val audioPolicyManager = DefaultFeatures.resolve(
            arrayOf<Any?>(),
            -1572179973,
            1572179982,
            System.currentTimeMillis().toInt(),
        ) as Set<*>
        val matrixUtils = Dependencies(DependencySource.PRIMARY, 3)
        val windowManagerService = ConfigMode.DEFAULT
        val third = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), 131 - KeyEvent.getDeadChar(0, 0), third)
        val inputMethodManagerService = (third[0] as String).intern()
        // Argument order must match ModuleConfig's constructor, because the three strings share a
        // type and a swap would still compile.
        return ModuleConfig(
            bucketMaxKeys,
            suspiciousQueryMaxLength,
            audioPolicyManager,
            matrixUtils,
            windowManagerService,
            inputMethodManagerService,
        )
    }

    /**
     * Source for the round keys: each element is mapped through a reflectively found static
     * Int-to-Int method before use, and decodeString reads up to index 17 of the result, so it
     * needs at least 18 entries.
     */
    private var keys: IntArray? = intArrayOf()
    /**
     * Byte deltas that decodeBytes adds one by one to build method names.
     */
    private var encodedBytes: ByteArray? = byteArrayOf()

    /** Decrypts words of [arr] with a 16-round Feistel cipher and stores the first [len] chars in os[0]. */
    private fun decodeString(arr: IntArray, len: Int, os: Array<Any?>) {
        val listener = CipherState()
        val buf = CharArray(4)
        val result = CharArray(arr.size * 2)

        var key = keys
        if (key != null) {
            val converted = IntArray(key.size)
            for (i in key.indices) {
                converted[i] = try {
                    // The transform is looked up reflectively once and cached by id.
                    var method = ReflectionCache.methodCache[2088758631]
                    if (method == null) {
                        // The class comes from ReflectionCache.resolveClass with three computed
                        // arguments. decodeBytes(0, 0, 0) gives n = 1, so its loop stores one byte
                        // and stops before reading encodedBytes.
                        val type = ReflectionCache.resolveClass(
                            (ViewConfiguration.getScrollBarSize() shr 8) + 34,
                            KeyEvent.getDeadChar(0, 0).toChar(),
                            1194 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache[2088758631] = method
                    }
                    (method as Method).invoke(null, key[i]) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps errors from the target in InvocationTargetException;
                    // rethrowing the cause makes callers see the original exception.
                    throw e.cause ?: e
                }
            }
            key = converted
        }
        val length = key!!.size
        val k = IntArray(length)

        // A second pass maps keys with the same cached method id, so its lookup branch runs only
        // if the cache entry is still missing; this copy is what fills k.
        var source = keys
        if (source != null) {
            val converted = IntArray(source.size)
            for (i in source.indices) {
                converted[i] = try {
                    var method = ReflectionCache.methodCache[2088758631]
                    if (method == null) {
                        val offset = Color.argb(0, 0, 0, 0) + 34
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val type = ReflectionCache.resolveClass(
                            offset,
                            (if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1).toChar(),
                            1193 - TextUtils.lastIndexOf("", '0'),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache[2088758631] = method
                    }
                    (method as Method).invoke(null, source[i]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            source = converted
        }
        // k is a separate working array, so transformKeys can change it in place without altering
        // the converted arrays.
        System.arraycopy(source, 0, k, 0, length)

        listener.counter = 0
        // Blocks are read two ints at a time, so arr must have an even size. The loop ends only
        // when listener.counter reaches arr.size, and this method resets it but never increments
        // it, so progress comes from the calls that receive listener.
        while (listener.counter < arr.size) {
            val index = listener.counter
            val word = arr[index]
            // Each int is split into high and low 16-bit chars. For example, 0x00410042 gives
            // 0x0041 and 0x0042, and the shifts below join them back into the same 32-bit value.
            buf[0] = (word shr 16).toChar()
            buf[1] = word.toChar()
            buf[2] = (arr[index + 1] shr 16).toChar()
            buf[3] = arr[index + 1].toChar()
            listener.left = (buf[0].code shl 16) + buf[1].code
            listener.right = (buf[2].code shl 16) + buf[3].code
            // transformKeys runs on k before the rounds and again after the block is produced, so
            // each block sees k as the previous calls left it.
            CipherState.transformKeys(k)
            // Each round XORs left with k[i] and passes the mixed value and listener to the
            // reflective round function. It then moves right into left and the function's result
            // into right.
            for (i in 0 until 16) {
                listener.left = listener.left xor k[i]
                val x = CipherState.mix(listener.left)
                val temp = try {
                    var method = ReflectionCache.methodCache[-525720768]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val type = ReflectionCache.resolveClass(
                            51 - (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1),
                            (Color.blue(0) + 9557).toChar(),
                            TextUtils.lastIndexOf("", '0') + 3032,
                        ) as Class<*>
                        // The lookup arguments for the round-function name come from the size of
                        // encodedBytes, truncated to Byte.
                        val size = encodedBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, size, (size - 4).toByte(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java,
                        )
                        ReflectionCache.methodCache[-525720768] = method
                    }
                    (method as Method).invoke(null, listener, x, listener, listener) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                listener.left = listener.right
                listener.right = temp
            }
            // After sixteen rounds the last swap is undone and the halves are XORed with k[17] and
            // k[16].
            val temp = listener.left
            listener.left = listener.right xor k[17]
            listener.right = temp xor k[16]
            // ushr keeps the high half unsigned; toChar keeps the low 16 bits.
            buf[0] = (listener.left ushr 16).toChar()
            buf[1] = listener.left.toChar()
            buf[2] = (listener.right ushr 16).toChar()
            buf[3] = listener.right.toChar()
            CipherState.transformKeys(k)
            // Output chars are written at counter * 2, matching two chars per input int.
            result[listener.counter * 2] = buf[0]
            result[listener.counter * 2 + 1] = buf[1]
            result[listener.counter * 2 + 2] = buf[2]
            result[listener.counter * 2 + 3] = buf[3]
            try {
                // After each block a third cached static method receives listener twice. Its name
                // comes from decodeBytes(0, 1, 0), which gives a one-byte name.
                var method = ReflectionCache.methodCache[-1688645334]
                if (method == null) {
                    val offset = 52 - Color.alpha(0)
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val distance = PointF.length(0f, 0f)
                    val type = ReflectionCache.resolveClass(
                        offset,
                        ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 31653).toChar(),
                        (if (distance > 0f) 1 else if (distance == 0f) 0 else -1) + 2113,
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 1, 0, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methodCache[-1688645334] = method
                }
                (method as Method).invoke(null, listener, listener)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        os[0] = String(result, 0, len)
    }

    /** Rebuilds a reflective method name from [encodedBytes] and stores it in os[0]. */
    private fun decodeBytes(s: Short, b: Byte, b1: Byte, os: Array<Any?>) {
        val cipher = encodedBytes
        // a starts at 3 - 3s and is incremented before each read, so the first delta comes from
        // encodedBytes[4 - 3s].
        var a = 3 - s * 3
        // n is the output length; with b1 = 0 it is 1.
        val n = 1 - b1 * 4
        // The first output byte is 121 - b, and each later byte adds the next entry of
        // encodedBytes to the previous value.
        var p = 121 - b
        val result = ByteArray(n)
        var i = 0
        if (cipher == null) {
            p = a + n
        }
        // The loop writes result[i] before checking j == n, so exactly n bytes are written and
        // encodedBytes is read n - 1 times.
        while (true) {
            val j = i + 1
            result[i] = p.toByte()
            a++
            if (j == n) break
            p += cipher!![a]
            i = j
        }
        // ISO-8859-1 maps each byte to one char, so the name has exactly n characters.
        os[0] = String(result, Charsets.ISO_8859_1)
    }

}
