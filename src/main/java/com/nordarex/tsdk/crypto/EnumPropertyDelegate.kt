/*
 * Maps an enum-typed property of a BaseDecoder onto a bit range given by offset, highBit and
 * lowBit. getValue and setValue pack their arguments into an array and call dispatch, which sends
 * the call to readValue when its first two integers sum to 1 and to writeValue otherwise.
 * readValue fetches a stored Byte through PackedFieldAccess.dispatch and turns it into an enum
 * through ValueAdapter.dispatch with codec. writeValue encodes the enum with codec.encode and
 * passes the result to PackedFieldAccess.dispatch. Both paths step the shared counters flowState
 * and flowSeed, and the parity of those steps decides whether they return or throw.
 */
package com.nordarex.tsdk.crypto

import kotlin.reflect.KProperty

class EnumPropertyDelegate<T : Enum<*>>(
    private val offset: Int,
    private val highBit: Int,
    private val lowBit: Int,
    private val codec: ValueAdapter<T>
) {

    // Number of bits from lowBit up to highBit, both included.
    private val bitWidth: Int = highBit - lowBit + 1

    operator fun setValue(thisRef: BaseDecoder, property: KProperty<*>, value: T) {
        // 1052862312 + -1052862312 is 0, not 1, so dispatch takes writeValue.
        dispatch(arrayOf<Any?>(this, thisRef, property, value), 1052862312, -1052862312, System.identityHashCode(this))
    }

    /**
     * -954497719 + 954497720 is 1, so dispatch takes readValue. The cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: BaseDecoder, property: KProperty<*>): T =
        dispatch(arrayOf<Any?>(this, thisRef, property), -954497719, 954497720, System.identityHashCode(this)) as T

    companion object {
        private var flowState = 0
        private var flowSeed = 1

        /**
         * Writes when `first + second` differs from 1, reads otherwise.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            if (first + second != 1) writeValue(args) else readValue(args)

        private fun readValue(args: Array<Any?>): Any? {
            val delegate = args[0] as EnumPropertyDelegate<*>
            val thisRef = args[1] as BaseDecoder
            val property = args[2] as KProperty<*>
            // Worked case: flowSeed 1 gives step 36 and flowState 36, then next 87 sets flowSeed
            // to 87. Since 87 is odd, the enum is returned rather than NullPointerException
            // thrown.
            val step = flowSeed + 35
            flowState = step % 128
            val codec = delegate.codec
            val offset = delegate.offset
            val highBit = delegate.highBit
            val bitWidth = delegate.bitWidth
            // The call must yield a Byte, or the cast throws ClassCastException.
            val stored = PackedFieldAccess.dispatch(
                arrayOf<Any?>(thisRef, offset, highBit, bitWidth),
                -12128995, 12128995, offset
            ) as Byte
            val result = ValueAdapter.dispatch(
                arrayOf<Any?>(codec, stored),
                791297441, -791297441, System.identityHashCode(codec)
            ) as Enum<*>
            val next = flowState + 51
            flowSeed = next % 128
            if ((if (next % 2 == 0) 1 else 0) == 0) {
                return result
            }
            throw NullPointerException()
        }

        @Suppress("UNCHECKED_CAST")
        private fun writeValue(args: Array<Any?>): Any? {
            val delegate = args[0] as EnumPropertyDelegate<Enum<*>>
            val thisRef = args[1] as BaseDecoder
            val property = args[2] as KProperty<*>
            val value = args[3] as Enum<*>
            val step = flowState + 0x21
            flowSeed = step % 128
            val offset = delegate.offset
            val highBit = delegate.highBit
            val bitWidth = delegate.bitWidth
            val encoded = delegate.codec.encode(value)
            PackedFieldAccess.dispatch(
                arrayOf<Any?>(thisRef, offset, highBit, bitWidth, encoded),
                -1631011221, 1631011224, offset
            )
            // Worked case: flowState 0 gives step 33, which is odd, so null is returned. An even
            // step throws instead.
            if ((if (step % 2 == 0) 1 else 0) == 0) {
                return null
            }
            throw NullPointerException()
        }
    }
}
