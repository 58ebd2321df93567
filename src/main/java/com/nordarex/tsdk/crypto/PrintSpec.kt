/*
 * Singleton PayloadHolder tagged BaseTag.PRINT, which ServiceCall passes to
 * TerminalService.sendMessage.
 */
package com.nordarex.tsdk.crypto

object PrintSpec : PayloadHolder(BaseTag.PRINT) {
    private var secondaryState: Int = 1
    private var primaryState: Int = 0

    init {
        val v = secondaryState
        // This computes v + 0x19. From 1 that is 26, which is even, so nothing is thrown.
        val i = ((v or 0x19) shl 1) - (v xor 0x19)
        primaryState = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }
}
