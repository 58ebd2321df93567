/*
 * Gives singletons a fixed ConfigFlags value. The flags getter passes the instance to the
 * companion's dispatch, which casts it back, reads the private constructor field and returns it,
 * updating a counter on the way.
 */
package com.nordarex.tsdk.crypto

import java.io.Serializable

abstract class BaseFlagHolder(private val configFlags: ConfigFlags) : Serializable {

    /**
     * The JvmName makes Java callers see flags() instead of getFlags().
     */
    @get:JvmName("flags")
    val flags: ConfigFlags
        get() = dispatch(arrayOf<Any?>(this), 657975119, -657975119, System.identityHashCode(this)) as ConfigFlags

    companion object {
        private var secondaryState: Int = 0

        private var primaryState: Int = 1

        /**
         * Returns the holder's flags; the integer arguments are not used.
         */
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val holder = os[0] as BaseFlagHolder
            val state = secondaryState
            val i3 = state and 0x1b
            val i4 = i3.inv() and (state or 0x1b)
            val i5 = i3 shl 1
            // i6 is state + 27 in bitwise form, and the assignment below overwrites it.
            val i6 = (i4 and i5) + (i5 or i4)
            primaryState = i6 % 128
            val flags = holder.configFlags
            val i8 = state and 0x29
            val i9 = -(-(state or 0x29))
            // i10 is state + 41. The shown code never writes secondaryState, so each call leaves
            // primaryState at 41.
            val i10 = (i8 and i9) + (i9 or i8)
            primaryState = i10 % 128
            return flags
        }
    }
}
