package com.nordarex.tsdk.i

/**
 * Maps each [PinGridSpec] to its byte value.
 */
class PinGridPadding internal constructor(sps: Array<PinGridSpec>) : CodecBase(sps, 24) {
    override fun padding(e: Enum<*>): Byte = padding(e as PinGridSpec)

    companion object {
        @JvmStatic
        private fun padding(sp: PinGridSpec): Byte = sp.code
    }
}
