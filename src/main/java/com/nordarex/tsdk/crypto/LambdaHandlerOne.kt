/*
 * Sets the fallback flag on whichever CommandFlags it receives.
 */
package com.nordarex.tsdk.crypto

internal object LambdaHandlerOne : (CommandFlags) -> Unit {
    override fun invoke(result: CommandFlags) {
        result.setFallbackFlag(true)
    }
}
