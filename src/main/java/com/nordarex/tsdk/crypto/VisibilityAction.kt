/*
 * Stateless shared action that calls setVisible(true) on the given ReflectionPropertyHolder.
 */
package com.nordarex.tsdk.crypto

internal object VisibilityAction : (ReflectionPropertyHolder) -> Unit {
    override fun invoke(h: ReflectionPropertyHolder) {
        h.setVisible(true)
    }
}
