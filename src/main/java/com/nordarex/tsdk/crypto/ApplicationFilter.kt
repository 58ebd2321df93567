/*
 * Holds a byte array and a cleared flag behind the ClearableBytes members. Every member except
 * close is routed through the companion dispatch, which picks a branch from the sum of its key and
 * salt arguments, so the seed never changes the result. Reads of the bytes first ask dispatch for
 * the cleared flag and throw while it is set, and markCleared recomputes that flag from the
 * object's identity hash. close, getIndex and overwrite pass the object on to
 * ClearableBytes.Defaults.dispatch. The two companion counters are shared by all instances and are
 * advanced by each branch before it returns.
 */
package com.nordarex.tsdk.crypto

import androidx.annotation.VisibleForTesting

/**
 * data is the array that bytes() hands out, and cleared starts false unless the constructor gets
 * true. Both are read and written only inside the companion's branches.
 */
internal abstract class ApplicationFilter private constructor(private val data: ByteArray, private var cleared: kotlin.Boolean = false) : ClearableBytes {

    @VisibleForTesting
    final override fun overwrite(bytes: ByteArray) {
        // Key and salt sum to 0, so dispatch takes its else branch. That branch forwards this
        // object and bytes to ClearableBytes.Defaults.dispatch with a pair summing to 2 and
        // returns null.
        dispatch(arrayOf<Any?>(this, bytes), -1353335724, 1353335724, System.identityHashCode(this))
    }

    override fun close() {
        val even = evenState
        val common = even and 0x79
        // Reduces to evenState + 0x79. With evenState 0 this gives 121, which is odd, so marker is
        // 14 and the first branch runs without reaching the division.
        val next = common - ((even xor 0x79) or common).inv() - 1
        oddState = next % 128
        val marker = if (next % 2 == 0) 59 else 14
        val args = arrayOfNulls<Any>(1)
        if (marker != 59) {
            args[0] = this
            // Both branches make the same call with a key pair summing to 1; only the second one
            // adds the division by zero.
            ClearableBytes.Defaults.dispatch(args, 1883893770, -1883893769, System.currentTimeMillis().toInt())
        } else {
            args[0] = this
            ClearableBytes.Defaults.dispatch(args, 1883893770, -1883893769, System.currentTimeMillis().toInt())
            try {
                val crash = 60 / 0
            } catch (e: Throwable) {
                throw e
            }
        }
    }

    final override fun isCleared(): Boolean {
        // The pair sums to 4, so dispatch reaches readCleared, and the boxed flag is cast back to
        // Boolean.
        return dispatch(arrayOf<Any?>(this), 493670393, -493670389, System.identityHashCode(this)) as Boolean
    }

    fun getIndex(): Int {
        // The pair sums to 3, and that branch takes the index from
        // ClearableBytes.Defaults.dispatch with a pair summing to 0.
        return dispatch(arrayOf<Any?>(this), 659061248, -659061245, System.identityHashCode(this)) as Int
    }

    final override fun bytes(): ByteArray {
        // The pair sums to 1, reaching readData, which throws IllegalStateException while the
        // object is marked cleared.
        return dispatch(arrayOf<Any?>(this), -1666671016, 1666671017, System.identityHashCode(this)) as ByteArray
    }

    final override fun markCleared() {
        // The pair sums to 2, reaching updateClearedFlag. The flag it stores depends only on this
        // object's identity hash, not on any argument.
        dispatch(arrayOf<Any?>(this), 711784186, -711784184, System.identityHashCode(this))
    }

