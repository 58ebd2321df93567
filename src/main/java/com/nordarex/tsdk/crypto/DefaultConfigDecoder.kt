/*
 * Gives ArrayDecoder the byte for each DefaultConfig entry by reading its byteValue().
 */
package com.nordarex.tsdk.crypto

class DefaultConfigDecoder(controller: Array<DefaultConfig>): ArrayDecoder<DefaultConfig>(controller, 30) {
    override fun byteOf(dispatchImpl: Enum<*>): Byte {
        // An enum of any other type fails this cast with ClassCastException.
        return byteValueOf(dispatchImpl as DefaultConfig)
    }
    companion object {
        private fun byteValueOf(defaultConfig: DefaultConfig): Byte {
            return defaultConfig.byteValue()
        }
    }
}
