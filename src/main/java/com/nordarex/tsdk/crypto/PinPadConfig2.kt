package com.nordarex.tsdk.crypto

class PinPadConfig2 : BaseDecoder(ConfigKeys.pinPadConfig().size()) {

    // Adapter handed to the enum field for converting stored values to PinPadType
    private val tableProperty = EnumField<PinPadType>(
        0, 7, 6,
        PinPadType.dispatch(arrayOf<Any>(), -610657200, 610657201, System.currentTimeMillis().toInt()) as EnumAdapter
    )
    private val cipherDelegate = FlagField(0, 4)

    var pinPadType: PinPadType by tableProperty

    var isOptionEnabled: Boolean by cipherDelegate
        private set

    fun enableOption() {
        isOptionEnabled = true
    }
}
