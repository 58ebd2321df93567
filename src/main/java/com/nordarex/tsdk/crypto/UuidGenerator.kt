/*
 * Builds a UUID from 16 bytes taken from a ByteWriter2. The create method wraps the source in an
 * argument array for dispatch, which calls newUuid whatever key arguments it is given.
 */
package com.nordarex.tsdk.crypto

import java.util.UUID

object UuidGenerator {
    @JvmStatic
    fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
        return newUuid(os)
    }

    // Fills the most and then the least significant 8 bytes from the source.
    private fun newUuid(args: Array<Any?>): Any? {
        val source = args[0] as ByteWriter2
        val msb = ByteArray(8)
        source.write(msb)
        val lsb = ByteArray(8)
        source.write(lsb)
        // Each 8-byte half is turned into a Long by Base64Codec2.dispatch with identical key
        // arguments, and the two Longs become the UUID's high and low halves in order.
        val uuid = UUID(Base64Codec2.dispatch(arrayOf(msb), -1874919291, 1874919294, System.currentTimeMillis().toInt()) as Long, Base64Codec2.dispatch(arrayOf(lsb), -1874919291, 1874919294, System.currentTimeMillis().toInt()) as Long)
        return uuid
    }

    @JvmStatic
    fun create(source: ByteWriter2): UUID {
        return dispatch(arrayOf(source), -1300577396, 1300577396, System.currentTimeMillis().toInt()) as UUID
    }
}
