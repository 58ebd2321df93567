/*
 * Verifies a certificate block by rebuilding its signed content from its fields and comparing that
 * content's digest with the stored `hash`. `verifyHash` passes the instance through
 * `dispatchHashCheck` to `checkHash`. `checkHash` joins the fields in a fixed order, appends the
 * bytes from `StringDecoder23.dispatchKeyBytes`, and hands the result to
 * `StringDecoder23.checkDigest`.
 */
package com.nordarex.tsdk.crypto

class PinPadBlockData(sessionKey: ByteArray, offset: Int, pan: ByteArray, panId: ByteArray, blockData : ByteArray) :
    IccCertificate(sessionKey,offset ,pan, panId, blockData) {
    override fun verifyHash(): Boolean {
        return dispatchHashCheck(arrayOf<Any?>(this), -673008881, 673008881, System.identityHashCode(this)) as Boolean
    }


    companion object {

        @JvmStatic
        fun dispatchHashCheck(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
            // None of the three Int arguments is read. The first element of `args` must be a
            // `PinPadBlockData`, or the cast in `checkHash` fails.
            return checkHash(args)
        }

        // Compares the digest of the block fields with the stored hash.
        @JvmStatic
        private fun checkHash(args: Array<Any?>): Any {
            val blockData = args[0] as PinPadBlockData
            val header = byteArrayOf(blockData.format).plus(blockData.identifier)
            // A null public key adds no bytes instead of failing, so the digest then covers only
            // the remaining fields.
            val keyBytes = blockData.publicKey ?: ByteArray(0)
            // The digest is taken over the concatenation, so this field order must match the order
            // used to produce `hash`. Reordering any field makes every check fail.
            val cvm = StringDecoder23.checkDigest(header
                    .plus(keyBytes)
                    .plus(blockData.serial)
                    .plus(byteArrayOf(blockData.hashAlgorithm))

                    .plus(byteArrayOf(blockData.keyAlgorithm))
                    .plus(byteArrayOf(blockData.keyLength))
                    .plus(byteArrayOf(blockData.exponentLength))
                    .plus(blockData.trailer)
                    .plus(
                        StringDecoder23.dispatchKeyBytes(
                            arrayOf<Any?>(blockData),
                            -1815088339, 1815088339, System.identityHashCode(blockData)
                        ) as ByteArray
                    )
                    .plus(blockData.remainder),
                blockData.hash
            )
            return cvm

        }

    }
}
