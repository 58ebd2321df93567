/*
 * Callback that disables the given holder, passed with a ChoiceModeProvider dispatch.
 */
package com.nordarex.tsdk.crypto

internal object SessionFlowAction2 : (ReflectionPropertyHolder) -> Unit {
    override fun invoke(termiao1Data: ReflectionPropertyHolder) {
        termiao1Data.setEnabled(false)
    }
}
