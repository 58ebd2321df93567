/*
 * Puts a PinpadController into a fixed state in applyToArgs: byte value 63, ByteEnum.DEFAULT, then
 * ByteSource6.PRIMARY. invoke's key pair sums to 0, so dispatch calls itself again with applyTo's
 * pair, which sums to 1 and reaches applyToArgs. counter and altCounter move on at each step, and
 * the final parity in applyToArgs decides between returning null and throwing.
 */
package com.nordarex.tsdk.crypto

import kotlin.Unit
import kotlin.jvm.functions.Function1

internal object FocusListenerApplier : Function1<PinpadController, Unit> {
    // Flow counters; their parity decides the guard branches below.
    private var counter = 0
    private var altCounter = 1

    init {
        val step = counter
        // (-x).inv() is x - 1, so the whole expression reduces to step + 0x3f. From counter 0,
        // altCounter becomes 63.
        val next = (((step xor 0x3f) or (step and 0x3f)) shl 1) -
            (-((step.inv() and 0x3f) or (step and 0x3f.inv()))).inv() - 1
        altCounter = next % 128
        val parity = next % 2
    }

    override fun invoke(controller: PinpadController) {
        dispatch(arrayOf<Any?>(this, controller), -525693723, 525693723, System.identityHashCode(this))
    }

    // Picks the invoke path or the apply path from the key pair.
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, keyComplement: Int, hash: Int): Any? {
        // Worked bit by bit, the guard equals key + keyComplement, and hash does not affect it. A
        // sum of 0, as invoke passes, takes this branch; a sum of 1 goes to applyToArgs.
        val notComplement = keyComplement.inv()
        val keyOrHash = key or hash
        val result: Any?
        if (key * -1335 + keyComplement * -667 + (keyOrHash.inv() or notComplement) * -668 +
            (key or (hash or notComplement).inv()) * 1336 + (keyOrHash or notComplement) * 668 != 1
        ) {
            val self = args[0] as FocusListenerApplier
            val argument = args[1]
            val step = counter
            // (step and 0x2a) + (step or 0x2a) - 1 is counter + 41.
            val next = (step and 0x2a) + (step or 0x2a) - 1
            altCounter = next % 128
            val parity = next % 2
            dispatch(
                arrayOf<Any?>(self, argument as PinpadController),
                -1624526049,
                1624526050,
                System.identityHashCode(self),
            )
            result = Unit
            val afterStep = counter
            // This reduces to counter + 0x57, using the counter value that applyToArgs has just
            // written.
            val afterNext = ((afterStep or 0x57) shl 1) - (afterStep xor 0x57)
            altCounter = afterNext % 128
            val afterParity = afterNext % 2
        } else {
            result = applyToArgs(args)
        }
        return result
    }

    private fun applyToArgs(args: Array<Any?>): Any? {
        args[0] as FocusListenerApplier
        val controller = args[1] as PinpadController
        val step = altCounter
        val shifted = (step or 0x71) shl 1
        val negated = -((step.inv() and 0x71) or (step and 0x71.inv()))
        // The xor plus twice the AND is shifted + negated, which equals step + 0x71. From
        // altCounter 63 this gives 176, stored as counter 48.
        val next = (shifted xor negated) + ((negated and shifted) shl 1)
        counter = next % 128
        val parity = next % 2
        controller.setByteValue(63.toByte())
        controller.setByteEnum(ByteEnum.DEFAULT)
        controller.setByteSource(ByteSource6.PRIMARY)
        val afterStep = counter
        // This is counter + 0x7b. For example, 48 + 123 = 171, stored as altCounter 43; that value
        // is odd, so the method returns null instead of throwing.
        val afterNext = ((afterStep or 0x7b) shl 1) - (afterStep xor 0x7b)
        altCounter = afterNext % 128
        if (afterNext % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return null
    }

    fun applyTo(controller: PinpadController) {
        dispatch(arrayOf<Any?>(this, controller), -1624526049, 1624526050, System.identityHashCode(this))
    }
}
