/*
 * Runs a byte array through a DecodingInputStream driven by an AesEngine keyed with the given key,
 * and returns all the output.
 */
package com.nordarex.tsdk.crypto

import java.io.ByteArrayInputStream

class AesDecryptor {
    fun decrypt(key: ByteArray, input: ByteArray): ByteArray {
        // The use call closes the decoding stream once readBytes has drained it, even if decoding
        // throws.
        val inToDecrypt = ByteArrayInputStream(input)
        //let's do some decoding
        return DecodingInputStream(inToDecrypt,
            ByteTransform(AesEngine().apply { init(ByteChunk(key)) })).use{ it.readBytes() }
    }
}
