/*
 * Sets a PinpadController's byte source to ByteSource6.PRIMARY, either as a function value through
 * invoke or directly through applyTo. Both paths go through dispatch, whose guard picks a branch
 * by whether key + keyComplement is 1. invoke passes a pair that sums to 0, so dispatch calls
 * itself again with applyTo's pair, which sums to 1 and reaches applyToArgs. Each step also moves
 * counter and altCounter on, modulo 128.
 */
package com.nordarex.tsdk.crypto

import kotlin.Unit
import kotlin.jvm.functions.Function1

internal object DividerPaddingApplier : Function1<PinpadController, Unit> {
    // Flow counters; their parity decides the guard branches below.
    private var counter = 0
    private var altCounter = 1

    init {
        val step = counter
        // The bitwise terms reduce to step + 0x35, so starting from counter 0, altCounter starts
        // at 53.
        val next = (((step xor 0x35) or (step and 0x35)) shl 1) - ((step.inv() and 0x35) or (step and 0x35.inv()))
        altCounter = next % 128
        val parity = next % 2
    }

    override fun invoke(controller: PinpadController) {
        dispatch(arrayOf<Any?>(this, controller), -1845041174, 1845041174, System.identityHashCode(this))
    }

    // Picks the invoke path or the apply path from the key pair.
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, keyComplement: Int, hash: Int): Any? {
        // Worked bit by bit, the guard equals key + keyComplement, and hash cancels out. invoke's
        // pair gives -1845041174 + 1845041174 = 0, which takes this branch. applyTo's pair gives
        // -823929253 + 823929254 = 1, which goes to applyToArgs.
        val notComplement = keyComplement.inv()
        val mixed = notComplement or key
        val result: Any?
        if (key * 624 + keyComplement * -622 + (mixed or hash).inv() * 623 +
            ((keyComplement or key.inv()).inv() or hash.inv()) * -623 +
            ((key or hash).inv() or (mixed.inv() or (notComplement or hash).inv())) * 623 != 1
        ) {
            val self = args[0] as DividerPaddingApplier
            val argument = args[1]
            val step = counter
            // (step and 5) + (step or 5) equals step + 5.
            val next = (step and 5) + (step or 5)
            altCounter = next % 128
            val parity = next % 2
            // Calling again with applyTo's pair makes the guard 1, so the controller is updated in
            // applyToArgs before counter moves on below.
            dispatch(
                arrayOf<Any?>(self, argument as PinpadController),
                -823929253,
                823929254,
                System.identityHashCode(self),
            )
            result = Unit
            val afterStep = altCounter
            val flipped = afterStep xor 0x4f
            // This reduces to altCounter + 0x4f. After applyToArgs has left altCounter at 91, this
            // gives 170, stored as 42.
            val afterNext = (((afterStep and 0x4f) or flipped) shl 1) - flipped
            counter = afterNext % 128
            val afterParity = afterNext % 2
        } else {
            result = applyToArgs(args)
        }
        return result
    }

    private fun applyToArgs(args: Array<Any?>): Any? {
        args[0] as DividerPaddingApplier
        val controller = args[1] as PinpadController
        val step = counter
        val masked = step and 0x5b
        // (step or 0x5b) and not (step and 0x5b) is step xor 0x5b, so next is step + 0x5b. From
        // counter 0, altCounter becomes 91.
        val next = ((step or 0x5b) and masked.inv()) + (masked shl 1)
        altCounter = next % 128
        val parity = next % 2
        controller.setByteSource(ByteSource6.PRIMARY)
        val afterStep = altCounter
        val afterMasked = afterStep and 0x33
        val combined = (afterStep xor 0x33) or afterMasked
        // An xor plus twice the AND of the same pair is their sum, so this is altCounter + 0x33.
        // For example, 91 + 51 = 142, stored as 14; that value is even, so the method returns
        // null.
        val afterNext = (afterMasked xor combined) + ((combined and afterMasked) shl 1)
        counter = afterNext % 128
        if (afterNext % 2 == 0) {
            return null
        }
        throw NullPointerException()
    }

    /**
     * The pair sums to 1, so dispatch goes straight to applyToArgs, skipping the extra counter
     * step that invoke adds.
     */
    fun applyTo(controller: PinpadController) {
        dispatch(arrayOf<Any?>(this, controller), -823929253, 823929254, System.identityHashCode(this))
    }
}
