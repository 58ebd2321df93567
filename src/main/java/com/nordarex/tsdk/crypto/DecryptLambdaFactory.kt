/*
 * Builds DecoderHandle instances that wrap a new DecryptLambda for a given AppearanceHolder.
 * create and invoke both call dispatch, which tests a fixed linear expression of its three int
 * selectors. When the expression equals 1, dispatch builds the handle; otherwise createFromArgs
 * calls dispatch again with the selectors that create uses. callCount and callState are
 * object-wide counters updated along the way.
 */
package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.Lambda

internal object DecryptLambdaFactory : Lambda<Any?>(1), Function1<Any?, Any?> {
    private var callCount = 0
    private var callState = 1

    /**
     * The bit expression works out to callCount + 0x63, so callState starts at (0 + 99) % 128 =
     * 99.
     */
    init {
        val current = callCount
        val masked = current and 0x63
        val merged = -(-((current xor 0x63) or masked))
        val sum = (masked xor merged) + ((merged and masked) shl 1)
        callState = sum % 128
        val parity = sum % 2
    }

    // Selects the operation from the three selector values.
    @JvmStatic
    fun dispatch(os: Array<Any?>, first: Int, second: Int, third: Int): Any? {
        val notSecond = second.inv()
        val notThird = third.inv()
        val result: Any?
        if (first * 980 + second * -978 + (notSecond or notThird).inv() * 979 + (first or third) * -979
                + ((first or notThird).inv() or (notSecond or third).inv()) * 979 != 1) {
            result = createFromArgs(os)
        } else {
            val factory = os[0] as DecryptLambdaFactory?
            val appearance = os[1] as AppearanceHolder
            // Each call builds a new DecryptLambda and DecoderHandle; nothing is cached.
            val handle = DecoderHandle(DecryptLambda(appearance))
            val current = callCount
            val masked = current and 0xf
            val merged = -(-((current xor 0xf) or masked))
            // (masked and merged) + (merged or masked) equals callCount + 15, because masked is a
            // subset of merged.
            val sum = (masked and merged) + (merged or masked)
            callState = sum % 128
            val parity = sum % 2
            result = handle
        }
        return result
    }

    private fun createFromArgs(os: Array<Any?>): Any? {
        val factory = os[0] as DecryptLambdaFactory?
        val fallback = 1
        val raw = os[1]
        // The step is callCount + 87, and an odd step takes branch 8, which returns the handle.
        val step = callCount + 88 - 0 - 1
        callState = step % 128
        val branch = if (step % 2 == 0) 28 else 8
        val appearance = raw as AppearanceHolder?
        if (branch == 8) {
            val handle = dispatch(arrayOf<Any?>(factory, appearance), 873729371, -873729370,
                    System.identityHashCode(factory)) as DecoderHandle
            val current = callState
            // (current and 8) + (current or 8) - 1 equals current + 7.
            val next = (current and 8) + (current or 8) - 1
            callCount = next % 128
            if ((if (next % 2 != 0) 0 else fallback) != 0) {
                return handle
            }
            val quotient = 85 / 0
            return handle
        }
        val handle = dispatch(arrayOf<Any?>(factory, appearance), 873729371, -873729370,
                System.identityHashCode(factory)) as DecoderHandle
        throw NullPointerException()
    }

    override fun invoke(p1: Any?): Any? {
        // Passes itself and the raw argument. The argument must be an AppearanceHolder by the time
        // the handle-building path casts it.
        return dispatch(arrayOf<Any?>(this, p1), 1091189153, -1091189153, System.identityHashCode(this))
    }

    fun create(appearance: AppearanceHolder): DecoderHandle {
        return dispatch(arrayOf<Any?>(this, appearance), 873729371, -873729370,
                System.identityHashCode(this)) as DecoderHandle
    }
}
