/*
 * Hands out increasing Int ids from zero, safe across threads.
 */
package com.nordarex.tsdk.crypto

import java.util.concurrent.atomic.AtomicInteger

private object IdGenerator {
    private var counter = AtomicInteger(0)

    @JvmStatic
    fun next(): Int = counter.getAndIncrement()
}
