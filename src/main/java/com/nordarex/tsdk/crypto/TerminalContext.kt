package com.nordarex.tsdk.crypto

/** What a payment flow knows of its terminal: the session data, stored values and PIN pad type. */
class TerminalContext(val listener: Any?, val configSource: Any?, val hintProvider: Any?) : Binder() {
    private var sessionData = ByteArray(0)
    private var pinPadType = PinPadType.STANDARD
    private val values = HashMap<Any, ByteArray>()
    var state: Any? = null
        private set

    fun sessionData(): ByteArray = sessionData

    fun update(value: Any?) { state = value }

    fun pinPadType(): PinPadType = pinPadType

    fun updatePinPadType(type: PinPadType) { pinPadType = type }

    fun read(key: Any): ByteArray = values[key] ?: ByteArray(0)

    fun write(key: Any, value: ByteArray) { values[key] = value }
}