    companion object {
        // Parity state: evenState stays even and oddState odd, so the trap branches are never taken.
        private var evenState: Int = 0

        private var oddState: Int = 1

        // Routes to the implementation selected by the key pair.
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, salt: Int, seed: Int): Any? {
            val notSalt = salt.inv()
            val neither = (seed or salt).inv()
            // Expands to key + salt for every seed. The two seed-dependent OR terms both contain
            // the disjoint bits ~seed and ~salt, which cancel in their difference, leaving
            // key*(392-391) + salt*(392-196-195). For example, isCleared gives 493670393 +
            // (-493670389) = 4.
            val selector = key * -391 + salt * -195 + ((notSalt or key).inv() or neither) * -196 + (salt or key) * 392 +
                ((key.inv() or notSalt).inv() or neither) * 196
            return when (selector) {
                1 -> {
                    readData(args)
                }
                2 -> {
                    updateClearedFlag(args)
                }
                3 -> {
                    val filter = args[0] as ApplicationFilter
                    val odd = oddState
                    // (x and c) + (x or c) equals x + c, so this is oddState + 51, which is even
                    // whenever oddState is odd.
                    val sum = (odd and 0x33) + (odd or 0x33)
                    evenState = sum % 128
                    val parity = sum % 2
                    val index = ClearableBytes.Defaults.dispatch(arrayOf<Any?>(filter), 1465420534, -1465420534, System.currentTimeMillis().toInt()) as Int
                    val oddAfter = oddState
                    val common = oddAfter and 0x61
                    val doubledOr = ((oddAfter xor 0x61) or common) shl 1
                    val negXor = -((oddAfter or 0x61) and common.inv())
                    // doubledOr is 2*(odd or 0x61) and negXor is -(odd xor 0x61), so next equals
                    // oddState + 0x61 and evenState stays even.
                    val next = (doubledOr xor negXor) + ((negXor and doubledOr) shl 1)
                    evenState = next % 128
                    val parityAfter = next % 2
                    index
                }
                4 -> {
                    readCleared(args)
                }
                else -> {
                    val filter = args[0] as ApplicationFilter
                    val bytes = args[1] as ByteArray
                    // With oddState 1, this stores 84 in evenState.
                    val sum = oddState + 83
                    evenState = sum % 128
                    val parity = sum % 2
                    ClearableBytes.Defaults.dispatch(arrayOf<Any?>(filter, bytes), -340421955, 340421957, System.currentTimeMillis().toInt())
                    val odd = oddState
                    val doubledOr = ((odd xor 1) or (odd and 1)) shl 1
                    val negXor = -((odd.inv() and 1) or (odd and 1.inv()))
                    // doubledOr is 2*(odd or 1) and negXor is -(odd xor 1), so next is odd + 1,
                    // which is again even.
                    val next = ((doubledOr or negXor) shl 1) - (negXor xor doubledOr)
                    evenState = next % 128
                    val parityAfter = next % 2
                    null
                }
            }
        }

