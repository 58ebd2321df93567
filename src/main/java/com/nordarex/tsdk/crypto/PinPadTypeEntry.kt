/*
 * Turns a PinPadType into the single byte its typeCode() reports, for BaseEntry's encoding.
 */
package com.nordarex.tsdk.crypto

class PinPadTypeEntry internal constructor(
    types: Array<PinPadType>,
    type: PinPadType,
) : BaseEntry(
    types,
    type,
) {
    override fun encode(e: Enum<*>): Byte {
        // A non-PinPadType argument throws ClassCastException here.
        val pinPadType = e as PinPadType
        return codeOf(pinPadType)
    }

    private fun codeOf(pinPadType: PinPadType): Byte {
        return pinPadType.typeCode()
    }
}
