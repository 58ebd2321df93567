/*
 * Maps DecoderState values to byte codes for an EnumByteMap by sending every lookup through one
 * static dispatch, which picks a branch from three integer arguments. codeOf passes the map and
 * the value. dispatch then either reads a DecoderState from the first argument and returns its
 * code(), or hands the array to encodeEntry, which calls dispatch again with only the value.
 * flowCounter and flowSeed are counters shared across the companion, kept within 0..127 and
 * rewritten on each pass.
 */
package com.nordarex.tsdk.crypto

class EnumDispatcher internal constructor(values: Array<DecoderState>, fallback: DecoderState) :
    EnumByteMap<DecoderState>(values, fallback) {

    /**
     * The seed is the identity hash of this map, so it can differ between instances.
     */
    override fun codeOf(value: DecoderState): Byte =
        dispatch(arrayOf<Any?>(this, value), 2089094543, -2089094542, System.identityHashCode(this)) as Byte

    companion object {
        private var flowCounter = 1
        private var flowSeed = 0

        // Selects the entry body from the mixed selector arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
            val notFirst = first.inv()
            val notSecond = second.inv()
            val neither = (notFirst or notSecond).inv()
            // The branch depends on a mixed bitwise and arithmetic expression over first, second
            // and seed compared with 1. Only the first branch reads args[0], and only encodeEntry
            // reads args[1].
            val result: Any?
            if (first * -445 + second * -445 + ((seed.inv() or notSecond).inv() or neither) * 446 +
                ((first or notSecond or seed).inv() or (second or notFirst).inv()) * 446 + neither * 446 != 1
            ) {
                val state = args[0] as DecoderState
                flowCounter = (flowSeed + 0x71) % 128
                val code = state.code()
                flowSeed = (flowCounter + 0x53) % 128
                result = code
            } else {
                result = encodeEntry(args)
            }
            return result
        }

        private fun encodeEntry(args: Array<Any?>): Any? {
            val value = args[1] as Enum<*>
            val step = flowSeed + 0x73
            flowCounter = step % 128
            val state = value as DecoderState
            // When flowSeed + 0x73 is odd, the code is returned. When it is even, the code is
            // still computed, but the call ends in a NullPointerException.
            if (step % 2 != 0) {
                val code = dispatch(arrayOf<Any?>(state), -24626604, 24626604, System.currentTimeMillis().toInt()) as Byte
                flowCounter = (flowSeed + 0xd) % 128
                return code
            }
            dispatch(arrayOf<Any?>(state), -24626604, 24626604, System.currentTimeMillis().toInt()) as Byte
            throw NullPointerException()
        }

        private fun codeOf(value: DecoderState): Byte =
            dispatch(arrayOf<Any?>(value), -24626604, 24626604, System.currentTimeMillis().toInt()) as Byte
    }
}
