/*
 * Stateless callback that sets the layout on its target; attach reuses this single instance.
 */
package com.nordarex.tsdk.crypto

internal class SessionWrapperLambda4 private constructor() : (LayoutTarget) -> Unit {
    override fun invoke(target: LayoutTarget) {
        target.setLayout()
    }

    companion object {
        @JvmField
        val instance = SessionWrapperLambda4()
    }
}
