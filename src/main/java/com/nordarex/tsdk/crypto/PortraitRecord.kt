/*
 * Stores a name and a UUID and serves both through fieldOf, which picks a field from two key
 * integers. The name route also advances the companion's stateC and stateD counters, which idOf
 * reads to decide whether to throw.
 */
package com.nordarex.tsdk.crypto

import java.util.UUID

/** [Portrait] backed by a name and a [UUID]. */
class PortraitRecord(private val name: String, private val id: UUID) : Portrait {
    /**
     * These keys sum to 0, so fieldOf returns the name. The uuid getter's keys sum to 1 and reach
     * idOf.
     */
    override val nameText: String get() = fieldOf(arrayOf<Any?>(this), -1048712124, 1048712124, System.identityHashCode(this)) as String
    override val uuid: UUID get() = fieldOf(arrayOf<Any?>(this), 1451666577, -1451666576, System.identityHashCode(this)) as UUID
    companion object {
private var stateC: Int = 0
private var stateD = 1

        /** Returns the id when the first two keys sum to 1, else the name. */
        @JvmStatic
        fun fieldOf(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val i3 = i1.inv()
            val result: Any?
            if (i * -167 + i1 * -167 + (((i.inv() or i3).inv()) or ((i3 or i2).inv())) * 336 +
                    (((i1 or i).inv()) or ((i or i2).inv())) * -168 +
                    (((i or i2.inv()).inv()) or i3) * 168 != 1) {
                val record = os[0] as PortraitRecord
                val sc = stateC
                val i4 = sc xor 0x1f
                val i5 = (sc and 0x1f) shl 1
                // i6 equals stateC + 31. stateC starts at 0, and this branch keeps it even: an
                // even value plus 31 is odd, and adding 9 makes it even again (0 gives 31, then
                // 40).
                val i6 = ((i4 or i5) shl 1) - (i5 xor i4)
                stateD = i6 % 128
                val i7 = i6 % 2
                result = record.name
                val i8 = stateD + 10 - 0 - 1
                stateC = i8 % 128
                val i9 = i8 % 2
            } else {
                result = idOf(os)
            }
            return result
        }

        private fun idOf(os: Array<Any?>): Any? {
            val record = os[0] as PortraitRecord
            val sc = stateC
            val i = sc or 0x31
            val i2 = i shl 1
            val i3 = -((sc and 0x31).inv() and i)
            // i4 equals stateC + 49. While stateC is even, i4 is odd and i5 is 90, so the id is
            // returned (0 + 49 = 49).
            val i4 = (i2 and i3) + (i3 or i2)
            stateD = i4 % 128
            val i5 = if (i4 % 2 == 0) 68 else 90
            val id = record.id
            if (i5 != 90) {
                try {
                    val i6 = 51 / 0
                } catch (e: Throwable) {
                    throw e
                }
            }
            return id
        }
    }
}
