/*
 * Maps Terminal enum values to byte codes for EnumByteMap, routing the codeOf override through one
 * static dispatch whose argument pair selects the handler. The handlers share branchCounter and
 * branchSeed, and parity checks on these decide between returning the code and throwing.
 */
package com.nordarex.tsdk.crypto

class TerminalByteAdapter internal constructor(terminals: Array<Terminal>) : EnumByteMap<Terminal>(terminals, 22) {

    override fun codeOf(value: Terminal): Byte {
        return dispatch(arrayOf<Any?>(this, value), 893286539, -893286538, System.identityHashCode(this)) as Byte
    }

    companion object {
        private var branchCounter = 0
        private var branchSeed = 1

        // The arithmetic picks the handler: it equals 1 only for the enum-encoding arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // The expression reduces to first + second, and third never affects it: 893286539 +
            // -893286538 = 1 selects encodeEnum, while 287361395 + -287361395 = 0 selects
            // readTerminalCode.
            val mixed = (first.inv() or second).inv()
            return if (first * 71 + second * -69 + ((second or third).inv() or mixed) * -140 +
                (first or second or third).inv() * 70 +
                ((first or third).inv() or ((second.inv() or first).inv() or mixed)) * 70 != 1
            ) readTerminalCode(args) else encodeEnum(args)
        }

        private fun encodeEnum(args: Array<Any?>): Any {
            val value = args[1] as Enum<*>
            val current = branchCounter
            // This reduces to current + 89; from the initial counter of 0 it gives 89, which is
            // stored in branchSeed.
            val step = ((current or 0x5a) shl 1) - (current xor 0x5a) - 0 - 1
            branchSeed = step % 128
            val code = dispatch(
                arrayOf<Any?>(value as Terminal), 287361395, -287361395,
                System.currentTimeMillis().toInt()
            ) as Byte
            val seed = branchSeed
            // This reduces to seed + 3. readTerminalCode leaves branchSeed unchanged, so seed 89
            // gives 92, which is even, and the code is returned.
            val next = (seed xor 3) + ((seed and 3) shl 1)
            branchCounter = next % 128
            if (next % 2 == 0) {
                return code
            }
            throw NullPointerException()
        }

        private fun readTerminalCode(args: Array<Any?>): Any {
            val terminal = args[0] as Terminal
            val seed = branchSeed
            // This reduces to seed + 37; seed 89 gives 126, which is even, so terminal.code is
            // returned.
            val step = ((seed or 0x26) shl 1) - (seed xor 0x26) - 1
            branchCounter = step % 128
            if (step % 2 == 0) {
                val code = terminal.code
                val next = branchSeed + 58 - 1
                branchCounter = next % 128
                return code
            }
            terminal.code
            throw NullPointerException()
        }

        /**
         * The pair sums to 0, which sends this call straight to readTerminalCode and skips
         * encodeEnum.
         */
        private fun codeOf(terminal: Terminal): Byte {
            return dispatch(
                arrayOf<Any?>(terminal), 287361395, -287361395,
                System.currentTimeMillis().toInt()
            ) as Byte
        }
    }
}
