/*
 * Checks and shifts millisecond timeouts against a 120_000 floor and reports how much of the
 * configured limit remains.
 */
package com.nordarex.tsdk.crypto

import kotlin.math.min

internal class TimeoutPolicy(private val value: Int) {

    companion object {
        fun isValid(millis: Int): Boolean =
            millis >= 120_000

        fun adjust(millis: Int): Int =
            millis + 120_000

        // Smaller of the two configured limits
        private fun limitMillis(): Long =
            min(ReflectionBridge2.primaryConfig().timeoutMillis, ReflectionBridge2.secondaryConfig().maxMillis())
    }

    /**
     * With a limit of 300_000 and a value of 120_000 this returns 180_000, and it goes negative
     * once the value passes the limit.
     */
    fun remainingMillis(): Int =
        limitMillis().toInt() - value
}
