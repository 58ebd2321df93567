package com.nordarex.tsdk.crypto

/**
 * data is nullable, so a slot can be bound without a View23 payload.
 */
class DeviceBinding(
    override val slot: Slot,
    override val data : View23?
) : SerializableSource {
}
