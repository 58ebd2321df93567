/*
 * A TransactionCancelReason that holds one InvocationTarget and returns it from target().
 */
package com.nordarex.tsdk.crypto

class TerminalErrorCodesInvocation(
    private val target: InvocationTarget
) : TransactionCancelReason() {

    fun target(): InvocationTarget {
        return target
    }
}
