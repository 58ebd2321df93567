/*
 * Function object that triggers a refresh on whichever reflection property holder it receives.
 */
package com.nordarex.tsdk.crypto

internal object DrawableTitleAction : (ReflectionPropertyHolder) -> Unit {
    override fun invoke(holder: ReflectionPropertyHolder) {
        // The result is discarded.
        holder.refresh()
    }
}
