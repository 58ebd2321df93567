/*
 * Resolves a Lease in two stages: Registry.dispatch yields a LeaseEndpoint, and
 * LeaseEndpoint.dispatch unwraps it into a Lease. Both lookup overloads go through dispatch, which
 * compares a weighted expression of selector, check and noise with 1. A result of 1 routes the
 * call to pickFocusable; any other result runs the name-only branch. pickFocusable falls back by
 * calling dispatch again with the name alone. stateA and stateB are shared counters rewritten on
 * every path, and only pickFocusable uses one to choose a path.
 */
package com.nordarex.tsdk.crypto

/**
 * Finds a Lease by name, optionally with Options. The stateA/stateB updates in dispatch never
 * change the returned value; in pickFocusable the parity of step decides the path.
 */
object ObjectFinder {
    private var stateA = 0
    private var stateB = 1

    init {
        val state = stateA
        val step = (state and 0x75.inv() or (state.inv() and 0x75)) + ((state and 0x75) shl 1)
        stateB = step % 128
    }

    // The key arguments select the lookup by name alone or by name and options.
    @JvmStatic
    fun dispatch(os: Array<Any?>, selector: Int, check: Int, noise: Int): Any? {
        // lookup(name) passes selector and check that sum to 0. lookup(name, options) passes a
        // pair that sums to 1.
        val notCheck = check.inv()
        val notNoise = noise.inv()
        val result: Any?
        if (selector * 866 + check * -864 + ((selector.inv() or notNoise).inv() or notCheck) * -865 +
            (noise or selector).inv() * 865 + ((selector or notNoise).inv() or (notCheck or notNoise).inv()) * 865 != 1
        ) {
            val name = os[0] as String?
            var state = stateA
            // The first step adds 28 and the second subtracts 1, because x.inv() + 2x is x - 1. So
            // stateB becomes stateA + 27, which is 27 from 0.
            var step = (state xor 0x1c) + ((state and 0x1c) shl 1)
            step = step.inv() + ((step and 0.inv()) shl 1)
            stateB = step % 128
            // A name-only resolution passes Registry.key ahead of the name. A null container
            // leaves found null.
            val container = Registry.dispatch(
                arrayOf<Any?>(Registry.key(), name), -2030894749, 2030894757,
                System.currentTimeMillis().toInt()
            ) as LeaseEndpoint?
            val found: Lease?
            if (container != null) {
                found = LeaseEndpoint.dispatch(
                    arrayOf<Any?>(container), 1802023159, -1802023155,
                    System.identityHashCode(container)
                ) as Lease?
                state = stateB
                step = (state xor 0x75) + ((state and 0x75) shl 1)
                stateA = step % 128
            } else {
                state = stateA
                step = (state and 0x47.inv() or (state.inv() and 0x47)) + ((state and 0x47) shl 1)
                stateB = step % 128
                val shared = state and 0x61
                val either = state xor 0x61 or shared
                // shared is (state and 0x61) and either is (state or 0x61), so this sum equals
                // state + 0x61.
                step = (shared and either) + (either or shared)
                stateB = step % 128
                found = null
            }
            if (found == null) {
                // A missing endpoint and an endpoint with no Lease both end here, so this branch
                // throws SdkException(2010, name) instead of returning null.
                throw SdkException(2010, name)
            }
            state = stateB
            val both = state and 0x31
            val any = state or 0x31
            step = (both xor any) + ((any and both) shl 1)
            stateA = step % 128
            result = found
        } else {
            // pickFocusable expects os to hold both a name and an Options.
            result = pickFocusable(os)
        }

        return result
    }

    // Resolves with the given options and falls back to a lookup by name alone.
    private fun pickFocusable(os: Array<Any?>): Any? {
        val name = os[0] as String?
        val options = os[1] as Options
        var state = stateB
        val flipped = state xor 0x73
        // The OR term equals (state or 0x73), so step is stateB + 0x73. An even step takes the
        // options lookup, and an odd step goes straight to the code after that block.
        var step = ((state and 0x73 or flipped) shl 1) - flipped
        stateA = step % 128
        if (step % 2 == 0) {
            // The name and options go to the Registry together. The name-only branch instead
            // passes Registry.key ahead of the name.
            val container = Registry.dispatch(
                arrayOf<Any?>(name, options), 860177260, -860177246,
                System.currentTimeMillis().toInt()
            ) as LeaseEndpoint?
            var focusable: Lease? = null
            if (container == null) {
                state = stateA
                val shared = state and 7
                val either = -(-(state xor 7 or shared))
                step = (shared and either) + (either or shared)
                stateB = step % 128
            } else {
                focusable = LeaseEndpoint.dispatch(
                    arrayOf<Any?>(container), 1802023159, -1802023155,
                    System.identityHashCode(container)
                ) as Lease?
                state = stateB
                val flippedBits = state xor 0xb
                val carry = (state and 0xb) shl 1
                step = (flippedBits xor carry) + ((carry and flippedBits) shl 1)
                stateA = step % 128
            }

            // Only a container that wraps to a non-null Lease returns here. Any other outcome
            // falls back to the name-only lookup.
            if (focusable != null) {
                state = stateB
                val shared = state and 0x25
                val either = state xor 0x25 or shared
                step = ((shared or either) shl 1) - (either xor shared)
                stateA = step % 128
                return focusable
            }
            state = stateB
            step = (state xor 7) + ((state and 7) shl 1)
            stateA = step % 128
            // These keys match the ones lookup(name) uses, so the fallback behaves like a
            // name-only lookup, including the exception on a miss.
            val fallback = dispatch(
                arrayOf<Any?>(name), -1495252327, 1495252327,
                System.currentTimeMillis().toInt()
            ) as Lease?
            state = stateA
            // This reduces to state + 0x3b, so a stateA of 10 gives a stateB of 69.
            step = ((state or 0x3b) shl 1) - (state.inv() and 0x3b or (state and 0x3b.inv()))
            stateB = step % 128
            return fallback
        }

        Registry.dispatch(
            arrayOf<Any?>(name, options), 860177260, -860177246,
            System.currentTimeMillis().toInt()
        ) as LeaseEndpoint?
        throw NullPointerException()
    }

    @JvmStatic
    fun lookup(name: String?): Lease {
        // The cast to a non-null Lease relies on the name branch throwing instead of returning
        // null.
        return dispatch(arrayOf<Any?>(name), -1495252327, 1495252327, System.currentTimeMillis().toInt()) as Lease
    }

    @JvmStatic
    fun lookup(name: String?, options: Options): Lease {
        // pickFocusable casts os[1] to Options with no null check.
        return dispatch(arrayOf<Any?>(name, options), 221795706, -221795705, System.currentTimeMillis().toInt()) as Lease
    }
}
