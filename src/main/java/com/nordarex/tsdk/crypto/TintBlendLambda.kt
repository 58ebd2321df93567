/*
 * Singleton callback that applies three settings in turn to a PinpadController: byte value 63,
 * then ByteEnum.X, then ByteSource6.X.
 */
package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.Lambda

internal object TintBlendLambda : Lambda<Unit>(1), Function1<PinpadController, Unit> {
    override fun invoke(pinpadController: PinpadController) {
        // The Int literal 63 fits in a signed byte, so toByte keeps it as 63.
        pinpadController.setByteValue(63.toByte())
        pinpadController.setByteEnum(ByteEnum.X)
        pinpadController.setByteSource(ByteSource6.X)
    }
}
