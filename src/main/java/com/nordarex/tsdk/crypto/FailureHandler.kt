/*
 * Reports a failure to the terminal controller through one static router. Both the one-argument
 * invoke and onFailure pack the handler and its argument into an array and call dispatch with a
 * pair of selectors. The selector arithmetic reduces to first + second. Invoke's pair reaches a
 * branch that casts the argument to Exception and re-enters dispatch with onFailure's pair, which
 * goes to handle and calls TerminalController.sendFailure. The companion counters are shared by
 * every instance and rewritten on each pass.
 */
package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.channels.Channel

/** Passes an exception on to the controller, which reports it on [channel]. */
internal class FailureHandler(
    private val controller: TerminalController,
    private val channel: Channel<OperationResult>
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * The selector sum is 1552514695 + (-1552514694) = 1, so dispatch takes its typed branch,
     * where an argument that is not an Exception fails the cast with ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        return dispatch(arrayOf<Any?>(this, p1), 1552514695, -1552514694, System.identityHashCode(this))
    }

    /**
     * The selector sum is -1224082640 + 1224082640 = 0, which is not 1, so dispatch calls handle
     * directly.
     */
    fun onFailure(e: Exception) {
        dispatch(arrayOf<Any?>(this, e), -1224082640, 1224082640, System.identityHashCode(this))
    }

    companion object {
        // Counters updated on each call; their parity selects the taken branch.
        private var counterA = 1
        private var counterB = 0

        /** Routes to [handle] or to the typed invocation depending on the selector arguments. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // Checked bit by bit, the weighted mix below equals first + second, and third drops
            // out, so only a sum of exactly 1 selects the else branch.
            val notFirst = first.inv()
            val mixed = (notFirst or second).inv()
            val notSecond = second.inv()
            val notThird = third.inv()
            val value: Any?
            if (first * 615 + second * -613 + (third or mixed or (notSecond or first).inv()) * 614
                + (mixed or (notFirst or notThird).inv() or (notThird or second).inv()) * -1228
                + ((first or notThird or second).inv() or (notFirst or notSecond or notThird).inv()) * 614 != 1) {
                value = handle(args)
            } else {
                val handler = args[0] as FailureHandler
                val error = args[1]
                val current = counterB
                // Together, low, high and shifted add 0x17, so counterA becomes (counterB + 23) %
                // 128; a counterB of 0 gives 23.
                val low = current and 0x17
                val high = (current or 0x17) and low.inv()
                val shifted = low shl 1
                val step = (high xor shifted) + ((high and shifted) shl 1)
                counterA = step % 128
                val parity = step % 2
                dispatch(arrayOf<Any?>(handler, error as Exception), -1224082640, 1224082640,
                    System.identityHashCode(handler))
                // The typed branch yields Unit whatever the nested dispatch returned.
                value = Unit
                val latest = counterB
                // The same pattern with 0x4b sets counterA to (counterB + 75) % 128.
                val flipped = latest xor 0x4b
                val doubled = ((latest and 0x4b) or flipped) shl 1
                val negated = -flipped
                val next = ((doubled or negated) shl 1) - (doubled xor negated)
                counterA = next % 128
                val nextParity = next % 2
            }
            return value
        }

        /**
         * Sets counterB to (counterA + 97) % 128 before reporting and counterA to (counterB + 89)
         * % 128 after. With counterA at 1, counterB becomes 98 and the sum is 187, so counterA
         * becomes 59 and the odd sum returns null.
         */
        private fun handle(args: Array<Any?>): Any? {
            val handler = args[0] as FailureHandler
            val e = args[1] as Exception
            val current = counterA
            val low = current and 0x61
            val step = ((current or 0x61) and low.inv()) - (low shl 1).inv() - 1
            counterB = step % 128
            val parity = step % 2
            TerminalController.sendFailure(handler.controller, handler.channel, e)
            val latest = counterB
            val flipped = latest xor 0x59
            val shifted = (latest and 0x59) shl 1
            val next = (flipped and shifted) + (shifted or flipped)
            counterA = next % 128
            if ((if (next % 2 == 0) 94 else 2) != 94) {
                return null
            }
            throw NullPointerException()
        }
    }
}
