package com.nordarex.tsdk.i

/**
 * Maps each [PinGridSpec] to its byte value.
 */
class PinGridPadding internal constructor(specs: Array<PinGridSpec>) : CodecBase(specs, 24) {
    override fun padding(e: Enum<*>): Byte = Companion.padding(e as PinGridSpec)

    companion object {
        @JvmStatic
        private fun padding(spec: PinGridSpec): Byte = spec.code
    }
}
