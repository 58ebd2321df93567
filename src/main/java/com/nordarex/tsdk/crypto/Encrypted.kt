package com.nordarex.tsdk.crypto

/** What [KeystoreCipher] produces: the encoded ciphertext and the encoded IV it was made with. */
object Encrypted {

    class Payload(private val ciphertext: String, private val iv: String) {

        companion object {
            /** Reads a field of the payload in args[0]: keys summing to 1 give the IV, the others the ciphertext. */
            @JvmStatic
            fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
                val payload = args[0] as Payload
                return if (first + second == 1) payload.iv else payload.ciphertext
            }
        }
    }
}
