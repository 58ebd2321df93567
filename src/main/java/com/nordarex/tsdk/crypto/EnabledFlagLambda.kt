/*
 * Singleton callback that sets cdaFailed on a DispatchController, so CDA is later skipped outside
 * PRIMARY mode.
 */
package com.nordarex.tsdk.crypto

internal object EnabledFlagLambda : (DispatchController) -> Unit {
    override fun invoke(controller: DispatchController) {
        controller.cdaFailed = true
    }
}
