/*
 * Implements the RuleSource hooks by sending each one through the shared route function, which
 * picks a handler from the sum of two constants and forwards the work to FieldCatalog.dispatch.
 * The accepts hook passes the field on and returns a Boolean. The four field-list hooks pass no
 * arguments and return the list FieldCatalog produces. Every handler rewrites the two companion
 * counters, and whether a list handler returns or throws depends on the values left by earlier
 * calls, so the order of calls across all instances matters.
 */
package com.nordarex.tsdk.crypto

class FieldRules2 : RuleSource() {

    /**
     * The two constants sum to 2, so route runs its inline branch, which asks FieldCatalog about
     * field.
     */
    override fun accepts(field: RuleTarget): Boolean =
        route(arrayOf(this, field), -419996406, 419996408, System.identityHashCode(this)) as Boolean

    /**
     * Selector and offset sum to 1, which route hands to loadPrimaryRules.
     */
    @Suppress("UNCHECKED_CAST")
    override fun baseFields(): List<FieldKind> =
        route(arrayOf(this), -190390082, 190390083, System.identityHashCode(this)) as List<FieldKind>

    /**
     * -961433975 + 961433978 = 3, which route hands to loadSecondaryRules.
     */
    @Suppress("UNCHECKED_CAST")
    override fun commonFields(): List<FieldKind> =
        route(arrayOf(this), -961433975, 961433978, System.identityHashCode(this)) as List<FieldKind>

    /**
     * The constants cancel to 0, which matches no explicit case and so falls through to
     * loadTertiaryRules.
     */
    @Suppress("UNCHECKED_CAST")
    override fun extendedFields(): List<FieldKind> =
        route(arrayOf(this), -477339380, 477339380, System.identityHashCode(this)) as List<FieldKind>

    /**
     * 1657503891 - 1657503887 = 4, which route hands to loadExtraRules.
     */
    @Suppress("UNCHECKED_CAST")
    override fun additionalFields(): List<FieldKind> =
        route(arrayOf(this), 1657503891, -1657503887, System.identityHashCode(this)) as List<FieldKind>

