package com.nordarex.tsdk.crypto

/**
 * Maps [SlotRegistry] entries to their byte codes.
 */
class SlotListener internal constructor(
    slots: Array<SlotRegistry>,
) : SlotAdapter(slots, 47) {

    /**
     * Accepts only SlotRegistry values; any other enum throws ClassCastException.
     */
    override fun encode(e: Enum<*>): Byte = codeOf(e as SlotRegistry)

    private fun codeOf(slot: SlotRegistry): Byte = slot.code
}
