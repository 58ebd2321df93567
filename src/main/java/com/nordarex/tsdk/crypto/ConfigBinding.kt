/*
 * Holds one set of four binding values (config, message, color, type) behind a single shared
 * instance, reached through two integer-keyed dispatchers. Helpers.initialize builds a
 * ConfigBinding and stores it in the companion's storedInstance, and Helpers.getInstance reads it
 * back. The four bound* getters send the instance to the companion's dispatch, which picks the
 * field by key. Two pairs of counters (factoryState/factoryCounter and
 * primaryCounter/secondaryCounter) are rewritten on every call, and parity checks on them decide
 * whether a call returns or throws. initialize must run before getInstance, or the read throws
 * UninitializedPropertyAccessException.
 */
package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.Intrinsics

/**
 * The constructor is private, so the only shown way to build one is the create path of
 * Helpers.dispatchInstance; the four values are held as given and never reassigned.
 */
class ConfigBinding private constructor(
    private val config: BindingConfig,
    private val message: BindingMessage,
    private val color: BindingColor,
    private val type: BindingType
) {

    /**
     * Key 157575029 + (-157575027) = 2, so dispatch routes to readType.
     */
    val boundType: BindingType
        get() = dispatch(
            arrayOf<Any?>(this),
            157575029,
            -157575027,
            System.identityHashCode(this)
        ) as BindingType

    /**
     * Key 823190487 + (-823190487) = 0, which matches none of 1, 2 or 3, so dispatch falls through
     * to readColor.
     */
    val boundColor: BindingColor
        get() = dispatch(
            arrayOf<Any?>(this),
            823190487,
            -823190487,
            System.identityHashCode(this)
        ) as BindingColor

    /**
     * Key 1902741281 + (-1902741278) = 3, so dispatch routes to readMessage.
     */
    val boundMessage: BindingMessage
        get() = dispatch(
            arrayOf<Any?>(this),
            1902741281,
            -1902741278,
            System.identityHashCode(this)
        ) as BindingMessage

    /**
     * Key -130443699 + 130443700 = 1, so dispatch returns the config field directly.
     */
    val boundConfig: BindingConfig
        get() = dispatch(
            arrayOf<Any?>(this),
            -130443699,
            130443700,
            System.identityHashCode(this)
        ) as BindingConfig

    /**
     * Creates, stores and fetches the shared instance; all three public or private entry points
     * funnel into dispatchInstance with a different key.
     */
    object Helpers {
        /**
         * Kept in 0..127 by the % 128 on every write; readInstance's parity test on factoryState +
         * 111 decides whether a stored instance is returned.
         */
        private var factoryState = 0
        /**
         * Starts at 1, so the first store sets factoryState to (1 + 43) % 128 = 44.
         */
        private var factoryCounter = 1

        /**
         * Key 252625930 + (-252625930) = 0, the create path; the current time is passed only as
         * the seed, which does not change the key.
         */
        fun initialize(
            config: BindingConfig,
            message: BindingMessage,
            color: BindingColor,
            type: BindingType
        ) {
            dispatchInstance(
                arrayOf<Any?>(config, message, color, type),
                252625930,
                -252625930,
                System.currentTimeMillis().toInt()
            )
        }

        /**
         * Key -1994167614 + 1994167615 = 1, the store path.
         */
        private fun storeInstance(binding: ConfigBinding) {
            dispatchInstance(arrayOf<Any?>(binding), -1994167614, 1994167615, System.currentTimeMillis().toInt())
        }

        /**
         * Key -1540544892 + 1540544894 = 2, the read path; the cast fails if the read returns
         * null.
         */
        fun getInstance(): ConfigBinding =
            dispatchInstance(arrayOf<Any?>(), -1540544892, 1540544894, System.currentTimeMillis().toInt()) as ConfigBinding

        /**
         * The key formula was checked bit by bit for every combination of action, inverse and seed
         * bits, and the seed bits cancel, so the same action and inverse pair always selects the
         * same branch whatever seed is passed.
         */
        fun dispatchInstance(
            args: Array<Any?>,
            action: Int,
            inverse: Int,
            seed: Int
        ): Any? {
            val notAction = action.inv()
            val notInverse = inverse.inv()
            val eitherInverted = notAction or notInverse
            // The key works out to action + inverse: 1 stores, 2 reads, anything else creates
            val key = action * -344 + inverse * -344 +
                (eitherInverted.inv() or (notAction or seed).inv()) * 345 +
                ((action or notInverse).inv() or (notAction or seed.inv()).inv()) * 345 +
                (eitherInverted or seed).inv() * 345
            var result: Any? = null
            // Only the read path (key 2) assigns result; create and store return null.
            if (key != 1) {
                if (key != 2) {
                    val config = args[0] as BindingConfig
                    val message = args[1] as BindingMessage
                    val color = args[2] as BindingColor
                    val type = args[3] as BindingType
                    // Storing goes back through dispatchInstance with key 1 rather than assigning
                    // storedInstance directly, so the store path's counter updates also run on
                    // creation.
                    dispatchInstance(
                        arrayOf<Any?>(ConfigBinding(config, message, color, type)),
                        -1994167614,
                        1994167615,
                        System.currentTimeMillis().toInt()
                    )
                    // Runs after the nested store, so it reads the factoryState that store just
                    // wrote: with factoryCounter 1 at start, the store sets factoryState to 44 and
                    // this sets factoryCounter to 77.
                    val next = factoryState + 34 - 0 - 1
                    factoryCounter = next % 128
                } else {
                    result = readInstance(args)
                }
            } else {
                // A repeated store replaces the previous instance without any check.
                val binding = args[0] as ConfigBinding
                val counter = factoryCounter
                // (c and 4) + (c or 4) equals c + 4, and the next line subtracts 1, so
                // factoryState first becomes (c + 3) % 128.
                val raised = (counter and 4) + (counter or 4)
                val lowered = raised.inv() + ((raised and 0.inv()) shl 1)
                factoryState = lowered % 128
                storedInstance = binding
                val counterAfter = factoryCounter
                // shared plus union equals counterAfter + 43, so this second write overrides the
                // first and factoryState ends as (factoryCounter + 43) % 128.
                val shared = counterAfter and 0x2b
                val union = -(-((counterAfter xor 0x2b) or shared))
                val sum = (shared and union) + (union or shared)
                factoryState = sum % 128
            }
            return result
        }

        /**
         * First evaluates a time-based guard, then returns storedInstance or throws; it never
         * returns a value without a stored instance.
         */
        private fun readInstance(args: Array<Any?>): Any? {
            // Time-derived guard; the lookup goes on only while it holds
            val now = System.currentTimeMillis().toInt()
            val notNow = now.inv()
            val invertedNow = (now and 0) or (((now and 0) or (notNow and 0.inv())) and 0.inv())
            val invertedNowMasked = 0xe3777bbf.toInt() and invertedNow
            val invertedNowOrMask = ((invertedNow or 0xe3777bbf.toInt()) and invertedNowMasked.inv()) or invertedNowMasked
            val nowWithoutMask = (invertedNowOrMask or -1) and (invertedNowOrMask and 0.inv()).inv()
            val nowFlipped = (0xfdbdbffb.toInt() and notNow) or (0x2424004 and now)
            val nowMasked = 0xfdbdbffb.toInt() and now
            val nowOrMask = (nowMasked and nowFlipped) or (nowFlipped xor nowMasked)
            val neitherNowNorMask = (nowOrMask or -1) and (nowOrMask and 0.inv()).inv()
            val overlap = nowWithoutMask and neitherNowNorMask
            val combined = ((nowWithoutMask or neitherNowNorMask) and overlap.inv()) or overlap
            val nowOrOffset = (0x7feedc4c and now) or (0x7feedc4c xor now)
            val outsideOffset = (nowOrOffset or -1) and (nowOrOffset and 0.inv()).inv()
            val scaledUnion = ((combined and outsideOffset) or
                ((outsideOffset.inv() and combined) or (combined.inv() and outsideOffset))) * 765
            val scaledMasked = 0xbc608ca8.toInt() and scaledUnion
            val scaledOrMask = -(-((scaledUnion xor 0xbc608ca8.toInt()) or scaledMasked))
            val scaledShifted = ((scaledMasked or scaledOrMask) shl 1) - (scaledOrMask xor scaledMasked)
            val nowCopy = now and 0.inv()
            val allBits = notNow or nowCopy
            val complement = ((nowCopy and 0) or (nowCopy.inv() and 0.inv())) and allBits
            val complementFlipped = (complement.inv() and 0xe1353bbb.toInt()) or (complement and 0x1ecac444)
            val complementMasked = complement and 0xe1353bbb.toInt()
            val complementOrMask = (complementMasked and complementFlipped) or (complementFlipped xor complementMasked)
            val complementOrMaskCopy = complementOrMask and 0.inv()
            val remainder = (complementOrMask or -1) and
                ((complementOrMaskCopy or -1) and (complementOrMaskCopy and 0.inv()).inv())
            val remainderMasked = 0x1c888440 and remainder
            val remainderScaled = (((remainder or 0x1c888440) and remainderMasked.inv()) or remainderMasked) * 1530
            val remainderNext = -((remainderScaled or -1) and (remainderScaled and 0.inv()).inv())
            val partialSum = (scaledShifted xor remainderNext) + ((scaledShifted and remainderNext) shl 1)
            val partialSumAdjusted = ((partialSum or -1) shl 1) - partialSum.inv()
            val nowAndMask = 0xe1353bbb.toInt() and now
            val nowXorMask = (now or 0xe1353bbb.toInt()) and nowAndMask.inv()
            val nowUnionMask = (nowXorMask and nowAndMask) or (nowXorMask xor nowAndMask)
            val nowUnionMaskCopy = nowUnionMask and 0.inv()
            val nowOutsideMask = (nowUnionMask or -1) and
                ((nowUnionMaskCopy.inv() and 0.inv()) or (nowUnionMaskCopy and 0))
            val complementWithMark = ((nowCopy or -1) and (nowCopy and 0.inv()).inv() and allBits) or 0x6366580c
            val markMatched = (complementWithMark and 0xe1353bbb.toInt()) or (complementWithMark.inv() and 0x1ecac444)
            val markOutside = complementWithMark and 0x1ecac444
            val markUnion = (markOutside and markMatched) or (markMatched xor markOutside)
            val markOutsideUnion = (markUnion or -1) and (markUnion and 0.inv()).inv()
            val sharedBits = nowOutsideMask and markOutsideUnion
            val differingBits = (nowOutsideMask or markOutsideUnion) and sharedBits.inv()
            val leftSide = partialSumAdjusted + ((differingBits and sharedBits) or (differingBits xor sharedBits)) * 765
            // A second clock reading; the left side comes from the first reading and the right
            // side from this one.
            val later = System.currentTimeMillis().toInt()
            val laterFlipped = 0xa435de8c.toInt() xor later
            val laterMasked = 0xa435de8c.toInt() and later
            val laterUnion = (laterFlipped and laterMasked) or (laterFlipped xor laterMasked)
            val laterScaled = -(-((((laterUnion or -1) and (laterUnion and 0.inv()).inv()) or 0x9e30c479.toInt()) * -964))
            val laterScaledMasked = 0x126329a9 and laterScaled
            val laterScaledFlipped = (laterScaled or 0x126329a9) and laterScaledMasked.inv()
            val laterScaledShift = laterScaledMasked shl 1
            val laterSum = (laterScaledFlipped and laterScaledShift) + (laterScaledFlipped or laterScaledShift)
            val laterCopy = later and 0.inv()
            val laterInverted = (laterCopy or later.inv()) and laterCopy.inv()
            val laterInvertedFlipped = 0xa435de8c.toInt() xor laterInverted
            val laterInvertedMasked = laterInverted and 0xa435de8c.toInt()
            val laterOutside = ((laterInvertedMasked and laterInvertedFlipped) or
                (laterInvertedFlipped xor laterInvertedMasked)).inv()
            val laterOutsideScaled = -(-(((laterOutside and 0x1a000071) or
                ((0xe5ffff8e.toInt() and laterOutside) or (laterOutside.inv() and 0x1a000071))) * -964))
            val rightOverlap = laterSum and laterOutsideScaled
            // When the left side exceeds the value derived from the later reading, the read ends
            // with NullPointerException before storedInstance is looked at.
            if (leftSide > rightOverlap - (-(-((laterOutsideScaled xor laterSum) or rightOverlap))).inv() - 1) {
                throw NullPointerException()
            }
            val current = storedInstance
            if (current != null) {
                // Example after initialize: factoryState 44 gives next 155, factoryCounter becomes
                // 27, and 155 is odd, so the instance is returned; an even next throws
                // NullPointerException instead.
                val next = factoryState + 113 - 1 - 1
                factoryCounter = next % 128
                if (next % 2 != 0) {
                    return current
                }
                throw NullPointerException()
            }
            // With no stored instance the call ends here with
            // UninitializedPropertyAccessException, so getInstance before initialize never yields
            // null.
            Intrinsics.throwUninitializedPropertyAccessException("")
            val state = factoryState
            val shared = state and 3
            val sum = shared - ((state xor 3) or shared).inv() - 1
            factoryCounter = sum % 128
            if (sum % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return null
        }
    }

    /**
     * Holds the field-reading dispatcher, its two counters and the shared instance slot that
     * Helpers writes.
     */
    companion object {
        private var secondaryCounter = 0
        private var primaryCounter = 1
        /**
         * Written only by the store path of Helpers.dispatchInstance and read only by
         * readInstance.
         */
        var storedInstance: ConfigBinding? = null

        /**
         * Runs after the field initializers, so counter is 0: raised is 0 + 28 = 28, lowered is 28
         * + (-1) = 27, primaryCounter becomes 27, and since 27 is odd the class loads without
         * throwing.
         */
        init {
            val counter = secondaryCounter
            val raised = (counter and 0x1c) + (counter or 0x1c)
            val lowered = (raised and 0.inv()) + (raised or -1)
            primaryCounter = lowered % 128
            if (lowered % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        /**
         * Unlike dispatchInstance, the key formula here never touches seed; the getters pass the
         * identity hash code as the seed.
         */
        fun dispatch(
            args: Array<Any?>,
            action: Int,
            inverse: Int,
            seed: Int
        ): Any? {
            val notAction = action.inv()
            val notInverse = inverse.inv()
            // The key works out to action + inverse: 1 config, 2 type, 3 message, anything else color
            val key = action * 678 + inverse * -676 + notAction * 677 +
                (notAction or notInverse) * -677 + (action or notInverse).inv() * 677
            val result: Any?
            if (key != 1) {
                result = if (key != 2) {
                    if (key != 3) readColor(args) else readMessage(args)
                } else {
                    readType(args)
                }
            } else {
                // Reading config always returns without a parity check; it only advances the
                // counters, secondaryCounter to (primaryCounter + 109) % 128 and then
                // primaryCounter to that plus 23, mod 128.
                val binding = args[0] as ConfigBinding
                val next = primaryCounter + 110 - 1
                val reduced = next % 128
                secondaryCounter = reduced
                result = binding.config
                val after = reduced + 23
                primaryCounter = after % 128
            }
            return result
        }

        /**
         * The bit steps add 63 and then 109: from primaryCounter 27, secondaryCounter becomes 90,
         * next is 199 and primaryCounter becomes 71; because 199 is odd the message is returned,
         * while an even next throws ArithmeticException.
         */
        private fun readMessage(args: Array<Any?>): Any? {
            val binding = args[0] as ConfigBinding
            val counter = primaryCounter
            val shared = counter and 0x3f
            val differing = (counter or 0x3f) and shared.inv()
            val carry = -(-(shared shl 1))
            val sum = ((differing or carry) shl 1) - (differing xor carry)
            val reduced = sum % 128
            secondaryCounter = reduced
            val message = binding.message
            val next = (reduced xor 0x6d) + ((reduced and 0x6d) shl 1)
            primaryCounter = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return message
        }

        /**
         * secondaryCounter is first set to counter + 35 and then overwritten with counter + 111,
         * both mod 128; an odd counter gives an even sum and returns the color (27 gives 138), and
         * an even counter throws ArithmeticException.
         */
        private fun readColor(args: Array<Any?>): Any? {
            val binding = args[0] as ConfigBinding
            val counter = primaryCounter
            val next = (counter xor 0x23) + ((counter and 0x23) shl 1)
            secondaryCounter = next % 128
            val color = binding.color
            val shared = counter and 0x6f
            val sum = shared + ((counter xor 0x6f) or shared)
            secondaryCounter = sum % 128
            if (sum % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return color
        }

        /**
         * next equals secondaryCounter + 47; only an even secondaryCounter makes next odd, which
         * selects branch 8 and returns the type.
         */
        private fun readType(args: Array<Any?>): Any? {
            val binding = args[0] as ConfigBinding
            val counter = secondaryCounter
            val next = (counter and 0x30) + (counter or 0x30) - 1
            primaryCounter = next % 128
            // Example: secondaryCounter 0 gives next 47, branch 8, and then primaryCounter becomes
            // 81; an odd secondaryCounter gives branch 13 and throws NullPointerException.
            val branch = if (next % 2 == 0) 13 else 8
            val type = binding.type
            if (branch == 8) {
                val shared = counter and 0x51
                val differing = (counter or 0x51) and shared.inv()
                val carry = shared shl 1
                val sum = ((differing or carry) shl 1) - (differing xor carry)
                primaryCounter = sum % 128
                return type
            }
            throw NullPointerException()
        }
    }
}
