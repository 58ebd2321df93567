/*
 * Sets a PinpadController to byte value 1, ByteEnum.DEFAULT and ByteSource6.SECONDARY, in that
 * order, in dispatch's second branch. invoke's key pair sums to 0, so dispatch calls itself again
 * with applyTo's pair, which sums to 1 and selects that branch. There is no throw statement in
 * this file; the parity values are computed, but only counter and altCounter change.
 */
package com.nordarex.tsdk.crypto

import kotlin.Unit
import kotlin.jvm.functions.Function1

internal object TintApplier : Function1<PinpadController, Unit> {
    // Flow counters; their parity decides the guard branches below.
    private var counter = 0
    private var altCounter = 1

    init {
        val step = counter
        // Twice (step or 0xd) minus (step xor 0xd) is step + 0xd, so altCounter starts at 13.
        val next = ((step or 0xd) shl 1) - (step xor 0xd)
        altCounter = next % 128
        val parity = next % 2
    }

    override fun invoke(controller: PinpadController) {
        dispatch(arrayOf<Any?>(this, controller), -1909055011, 1909055011, System.identityHashCode(this))
    }

    // Picks the invoke path or the apply path from the key pair.
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, keyComplement: Int, hash: Int): Any? {
        // Worked bit by bit, the guard equals key + keyComplement, and hash cancels out.
        val notHash = hash.inv()
        val result: Any?
        if (key * 217 + keyComplement * -215 + (key or hash).inv() * 216 +
            (keyComplement.inv() or key or notHash) * -216 +
            ((key or notHash).inv() or keyComplement) * 216 != 1
        ) {
            val self = args[0] as TintApplier
            val argument = args[1]
            val step = altCounter
            // This is altCounter + 121. From 13 it gives 134, stored as counter 6, which the
            // nested call below then overwrites.
            val next = (step and 0x7a) + (step or 0x7a) - 1
            counter = next % 128
            val parity = next % 2
            dispatch(
                arrayOf<Any?>(self, argument as PinpadController),
                1698289461,
                -1698289460,
                System.identityHashCode(self),
            )
            result = Unit
            // This reads the counter left by the nested call. For example, 44 + 55 = 99, which
            // becomes altCounter.
            val afterNext = counter + 55
            altCounter = afterNext % 128
            val afterParity = afterNext % 2
        } else {
            args[0] as TintApplier
            val controller = args[1] as PinpadController
            val step = altCounter
            val masked = step and 0x1f
            val combined = (step xor 0x1f) or masked
            // The xor plus twice the AND of masked and combined is their sum, step + 0x1f. From
            // altCounter 13 this gives counter 44.
            val next = (masked xor combined) + ((combined and masked) shl 1)
            counter = next % 128
            val parity = next % 2
            controller.setByteValue(1.toByte())
            controller.setByteEnum(ByteEnum.DEFAULT)
            controller.setByteSource(ByteSource6.SECONDARY)
            // This is counter + 59. For example, 44 gives altCounter 103.
            val afterNext = counter + 60 - 1
            altCounter = afterNext % 128
            val afterParity = afterNext % 2
            result = null
        }
        return result
    }

    fun applyTo(controller: PinpadController) {
        dispatch(arrayOf<Any?>(this, controller), 1698289461, -1698289460, System.identityHashCode(this))
    }
}
