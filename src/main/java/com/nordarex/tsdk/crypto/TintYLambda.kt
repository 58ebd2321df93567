/*
 * Singleton callback; each invoke selects ByteSource6.ALTERNATE as the byte source of the
 * PinpadController passed in.
 */
package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.Lambda

internal object TintYLambda : Lambda<Unit>(1), Function1<PinpadController, Unit> {
    override fun invoke(pinpadController: PinpadController) {
        pinpadController.setByteSource(ByteSource6.ALTERNATE)
    }
}
