/*
 * UuidHolder routes both its uuid getter and toString through the static dispatch, which picks
 * readUuid or readString from the first two selector values. stepBase is never reassigned from 1,
 * so the parity checks in both readers pass and each reader returns its value.
 */
package com.nordarex.tsdk.crypto

import java.util.UUID

class UuidHolder(holder: UUID) {
    private val holder: UUID

    init {
        this.holder = holder
    }

    /**
     * -268167459 + 268167459 = 0, which is not 1, so dispatch goes to readUuid.
     */
    val uuid: UUID
        get() = dispatch(arrayOf(this), -268167459, 268167459, System.identityHashCode(this)) as UUID

    override fun toString(): String {
        // -2045360522 + 2045360523 = 1, which selects readString; the identity hash passed as
        // third has no effect on the choice.
        return dispatch(arrayOf(this), -2045360522, 2045360523, System.identityHashCode(this)) as String
    }

    companion object {
        private var stepBase: Int = 1
        private var stepResult: Int = 0

        // Picks the accessor from an arithmetic combination of the three selector values.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
            // Bit by bit, the two terms weighted by 756 reduce to (first or second) minus (first
            // and second), so the whole sum equals first + second modulo 2^32 for any third.
            val both = (first.inv() or second.inv()).inv()
            val either = first or second
            return if (first * -755 + second * -755 + both * 1512 + ((either or third).inv() or both) * -756 +
                (either or third.inv()) * 756 != 1
            ) readUuid(args) else readString(args)
        }

        private fun readUuid(args: Array<Any?>): Any {
            val target = args[0] as UuidHolder
            val base = stepBase
            // This is base + 3 written with bit operations, 4 for base 1; check is base + 0x55 =
            // 86, which is even, so the UUID is returned.
            val step = ((base or 3) shl 1) - (base xor 3)
            stepResult = step % 128
            val value = target.holder
            val check = (base and 0x55) + (base or 0x55)
            stepResult = check % 128
            if (check % 2 == 0) {
                return value
            }
            throw NullPointerException()
        }

        private fun readString(args: Array<Any?>): Any {
            val target = args[0] as UuidHolder
            val base = stepBase
            // The expression equals base + 0x61, which is 98 for base 1 and even, so the holder's
            // string is returned.
            val step = (base and 0x61.inv() or (base.inv() and 0x61)) + ((base and 0x61) shl 1)
            stepResult = step % 128
            val even = step % 2 == 0
            val text = target.holder.toString()
            if (even) {
                return text
            }
            throw NullPointerException()
        }
    }
}
