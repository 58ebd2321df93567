package com.nordarex.tsdk.crypto

import java.io.OutputStream
import java.util.Base64

/** Standard Base64 (with '=' padding) behind [Encoder2]: write(String) decodes, write(bytes) encodes. */
class DefaultBase64Codec : Encoder2 {
    /** Decodes [str], skipping characters outside the alphabet (line breaks, spaces); returns the bytes written. */
    override fun write(str: String, os: OutputStream): Int {
        val bytes = Base64.getMimeDecoder().decode(str)
        os.write(bytes)
        return bytes.size
    }

    /** Encodes [len] bytes of [str] from [offset]; returns the chars written. */
    override fun write(str: ByteArray, offset: Int, len: Int, os: OutputStream): Int {
        val encoded = Base64.getEncoder().encode(str.copyOfRange(offset, offset + len))
        os.write(encoded)
        return encoded.size
    }

    /** The encoded length of [len] bytes. */
    override fun transform(len: Int): Int = (len + 2) / 3 * 4
}
