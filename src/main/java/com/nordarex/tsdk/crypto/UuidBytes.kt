/*
 * Converts a UUID into a 16-byte array through uuidDispatch, which picks a branch by the sum of
 * its first two integer arguments. A sum of 1 gives the reordered layout, 2 gives plain big-endian
 * bytes, and anything else gives the buffer size. uuidToBytes asks for 1, and reorderUuidBytes
 * calls back for the big-endian bytes and the size, wraps the bytes through ByteCodec4.dispatch,
 * and rewrites them. The stateA and stateB here are file-private, so they are separate from the
 * same-named counters in JsonBytesReader.
 */
package com.nordarex.tsdk.crypto

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

// Call counters; their parity picks between the normal path and a throwing one.
private var stateA = 0

private var stateB = 1

/**
 * Writes the first three fields of the UUID little-endian and the last eight bytes
 * big-endian (GUID byte layout).
 */
private fun reorderUuidBytes(os: Array<Any?>): Any? {
    val u = os[0] as UUID
    val counter = stateB
    val i = (counter or 0x59) shl 1
    val i1 = -((counter.inv() and 0x59) or (counter and 0x59.inv()))
    val i2 = (i and i1) + (i1 or i)
    stateA = i2 % 128
    // The inner call's constants sum to 2, fetching the big-endian bytes, which
    // ByteCodec4.dispatch turns into the ByteBuffer read below.
    val bb = ByteCodec4.dispatch(
        arrayOf<Any?>(
            uuidDispatch(arrayOf<Any?>(u), 1595095658, -1595095656, System.currentTimeMillis().toInt()) as ByteArray
        ),
        -1977366002,
        1977366002,
        System.currentTimeMillis().toInt()
    ) as ByteBuffer
    // The size request's constants sum to 0, reaching the else branch. The puts write 4+2+2+8 = 16
    // bytes, so a capacity below 16 throws BufferOverflowException.
    val bytes = ByteBuffer.allocate(uuidDispatch(arrayOf<Any?>(u), 1539681747, -1539681747, System.currentTimeMillis().toInt()) as Int)
        .order(ByteOrder.LITTLE_ENDIAN)
        .putInt(bb.int)
        .putShort(bb.short)
        .putShort(bb.short)
        .order(ByteOrder.BIG_ENDIAN)
        .putLong(bb.long)
        .array()
    val counter1 = stateA
    val i4 = (counter1 and 0x7b.inv()) or (counter1.inv() and 0x7b)
    val i5 = (counter1 and 0x7b) shl 1
    val i6 = (i4 and i5) + (i5 or i4)
    stateB = i6 % 128
    if (i6 % 2 != 0) {
        return bytes
    }
    throw NullPointerException()
}

/** Converts a [UUID] to 16 bytes in GUID byte layout. */
fun uuidToBytes(u: UUID): ByteArray =
    uuidDispatch(
        arrayOf<Any?>(u),
        -1917798342,
        1917798343,
        System.currentTimeMillis().toInt()
    ) as ByteArray

/** Picks the implementation by the value of `i + i1`. */
fun uuidDispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
    val i3 = (i.inv() or i1).inv()
    val i4 = i1.inv()
    val i5 = (i4 or i).inv()
    val selector = i * 399 + i1 * 399 + (i3 or i5 or (i4 or i2).inv()) * 398 + (i or i1) * -1194 +
        ((i2.inv() or i4).inv() or i3 or i5) * 398
    return when (selector) {
        1 -> reorderUuidBytes(os)

        2 -> {
            // Big-endian bytes of the UUID
            val u = os[0] as UUID
            val counter = stateA
            val i8 = ((counter and 0x5b.inv()) or (counter.inv() and 0x5b)) + ((counter and 0x5b) shl 1)
            stateB = i8 % 128
            // A freshly allocated ByteBuffer is big-endian, so byte 0 is the top byte of
            // mostSignificantBits and byte 15 the low byte of leastSignificantBits.
            val bytes = ByteBuffer.allocate(uuidDispatch(arrayOf<Any?>(u), 1539681747, -1539681747, System.currentTimeMillis().toInt()) as Int)
                .putLong(u.mostSignificantBits)
                .putLong(u.leastSignificantBits)
                .array()
            val counter1 = stateA
            val i10 = counter1 and 0x19
            val i11 = ((counter1 xor 0x19) or i10) shl 1
            val i12 = -((counter1 or 0x19) and i10.inv())
            val i13 = (i11 and i12) + (i11 or i12)
            stateB = i13 % 128
            bytes
        }

        else -> {
            // Byte size of a UUID
            os[0] as UUID
            val counter = stateA
            val i8 = (counter xor 0x43) + ((counter and 0x43) shl 1)
            stateB = i8 % 128
            if (i8 % 2 != 0) 16 else 52
        }
    }
}

/**
 * The same size request inlined in reorderUuidBytes: the constants sum to 0, giving the else
 * branch's Int.
 */
private fun uuidSize(u: UUID): Int =
    uuidDispatch(arrayOf<Any?>(u), 1539681747, -1539681747, System.currentTimeMillis().toInt()) as Int

/**
 * The same request as the inner call in reorderUuidBytes: the constants sum to 2, giving the
 * big-endian 16 bytes.
 */
private fun uuidRaw(u: UUID): ByteArray =
    uuidDispatch(arrayOf<Any?>(u), 1595095658, -1595095656, System.currentTimeMillis().toInt()) as ByteArray
