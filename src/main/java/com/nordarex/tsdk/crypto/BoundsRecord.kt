package com.nordarex.tsdk.crypto

/**
 * Named entry holding a long value.
 */
class BoundsRecord(name: String, private val offsetValue: Long) : NamedEntry(name, null) {
    /**
     * @return the stored long value
     */
    fun offset(): Long {
        // Returned as given; no range check is made on the value.
        return offsetValue
    }

}
