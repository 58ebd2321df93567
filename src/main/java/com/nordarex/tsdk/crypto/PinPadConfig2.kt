package com.nordarex.tsdk.crypto

class PinPadConfig2 : BaseDecoder(ConfigKeys.pinPadConfig().key()) {

    // Adapter handed to the enum field for converting stored values to PinPadType
    private val tableProperty = EnumPropertyDelegate<PinPadType>(
        0, 7, 6,
        PinPadType.dispatch(arrayOf<Any>(), -610657200, 610657201, System.currentTimeMillis().toInt()) as ValueAdapter<PinPadType>
    )
    private val cipherDelegate = CipherDelegate(0, 4)

    var pinPadType: PinPadType by tableProperty

    var isOptionEnabled: Boolean by cipherDelegate
        private set

    fun enableOption() {
        isOptionEnabled = true
    }
}
