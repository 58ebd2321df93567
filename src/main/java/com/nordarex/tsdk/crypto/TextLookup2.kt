/*
 * Routes decode requests for Mask, TextSource and Portrait objects to MaskDecoder.decode,
 * FixedTextHolder.textOf or PortraitRecord.fieldOf, chosen by the sum of two key integers given to
 * dispatch. Each route first updates the file-level counters stateA and stateB. Their parity then
 * decides whether the fetched result is returned or an exception is thrown after fetching it.
 * Because all routes share these counters, a call's outcome depends on the calls that ran before
 * it.
 */
package com.nordarex.tsdk.crypto

import java.util.UUID

/**
 * Uses decode keys summing to 4. i2 equals stateA + 123; from the initial stateA of 1 that is 124,
 * which is even. Then i3 = 124 + 93 = 217 is odd, stateA becomes 89, and the text is returned. An
 * odd i2 decodes and then throws NullPointerException.
 */
private fun maskTextOf(os: Array<Any?>): Any? {
        val mask = os[0] as Mask
        val sa = stateA
        val i = sa and 0x7b
        val i1 = (sa xor 0x7b) or i
        val i2 = (i and i1) + (i1 or i)
        stateB = i2 % 128
        val decode: String
        if (i2 % 2 == 0) {
            decode = MaskDecoder.decode(arrayOf<Any?>(mask as MaskDecoder), 1607772559, -1607772555, System.identityHashCode(mask)) as String
            val sb = stateB
            val i3 = (sb and 0x5e) + (sb or 0x5e) - 0 - 1
            stateA = i3 % 128
            if (i3 % 2 != 0) return decode else {
                try {
                    val i4 = 30 / 0
                    return decode
                } catch (e: Throwable) {
                    throw e
                }
            }
        }
        decode = MaskDecoder.decode(arrayOf<Any?>(mask as MaskDecoder), 1607772559, -1607772555, System.identityHashCode(mask)) as String
        try {
            throw NullPointerException()
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Uses decode keys summing to 6. i3 reduces to stateA + 35, and stateA does not change in
     * between. So the array is returned only when stateA is odd (1 gives 36); otherwise
     * NullPointerException follows the decode.
     */
    private fun maskBytesOf(os: Array<Any?>): Any? {
        val mask = os[0] as Mask
        val i = stateA + 85
        stateB = i % 128
        val i1 = i % 2
        val decode = MaskDecoder.decode(arrayOf<Any?>(mask as MaskDecoder), 717315536, -717315530, System.identityHashCode(mask)) as ByteArray
        val sa = stateA
        val i2 = sa and 0x23
        val i3 = ((sa or 0x23) and i2.inv()) - (-(-(i2 shl 1))).inv() - 1
        stateB = i3 % 128
        if (i3 % 2 == 0) return decode else {
            try {
                throw NullPointerException()
            } catch (e: Throwable) {
                throw e
            }
        }
    }

    /**
     * Uses keys summing to 2. i equals stateA + 41 and i5 equals stateB + 33. From stateA 1 the
     * path is 42 (even), then stateB 42, then i5 75 (odd), so stateA becomes 75 and the text is
     * returned.
     */
    private fun maskTextAltOf(os: Array<Any?>): Any? {
        val mask = os[0] as Mask
        val sa = stateA
        val i = (sa and 0x29) + (sa or 0x29)
        stateB = i % 128
        val decode: String
        if (i % 2 == 0) {
            decode = MaskDecoder.decode(arrayOf<Any?>(mask as MaskDecoder), -2075137541, 2075137543, System.identityHashCode(mask)) as String
            val sb = stateB
            val i2 = sb or 0x21
            val i3 = i2 shl 1
            val i4 = -((sb and 0x21).inv() and i2)
            val i5 = (i3 and i4) + (i3 or i4)
            stateA = i5 % 128
            if (i5 % 2 != 0) return decode
            try {
                throw NullPointerException()
            } catch (e: Throwable) {
                throw e
            }
        }
        decode = MaskDecoder.decode(arrayOf<Any?>(mask as MaskDecoder), -2075137541, 2075137543, System.identityHashCode(mask)) as String
        try {
            throw NullPointerException()
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Uses keys summing to 3. i2 reduces to stateB + 47; from stateB 0 that is 47, which is odd,
     * so the text is returned directly and stateA becomes 47.
     */
    private fun maskTextBOf(os: Array<Any?>): Any? {
        val mask = os[0] as Mask
        val sb = stateB
        val i = sb and 0x2f
        val i2 = i - (((sb xor 0x2f) or i).inv()) - 1
        stateA = i2 % 128
        if (i2 % 2 != 0) return MaskDecoder.decode(arrayOf<Any?>(mask as MaskDecoder), 2049119436, -2049119433, System.identityHashCode(mask)) as String
        val decode = MaskDecoder.decode(arrayOf<Any?>(mask as MaskDecoder), 2049119436, -2049119433, System.identityHashCode(mask)) as String
        try {
            throw NullPointerException()
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Uses keys summing to 5, and the ByteArray? cast lets null through. i8 equals stateA + 49, so
     * an odd stateA (1 gives 50) returns the array.
     */
    private fun maskBytesBOf(os: Array<Any?>): Any? {
        val mask = os[0] as Mask
        val sa = stateA
        val i = (sa and 75.inv()) or (sa.inv() and 75)
        val i2 = (sa and 75) shl 1
        val i3 = (i and i2) + (i2 or i)
        stateB = i3 % 128
        val i4 = i3 % 2
        val decode = MaskDecoder.decode(arrayOf<Any?>(mask as MaskDecoder), 1267425332, -1267425327, System.identityHashCode(mask)) as ByteArray?
        val sa2 = stateA
        val i5 = sa2 and 0x31
        val i6 = ((sa2 xor 0x31) or i5) shl 1
        val i7 = -((sa2 or 0x31) and i5.inv())
        val i8 = (i6 xor i7) + ((i7 and i6) shl 1)
        stateB = i8 % 128
        if (i8 % 2 == 0) return decode else {
            try {
                throw NullPointerException()
            } catch (e: Throwable) {
                throw e
            }
        }
    }

    /**
     * Uses keys summing to 8. i6 reduces to stateA + 107, because ~x + 2x equals x - 1. With
     * stateA 1 that is 108, which is even, so the division is skipped; an odd value throws
     * ArithmeticException.
     */
    private fun maskTextCOf(os: Array<Any?>): Any? {
        val mask = os[0] as Mask
        val sa = stateA
        val i = (sa and 63.inv()) or (sa.inv() and 63)
        val i2 = (sa and 63) shl 1
        val i3 = (i xor i2) + ((i2 and i) shl 1)
        stateB = i3 % 128
        val i4 = i3 % 2
        val decode = MaskDecoder.decode(arrayOf<Any?>(mask as MaskDecoder), -1199689844, 1199689852, System.identityHashCode(mask)) as String?
        val sa2 = stateA
        val i5 = ((sa2 or 0x6c) shl 1) - (sa2 xor 0x6c)
        val i6 = i5.inv() + ((i5 and 0.inv()) shl 1)
        stateB = i6 % 128
        if (i6 % 2 != 0) try {
            val i7 = 36 / 0
        } catch (e: Throwable) {
            throw e
        }
        return decode
    }

    /**
     * Uses keys summing to 1. The second write to stateA overwrites the first: i4 equals stateB +
     * 27, so stateB 0 gives 27, which is odd, and the text is returned.
     */
    private fun maskTextDOf(os: Array<Any?>): Any? {
        val mask = os[0] as Mask
        val i = stateB + 35
        stateA = i % 128
        val i2 = i % 2
        val decode = MaskDecoder.decode(arrayOf<Any?>(mask as MaskDecoder), -1562416794, 1562416795, System.identityHashCode(mask)) as String?
        val i3 = stateB + 29 - 1
        val i4 = i3.inv() + ((i3 and 0.inv()) shl 1)
        stateA = i4 % 128
        if (i4 % 2 != 0) return decode else {
            try {
                throw NullPointerException()
            } catch (e: Throwable) {
                throw e
            }
        }
    }

/**
 * Only a FixedTextHolder passes the cast. i equals stateB + 107 and i3 equals stateB + 43, so
 * stateB 0 returns the text and leaves stateA at 43.
 */
private fun holderTextOf(os: Array<Any?>): Any? {
        val interpolator = os[0] as TextSource
        val sb = stateB
        val i = (sb xor 0x6b) - ((sb and 0x6b) shl 1).inv() - 1
        stateA = i % 128
        val i2 = i % 2
        val textOf = FixedTextHolder.textOf(arrayOf<Any?>(interpolator as FixedTextHolder), -761959610, 761959610, System.identityHashCode(interpolator)) as String
        val sb2 = stateB
        val i3 = (sb2 xor 0x2b) + ((sb2 and 0x2b) shl 1)
        stateA = i3 % 128
        if (i3 % 2 != 0) return textOf else {
            try {
                throw NullPointerException()
            } catch (e: Throwable) {
                throw e
            }
        }
    }

    /**
     * The keys sum to 1, so fieldOf returns the id. i is stateA + 79, so an odd stateA such as 1
     * (giving 80) returns directly. The argument must be a PortraitRecord.
     */
    private fun portraitIdOf(os: Array<Any?>): Any? {
        val portrait = os[0] as Portrait
        val i = stateA + 80 - 1
        stateB = i % 128
        if (i % 2 == 0) return PortraitRecord.fieldOf(arrayOf<Any?>(portrait as PortraitRecord), 1451666577, -1451666576, System.identityHashCode(portrait)) as UUID
        val id = PortraitRecord.fieldOf(arrayOf<Any?>(portrait as PortraitRecord), 1451666577, -1451666576, System.identityHashCode(portrait)) as UUID
        try {
            throw NullPointerException()
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Keys summing to 0 select the name, and this route returns it whatever the parity, leaving
     * stateB at (stateA + 95) % 128.
     */
    private fun portraitNameOf(os: Array<Any?>): Any? {
        val portrait = os[0] as Portrait
        val i = stateA + 46 - 1
        stateB = i % 128
        val i1 = i % 2
        val name = PortraitRecord.fieldOf(arrayOf<Any?>(portrait as PortraitRecord), -1048712124, 1048712124, System.identityHashCode(portrait)) as String
        val sa = stateA
        val i2 = sa and 0x5f
        val i3 = -(-((sa xor 0x5f) or i2))
        val i4 = (i2 and i3) + (i3 or i2)
        stateB = i4 % 128
        val i5 = i4 % 2
        return name
    }

    /** Picks the lookup by the sum of the first two keys; the third key does not change the route. */
    fun dispatch(os: Array<Any?>, i: Int, i2: Int, i3: Int): Any? {
        val o2: Any?
        val i4 = i2.inv()
        val i5 = i.inv()
        val i6 = i3.inv()
        // The expression reduces to i + i2 for every bit pattern. For example, decodeTextD's
        // 2032538618 + -2032538617 = 1 reaches maskTextOf, and decodeTextE's 0 falls to
        // holderTextOf.
        o2 = when (i * -1965 + i2 * 984 + (i or i4) * 983 + ((((i4 or i6).inv()) or i5) * -983) + ((((i5 or i2).inv()) or ((i6 or i5).inv())) * 983)) {
            1 -> maskTextOf(os)
            2 -> portraitNameOf(os)
            3 -> maskTextCOf(os)
            4 -> maskTextDOf(os)
            5 -> portraitIdOf(os)
            6 -> maskTextBOf(os)
            7 -> maskBytesBOf(os)
            8 -> maskBytesOf(os)
            9 -> maskTextAltOf(os)
            else -> holderTextOf(os)
        }
        return o2
    }

    /**
     * The keys sum to 4, which reaches maskTextDOf. The time-based third key changes on each call
     * but not the route.
     */
    fun decodeText(mask: Mask): String? = dispatch(arrayOf<Any?>(mask), 1779459823, -1779459819, System.currentTimeMillis().toInt()) as String?

    fun decodeBytes(mask: Mask): ByteArray? = dispatch(arrayOf<Any?>(mask), 1386144237, -1386144230, System.currentTimeMillis().toInt()) as ByteArray?

    fun decodeTextB(mask: Mask): String? = dispatch(arrayOf<Any?>(mask), 27165933, -27165930, System.currentTimeMillis().toInt()) as String?

    fun decodeBytesB(mask: Mask): ByteArray = dispatch(arrayOf<Any?>(mask), -514473663, 514473671, System.currentTimeMillis().toInt()) as ByteArray

    fun decodeTextNN(mask: Mask): String = dispatch(arrayOf<Any?>(mask), -1843744768, 1843744774, System.currentTimeMillis().toInt()) as String

    fun decodeTextC(mask: Mask): String = dispatch(arrayOf<Any?>(mask), -2016915168, 2016915177, System.currentTimeMillis().toInt()) as String

    fun decodeTextD(mask: Mask): String = dispatch(arrayOf<Any?>(mask), 2032538618, -2032538617, System.currentTimeMillis().toInt()) as String

    fun decodeTextE(source: TextSource): String = dispatch(arrayOf<Any?>(source), -1380584690, 1380584690, System.currentTimeMillis().toInt()) as String

    /** Returns the [UUID] of [portrait]. */
    fun portraitId(portrait: Portrait): UUID = dispatch(arrayOf<Any?>(portrait), 1749632591, -1749632586, System.currentTimeMillis().toInt()) as UUID

    /** Returns the name of [portrait]. */
    fun portraitName(portrait: Portrait): String = dispatch(arrayOf<Any?>(portrait), 1398241236, -1398241234, System.currentTimeMillis().toInt()) as String
/**
 * Shared by every route here. Each route writes them as values modulo 128 computed from
 * nonnegative sums.
 */
private var stateA = 1
private var stateB: Int = 0
