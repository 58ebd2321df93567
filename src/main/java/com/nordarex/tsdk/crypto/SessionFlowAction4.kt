/*
 * Callback that enables the given holder, passed with a ChoiceModeProvider dispatch.
 */
package com.nordarex.tsdk.crypto

internal object SessionFlowAction4 : (ReflectionPropertyHolder) -> Unit {
    override fun invoke(termiao1Data: ReflectionPropertyHolder) {
        termiao1Data.setEnabled(true)
    }
}
