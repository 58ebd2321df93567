/*
 * Holds one session activation outcome and turns it into a single encoded sequence. It carries
 * optional ids, a failure cause, a key reference, tags and byte payloads. toFields passes each
 * field to its own encoder in a fixed order. toString keeps the contents out of printed output by
 * returning an empty string.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.SessionActivationFailureCause
import java.util.Date

internal class SessionRecord(
    val primaryId: Long?,
    val secondaryId: Long?,
    val failureCause: SessionActivationFailureCause?,
    val date: Date,
    val keyRef: KeyRef?,
    val flag: Boolean = false,
    val tags: TagList? = null,
    val dataA: ByteArray? = null,
    val dataB: ByteArray? = null,
    val dataC: ByteArray? = null,
    val dataD: ByteArray? = null,
    val dataE: ByteArray? = null,
) {
    override fun toString(): String {
        ToStringSupport
        return ""
    }

    // The integer arguments select the routine behind each encoder's dispatcher.
    fun toFields(): EncodedValue {
        // The array always has thirteen slots in this order, and each absent nullable field
        // becomes a null entry. The date and flag are always encoded, so a record with only a date
        // fills just those two slots.
        return EncodedSequence(
            arrayOf(
                primaryId?.let { LongEncoder.dispatch(arrayOf(
                    it
                ), -902560848, 902560848, System.currentTimeMillis().toInt()) as EncodedValue },
                secondaryId?.let { LongEncoder.dispatch(arrayOf(
                    it
                ), -902560848, 902560848, System.currentTimeMillis().toInt()) as EncodedValue },
                failureCause?.let {
                    // The cause is encoded as its ordinal byte from code(), so reordering the enum
                    // changes the encoded value.
                    ByteCipher.dispatch(
                        arrayOf(
                            it.code()
                        ), -1975347748, 1975347752, System.currentTimeMillis().toInt()) as EncodedValue },
                TextEncoder.encode(date.toString()),
                keyRef?.let { TextEncoder.encode(it.handle.label() ?: return@let null) },
                keyRef?.let {
                    // The tag slot is filled whenever keyRef is set, even when the label slot
                    // above is null because label() returned null.
                    ByteCipher.dispatch(
                        arrayOf(
                            it.tag
                        ), -1975347748, 1975347752, System.currentTimeMillis().toInt()) as EncodedValue },
                BooleanEncoder.dispatch(arrayOf(flag), -1136085814, 1136085814, System.currentTimeMillis().toInt()) as EncodedValue,
                tags?.let { it.values.joinToString().let { it1 -> TextEncoder.encode(it1) } },
                dataA?.let { BytesEncoder.encode(it) },
                dataB?.let { BytesEncoder.encode(it) },
                dataC?.let { BytesEncoder.encode(it) },
                dataD?.let { BytesEncoder.encode(it) },
                dataE?.let { BytesEncoder.encode(it) }
            )
        )
    }
}

// The cause's byte code: its position in the enum.
private fun SessionActivationFailureCause.code(): Byte = ordinal.toByte()
