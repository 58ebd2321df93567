/*
 * Turns transaction defaults into a cancel reason built from the rects of a drawing.
 */
package com.nordarex.tsdk.crypto

internal class HandleLeft(private val drawables: Drawables) {
    fun toCancelReason(defaults: Defaults): TransactionCancelReason {
        val transactionDefault = defaults as TransactionDefault

        // use closes the draw even though the method returns from inside the block.
        transactionDefault.draw().use { draw ->
            return TerminalErrorCodesInvocation(drawables.rects(draw))
        }
    }
}
