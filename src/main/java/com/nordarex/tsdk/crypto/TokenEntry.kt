/*
 * Wraps a SessionSource style and an optional AbstractItem, and returns each through a static
 * dispatch that turns the getter's two constants and the identity hash into a selector. The two
 * companion counters are shared by every instance. Each accessor updates one counter before its
 * parity check, so styleAccessor's write to counterA feeds holderAccessor.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.crypto.SessionSource.Style

class TokenEntry(private val rawStyle: Style, private val rawHolder: AbstractItem? = null) :
    SessionSource {
    companion object {
        // Parity counters; the throwing branches are never reached while they stay in step
        private var counterA = 0
        private var counterB = 1

        /**
         * The expression reduces to counterB+95, which is stored mod 128 in counterA. From the
         * initial counterB of 1 the sum is 96, which is even, so the style is returned.
         */
        private fun styleAccessor(arguments: Array<Any?>): Any? {
            val instance = arguments[0] as TokenEntry
            val current = counterB
            val sum = ((((current xor 0x5f) or (current and 0x5f)) shl 1)
                    - (-((current.inv() and 0x5f) or (current and 0x5f.inv()))).inv() - 1)
            counterA = sum % 128
            val style = instance.rawStyle
            if (sum % 2 == 0) {
                return style
            }
            throw NullPointerException()
        }

        /**
         * The inverted sum plus twice the sum is the sum minus one, so next is counterA+89. With
         * counterA at 0 this is 89, which is odd, so the holder is returned, possibly null.
         */
        private fun holderAccessor(arguments: Array<Any?>): Any? {
            val instance = arguments[0] as TokenEntry
            val sum = counterA + 91 - 1
            val next = sum.inv() + ((sum and 0.inv()) shl 1)
            counterB = next % 128
            val holder = instance.rawHolder
            if (next % 2 != 0) {
                return holder
            }
            throw NullPointerException()
        }

        @JvmStatic
        fun dispatch(args: Array<Any?>, magicA: Int, magicB: Int, magicC: Int): Any? {
            val marker1 = magicA.inv()
            val marker2 = magicC.inv()
            val magic1 = (magicA * (784)) + (magicB * (-782)) + (((magicB.inv() * (-783)) + (((marker1 or marker2) or magicB).inv() * (-783))) + (((marker1 or (magicB or marker2).inv())) * (783)))
            return when(magic1) {
                1 -> {
                    holderAccessor(args)
                }
                else -> {
                    styleAccessor(args)
                }
            }
        }
    }

    override fun getStyle(): Style {
        return dispatch(arrayOf(this), 258866302, -258866302, System.identityHashCode(this)) as Style
    }

    override fun getValue(): AbstractItem? {
        return dispatch(arrayOf(this), -1668835461, 1668835462, System.identityHashCode(this)) as AbstractItem?
    }
}