        // Mixed boolean-arithmetic predicate over the identity hash code that decides the flag value.
        private fun updateClearedFlag(args: Array<Any?>): Any? {
            // Only the first element of args is used. hash and the later hash2 are both identity
            // hash codes of filter, so for a given object both halves of the predicate start from
            // the same value.
            val filter = args[0] as ApplicationFilter
            val hash = System.identityHashCode(filter)
            val notHash = hash.inv()
            val inverted = (hash and 0) or (notHash and 0.inv())
            val maskedA = 0x15cda63 and inverted
            val termA = -(-((((inverted or 0x15cda63) and maskedA.inv()) or maskedA) * -757))
            val carryA = 0xb82e54a6.toInt() and termA
            val doubledOrA = ((0xb82e54a6.toInt() xor termA) or carryA) shl 1
            val negXorA = -((termA or 0xb82e54a6.toInt()) and carryA.inv())
            val sumA = ((doubledOrA or negXorA) shl 1) - (negXorA xor doubledOrA)
            val maskedB = 0xc55fdaf7.toInt() and hash
            val xorB = (0xc55fdaf7.toInt() or hash) and maskedB.inv()
            val orB = (xorB and maskedB) or (xorB xor maskedB)
            val zeroB = orB and 0
            val notOrB = orB.inv() and 0.inv()
            val termB = -(-(((notOrB and zeroB) or (zeroB xor notOrB)) * 1514))
            val carryB = sumA and termB
            val xorSumB = (termB or sumA) and carryB.inv()
            val shiftedCarryB = carryB shl 1
            val sumB = (xorSumB xor shiftedCarryB) + ((xorSumB and shiftedCarryB) shl 1)
            val hashBits = hash and 0.inv()
            val notHashBits = (hashBits or notHash) and ((hashBits and 0.inv()).inv() and (hashBits or -1))
            val maskedC = 0xc44b98f4.toInt() and notHashBits
            val xorC = (notHashBits or 0xc44b98f4.toInt()) and maskedC.inv()
            val orC = (xorC and maskedC) or (xorC xor maskedC)
            val orCBits = orC and 0.inv()
            val notOrC = (orC.inv() or orCBits) and ((orCBits and 0.inv()).inv() and (orCBits or -1))
            val xorD = (notOrC.inv() and 0x1144203) or (0xfeebbdfc.toInt() and notOrC)
            val maskedD = notOrC and 0x1144203
            val orD = (maskedD and xorD) or (xorD xor maskedD)
            val orE = (hash and 0x3bfcff6b) or (0x3bfcff6b xor hash)
            val zeroE = orE and 0
            val notOrE = ((orE or -1) and (orE and 0.inv()).inv()) and 0.inv()
            val selectedE = (notOrE and zeroE) or (zeroE xor notOrE)
            val termC = -(-(((selectedE and orD) or ((selectedE.inv() and orD) or (orD.inv() and selectedE))) * 757))
            // ((a or b) shl 1) - (a xor b) equals a + b, so left is sumB + termC.
            val left = ((sumB or termC) shl 1) - (termC xor sumB)
            val hash2 = System.identityHashCode(filter)
            val hash2Bits = hash2 and 0.inv()
            val notHash2Bits = hash2Bits.inv()
            val inverted2 = (hash2 or -1) and notHash2Bits
            val xorF = (inverted2.inv() and 0xe43ef000.toInt()) or (inverted2 and 0x1bc10fff)
            val maskedF = inverted2 and 0xe43ef000.toInt()
            val orF = (maskedF and xorF) or (xorF xor maskedF)
            val xnorG = (orF and 0x9faf5912.toInt()) or (orF.inv() and 0x6050a6ed)
            val maskedG = orF and 0x6050a6ed
            val orG = (maskedG and xnorG) or (xnorG xor maskedG)
            val orGBits = orG and 0.inv()
            val notOrG = (orG or -1) and ((orGBits or -1) and (orGBits and 0.inv()).inv())
            val notHash2 = hash2.inv()
            val inverted3 = (hash2 and 0) or (notHash2 and 0.inv())
            val xorH = 0x9faf5912.toInt() xor inverted3
            val restored = inverted3.inv()
            val maskedH = 0x9faf5912.toInt() and inverted3
            val orH = 0x1bc10fff or ((xorH xor maskedH) or (xorH and maskedH))
            val zeroH = orH and 0
            val notOrH = ((orH or -1) and (orH and 0.inv()).inv()) and 0.inv()
            val selectedH = (notOrH and zeroH) or (zeroH xor notOrH)
            val xorI = notOrG xor selectedH
            val andI = notOrG and selectedH
            val termD = ((andI and xorI) or (xorI xor andI)) * -184
            val carryD = 0x4f563d4c and termD
            val xorSumD = (termD or 0x4f563d4c) and carryD.inv()
            val shiftedCarryD = -(-(carryD shl 1))
            val sumD = (xorSumD xor shiftedCarryD) + ((xorSumD and shiftedCarryD) shl 1)
            val inverted4 = (notHash2 or hash2Bits) and ((notHash2Bits and 0.inv()) or (hash2Bits and 0))
            val maskedJ = 0xe43ef000.toInt() and inverted4
            val xorJ = (inverted4 or 0xe43ef000.toInt()) and maskedJ.inv()
            val orJ = (xorJ and maskedJ) or (xorJ xor maskedJ)
            val orJBits = orJ and 0.inv()
            val notOrJ = (orJ.inv() or orJBits) and ((orJBits and 0.inv()).inv() and (orJBits or -1))
            val xorK = (notOrJ.inv() and 0x4006ed) or (0x4006ed.inv() and notOrJ)
            val maskedK = notOrJ and 0x4006ed
            val orK = (maskedK and xorK) or (xorK xor maskedK)
            val orL = (0x9faf5912.toInt() and restored) or (inverted3 and 0x6050a6ed) or (0x9faf5912.toInt() and inverted3)
            val zeroL = orL and 0
            val notOrL = orL.inv() and 0.inv()
            val selectedL = (notOrL and zeroL) or (zeroL xor notOrL)
            val termE = -(-(((orK and selectedL) or (orK xor selectedL)) * 184))
            val right = sumD - (-((termE.inv() and 0.inv()) or (termE and 0))).inv() - 1
            // The threshold reduces to right - 21594297, because (right or -1) shl 1 is -2. A left
            // above it sets the flag to false; anything else sets it to true.
            if ((if (left > (((right or -1) shl 1) - right.inv() - 21594295 - 1)) 65 else 95) != 95) {
                filter.cleared = false
            } else {
                filter.cleared = true
            }
            val even = evenState
            // sum is evenState + 0x55, which is odd whenever evenState is even, so the method
            // returns null. With evenState 0, oddState becomes 85.
            val sum = (even and 0x55) + (even or 0x55)
            oddState = sum % 128
            if ((if (sum % 2 == 0) 80 else 25) == 25) {
                return null
            }
            try {
                throw NullPointerException()
            } catch (e: Throwable) {
                throw e
            }
        }

