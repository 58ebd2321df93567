package com.nordarex.tsdk.crypto

import org.bouncycastle.crypto.BlockCipher
import org.bouncycastle.crypto.modes.GCMBlockCipher

/** AES-GCM as Bouncy Castle's [GCMBlockCipher] does it; [finish] writes the last block and the tag. */
@Suppress("DEPRECATION")
class AuthenticatedCipher(engine: BlockCipher) : GCMBlockCipher(engine) {
    fun finish(out: ByteArray, outOff: Int): Int = doFinal(out, outOff)

    companion object {
        /** Processes args[1] from args[2] for args[3] bytes into args[4] at 0; the keys do not change what runs. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? {
            val cipher = args[0] as AuthenticatedCipher
            return cipher.processBytes(args[1] as ByteArray, args[2] as Int, args[3] as Int, args[4] as ByteArray, 0)
        }
    }
}
