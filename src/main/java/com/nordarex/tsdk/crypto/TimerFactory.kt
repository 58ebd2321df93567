/*
 * Each call makes a new named non-daemon Timer with its own thread.
 */
package com.nordarex.tsdk.crypto

import java.util.Timer

object TimerFactory {
    @JvmStatic
    fun create(name: String): Timer = Timer(name)
}
