package com.nordarex.tsdk.crypto

/** Applies the current PIN pad configuration to the given target. */
internal object PinPadConfigLambda : (PinPadConfigTarget) -> Unit {
    override fun invoke(stView: PinPadConfigTarget) {
        // The holder is read on each call, so the latest configuration is applied.
        stView.applyConfig(PinPadConfigHolder.pinPadConfiguration)
    }
}
