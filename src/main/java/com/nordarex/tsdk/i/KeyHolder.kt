/*
 * Parses a key block from the bytes on first use, picking a combined or bundle layout from a flag
 * in the first byte, and builds a cipher state from it on demand. verify checks the layout before
 * building the state, so a wrong type or a short combined block returns false rather than raising
 * the exceptions buildCipherState throws.
 */
package com.nordarex.tsdk.i

class KeyHolder(keyBlockJSON: ByteArray) {

    private val keyBlock: KeyBlock? by lazy { keyBlockFactory(keyBlockJSON) }
    private val cipherState by lazy { buildCipherState() }

    private fun keyBlockInternal(): KeyBlock? { return keyBlock }

    /**
     * Any type other than combined or bundle, including a null header, fails here without touching
     * the cipher state.
     */
    fun verify(authority: Authority): Boolean {
        val type = keyBlock?.header?.type
        if (type == KeySlots.combined.type) {
            val required = KeySlots.first.material.bytes
            val data = keyBlock?.data
            // The combined block must hold at least the first key's bytes
            if (data == null || data.size < required.size) {
                return false
            }
        } else if (type != KeySlots.bundle.type) {
            return false
        }
        return cipherState.verify(authority, VerificationPolicy.DEFAULT)
    }

    /**
     * The first call builds the state and may throw SdkException; a lazy initializer that throws
     * is run again on the next call.
     */
    fun cipherState(): CipherState {

        return cipherState
    }

    private fun buildCipherState(): CipherState {
        val type = keyBlock?.header?.type
        if (type == KeySlots.combined.type) {
            val first = KeySlots.first.material.bytes
            val data = keyBlock?.data
            if (data != null && data.size >= first.size) {
                // Split the combined block: leading bytes go to the first key, the rest to the second
                val rest = ByteArray(data.size - first.size)
                System.arraycopy(data, 0, first, 0, first.size)
                System.arraycopy(data, first.size, rest, 0, rest.size)
                val state = CipherState()
                state.add(KeyBlock.create(KeySlots.first.type, first))
                state.add(KeyBlock.create(KeySlots.second.type, rest))
                return state
            }
            throw SdkException(42)
        }
        if (type != KeySlots.bundle.type) {
            throw SdkException(7)
        }
        val state = CipherState()
        // Reaching here means the type matched bundle, so keyBlock is not null.
        state.addAll(keyBlock!!.children)
        return state
    }

    companion object {

        // Factory method
        private fun keyBlockFactory(keyBlockJSON: ByteArray): KeyBlock? {
            // Bit 7 of the first byte selects the combined layout
            val keyBlock = if (!BitFlags.isSet(keyBlockJSON[0], 7)) {
                KeyBlock.create(KeySlots.bundle.type)
            } else {
                KeyBlock.create(KeySlots.combined.type)
            }
            KeyBlockReader.read(keyBlock, keyBlockJSON)
            return keyBlock
        }
    }
}
