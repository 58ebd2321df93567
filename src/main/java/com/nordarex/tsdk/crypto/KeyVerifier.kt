/*
 * Checks a key byte array against a CardReader: isValid forwards to dispatch, which forwards to
 * verify, and verify branches on the array's first byte. An empty array reports an error and
 * returns false. A first byte of -128 builds a KeyBlock, checks it against the reader's key
 * context, hands the block's KeyInfo to the reader and then compares two clock readings. A first
 * byte of 119 defers to reader.check, and any other byte returns false. Every path also steps the
 * shared guardIndex and guardState counters by fixed amounts modulo 128, and their parity decides
 * whether a path returns or throws.
 */
package com.nordarex.tsdk.crypto

object KeyVerifier {

    // Guard counters, updated on every path; their parity selects between the normal and the trap branches.
    private var guardIndex: Int = 1
    private var guardState: Int = 0

    init {
        val state = guardState
        // (a and b) + (a or b) equals a + b, so this is (guardState + 117) % 128; with guardState
        // 0 it gives 117.
        guardIndex = ((state and 0x75) + (state or 0x75)) % 128
    }

    @JvmStatic
    fun isValid(data: ByteArray, reader: CardReader): Boolean {
        // dispatch never reads the three seed arguments; the result is verify's Boolean, and any
        // exception thrown inside verify propagates to the caller.
        return dispatch(
            arrayOf(data, reader),
            2095676267,
            -2095676267,
            System.currentTimeMillis().toInt()
        ) as Boolean
    }

    @JvmStatic
    fun dispatch(os: Array<Any?>, seed1: Int, seed2: Int, seed3: Int): Any? {
        // Only os is used; seed1, seed2 and seed3 have no effect on the result.
        return verify(os)
    }

