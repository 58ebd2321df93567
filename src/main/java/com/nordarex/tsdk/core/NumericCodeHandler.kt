package com.nordarex.tsdk.core

/**
 * Receives each ISO 4217 numeric code as it is constructed.
 */
object NumericCodeHandler {
    @JvmStatic
    fun handle(args: Array<Any>, key: Int, check: Int, hash: Int) {
    }
}
