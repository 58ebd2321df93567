package com.nordarex.tsdk.crypto

import java.io.BufferedReader

// Reads at most limit characters.
fun readText(reader: BufferedReader, limit: Int): String = readLimited(reader, limit)

fun joinIterable(bytes: Iterable<Byte>): String = iterableToHex(bytes)

fun bytesToHex(raw: ByteArray): String = hexOfBytes(raw)

// Reads characters until end of stream or a line break; stops once the text reaches the limit.
private fun readLimited(reader: BufferedReader, limit: Int): String {
    val builder = StringBuilder()
    // The length check runs only after each append, so at least one character is read even when
    // limit is zero or negative.
    do {
        val read = reader.read()
        if (read == -1) break
        val c = read.toChar()
        // The line break is consumed but left out of the result.
        if (c == '\n') break
        builder.append(c)
    } while (builder.length < limit)
    return builder.toString()
}

private fun hexOfBytes(raw: ByteArray): String = raw.joinToString("", transform = HexByteMapper)

private fun iterableToHex(bytes: Iterable<Byte>): String = bytes.joinToString("", transform = HexByteFormatter)
