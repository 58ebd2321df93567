/*
 * Implements TintMode by routing both property getters through one static dispatch that picks a
 * branch from the sum of two integer arguments. The source getter returns the fixed default tint
 * source, while the handle getter passes this holder and the shared Decoder to CaptureDispatch.
 * Decoder is a one-argument Int function that calls a static Int method found by reflection,
 * builds that method's name from embedded bytes, and caches the lookup under a fixed key.
 */
package com.nordarex.tsdk.crypto

import android.text.TextUtils
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal class ModeHolder : TintMode {

    private val tintSource: TintSource = TintSource.DEFAULT

    /**
     * The two constants sum to 1, so dispatch takes the CaptureDispatch branch.
     */
    override val handle: TintHandle
        get() = dispatch(arrayOf<Any?>(this), 85117910, -85117909, System.identityHashCode(this)) as TintHandle

    /**
     * The two constants sum to 0, so dispatch returns tintSource.
     */
    override val source: TintSource
        get() = dispatch(arrayOf<Any?>(this), 1455001131, -1455001131, System.identityHashCode(this)) as TintSource

    private class Decoder private constructor() : Lambda<Int>(1), (Int) -> Int {
        override fun invoke(p1: Int): Int {
            return boxInt(p1)
        }

        companion object {
            private val customDataBytes = ByteArray(0)

            val instance: Decoder = Decoder()

            // Resolves the target method reflectively, caching it in the shared method cache.
            private fun boxInt(value: Int): Int {
                val result: Int
                try {
                    val cache = ReflectCache.methodCache
                    var target = cache[-988075214]
                    if (target == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        // The sign term makes the first argument 51 for a positive timeout, 52 for
                        // zero and 53 for a negative one.
                        val owner = ReflectCache.findClass(
                            52 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                            (TextUtils.indexOf("", "") + 15254).toChar(),
                            TextUtils.indexOf("", '0', 0) + 425
                        ) as Class<*>
                        val seed = customDataBytes[10]
                        val args = arrayOfNulls<Any>(1)
                        decode(seed.toInt(), (seed - 1).toByte().toInt(), seed.toInt(), args)
                        // The parameter type is primitive int, so only a method taking int
                        // matches.
                        target = owner.getMethod(args[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-988075214, target)
                    }
                    // A null receiver means the target is invoked as a static method.
                    result = (target as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                    // Rethrows the wrapped cause, such as the target's own exception from an
                    // InvocationTargetException, or the error itself when there is none.
                    throw e.cause ?: e
                }
                return result
            }

            // Decodes a method name from the embedded byte data.
            private fun decode(lengthSeed: Int, indexSeed: Int, valueSeed: Int, result: Array<Any?>) {
                // For example, lengthSeed 2 gives 23 output bytes.
                val length = lengthSeed * 3 + 17
                var cnt = indexSeed + 4
                val data = customDataBytes
                var acc = valueSeed * 4 + 115
                val bytes = ByteArray(length)
                var i = 0
                while (true) {
                    // The counter is bumped before use, so the first data byte read is at
                    // indexSeed + 5.
                    cnt++
                    bytes[i] = acc.toByte()
                    if (++i == length) {
                        // ISO-8859-1 maps each byte to exactly one char, so the name has length
                        // characters.
                        result[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    // Each later byte is the previous one plus the next data byte minus 5,
                    // truncated to a byte.
                    acc = acc + data[cnt] - 5
                }
            }
        }
    }

    companion object {
        // Selects the member by whether the first two arguments sum to 1; the last one is ignored.
        @JvmStatic
        fun dispatch(obj: Array<Any?>, op_seed: Int, scramble_seed: Int, secret_key: Int): Any? {
            val mode = obj[0] as ModeHolder
            return if (op_seed + scramble_seed != 1) {
                mode.tintSource
            } else {
                CaptureDispatch.dispatch(
                    arrayOf<Any?>(mode, Decoder.instance),
                    321076396,
                    -321076395,
                    System.currentTimeMillis().toInt()
                ) as TintHandle
            }
        }
    }
}
