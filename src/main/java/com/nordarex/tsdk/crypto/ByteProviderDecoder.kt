/*
 * Gives ArrayDecoder the byte for each ByteProvider entry by reading its byteValue().
 */
package com.nordarex.tsdk.crypto

class ByteProviderDecoder(controller: Array<ByteProvider>): ArrayDecoder<ByteProvider>(controller, 44) {
    override fun byteOf(dispatchImpl: Enum<*>): Byte {
        // An enum of any other type fails this cast.
        return byteValueOf(dispatchImpl as ByteProvider)
    }
    companion object {
        private fun byteValueOf(byteProvider: ByteProvider): Byte {
            return byteProvider.byteValue()
        }
    }
}
