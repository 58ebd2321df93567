/*
 * Controller sends each public call through the shared dispatch entry point, which adds selector
 * and salt to pick one of four bodies. Each body reaches the instance registry through
 * Registry.dispatch. The companion keeps two counters, stateA and stateB, that are shared by every
 * Controller. Each body rewrites these counters and then, depending on their parity, either
 * returns its result or throws. Because the counters carry over from call to call, how one call
 * ends depends on which bodies ran before it.
 */
package com.nordarex.tsdk.crypto

public class Controller {
    /**
     * Each instance has its own registry, and it is used only inside the bodies through
     * controller.registry; all four bodies pass it as the first argument to Registry.dispatch.
     */
    private val registry: Registry<Request, Entry> = Registry()

    public fun isEnabled(): Boolean {
        // Selector plus salt is 2, so dispatch runs isEnabledBody; the cast relies on that body
        // handing back a Boolean.
        return dispatch(arrayOf<Any?>(this), -1073123231, 1073123233, System.identityHashCode(this)) as Boolean
    }

    public fun update(block: (Entry) -> Entry) {
        // This pair sums to 0, which matches no numbered branch, so dispatch falls through to
        // updateBody.
        dispatch(arrayOf<Any?>(this, block), -1700930326, 1700930326, System.identityHashCode(this))
    }

    public fun applyEntry(entry: Entry) {
        // This pair sums to 1, which selects applyEntryBody.
        dispatch(arrayOf<Any?>(this, entry), -24998487, 24998488, System.identityHashCode(this))
    }

    public fun attach(
        kind: Kind,
        listener: Registration,
        token: Token,
    ): Outcome? {
        // This pair sums to 3, which selects attachBody; a null result comes only from the branch
        // where the registry returned no Entry for this kind and token.
        return dispatch(arrayOf<Any?>(this, kind, listener, token), 594152967, -594152964, System.identityHashCode(this)) as Outcome?
    }

    public companion object {
        @JvmStatic
        private var stateA: Int = 1

        @JvmStatic
        private var stateB: Int = 0

        // Picks the body to run from a value mixed out of the three integers.
        @JvmStatic
        public fun dispatch(args: Array<Any?>, selector: Int, salt: Int, callSiteHash: Int): Any? {
            val hashInv = callSiteHash.inv()
            val mask = (hashInv or selector).inv()
            val mask2 = (selector.inv() or salt).inv()
            // Checked bit by bit over all eight combinations of selector, salt and hash bits, this
            // expression reduces to selector + salt, and the callSiteHash terms cancel out; for
            // example -24998487 and 24998488 give 1.
            val metric = selector * 765 + salt * -1527 + (salt or mask) * 764 +
                ((hashInv or salt).inv() or mask2) * -1528 +
                ((selector or salt.inv()).inv() or mask2 or mask) * 764

            return when (metric) {
                1 -> applyEntryBody(args)
                2 -> isEnabledBody(args)
                3 -> attachBody(args)
                else -> updateBody(args)
            }
        }

        @JvmStatic
        private fun attachBody(args: Array<Any?>): Any? {
            val controller = args[0] as Controller
            val kind = args[1] as Kind
            val listener = args[2] as Registration
            val token = args[3] as Token
            val reg = controller.registry
            val entry = Registry.dispatch(
                arrayOf<Any?>(reg, Request(kind, token), listener),
                1221159489,
                -1221159486,
                System.identityHashCode(reg)
            ) as Entry?
            if (entry != null) {
                val outcome = entry.outcome()
                val a = stateA
                // mixed equals stateA + 0x48 and next is mixed - 1, so next = stateA + 71; with
                // stateA at its starting value of 1, next is 72, which is even, so the outcome is
                // returned.
                val mixed = ((a or 0x48) shl 1) - (a xor 0x48)
                val next = (mixed and 0.inv()) + (mixed or -1)
                stateB = next % 128
                if (next % 2 == 0) {
                    return outcome
                }
                throw ArithmeticException("/ by zero")
            }
            // On this path next is stateB + 3 and result is low + 109; with stateB at 0 these come
            // to 3 and 112, and 112 is even, so null is returned.
            val mixed = stateB + 5 - 1
            val next = (mixed and 0.inv()) + (mixed or -1)
            val low = next % 128
            stateA = low
            val doubled = (low or 0x6d) shl 1
            val negated = -(low xor 0x6d)
            val result = ((doubled or negated) shl 1) - (negated xor doubled)
            stateB = result % 128
            if (result % 2 == 0) {
                return null
            }
            throw NullPointerException()
        }

        @JvmStatic
        private fun applyEntryBody(args: Array<Any?>): Any? {
            val controller = args[0] as Controller
            val entry = args[1] as Entry
            val reg = controller.registry
            // The Request is rebuilt from the entry's own source kind and token, and the source's
            // registration goes in the listener slot, matching the argument layout that attachBody
            // uses for its lookup.
            Registry.dispatch(
                arrayOf<Any?>(
                    reg,
                    Request(entry.source().kind(), entry.source().token()),
                    entry.source().registration(),
                    entry
                ),
                -1859209069,
                1859209071,
                System.identityHashCode(reg)
            )
            val a = stateA
            val low = a and 9
            // low plus ((a xor 9) or low) equals stateA + 9; with stateA at 1 this gives 10, which
            // is even, so null is returned.
            val next = low + ((a xor 9) or low)
            stateB = next % 128
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return null
        }

        @JvmStatic
        private fun updateBody(args: Array<Any?>): Any? {
            val controller = args[0] as Controller
            val block = args[1] as Function1<*, *>
            val b = stateB
            val low = b and 0x51
            // high is b xor 0x51, and sum comes out as stateB + 81; the stateA written here is
            // replaced again after the registry call.
            val high = (b or 0x51) and low.inv()
            val shifted = low shl 1
            val sum = (high and shifted) + (high or shifted)
            stateA = sum % 128
            val reg = controller.registry
            Registry.dispatch(arrayOf<Any?>(reg, block), 335375615, -335375615, System.identityHashCode(reg))
            // next = stateB + 77; with stateB at 0 this is 77, which is odd, so null is returned,
            // while an even value throws.
            val next = stateB + 78 - 1
            stateA = next % 128
            if (next % 2 != 0) {
                return null
            }
            throw NullPointerException()
        }

        @JvmStatic
        private fun isEnabledBody(args: Array<Any?>): Any? {
            val controller = args[0] as Controller
            val a = stateA
            val low = a and 0x51
            // high works out to a or 0x51, so sum is stateA + 81; with stateA at 1, stateB becomes
            // 82.
            val high = -(-((a xor 0x51) or low))
            val sum = (low xor high) + ((high and low) shl 1)
            stateB = sum % 128
            val reg = controller.registry
            val enabled = Registry.dispatch(
                arrayOf<Any?>(reg),
                -1998991503,
                1998991504,
                System.identityHashCode(reg)
            ) as Boolean
            val b = stateB
            // next = stateB + 31; after the step above, 82 becomes 113, which is odd, so the
            // registry's Boolean is returned.
            val next = (b and 0x1f) + (b or 0x1f)
            stateA = next % 128
            if (next % 2 != 0) {
                return enabled
            }
            throw NullPointerException()
        }
    }
}
