/*
 * Copies the Byte and the ByteEnum onto the controller through the companion's dispatch. A key
 * pair summing to 1 runs the copy branch. Any other sum goes to invokeArgs, which calls dispatch
 * again with applyTo's pair. configRef.element is read again for each value on every call, so the
 * config currently in the ref is the one that gets copied. counter and altCounter sit in the
 * companion object, so all instances share them.
 */
package com.nordarex.tsdk.crypto

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

/**
 * Copies the byte value and the [ByteEnum] from the referenced [PinPadConfig] onto a [PinpadController].
 */
internal class DrawableTintApplier(
    private var configRef: Ref.ObjectRef<PinPadConfig>,
) : Function1<PinpadController, Unit> {

    override fun invoke(controller: PinpadController) {
        dispatch(arrayOf<Any?>(this, controller), -1463026013, 1463026013, System.identityHashCode(this))
    }

    fun applyTo(controller: PinpadController) {
        dispatch(arrayOf<Any?>(this, controller), 283871038, -283871037, System.identityHashCode(this))
    }

    companion object {
        // Flow counters; their parity decides the guard branches below.
        private var counter = 0
        private var altCounter = 1

        // Picks the invoke path or the apply path from the key pair.
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, keyComplement: Int, hash: Int): Any? {
            // Worked bit by bit, the guard equals key + keyComplement, and hash cancels out.
            // invoke's pair gives 0 and goes to invokeArgs. applyTo's pair gives 283871038 -
            // 283871037 = 1 and takes the copy branch.
            val notHash = hash.inv()
            val notComplement = keyComplement.inv()
            val result: Any?
            if (key * 860 + keyComplement * -858 + (key or hash) * -859 +
                ((hash or (key.inv() or notComplement)).inv() or (notHash or key).inv()) * 859 +
                ((key or notComplement).inv() or (notComplement or notHash).inv()) * 859 != 1
            ) {
                result = invokeArgs(args)
            } else {
                val self = args[0] as DrawableTintApplier
                val controller = args[1] as PinpadController
                val step = counter
                // This is step + 0x1b. From counter 0, altCounter becomes 27.
                val next = (step and 0x1b) + (step or 0x1b)
                altCounter = next % 128
                val parity = next % 2
                val config = self.configRef.element
                // The casts to Byte and ByteEnum throw ClassCastException if PinPadConfig.dispatch
                // returns any other type. The value is set before the enum.
                controller.setByteValue(
                    PinPadConfig.dispatch(
                        arrayOf<Any?>(config),
                        -468119014,
                        468119021,
                        System.identityHashCode(config),
                    ) as Byte,
                )
                val enumConfig = self.configRef.element
                controller.setByteEnum(
                    PinPadConfig.dispatch(
                        arrayOf<Any?>(enumConfig),
                        2017115048,
                        -2017115040,
                        System.identityHashCode(enumConfig),
                    ) as ByteEnum,
                )
                val afterStep = counter
                val flipped = afterStep xor 0x1d
                val shifted = ((afterStep and 0x1d) or flipped) shl 1
                val negated = -flipped
                // shifted is 2 × (afterStep or 0x1d) and negated is -(afterStep xor 0x1d). (x and
                // y) + (x or y) is x + y, so afterNext is counter + 0x1d. From counter 0 this
                // gives 29.
                val afterNext = (shifted and negated) + (shifted or negated)
                altCounter = afterNext % 128
                val afterParity = afterNext % 2
                result = null
            }
            return result
        }

        private fun invokeArgs(args: Array<Any?>): Any? {
            val self = args[0] as DrawableTintApplier
            val argument = args[1]
            val step = altCounter
            val masked = step and 0x55
            // combined is step or 0x55. Twice (step or 0x55) minus (step xor 0x55) gives step +
            // 0x55. From altCounter 1 this is 86, stored as counter.
            val combined = -(-((step xor 0x55) or masked))
            val next = ((masked or combined) shl 1) - (combined xor masked)
            counter = next % 128
            val controller = argument as PinpadController
            // next was captured before this call, so the parity check below uses the value from
            // before the copy. The controller is already updated by the time that check runs.
            dispatch(arrayOf<Any?>(self, controller), 283871038, -283871037, System.identityHashCode(self))
            val result = Unit
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            val afterStep = altCounter
            val afterSum = (afterStep xor 0x4c) + ((afterStep and 0x4c) shl 1)
            // afterSum or -1 is always -1, so this is -2 - afterSum.inv(), which equals afterSum -
            // 1. After the copy has left altCounter at 115, afterSum is 191 and this gives 190,
            // stored as 62. That value is even, so Unit is returned.
            val afterNext = ((afterSum or -1) shl 1) - afterSum.inv()
            counter = afterNext % 128
            if (afterNext % 2 == 0) {
                return result
            }
            throw NullPointerException()
        }
    }
}
