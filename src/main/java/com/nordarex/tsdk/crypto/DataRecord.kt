package com.nordarex.tsdk.crypto

/**
 * secondaryValue, attachment and payload are optional and may be null.
 */
class DataRecord(
    val primaryValue: Long,
    val secondaryValue: Long?,
    val header: RecordHeader,
    val attachment: RecordAttachment?,
    val payload: ByteArray?,
) {
    // The string form shows none of the fields.
    override fun toString(): String = ""
}