    companion object {
        // Bookkeeping counters; their parity decides which branches are taken.
        private var routeParity = 0
        // Both live in the companion, so every instance and every hook reads and writes the same
        // pair.
        private var routeCounter = 1

        /**
         * Routes a call by selector. The target is the sum of [selector] and [selectorOffset];
         * [seed] does not change it.
         */
        @JvmStatic
        fun route(args: Array<Any?>, selector: Int, selectorOffset: Int, seed: Int): Any? {
            // Checked bit by bit, the expression below reduces to selector + selectorOffset with
            // 32-bit wraparound, and every term involving seed cancels out.
            val notOffset = selectorOffset.inv()
            val mask = seed.inv() or notOffset
            val notSelector = selector.inv()
            val target = selector * -112 + selectorOffset * -112 + (mask.inv() or selector) * 226 +
                ((selector or mask).inv() or ((selectorOffset or notSelector).inv() or (notSelector or seed).inv())) * -113 +
                (notOffset or seed).inv() * 113
            // Targets 1 to 4 each have their own handler, and any other value, including 0, goes
            // to loadTertiaryRules.
            val result: Any?
            if (target != 1) {
                if (target != 2) {
                    result = if (target != 3) {
                        if (target != 4) loadTertiaryRules(args) else loadExtraRules(args)
                    } else {
                        loadSecondaryRules(args)
                    }
                } else {
                    args[0] as FieldRules2
                    val field = args[1] as RuleTarget
                    val start = routeCounter + 109
                    routeParity = start % 128
                    val accepted = FieldCatalog.dispatch(
                        arrayOf<Any?>(field), 51790992, -51790987,
                        System.currentTimeMillis().toInt()
                    ) as Boolean
                    val counter = routeCounter
                    val low = counter and 9.inv() or (counter.inv() and 9)
                    val carry = (counter and 9) shl 1
                    // low is counter xor 9 and carry holds the shared bits doubled, so end works
                    // out to routeCounter + 9; the answer is returned whatever its parity.
                    val end = (low xor carry) + ((carry and low) shl 1)
                    routeParity = end % 128
                    result = accepted
                }
            } else {
                result = loadPrimaryRules(args)
            }
            return result
        }

        private fun loadExtraRules(args: Array<Any?>): Any? {
            args[0] as FieldRules2
            val counter = routeCounter
            val flipped = counter xor 0x25
            // This reduces to routeCounter + 37, which is stored mod 128 in routeParity.
            val start = ((counter and 0x25 or flipped) shl 1) - (-flipped).inv() - 1
            routeParity = start % 128
            val list = FieldCatalog.dispatch(
                arrayOfNulls<Any>(0), -452955864, 452955868,
                System.currentTimeMillis().toInt()
            ) as List<*>
            val current = routeCounter
            val common = current and 0x2f
            val end = common + (current xor 0x2f or common)
            routeParity = end % 128
            // common plus (current or 0x2f) equals current + 47, so the list comes back only when
            // routeCounter is odd; with its initial value of 1, end is 48 and the call returns.
            if (end % 2 == 0) {
                return list
            }
            throw NullPointerException()
        }

        private fun loadTertiaryRules(args: Array<Any?>): Any? {
            args[0] as FieldRules2
            val counter = routeCounter
            // step is routeCounter + 1. When routeCounter is odd, the dispatch result is returned;
            // otherwise the same dispatch runs and NullPointerException is then thrown.
            val step = ((counter or 1) shl 1) - (counter xor 1)
            routeParity = step % 128
            if (step % 2 == 0) {
                return FieldCatalog.dispatch(
                    arrayOfNulls<Any>(0), 1097410788, -1097410785,
                    System.currentTimeMillis().toInt()
                ) as List<*>
            }
            FieldCatalog.dispatch(
                arrayOfNulls<Any>(0), 1097410788, -1097410785,
                System.currentTimeMillis().toInt()
            ) as List<*>
            throw NullPointerException()
        }

        private fun loadSecondaryRules(args: Array<Any?>): Any? {
            args[0] as FieldRules2
            val parity = routeParity
            // Unlike the other handlers, this one writes routeCounter, setting it to (routeParity
            // + 69) mod 128.
            val start = (parity and 0x45) + (parity or 0x45)
            routeCounter = start % 128
            val list = FieldCatalog.dispatch(
                arrayOfNulls<Any>(0), -1162519044, 1162519045,
                System.currentTimeMillis().toInt()
            ) as List<*>
            val counter = routeCounter
            val common = counter and 0x77
            val combined = counter xor 0x77 or common
            // common is a subset of combined, so end is routeCounter + 119, and an odd
            // routeCounter gives an even end, which returns the list.
            val end = (common and combined) + (combined or common)
            routeParity = end % 128
            if (end % 2 == 0) {
                return list
            }
            throw NullPointerException()
        }

        private fun loadPrimaryRules(args: Array<Any?>): Any? {
            args[0] as FieldRules2
            val counter = routeCounter
            val common = counter and 0x4d
            val combined = counter or 0x4d
            // This reduces to routeCounter + 77, so from the initial 1 routeParity becomes 78.
            val start = (common and combined) + (combined or common)
            routeParity = start % 128
            val list = FieldCatalog.dispatch(
                arrayOfNulls<Any>(0), -404412216, 404412216,
                System.currentTimeMillis().toInt()
            ) as List<*>
            // Continuing the example, end is 78 + 19 = 97, which is odd, so the list is returned
            // and routeCounter becomes 97; an even end throws ArithmeticException instead.
            val end = routeParity + 20 - 1
            routeCounter = end % 128
            if (end % 2 != 0) {
                return list
            }
            throw ArithmeticException("/ by zero")
        }
    }
}
