package com.nordarex.tsdk.crypto

object VoidAction : () -> Unit {
    // This action must never be run; invoking it always fails.
    override fun invoke() {
        // Error is not an Exception, so catch (e: Exception) handlers do not catch it.
        throw Error()
    }
}
