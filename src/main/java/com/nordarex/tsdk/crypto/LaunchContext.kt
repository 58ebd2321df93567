package com.nordarex.tsdk.crypto

/** What a PIN pad launch knows: its stored values, its flags and the PIN pad type it runs with. */
class LaunchContext(private val flags: UByte = 0u, private var pinPadType: PinPadType = PinPadType.STANDARD) {
    private val values = HashMap<ConfigKey, Any?>()

    fun get(key: ConfigKey): Any? = values[key]

    fun put(key: ConfigKey, value: Any?) { values[key] = value }

    fun launchFlags(): UByte = flags

    fun pinPadType(): PinPadType = pinPadType

    fun updatePinPadType(type: PinPadType) { pinPadType = type }
}
