/*
 * Wraps a byte array, passing it straight to ByteRangeBase for all behaviour.
 */
package com.nordarex.tsdk.crypto

class ByteKeyValue(value: ByteArray) : ByteRangeBase(value)
