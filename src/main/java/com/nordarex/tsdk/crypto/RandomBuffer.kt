/*
 * Declares a closable buffer of bytes that can be stored and reset, plus a static Ops helper whose
 * entry points all route through one dispatch. The selector there works out to x + y, so reset's
 * constants select wipe, length's select sizeOf, and storeDefault's select branch 2.
 */
package com.nordarex.tsdk.crypto

import androidx.annotation.VisibleForTesting
import java.io.Closeable
import kotlin.random.Random

/**
 * Interface for random bytes buffer.
 */
interface RandomBuffer : Closeable {
    fun bytes(): ByteArray

    fun isFull(): Boolean

    @VisibleForTesting
    fun store(b: ByteArray)

    fun reset()

    object Ops {
        // Rotating counters; an unexpected parity raises an exception.
        private var tick = 0
        private var tock = 1

        // Selects the operation from the three arguments.
        @JvmStatic
        fun dispatch(os: Array<Any?>, x: Int, y: Int, z: Int): Any? {
            // For example, reset passes 1883893770 and -1883893769, giving 1. length's pair gives
            // 0, which falls through to sizeOf.
            val selector = x * 1649 + y * 825 + (x or y.inv()) * -824 + (y or x) * -1648 + (x.inv() or y.inv()) * 824
            return when (selector) {
                1 -> wipe(os)
                2 -> {
                    val first = tick + 37
                    tock = first % 128
                    val target = os[0] as RandomBuffer
                    val bytes = os[1] as ByteArray
                    tick = (tock + 59) % 128
                    null
                }
                else -> sizeOf(os)
            }
        }

        private fun sizeOf(os: Array<Any?>): Any? {
            val buffer = os[0] as RandomBuffer
            // tock stays odd on every Ops path, so first is even here, and tick likewise stays
            // even.
            val first = tock + 15
            tick = first % 128
            val size = buffer.bytes().size
            if (first % 2 != 0) {
                throw NullPointerException()
            }
            return size
        }

        // Unless full, stores the current bytes, overwrites them with random data and resets.
        private fun wipe(os: Array<Any?>): Any? {
            val target = os[0] as RandomBuffer
            val first = tock + 107
            tick = first % 128
            if (first % 2 != 0) {
                target.isFull()
                throw NullPointerException()
            }
            if (target.isFull()) {
                tick = (tock + 125) % 128
                return null
            }
            // store runs before the random fill. A second bytes() call supplies the array that
            // nextBytes overwrites in place before reset.
            target.store(target.bytes())
            val bytes = target.bytes()
            Random.Default.nextBytes(bytes)
            target.reset()
            val last = tick + 41
            tock = last % 128
            if (last % 2 == 0) {
                89 / 0
            }
            return null
        }

        @JvmStatic
        fun reset(on: RandomBuffer) {
            // The selector uses only x and y, so the clock value passed as the third argument
            // changes no branch.
            dispatch(arrayOf<Any?>(on), 1883893770, -1883893769, System.currentTimeMillis().toInt())
        }

        @VisibleForTesting
        @JvmStatic
        fun storeDefault(on: RandomBuffer, bytes: ByteArray) {
            dispatch(arrayOf<Any?>(on, bytes), -340421955, 340421957, System.currentTimeMillis().toInt())
        }

        // Returns the length of the array from bytes(), and the cast relies on sizeOf returning a
        // boxed Int.
        @JvmStatic
        fun length(on: RandomBuffer): Int = dispatch(arrayOf<Any?>(on), 1465420534, -1465420534, System.currentTimeMillis().toInt()) as Int

    }

}
