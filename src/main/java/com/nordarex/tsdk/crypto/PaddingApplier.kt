/*
 * Puts a PinpadController into a fixed state in applyToArgs: byte value 63, ByteEnum.DEFAULT,
 * ByteSource6.PRIMARY. Here dispatch routes the other way round from the other appliers: a key
 * pair summing to 1, as invoke passes, goes to invokeArgs. invokeArgs calls dispatch again with
 * applyTo's pair, which sums to 0 and reaches applyToArgs. altCounter is declared first, so init
 * reads it as 1 before setting counter.
 */
package com.nordarex.tsdk.crypto

import kotlin.Unit
import kotlin.jvm.functions.Function1

internal object PaddingApplier : Function1<PinpadController, Unit> {
    // Flow counters; their parity decides the guard branches below.
    private var altCounter = 1
    private var counter = 0

    init {
        val step = altCounter
        // This is step + 0x21, so counter becomes 34; that value is even, so the check passes.
        val next = (step xor 0x21) + ((step and 0x21) shl 1)
        counter = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    override fun invoke(controller: PinpadController) {
        dispatch(arrayOf<Any?>(this, controller), 916594079, -916594078, System.identityHashCode(this))
    }

    // Picks the invoke path or the apply path from the key pair.
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, keyComplement: Int, hash: Int): Any? {
        // Worked bit by bit, the guard equals key + keyComplement, and hash cancels out. invoke's
        // pair gives 916594079 - 916594078 = 1, and applyTo's pair gives 0.
        val notKey = key.inv()
        val notHash = hash.inv()
        val notEither = notKey or notHash
        val notComplement = keyComplement.inv()
        val hashOrComplement = notHash or notComplement
        return if (key * -183 + keyComplement * -183 +
            ((notEither or keyComplement).inv() or (hashOrComplement or key).inv()) * -184 +
            (hashOrComplement.inv() or ((notKey or notComplement).inv() or notEither.inv())) * 184 +
            (key or keyComplement) * 184 != 1
        ) {
            applyToArgs(args)
        } else {
            invokeArgs(args)
        }
    }

    private fun invokeArgs(args: Array<Any?>): Any? {
        val self = args[0] as PaddingApplier
        val argument = args[1]
        val step = altCounter + 117 - 1
        // step or -1 is -1, so next is step - 1, which is altCounter + 115. From altCounter 1 this
        // is 116, stored as counter before the nested call.
        val next = ((step or -1) shl 1) - step.inv()
        counter = next % 128
        val controller = argument as PinpadController
        dispatch(arrayOf<Any?>(self, controller), -316797306, 316797306, System.identityHashCode(self))
        if (next % 2 == 0) {
            return Unit
        }
        throw NullPointerException()
    }

    private fun applyToArgs(args: Array<Any?>): Any? {
        args[0] as PaddingApplier
        val controller = args[1] as PinpadController
        val step = counter
        // This is step + 0x7a - 1, that is counter + 121. From 116 it gives 237, stored as
        // altCounter 109.
        val next = (step xor 0x7a) + ((step and 0x7a) shl 1) - 1
        altCounter = next % 128
        val parity = next % 2
        controller.setByteValue(63.toByte())
        controller.setByteEnum(ByteEnum.DEFAULT)
        controller.setByteSource(ByteSource6.PRIMARY)
        val afterStep = altCounter
        // This is altCounter + 0x21. For example, 109 + 33 = 142, stored as 14; that value is
        // even, so null is returned. A direct applyTo from counter 34 gives 27 + 33 = 60.
        val afterNext = (afterStep xor 0x21) + ((afterStep and 0x21) shl 1)
        counter = afterNext % 128
        if (afterNext % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return null
    }

    fun applyTo(controller: PinpadController) {
        dispatch(arrayOf<Any?>(this, controller), -316797306, 316797306, System.identityHashCode(this))
    }
}