        private fun readCleared(args: Array<Any?>): Any? {
            val filter = args[0] as ApplicationFilter
            val sum = oddState + 84
            // ~sum + 2*sum equals sum - 1, so next is oddState + 83. With oddState 1 that is 84,
            // which is even, so marker is 0 and the flag is returned without the division.
            val next = sum.inv() + ((sum and 0.inv()) shl 1)
            evenState = next % 128
            val marker = if (next % 2 == 0) 0 else 1
            val cleared = filter.cleared
            if (marker != 0) {
                try {
                    val crash = 36 / 0
                } catch (e: Throwable) {
                    throw e
                }
            }
            return cleared
        }

        private fun readData(args: Array<Any?>): Any? {
            val filter = args[0] as ApplicationFilter
            val sum = oddState + 51
            evenState = sum % 128
            val cleared: Boolean
            // With oddState 1, sum is 52 and the first branch runs. Both branches query the flag
            // through dispatch with the isCleared pair, which lands in readCleared.
            if ((if (sum % 2 != 0) 38 else 81) != 38) {
                cleared = dispatch(arrayOf<Any?>(filter), 493670393, -493670389, System.identityHashCode(filter)) as Boolean
            } else {
                cleared = dispatch(arrayOf<Any?>(filter), 493670393, -493670389, System.identityHashCode(filter)) as Boolean
                try {
                    val crash = 41 / 0
                } catch (e: Throwable) {
                    throw e
                }
            }
            if (!cleared) {
                // The stored array itself is returned, not a copy, so callers share it with this
                // object.
                val bytes = filter.data
                // Equals oddState + 115, for example 116 when oddState is 1.
                val next = oddState + 116 - 0 - 1
                evenState = next % 128
                val parity = next % 2
                return bytes
            }
            // Reached whenever the flag read above is true, so bytes() fails for a cleared object
            // until updateClearedFlag stores false again.
            throw IllegalStateException()
        }
    }
}
