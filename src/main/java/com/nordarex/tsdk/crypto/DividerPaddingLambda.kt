/*
 * Stateless singleton callback that switches divider padding on for whichever DispatchController
 * it is handed.
 */
package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.Lambda

/**
 * The 1 passed to Lambda's constructor is the arity, matching Function1's single parameter.
 */
internal object DividerPaddingLambda : Lambda<Unit>(1), Function1<DispatchController, Unit> {
    override fun invoke(dispatchController: DispatchController) {
        dispatchController.setDividerPadding(true)
    }
}
