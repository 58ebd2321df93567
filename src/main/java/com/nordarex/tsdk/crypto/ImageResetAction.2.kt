package com.nordarex.tsdk.crypto

/**
 * Applied only on the session path, just before the callback.
 */
internal object ImageResetAction : (DispatchController) -> Unit {
    override fun invoke(c: DispatchController) {
        c.resetImage()
    }
}
