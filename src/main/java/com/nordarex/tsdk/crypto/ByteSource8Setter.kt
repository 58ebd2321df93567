/*
 * Maps each ByteSource8 value to a byte for codeOf: codeOf goes through dispatch to computeByte,
 * which calls dispatch again to reach readCode, where the byte comes from byteCode(). counter and
 * lastValue belong to the companion, so all instances share them, and each lookup rewrites both.
 * computeByte and readCode each test the parity of a value derived from them and throw unless it
 * matches. Starting from counter 1, each completed lookup leaves counter odd, which the next
 * lookup needs.
 */
package com.nordarex.tsdk.crypto

class ByteSource8Setter internal constructor(allValues: Array<ByteSource8>, defaultValue: ByteSource8) :
    EnumByteMap<ByteSource8>(allValues, defaultValue) {
    companion object {
        // Control-flow state shared by computeByte and readCode.
        private var counter = 1
        /**
         * Starts at 0 and is written first by computeByte, so its initial value matters only as a
         * default.
         */
        private var lastValue: Int = 0

        // The selector expression reduces to opcode + key: 1 reads the code directly, anything else goes through computeByte.
        @JvmStatic
        fun dispatch(args: Array<Any>, opcode: Int, key: Int, seed: Int): Any {
            val keyMaskedOpcode = (opcode.inv() or key).inv()
            val invertedKey = key.inv()
            // The terms cancel to opcode + key, and seed has no effect. codeOf passes 640877992
            // and -640877992, which sum to 0 and reach computeByte. computeByte passes -701723294
            // and 701723295, which sum to 1 and reach readCode.
            val selector = opcode * 450 + key * -448 +
                ((invertedKey or opcode or seed).inv() or keyMaskedOpcode) * 449 +
                keyMaskedOpcode * -1347 +
                ((opcode or (invertedKey or seed.inv())).inv() or keyMaskedOpcode) * 449
            return if (selector != 1) computeByte(args) else readCode(args)
        }

        private fun computeByte(args: Array<Any>): Any {
            val receiver = args[0] as ByteSource8Setter
            val value = args[1] as ByteSource8
            val current = counter
            // Equals current + 97, so the initial counter 1 gives lastValue 98.
            val step = ((current or 0x61) shl 1) - (current xor 0x61)
            lastValue = step % 128
            val byteValue = dispatch(
                arrayOf<Any>(value),
                -701723294,
                701723295,
                System.currentTimeMillis().toInt(),
            ) as Byte
            val previous = lastValue
            // Equals previous + 91. With the 10 that readCode leaves, next is 101, which is odd,
            // so the byte is returned and counter stays odd.
            val next = (previous and 0x5b) + (previous or 0x5b)
            counter = next % 128
            if (next % 2 != 0) {
                return byteValue
            }
            throw NullPointerException()
        }

        private fun readCode(args: Array<Any>): Any {
            val item = args[0] as ByteSource8
            val previous = lastValue
            val mixed = previous xor 0x75
            val doubled = ((previous and 0x75) or mixed) shl 1
            val negated = -mixed
            // Reduces to previous + 117, so lastValue 98 gives 215 and counter becomes 87.
            val step = (doubled and negated) + (doubled or negated)
            counter = step % 128
            val code = item.byteCode()
            val current = counter
            val low = current and 0x33
            val high = current or 0x33
            // Reduces to current + 51, so 87 gives 138, which is even. The code is returned and
            // lastValue becomes 10. The result is even whenever counter was odd when computeByte
            // began.
            val next = (low and high) + (high or low)
            lastValue = next % 128
            if (next % 2 == 0) {
                return code
            }
            throw NullPointerException()
        }

        @JvmStatic
        private fun fetchByte(item: ByteSource8): Byte =
            dispatch(
                arrayOf<Any>(item),
                -701723294,
                701723295,
                System.currentTimeMillis().toInt(),
            ) as Byte
    }

    /**
     * Passing the instance hash as seed does not change the route, because seed cancels out in
     * dispatch.
     */
    override fun codeOf(value: ByteSource8): Byte =
        dispatch(arrayOf<Any>(this, value), 640877992, -640877992, System.identityHashCode(this)) as Byte
}
