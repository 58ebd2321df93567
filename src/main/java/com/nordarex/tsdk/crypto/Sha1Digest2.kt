/*
 * Computes the SHA-1 digest of a byte array. sha1 wraps the input in an array and routes it
 * through dispatch, which ignores its three Int arguments and passes the array to computeDigest.
 */
package com.nordarex.tsdk.crypto

import java.security.MessageDigest
import java.security.spec.MGF1ParameterSpec

object Sha1Digest2 {
    @JvmStatic
    fun dispatch(args: Array<Any?>, p1: Int, p2: Int, p3: Int): Any {
        return computeDigest(args)
    }

    private fun computeDigest(args: Array<Any?>): Any {
        val data = args[0] as ByteArray
        // A new MessageDigest is created on each call, with the algorithm name taken from
        // MGF1ParameterSpec.SHA1.
        val instance: MessageDigest = MessageDigest.getInstance(MGF1ParameterSpec.SHA1.digestAlgorithm)
        instance.update(data)

        val digest = instance.digest()
        instance.reset()

        return digest
    }

    @JvmStatic
    fun sha1(data: ByteArray): ByteArray {
        // The truncated timestamp is one of the Int arguments that dispatch ignores.
        return dispatch(arrayOf<Any?>(data), -245032428, 245032428, System.currentTimeMillis().toInt()) as ByteArray
    }
}
