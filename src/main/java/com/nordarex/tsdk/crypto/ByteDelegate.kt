/*
 * Supplies a Byte-valued property delegate for BaseDecoder: getValue packs the delegate, owner and
 * property into an array for decode. Decode unpacks the array and reads the byte through
 * Dispatcher8 using this delegate's fixed fields, passing x as the final argument.
 */
package com.nordarex.tsdk.crypto

import kotlin.reflect.KProperty

class ByteDelegate {
    private val x: Int = 0
    private val blendMode: Int = 7
    private val reserved: Int = 3
    private val y: Int = 5

    /**
     * The receiver type limits this delegate to properties declared in BaseDecoder.
     */
    operator fun getValue(thisRef: BaseDecoder, property: KProperty<*>): Byte =
        decode(arrayOf<Any?>(this, thisRef, property), -65675393, 65675393, System.identityHashCode(this)) as Byte

    companion object {
        private var navigationState: Int = 1
        private var dividerPadding: Int = 0

        /**
         * Expects [args] to hold the delegate, the owning [BaseDecoder] and the delegated property,
         * and returns the byte read through [Dispatcher8].
         */
        @JvmStatic
        fun decode(
            args: Array<Any?>,
            decodeSignal: Int,
            decodeSignalNegated: Int,
            decodeKey: Int
        ): Any {
            // Element order must match getValue's array, or these casts throw ClassCastException.
            val delegate = args[0] as ByteDelegate
            val thisRef = args[1] as BaseDecoder
            // The property is only type-checked and never used.
            args[2] as KProperty<*>

            dividerPadding = (navigationState + 13) % 128

            val value = Dispatcher8.dispatch(
                arrayOf(thisRef, delegate.x, delegate.blendMode, delegate.y),
                -12128995,
                12128995,
                delegate.x
            ) as Byte

            dividerPadding = (navigationState + 57) % 128

            return value
        }
    }
}
