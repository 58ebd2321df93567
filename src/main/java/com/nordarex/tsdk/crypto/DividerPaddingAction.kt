/*
 * Stateless shared action that calls apply(true) on the DispatchController it receives.
 */
package com.nordarex.tsdk.crypto

internal object DividerPaddingAction : (DispatchController) -> Unit {
    override fun invoke(c: DispatchController) {
        c.apply(true)
    }
}
