/*
 * Maps each ModeSource value to a byte for byteOf: byteOf goes through dispatch to computeMode,
 * which calls dispatch again to reach readCode, where the byte comes from modeCode(). lastValue
 * and counter belong to the companion, so all instances share them and each lookup rewrites them.
 * computeMode and readCode each branch on the parity of a value derived from this state and throw
 * unless it matches. Starting from lastValue 0, each completed lookup leaves lastValue even, which
 * the next lookup needs.
 */
package com.nordarex.tsdk.crypto

class ModeSourceSetter internal constructor(allValues: Array<ModeSource>, defaultValue: ModeSource) :
    EnumByteMapper<ModeSource>(allValues, defaultValue) {
    companion object {
        // Control-flow state shared by computeMode and readCode.
        private var lastValue: Int = 0
        private var counter = 1

        // The selector expression reduces to opcode + key: 1 goes through computeMode, anything else reads the code directly.
        @JvmStatic
        fun dispatch(args: Array<Any>, opcode: Int, key: Int, seed: Int): Any {
            val invertedKey = key.inv()
            val invertedSeed = seed.inv()
            // The terms cancel to opcode + key, independent of seed. byteOf passes -249270371 and
            // 249270372, which sum to 1 and reach computeMode. computeMode passes -2098355742 and
            // 2098355742, which sum to 0 and reach readCode.
            val selector = opcode * 960 + key * -1917 +
                ((invertedKey or invertedSeed).inv() or (opcode or seed).inv()) * 959 +
                invertedKey * -959 +
                ((opcode or invertedSeed).inv() or (invertedKey or seed).inv()) * 959
            return if (selector != 1) readCode(args) else computeMode(args)
        }

        private fun computeMode(args: Array<Any>): Any {
            val receiver = args[0] as ModeSourceSetter
            val value = args[1] as ModeSource
            val current = lastValue
            val doubled = ((current xor 0x7d) or (current and 0x7d)) shl 1
            val negated = -((current.inv() and 0x7d) or (current and 0x7d.inv()))
            // Reduces to lastValue + 125. From lastValue 0 the step is 125, which is odd, so
            // branch becomes 31 and the byte is fetched on the returning path.
            val step = ((doubled or negated) shl 1) - (negated xor doubled)
            counter = step % 128
            val branch = if (step % 2 == 0) 88 else 31
            val byteValue: Byte
            if (branch != 88) {
                byteValue = dispatch(
                    arrayOf<Any>(value),
                    -2098355742,
                    2098355742,
                    System.currentTimeMillis().toInt(),
                ) as Byte
            } else {
                // Reached only when lastValue was odd on entry.
                byteValue = dispatch(
                    arrayOf<Any>(value),
                    -2098355742,
                    2098355742,
                    System.currentTimeMillis().toInt(),
                ) as Byte
                throw ArithmeticException("/ by zero")
            }
            val updated = lastValue
            val low = updated and 0x29
            // Reduces to updated + 41, so the 24 that readCode leaves gives counter 65.
            val next = low - (-(-((updated xor 0x29) or low))).inv() - 1
            counter = next % 128
            return byteValue
        }

        private fun readCode(args: Array<Any>): Any {
            val item = args[0] as ModeSource
            // With counter 125 from computeMode, step is 152, which is even, so modeCode() is
            // returned and lastValue becomes 24. An even lastValue into computeMode always gives
            // an odd counter, which makes this step even.
            val step = counter + 27
            lastValue = step % 128
            if (step % 2 == 0) {
                return item.modeCode()
            }
            item.modeCode()
            throw NullPointerException()
        }

        @JvmStatic
        private fun byteValue(item: ModeSource): Byte =
            dispatch(
                arrayOf<Any>(item),
                -2098355742,
                2098355742,
                System.currentTimeMillis().toInt(),
            ) as Byte
    }

    /**
     * Passing the instance hash as seed does not change the route, because seed cancels out in
     * dispatch.
     */
    override fun byteOf(value: ModeSource): Byte =
        dispatch(arrayOf<Any>(this, value), -249270371, 249270372, System.identityHashCode(this)) as Byte
}
