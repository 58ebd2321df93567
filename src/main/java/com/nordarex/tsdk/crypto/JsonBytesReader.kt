/*
 * Reads a byte array from a JSONObject entry by packing the object and key into an Array<Any?> and
 * passing it to jsonDispatch. jsonDispatch branches on the sum of its first two integer arguments.
 * A sum of 0 reaches the default branch, which uses getString and HexCodec2.toBytes; 1 reaches
 * readOptionalBytes and 2 reaches readStringBytes. Each public reader casts the Any? result back
 * to a byte array. Each path also rewrites the file-private stateA and stateB counters, reducing
 * them modulo 128.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.errors.TerminalException
import org.json.JSONException
import org.json.JSONObject

// Call counters; their parity picks between the normal path and a throwing one.
private var stateA = 0

private var stateB = 1

/** Reads the string at the key and decodes it with [HexCodec2.decode]. */
private fun readStringBytes(os: Array<Any?>): Any? {
    // The array must hold the JSONObject at index 0 and the key at index 1; any other type fails
    // the cast with ClassCastException.
    val j = os[0] as JSONObject
    val k = os[1] as String
    val counter = stateB
    val i = (counter xor 0x19) + ((counter and 0x19) shl 1)
    stateA = i % 128
    // getString throws JSONException for a missing key, so absence surfaces as an exception before
    // the counter check is reached.
    val str: String = j.getString(k)
    val bytes = HexCodec2.decode(str)
    if (i % 2 == 0) {
        return bytes
    }
    throw NullPointerException()
}

/**
 * The constants sum to 0, which matches no case, so jsonDispatch runs its default branch, reading
 * with getString and converting through HexCodec2.toBytes.
 */
@Throws(JSONException::class, TerminalException::class)
fun readBytes(j: JSONObject, k: String): ByteArray =
    jsonDispatch(
        arrayOf<Any?>(j, k),
        458632457,
        -458632457,
        System.currentTimeMillis().toInt()
    ) as ByteArray

/** Picks the implementation by the value of `i + i1`. */
fun jsonDispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
    val i6 = i.inv()
    val i7 = i2.inv()
    // This works out to i + i1 for any i2. The i1.inv() term adds 783*i1 + 783. The two masked
    // terms are disjoint parts of i that together give -783*i - 783, which leaves 784i - 783i +
    // i1, so the time value passed as i2 never changes the branch.
    val selector = i * 784 + i1 * -782 + i1.inv() * -783 + (i6 or i7 or i1).inv() * -783 + (i6 or (i1 or i7).inv()) * 783
    return when (selector) {
        1 -> readOptionalBytes(os)

        2 -> readStringBytes(os)

        else -> {
            // Default branch: the key must exist, because getString throws JSONException
            // otherwise.
            val j = os[0] as JSONObject
            val k = os[1] as String
            val counter = stateA
            val i8 = ((counter and 0x61.inv()) or (counter.inv() and 0x61)) - ((counter and 0x61) shl 1).inv() - 1
            stateB = i8 % 128
            val str: String = j.getString(k)
            val bytes = HexCodec2.toBytes(str)
            val counter1 = stateA
            val i9 = (counter1 or 0x3b) shl 1
            val i10 = -((counter1.inv() and 0x3b) or (counter1 and 0x3b.inv()))
            val i11 = ((i9 or i10) shl 1) - (i10 xor i9)
            stateB = i11 % 128
            bytes
        }
    }
}

/** Decodes the value at the key if it is a string, else returns null. */
private fun readOptionalBytes(
    os: Array<Any?>
): Any? {
    val j = os[0] as JSONObject
    val k = os[1] as String
    val counter = stateA
    val i1 = counter xor 0x61
    val i2 = (counter and 0x61) shl 1
    val i3 = (i1 xor i2) + ((i2 and i1) shl 1)
    stateB = i3 % 128
    // opt yields null for a missing key, so absence falls through to the null return instead of
    // throwing.
    val any: Any? = j.opt(k)
    if (any != null) {
        val counter1 = stateB
        val i5 = counter1 xor 0x25
        val i6 = (counter1 and 0x25) shl 1
        val i7 = (i5 and i6) + (i6 or i5)
        stateA = i7 % 128
        if (i7 % 2 != 0) {
            throw NullPointerException()
        }
        // Only String values are decoded; a number, array or nested object skips this block and
        // also yields null.
        if (any is String) {
            val b = HexCodec2.decode(any)
            val counter2 = stateA
            val i8 = ((counter2 xor 0x3f) or (counter2 and 0x3f)) shl 1
            val i9 = -((counter2.inv() and 0x3f) or (counter2 and 0x3f.inv()))
            val i10 = (i8 and i9) + (i9 or i8)
            stateB = i10 % 128
            if (i10 % 2 != 0) {
                return b
            }
            throw NullPointerException()
        }
    }
    val counter3 = stateB
    val i11 = counter3 and 0x6d
    val i12 = (counter3 xor 0x6d) or i11
    val i13 = (i11 and i12) + (i12 or i11)
    stateA = i13 % 128
    return null
}

/**
 * The constants sum to 1, selecting readOptionalBytes, so a missing or non-string value returns
 * null.
 */
@Throws(TerminalException::class)
fun readBytesOrNull(j: JSONObject, k: String): ByteArray? =
    jsonDispatch(
        arrayOf<Any?>(j, k),
        -623259760,
        623259761,
        System.currentTimeMillis().toInt()
    ) as ByteArray?

@Throws(TerminalException::class, JSONException::class)
fun readBytesChecked(j: JSONObject, k: String): ByteArray =
    jsonDispatch(
        arrayOf<Any?>(j, k),
        676359190,
        -676359188,
        System.currentTimeMillis().toInt()
    ) as ByteArray
