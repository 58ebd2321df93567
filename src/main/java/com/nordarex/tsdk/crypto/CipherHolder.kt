package com.nordarex.tsdk.crypto

class CipherHolder(
    private val owner: CipherOwner,
    private val bytes: ByteArray?
) {

    /**
     * Runs once: lazy caches a null result too, so a holder with null or empty bytes reports 10012
     * only on the first access.
     */
    private val lazyRotation: CipherKey? by lazy {
        // Without bytes, report the missing key and return null. Otherwise, create the key and load the bytes into it.
        if (bytes != null && bytes.isNotEmpty()) {
            val spec = KeySpecs.dispatch(arrayOf(), 619510704, -619510353, System.currentTimeMillis().toInt()) as KeySpec

            val rotation = CipherKey.create(
                KeySpec.dispatch(arrayOf(spec), -523876338, 523876338, System.identityHashCode(spec)) as String
            )

            KeyLoader.load(rotation, bytes)

            rotation
        } else {
            ErrorReporter.report(10012)
            null
        }
    }

    // Derives the stored key twice, each time with a different key spec.
    fun derivedRotation(): CipherKey? {
        // A null stored key or a null first step ends the chain with null.
        val base = rotation() ?: return null
        val first = (CipherKey.dispatch(
            arrayOf(base, KeySpecs.dispatch(arrayOf(), 439970809, -439970627, System.currentTimeMillis().toInt()) as KeySpec),
            212463970, -212463967, System.identityHashCode(base)
        ) as CipherKey?) ?: return null
        return CipherKey.dispatch(
            arrayOf(first, KeySpecs.dispatch(arrayOf(), 1544635899, -1544635835, System.currentTimeMillis().toInt()) as KeySpec),
            212463970, -212463967, System.identityHashCode(first)
        ) as CipherKey?
    }

    fun rotation(): CipherKey? {
        // Every call returns the same cached key instance.
        return lazyRotation
    }

    fun owner(): CipherOwner {
        return owner
    }


}
