/*
 * Raises a TerminalException when a condition is false: raise packs its arguments into an array,
 * raiseWith forwards only that array, and raiseChecked unpacks it, returns null if the condition
 * holds, and otherwise reports the exception through ErrorReporter before throwing it. seed and
 * state are counters rewritten modulo 128.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.errors.TerminalException

// Centralizes typed SDK exception creation.
object TerminalErrorRaiser {
    private var seed = 1
    private var state = 0

    init {
        val current = seed
        // The bit expression equals current + 0x47, so seed 1 gives 72 and state becomes 72.
        val mixed = ((current and 0x47.inv()) or (current.inv() and 0x47)) + ((current and 0x47) shl 1)
        state = mixed % 128
        if (mixed % 2 != 0) {
            throw NullPointerException()
        }
    }

    @JvmStatic
    fun raiseWith(args: Array<Any?>, keyLow: Int, keyHigh: Int, nonce: Int): Any? =
        raiseChecked(args)

    private fun raiseChecked(args: Array<Any?>): Any? {
        // args must hold a Boolean, a Number and a String or null in that order, or these casts
        // throw.
        val condition = args[0] as Boolean
        val code = (args[1] as Number).toInt()
        val message = args[2] as String?
        val current = state
        // This equals current + 0x51; e.g. state 72 gives 153, so seed becomes 25.
        val step = ((current or 0x51) shl 1) - (current xor 0x51)
        seed = step % 128
        if (step % 2 != 0) {
            if (condition) {
                return null
            }
        } else {
            throw ArithmeticException("/ by zero")
        }
        val error = TerminalException(code, message, null)
        // The exception is passed to ErrorReporter before it is thrown, so the report happens even
        // if a caller catches it.
        ErrorReporter.report(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
        throw error
    }

    // Throws a TerminalException with the given code and message unless the condition holds.
    @JvmStatic
    fun raise(condition: Boolean, code: Int, message: String?) {
        raiseWith(arrayOf<Any?>(condition, code, message), -846404078, 846404078, code)
    }
}
