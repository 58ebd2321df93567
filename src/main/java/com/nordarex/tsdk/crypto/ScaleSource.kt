/*
 * A default method that resolves a ScaleTarget by passing the receiver through a companion
 * dispatcher.
 */
package com.nordarex.tsdk.crypto

interface ScaleSource : LayeringContract {

    fun target(): ScaleTarget =
        dispatch(arrayOf<Any?>(this), -365150387, 365150387, System.currentTimeMillis().toInt()) as ScaleTarget

    companion object {
        private var flagB = 1
        private var counterA = 0

        /**
         * For any source and any three integers the result is ScaleTarget.DEFAULT. The cast of
         * args[0] only checks the receiver's type.
         */
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            val source = args[0] as ScaleSource
            val i3 = counterA + 55
            flagB = i3 % 128
            val target = ScaleTarget.DEFAULT
            val current = counterA
            val i5 = (current and 0x5c) + (current or 0x5c) - 0 - 1
            flagB = i5 % 128
            return target
        }
    }
}
