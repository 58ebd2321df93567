/*
 * Keeps a pin pad type and a key byte array for a PIN_PAD message, and sends every accessor
 * through one static route that runs a private handler. The handler is chosen by the sum of two
 * selector numbers. The type starts unset and must be stored through setType before getType can
 * return it. keyBytes is filled once when the object is built. The handlers also step flowState
 * and flowStep, which live in the companion and so are shared by all instances.
 */
package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.Intrinsics

class PinPadController(
    listener: MessageListener,
    wrapperSource: ConfigSource?,
    context: MessageContext
) : BaseMessage<Binding>(
    listener,
    wrapperSource,
    context,
    MessageKind.PIN_PAD
) {

    private var type: PinPadType? = null

    /**
     * Built once at construction by passing descriptor().encoded() and 5 to ByteCodec.encode.
     * readKeyBytes returns this same array reference, so callers of getKeyBytes share it.
     */
    private val keyBytes: ByteArray = ByteCodec.encode(descriptor().encoded(), 5)

    fun setType(type: PinPadType) {
        // The selector numbers add up to 2, so route runs writeType with this and the new type.
        route(arrayOf<Any?>(this, type), 338672150, -338672148, System.identityHashCode(this))
    }

    fun getType(): PinPadType =
        route(arrayOf<Any?>(this), 1640088179, -1640088179, System.identityHashCode(this)) as PinPadType

    fun getKeyBytes(): ByteArray =
        route(arrayOf<Any?>(this), -729698622, 729698623, System.identityHashCode(this)) as ByteArray

    companion object {

        private var flowState = 0
        private var flowStep = 1

        // Picks the accessor to run from the three selector numbers
        @JvmStatic
        fun route(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
            val notSeed = seed.inv()
            val mixed = first.inv() or notSeed
            // For any seed, this reduces to first + second: checking all eight bit combinations of
            // first, second and seed gives that sum, so seed takes no part in the choice.
            val selector = first * 370 + second * 370 + (first or second or notSeed) * -369 +
                (mixed.inv() or second) * -369 +
                ((first or seed).inv() or (second.inv() or first).inv() or (second or mixed).inv()) * 369
            // Only a sum of 1 or 2 picks readKeyBytes or writeType; every other sum runs readType.
            return if (selector != 1) {
                if (selector != 2) readType(args) else writeType(args)
            } else {
                readKeyBytes(args)
            }
        }

        private fun readKeyBytes(args: Array<Any?>): Any? {
            val controller = args[0] as PinPadController
            val step = flowStep + 14
            // ~step + 2 * step equals step - 1, so next is flowStep + 13; from the starting
            // flowStep of 1 this is 14, which is even, so the array is returned.
            val next = step.inv() + ((step and 0.inv()) shl 1)
            val low = next % 128
            flowState = low
            val bytes = controller.keyBytes
            if (next % 2 == 0) {
                // (x or y) * 2 - (x xor y) equals x + y, so after is low + 27; for example, low 14
                // gives flowStep 41.
                val after = ((low or 0x1c) shl 1) - (low xor 0x1c) - 1
                flowStep = after % 128
                return bytes
            }
            throw NullPointerException()
        }

        private fun readType(args: Array<Any?>): Any? {
            val controller = args[0] as PinPadController
            val state = flowState
            val masked = state and 0x6b
            // (s and k) + (s or k) equals s + k, so this is state + 107.
            val mixed = masked + ((state xor 0x6b) or masked)
            flowStep = mixed % 128
            val type = controller.type
            if (type != null) {
                // Same identity: next is state + 77.
                val next = (state and 0x4d) + (state or 0x4d)
                flowStep = next % 128
                if (next % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                return type
            }
            // Reached when getType runs before any setType.
            Intrinsics.throwUninitializedPropertyAccessException("")
            val step = flowStep
            val common = step and 0x77
            val after = ((step or 0x77) and common.inv()) + (common shl 1)
            flowState = after % 128
            return null
        }

        private fun writeType(args: Array<Any?>): Any? {
            val controller = args[0] as PinPadController
            val type = args[1] as PinPadType?
            val step = flowStep
            // Double negation leaves step or 0x73, whose inv() is -(step or 0x73) - 1, so next
            // works out to step + 115; with flowStep 1 this gives 116, which is even.
            val next = (step and 0x73) - (-(-(step or 0x73))).inv() - 1
            flowState = next % 128
            if (next % 2 == 0) {
                // A null type is rejected here before anything is stored.
                Intrinsics.checkNotNullParameter(type, "")
                controller.type = type
                return null
            }
            Intrinsics.checkNotNullParameter(type, "")
            controller.type = type
            throw NullPointerException()
        }
    }
}
