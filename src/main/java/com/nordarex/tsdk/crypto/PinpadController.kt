package com.nordarex.tsdk.crypto

/** The PIN pad's settings, as the setting lambdas ([PaddingApplier], [SettingsApplier], ...) fill them in. */
class PinpadController : Element() {
    private var byteValue: Byte = 0
    private var byteEnum: ByteEnum = ByteEnum.DEFAULT
    private var byteSource: ByteSource6 = ByteSource6.DEFAULT
    private var style: PinpadStyle = PinpadStyle.DEFAULT
    private var mode: PinpadMode = PinpadMode.DEFAULT
    private var flags: Int = 0

    fun setByteValue(value: Byte) { byteValue = value }
    fun setByteEnum(value: ByteEnum) { byteEnum = value }
    fun setByteSource(value: ByteSource6) { byteSource = value }
    fun setStyle(value: PinpadStyle) { style = value }
    fun setMode(value: PinpadMode) { mode = value }
    fun setFlags(value: Int) { flags = value }

    override fun snapshot(): Element = PinpadController().also { it.restore(this, 0) }

    override fun restore(source: Element, offset: Int) {
        val other = source as PinpadController
        byteValue = other.byteValue
        byteEnum = other.byteEnum
        byteSource = other.byteSource
        style = other.style
        mode = other.mode
        flags = other.flags
    }

}