    private fun verify(os: Array<Any?>): Any? {
        // os must hold a ByteArray and then a CardReader, otherwise these casts throw
        // ClassCastException.
        val data = os[0] as ByteArray
        val reader = os[1] as CardReader

        val entryState = guardState
        val entryLow = entryState and 0xd
        val entryHigh = (entryState xor 0xd) or entryLow
        // This works out to (guardState + 13) % 128. Every counter write below adds an odd
        // constant, either to guardState to set guardIndex or to guardIndex to set guardState, so
        // from guardState 0 guardState stays even and guardIndex stays odd. For example, 0 gives
        // guardIndex 13, then guardState (13 + 69) % 128 = 82 on the non-empty path.
        guardIndex = ((entryLow and entryHigh) + (entryHigh or entryLow)) % 128

        val empty: Int
        if (data.isEmpty()) {
            val index = guardIndex
            val low = index and 0x47
            // Simplifies to (guardIndex + 71) % 128, which keeps guardState even.
            val next = ((((index xor 0x47) or low) shl 1) - (-((index or 0x47) and low.inv())).inv()) - 1
            guardState = next % 128
            empty = 1
        } else {
            val index = guardIndex
            val low = index and 0x45
            // Simplifies to (guardIndex + 69) % 128.
            val next = low - (-(-((index xor 0x45) or low))).inv() - 1
            guardState = next % 128
            empty = 0
        }

        if (empty == 0) {
            val head = data[0].toInt()
            // -128 is the byte 0x80 read as a signed value.
            if (head == -128) {
                val keyBlock = try {
                    // A constructor failure with InvalidArgument is reported as 20004 and ends
                    // with false; other exceptions propagate.
                    KeyBlock(data)
                } catch (e: InvalidArgument) {
                    ErrorReporter.report(20004, null, 6)
                    return false
                }
                val state = guardState
                val low = state and 0x63
                val high = -(-(state or 0x63))
                // (guardState + 99) % 128; for example, 82 gives 53.
                guardIndex = ((low xor high) + ((high and low) shl 1)) % 128

                // The block is checked against reader.keyContext(); a false result is reported as
                // 20005 and returns false.
                if (!(KeyBlock.dispatch(
                        arrayOf<Any?>(keyBlock, reader.keyContext()),
                        -362926808,
                        362926809,
                        System.identityHashCode(keyBlock)
                    ) as Boolean)
                ) {
                    val failState = guardState
                    // (guardState + 115) % 128; this update and the next one only touch
                    // guardIndex.
                    guardIndex = ((((failState or 0x73) shl 1) - (failState xor 0x73))) % 128
                    ErrorReporter.report(20005, null, 6)
                    val exitState = guardState
                    val exitLow = exitState and 0x27
                    val exitHigh = -(-((exitState xor 0x27) or exitLow))
                    guardIndex = ((exitLow and exitHigh) + (exitHigh or exitLow)) % 128
                    return false
                }

                // Reached only after the check passes: a second KeyBlock.dispatch call with just
                // the block is cast to KeyInfo and passed with the reader to CardReader.dispatch,
                // whose return value is dropped.
                CardReader.dispatch(
                    arrayOf<Any?>(
                        reader,
                        KeyBlock.dispatch(
                            arrayOf<Any?>(keyBlock),
                            -1200761871,
                            1200761876,
                            System.identityHashCode(keyBlock)
                        ) as KeyInfo
                    ),
                    1281003368,
                    -1281003359,
                    System.identityHashCode(reader)
                )

                // Time-based integrity check; a failed check ends in a division by zero.
                val now = System.currentTimeMillis().toInt()
                // Everything down to left is plain Int arithmetic on one clock reading truncated
                // to Int; the multiplications by 497 here and below wrap silently on overflow.
                val nowAndKey = 0xbfff7783.toInt() and now
                val notNow = now.inv()
                val nowOrKey = ((0xbfff7783.toInt() or now) and nowAndKey.inv()) or nowAndKey
                val orZero = nowOrKey and 0
                val orInverted = ((nowOrKey or -1) and (nowOrKey and 0.inv()).inv()) and 0.inv()
                val firstA = (orInverted and orZero) or (orZero xor orInverted)
                val mixed = (notNow.inv() and 0x32376083) or (0xcdc89f7c.toInt() and notNow)
                val masked = 0x32376083 and notNow
                val merged = ((mixed and masked) or (mixed xor masked)) or 0x501388fe
                val mergedZero = merged and 0
                val mergedInverted = ((merged.inv() and 0.inv()) or (merged and 0)) and 0.inv()
                val firstB = (mergedInverted and mergedZero) or (mergedZero xor mergedInverted)
                val firstDiff = (firstB.inv() and firstA) or (firstA.inv() and firstB)
                val firstCommon = firstA and firstB
                val firstProduct = ((firstCommon and firstDiff) or (firstDiff xor firstCommon)) * 497
                val productAnd = 0x667a8c5c and firstProduct
                val productXor = (firstProduct or 0x667a8c5c) and productAnd.inv()
                val carry = productAnd shl 1
                val firstSum = (productXor xor carry) + ((productXor and carry) shl 1)
                val nowZero = now and 0
                val nowInverted = ((now and 0.inv()).inv() and (now or -1)) and 0.inv()
                val nowInvertedCopy = (nowZero and nowInverted) or (nowZero xor nowInverted)
                val keyAnd = 0xafec7701.toInt() and nowInvertedCopy
                val keyXor = (nowInvertedCopy or 0xafec7701.toInt()) and keyAnd.inv()
                val cleared = ((keyXor and keyAnd) or (keyXor xor keyAnd)).inv()
                val clearedAnd = cleared and 0x10130082
                val clearedXor = (cleared or 0x10130082) and clearedAnd.inv()
                val secondA = (clearedXor and clearedAnd) or (clearedXor xor clearedAnd)
                val widened = (now and 0x7237e8ff) or ((notNow and 0x7237e8ff) or (0x8dc81700.toInt() and now))
                val secondB = (widened.inv() and 0.inv()) or (widened and 0)
                val secondDiff = (secondB.inv() and secondA) or (secondA.inv() and secondB)
                val secondCommon = secondB and secondA
                val secondProduct = ((secondCommon and secondDiff) or (secondDiff xor secondCommon)) * 497
                val left = ((secondProduct.inv() and firstSum) or (firstSum.inv() and secondProduct)) +
                    ((secondProduct and firstSum) shl 1)

                // A second clock reading, taken after the first, feeds right in the same way, so
                // the outcome depends on both readings.
                val later = System.currentTimeMillis().toInt()
                val notLater = later.inv()
                val laterOr = (0x7f37c373 and later) or ((0x7f37c373 and notLater) or (0x80c83c8c.toInt() and later))
                val laterOrAll = laterOr and 0.inv()
                val thirdA = (laterOr or -1) and ((laterOrAll.inv() and 0.inv()) or (laterOrAll and 0))
                val laterZero = later and 0
                val laterInverted = ((later and 0) or (notLater and 0.inv())) and 0.inv()
                val laterInvertedCopy = (laterZero and laterInverted) or (laterZero xor laterInverted)
                val spread = 0x77054171 xor laterInvertedCopy
                val spreadAnd = laterInvertedCopy and 0x77054171
                val spreadOr = (spreadAnd and spread) or (spread xor spreadAnd)
                val flipped = (spreadOr and 0x2d32c353) or (spreadOr.inv() and 0xd2cd3cac.toInt())
                val flippedAnd = spreadOr and 0xd2cd3cac.toInt()
                val flippedOr = (flippedAnd and flipped) or (flipped xor flippedAnd)
                val flippedAll = flippedOr and 0.inv()
                val thirdB = (flippedOr.inv() or flippedAll) and ((flippedAll and 0) or (flippedAll.inv() and 0.inv()))
                val thirdProduct = ((thirdA and thirdB) or (thirdA xor thirdB)) * 497
                val thirdSum = (0x3146cb6c and thirdProduct) + (thirdProduct or 0x3146cb6c)
                val laterAll = later and 0.inv()
                val laterKey = ((notLater or laterAll) and laterAll.inv()) or 0x2d32c353
                val laterKeyInverted = (laterKey or -1) and (laterKey and 0.inv()).inv()
                val fourthA = (laterKeyInverted and 0x52050020) or (laterKeyInverted xor 0x52050020)
                val laterMask = (later and 0xf7cd7dfd.toInt()) or (0xf7cd7dfd.toInt() xor later)
                val laterMaskAll = laterMask and 0.inv()
                val fourthB = (laterMask or -1) and ((laterMaskAll or -1) and (laterMaskAll and 0.inv()).inv())
                val fourthProduct = ((fourthB and fourthA) or ((fourthB.inv() and fourthA) or (fourthA.inv() and fourthB))) * 497
                val right = (thirdSum xor fourthProduct) + ((fourthProduct and thirdSum) shl 1)

                // When left exceeds right, the ArithmeticException escapes from isValid; otherwise
                // this path returns true.
                if (left > right) {
                    64 / 0
                    return true
                }
                return true
            }

            if (head == 119) {
                val state = guardState
                val low = state and 0x4d
                val high = -(-((state xor 0x4d) or low))
                val next = (low xor high) + ((high and low) shl 1)
                // next is guardState + 77, which is odd for an even guardState, so the first
                // branch runs reader.check alone; for example, 82 gives 159.
                guardIndex = next % 128
                val result: Boolean
                if (next % 2 != 0) {
                    // For keys starting with 119, reader.check with Flags.standard decides the
                    // result.
                    result = reader.check(data, Flags.standard)
                } else {
                    result = reader.check(data, Flags.standard)
                    8 / 0
                }
                val index = guardIndex
                // Simplifies to guardIndex + 105, which is even for an odd guardIndex, so result
                // is returned; for example, 31 gives 136 and guardState 8.
                val after = ((((index xor 0x69) or (index and 0x69)) shl 1) -
                    (-((index.inv() and 0x69) or (index and 0x69.inv()))).inv()) - 1
                guardState = after % 128
                if (after % 2 == 0) {
                    return result
                }
                throw NullPointerException()
            }

            val otherState = guardState
            val otherLow = otherState and 0x79
            val otherHigh = -(-(otherState or 0x79))
            // (guardState + 121) % 128 before any other first byte is rejected.
            guardIndex = ((otherLow and otherHigh) + (otherHigh or otherLow)) % 128
            return false
        }

        // guardIndex is odd here, so emptyNext is even and 20003 is reported; for example,
        // guardIndex 13 gives 88.
        val emptyNext = guardIndex + 75
        guardState = emptyNext % 128
        if (emptyNext % 2 == 0) {
            ErrorReporter.report(20003, null, 6)
        } else {
            ErrorReporter.report(11455, null, 58)
        }
        val emptyState = guardState
        val emptyLow = emptyState and 0x7d
        val doubled = ((emptyState xor 0x7d) or emptyLow) shl 1
        val negated = -((emptyState or 0x7d) and emptyLow.inv())
        // This equals doubled + negated, which is guardState + 125, odd for an even guardState, so
        // the call returns false; for example, 88 gives 213 and guardIndex 85.
        val last = ((doubled or negated) shl 1) - (negated xor doubled)
        guardIndex = last % 128
        if (last % 2 != 0) {
            return false
        }
        throw NullPointerException()
    }
}
