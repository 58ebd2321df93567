/*
 * Stateless singleton callback that sets the byte source of a given PinpadController to
 * ByteSource6.ALTERNATE.
 */
package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.Lambda

internal object TintYBlendLambda : Lambda<Unit>(1), Function1<PinpadController, Unit> {
    override fun invoke(pinpadController: PinpadController) {
        pinpadController.setByteSource(ByteSource6.ALTERNATE)
    }
}
