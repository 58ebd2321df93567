/*
 * Sets the confirmed flag on whichever CommandFlags it receives.
 */
package com.nordarex.tsdk.crypto

internal object LambdaHandlerTwo : (CommandFlags) -> Unit {
    override fun invoke(result: CommandFlags) {
        result.setConfirmedFlag(true)
    }
}
