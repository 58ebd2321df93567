/*
 * Stateless singleton callback that calls setX with true on the DispatchController it is given.
 */
package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.Lambda

internal object VisibilityLambda : Lambda<Unit>(1), Function1<DispatchController, Unit> {
    override fun invoke(dispatchController: DispatchController) {
        dispatchController.setX(true)
    }
}
