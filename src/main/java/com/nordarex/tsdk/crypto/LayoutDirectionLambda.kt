/*
 * Stateless singleton callback that calls setLayoutDirection, with no arguments, on the
 * DispatchController it receives.
 */
package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.Lambda

internal object LayoutDirectionLambda : Lambda<Unit>(1), Function1<DispatchController, Unit> {
    override fun invoke(dispatchController: DispatchController) {
        dispatchController.setLayoutDirection()
    }
}
