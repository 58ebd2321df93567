package com.nordarex.tsdk.core

/**
 * Stand-in (not the SDK's own): receives each ISO 4217 numeric code as it is constructed and does nothing with it.
 */
object NumericCodeHandler {
    @JvmStatic
    fun handle(args: Array<Any>, key: Int, check: Int, hash: Int) {
    }
}
