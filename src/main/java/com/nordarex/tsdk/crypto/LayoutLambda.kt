/*
 * Stateless singleton callback; invoking it calls setLayoutDirection on the DispatchController
 * passed in.
 */
package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.Lambda

internal object LayoutLambda : Lambda<Unit>(1), Function1<DispatchController, Unit> {
    override fun invoke(dispatchController: DispatchController) {
        dispatchController.setLayoutDirection()
    }
}
