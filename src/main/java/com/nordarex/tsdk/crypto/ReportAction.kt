/*
 * Checks two counts and a time value against two thresholds read from settings, and reports the
 * outcome to a DispatchController. invoke first raises a timeout if timeLimit exceeds baseA +
 * baseB. It then loads two setting values through the owner's settings source, logs the inputs and
 * each comparison, and calls onCheckFailed when any check fails. It always ends with
 * update(COMPLETED) unless something throws. Log text is built at call time by two companion
 * decoders, which call static helpers resolved by reflection and cached by integer key through
 * invokeCached.
 */
package com.nordarex.tsdk.crypto

import java.lang.reflect.Method

/**
 * Compares the recorded counts and timing against thresholds read from the owner's settings,
 * logs each comparison and reports the outcome to the controller.
 */
internal class ReportAction(private val timeLimit: Long, private val baseA: Int, private val baseB: Int,
                            private val owner: TransactionPresenter,
                            private val countX: Int, private val countY: Int, private val countZ: Int)
    : (DispatchController) -> Unit {

    override fun invoke(ct1: DispatchController) {
        // A timeout does not stop the method; the checks and the final update still run. Example:
        // timeLimit 500 with baseA 200 and baseB 250 gives 500 > 450, so onTimeout is called.
        if (timeLimit > ((baseA + baseB).toLong())) {
            TransactionPresenter.log(decodeString(0, "", "", "", '\u0000').intern())
            ct1.onTimeout()
        }

        // If find returns null, the !! on the next use throws NullPointerException before anything
        // is logged or reported.
        val firstSetting = (TransactionPresenter.dispatch(arrayOf<Any?>(owner), -207202805, 207202805,
            System.currentTimeMillis().toInt()) as SettingsSource)
            .find(SettingKeys.dispatch(arrayOf<Any?>(), -1875840172, 1875840251,
                System.currentTimeMillis().toInt()) as SettingKey)
        // result is the minimum percentage that both count ratios must reach for the check to
        // pass.
        val result = ScrollRender.navigationClick(firstSetting!!.value())

        val secondSetting = (TransactionPresenter.dispatch(arrayOf<Any?>(owner), -207202805, 207202805,
            System.currentTimeMillis().toInt()) as SettingsSource)
            .find(SettingKeys.dispatch(arrayOf<Any?>(), -166124761, 166124924,
                System.currentTimeMillis().toInt()) as SettingKey)
        // limit is the upper bound for timeLimit minus countZ.
        val limit = ScrollRender.navigationClick(secondSetting!!.value())

        TransactionPresenter.log(decodeBlocks(intArrayOf(), 17).intern() + countX +
            decodeBlocks(intArrayOf(), 21).intern() + countY +
            decodeBlocks(intArrayOf(), 28).intern() + result)

        TransactionPresenter.log(decodeString(673002868, "", "", "", '\u39e9').intern() + timeLimit +
            decodeBlocks(intArrayOf(), 26).intern() + countZ +
            decodeBlocks(intArrayOf(), 12).intern() + limit)

        val firstLabel = decodeBlocks(intArrayOf(), 70).intern()
        // Integer division truncates. Example: countX 45 and countY 50 give 90, and with result 95
        // the value logged is true, meaning below threshold. A zero divisor would throw
        // ArithmeticException, so a text is logged instead.
        val firstRatio: Any = if (countY != 0) {
            countX * 100 / countY < result
        } else {
            decodeString(-1372953108, "", "", "", '\ufa56').intern()
        }
        TransactionPresenter.log(firstLabel + firstRatio)

        val secondLabel = decodeBlocks(intArrayOf(), 70).intern()
        // Same test with the roles swapped. Example: 50 * 100 / 45 = 111, which is not below 95,
        // so false is logged.
        val secondRatio: Any = if (countX != 0) {
            countY * 100 / countX < result
        } else {
            decodeString(-1372953108, "", "", "", '\ufa56').intern()
        }
        TransactionPresenter.log(secondLabel + secondRatio)

        val limitLabel = decodeBlocks(intArrayOf(), 83).intern()
        // Example: timeLimit 500 and countZ 380 give 120, which is over a limit of 100. When
        // countZ exceeds timeLimit the difference clamps to 0.
        val overLimit = maxOf(0L, timeLimit - countZ) > limit
        TransactionPresenter.log(limitLabel + overLimit)

        // These are the negations of the three logged tests, with zero checks first. &&
        // short-circuits, so a zero count fails the check without reaching a division.
        val passed = countX != 0 && countY != 0 &&
            countX * 100 / countY >= result && countY * 100 / countX >= result &&
            maxOf(0L, timeLimit - countZ) <= limit
        if (!passed) {
            ct1.onCheckFailed()
        }
        // Sent on both outcomes, after onCheckFailed when the check failed.
        ct1.update(ByteDecodable.COMPLETED)
    }

    private companion object {
        /**
         * Step table read by methodName; a null value sends methodName down its else branch.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        /**
         * CHAR_KEY, LONG_KEY and INT_KEY are each xored with XOR_MASK before decodeString folds
         * them into every output char.
         */
        private const val CHAR_KEY = '\ubefe'
        private const val LONG_KEY = -117028630621378105L
        private const val INT_KEY = 2000469758

        // 0x92f4e2a0773cbefe as a signed long
        private const val XOR_MASK = -0x6d0b1d5f88c34102L
        /**
         * Passed through transformKeys to build the round keys; decodeBlocks reads entries 0
         * through 17 of the result.
         */
        private val keySchedule = intArrayOf()

        /** Calls a static method looked up by reflection and cached under [key]; unwraps the cause of failures. */
        private fun invokeCached(key: Int, resolve: () -> Method, vararg args: Any?): Any? {
            // The shared ReflectionCache.methods map is keyed by the given int, and resolve runs
            // only when that key is missing.
            try {
                val methods = ReflectionCache.methods
                var method = methods[key]
                if (method == null) {
                    method = resolve()
                    methods[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Method.invoke wraps the target's exception in InvocationTargetException, so its
                // cause is rethrown. Lookup failures with no cause are rethrown as they are.
                throw e.cause ?: e
            }
        }

        /**
         * Output has the same length as the input; each entry goes through one reflected
         * int-to-int method.
         */
        private fun transformKeys(source: IntArray): IntArray {
            val keys = IntArray(source.size)
            for (i in source.indices) {
                keys[i] = invokeCached(2088758631, {
                    (ReflectionCache.loadClass(34, '\u0000', 1194) as Class<*>)
                        .getMethod(methodName(0, 0x37, 0), Int::class.javaPrimitiveType)
                }, source[i]) as Int
            }
            return keys
        }

        /**
         * Each pair of ints is one block of two 32-bit halves and becomes four chars, so out holds
         * twice data.size chars.
         */
        private fun decodeBlocks(data: IntArray, length: Int): String {
            val state = CipherState()
            val block = CharArray(4)
            val out = CharArray(data.size * 2)
            // The first pass only gives the size of the key array; the second pass fills it.
            val sized = transformKeys(keySchedule)
            val keys = IntArray(sized.size)
            System.arraycopy(transformKeys(keySchedule), 0, keys, 0, sized.size)
            state.index = 0
            while (state.index < data.size) {
                val pos = state.index
                // The int is split into high and low 16-bit chars and rejoined below, so left ends
                // up equal to data[pos] and right equal to data[pos + 1].
                block[0] = (data[pos] shr 16).toChar()
                block[1] = data[pos].toChar()
                block[2] = (data[pos + 1] shr 16).toChar()
                block[3] = data[pos + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // Called once before and once after each block, on the same keys array.
                CipherState.toggleKeys(keys)
                // Each of the 16 rounds xors left with its round key and mixes it. A reflected
                // call then combines that with state to give the new right half, while the old
                // right becomes left.
                for (round in 0 until 16) {
                    state.left = state.left xor keys[round]
                    val mixed = CipherState.mix(state.left)
                    val next = invokeCached(-525720768, {
                        (ReflectionCache.loadClass(51, '\u2555', 3031) as Class<*>)
                            .getMethod(methodName(0, 0x33, 0), Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java)
                    }, state, mixed, state, state) as Int
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // After the rounds the halves swap back, each xored with one of the two final
                // keys, keys[16] or keys[17].
                val newRight = left xor keys[16]
                state.right = newRight
                val newLeft = right xor keys[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.toggleKeys(keys)
                // The block for int index i fills out[2i] to out[2i + 3].
                val at = state.index
                out[at * 2] = block[0]
                out[at * 2 + 1] = block[1]
                out[at * 2 + 2] = block[2]
                out[at * 2 + 3] = block[3]
                // No other line in the loop changes state.index, so the loop ends only if this
                // reflected call advances it.
                invokeCached(-1688645334, {
                    (ReflectionCache.loadClass(52, '\u7ba6', 2113) as Class<*>)
                        .getMethod(methodName(0, 0x36, 0), Any::class.java, Any::class.java)
                }, state, state)
            }
            // length trims the output and must not exceed data.size * 2.
            return String(out, 0, length)
        }

        /**
         * Works on copies of key and seed. The first key char is xored with mask and the third
         * seed char is shifted by offset before any data char is read.
         */
        private fun decodeString(offset: Int, key: String, seed: String, data: String, mask: Char): String {
            val dataChars = data.toCharArray()
            val seedChars = seed.toCharArray()
            val keyChars = key.toCharArray()
            val state = StreamState()
            val keyCopy = keyChars.copyOf()
            val seedCopy = seedChars.copyOf()
            keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
            seedCopy[2] = (seedCopy[2].code + offset).toChar()
            val out = CharArray(dataChars.size)
            state.index = 0
            while (state.index < dataChars.size) {
                // Both indices come from reflected calls on state, so which key and seed entries
                // are used depends on what state holds.
                val seedIndex = invokeCached(353130590, {
                    (ReflectionCache.loadClass(53, '\u0000', 1053) as Class<*>)
                        .getMethod(methodName(0, 0x35, 0), Any::class.java)
                }, state) as Int
                val keyIndex = invokeCached(-691465544, {
                    (ReflectionCache.loadClass(52, '\u7ba6', 2113) as Class<*>)
                        .getMethod(methodName(0, 0x34, 0), Any::class.java)
                }, state) as Int
                // Scaled by 32718 and passed, with the selected seed char, to a reflected call
                // that updates state.
                val first = keyCopy[state.index % 4].code * 32718
                val seedChar = seedCopy[seedIndex]
                invokeCached(-661413683, {
                    (ReflectionCache.loadClass(40, '\ub4c0', 1700) as Class<*>)
                        .getMethod(methodName(0, 0, 0), Any::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType)
                }, state, first, seedChar.code)
                val second = keyCopy[keyIndex].code * 32718
                val nextSeed = invokeCached(902311227, {
                    (ReflectionCache.loadClass(49, '\u0000', 2982) as Class<*>)
                        .getMethod(methodName(0, 1, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                }, second, seedCopy[seedIndex].code) as Char
                // The seed and key copies change at every step, so each output char depends on all
                // earlier ones.
                seedCopy[keyIndex] = nextSeed
                val current = state.current
                keyCopy[keyIndex] = current
                val index = state.index
                // Output char = state.current xor data char xor the three masked constants,
                // truncated to 16 bits.
                val mixed = (current.code xor dataChars[index].code).toLong() xor (LONG_KEY xor XOR_MASK)
                out[index] = ((INT_KEY.toLong() xor XOR_MASK).toInt().toLong() xor mixed xor
                    (CHAR_KEY.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = index + 1
            }
            return String(out)
        }

        /**
         * Builds a byte string whose first byte is valueSeed + 66, with each later byte lowering
         * the value by a step from nameBytes. Its length is 1 - 3 * lengthSeed.
         */
        private fun methodName(lengthSeed: Int, valueSeed: Int, offsetSeed: Int): String {
            val source = nameBytes
            var index = 4 - offsetSeed * 3
            var value = valueSeed + 66
            val length = 1 - lengthSeed * 3
            val bytes = ByteArray(length)
            var count = 0
            var step: Int
            if (source != null) {
                bytes[count++] = value.toByte()
                // With lengthSeed 0 the length is 1, so a non-null table returns here after one
                // byte.
                if (count == length) {
                    return latin1(bytes)
                }
                step = source[index].toInt()
            } else {
                // With no table the first step is index, 4 when offsetSeed is 0. A one-byte result
                // is then valueSeed + 62.
                step = index
            }
            while (true) {
                index++
                value -= step
                bytes[count++] = value.toByte()
                if (count == length) {
                    break
                }
                step = source!![index].toInt()
            }
            return latin1(bytes)
        }

        // Same result as the String(byte[], int) constructor with a high byte of 0.
        private fun latin1(bytes: ByteArray): String =
            String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
    }
}
