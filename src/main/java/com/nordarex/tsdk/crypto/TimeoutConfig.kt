/*
 * Holds five Long timeout values that default to 10000, 5000, 30000, 10000 and 30000. Each can be
 * read through a getter or through a static dispatch that selects one by the sum of two integers.
 */
package com.nordarex.tsdk.crypto

class TimeoutConfig(
    private val firstTimeout: Long = 10000,
    private val secondTimeout: Long = 5000,
    private val thirdTimeout: Long = 30000,
    private val fourthTimeout: Long = 10000,
    private val fifthTimeout: Long = 30000
) {
    companion object {
        // The first two arguments add up to the selector of the returned value.
        @JvmStatic
        fun dispatch(args: Array<Any?>, selectorPart: Int, selectorRest: Int, identityHash: Int): Any? {
            // Only args[0] is read, and it must be a TimeoutConfig or the cast throws.
            val config: TimeoutConfig = args[0] as TimeoutConfig
            // The selector order differs from the declaration order: 1 gives secondTimeout and 2
            // gives firstTimeout. For example, 7 + -4 = 3 returns fourthTimeout, and any sum
            // outside 1 to 4 returns fifthTimeout.
            return when (selectorPart + selectorRest) {
                1 -> config.secondTimeout
                2 -> config.firstTimeout
                3 -> config.fourthTimeout
                4 -> config.thirdTimeout
                else -> config.fifthTimeout
            }
        }
    }

    fun fifthTimeout(): Long {
        return this.fifthTimeout
    }

    fun fourthTimeout(): Long {
        return this.fourthTimeout
    }

    fun thirdTimeout(): Long {
        return this.thirdTimeout
    }

    fun secondTimeout(): Long {
        return this.secondTimeout
    }

    fun firstTimeout(): Long {
        return this.firstTimeout
    }
}
