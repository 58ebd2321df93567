/*
 * Hands out process-wide sequential integers, starting at zero, through one shared atomic counter.
 */
package com.nordarex.tsdk.crypto

import java.util.concurrent.atomic.AtomicInteger

internal object AtomicCounter {
    private val counter = AtomicInteger(0)
    /**
     * Returns the value before incrementing, so the first call gives 0 and concurrent callers each
     * get a distinct number until Int.MAX_VALUE wraps to negative.
     */
    fun next(): Int = counter.getAndIncrement()
}
