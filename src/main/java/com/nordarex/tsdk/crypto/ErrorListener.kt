package com.nordarex.tsdk.crypto

/** Is told of errors: their level, message and cause. */
interface ErrorListener {
    fun report(level: Int, message: String?, cause: Throwable?)
}
