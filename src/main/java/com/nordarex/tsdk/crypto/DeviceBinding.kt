package com.nordarex.tsdk.crypto

/**
 * data is nullable, so a slot can be bound without an item payload.
 */
class DeviceBinding(
    private val slot: Slot,
    private val data : AbstractItem?
) : SerializableSource {
    override fun getSlot(): Slot = slot

    override fun getValue(): AbstractItem? = data
}
