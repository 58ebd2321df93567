/*
 * Parses the session's raw data, builds a record and stores it.
 */
package com.nordarex.tsdk.crypto

internal class StoreWriter(private val session: PinPadSession4) {
    fun write() { session.store(RecordFactory.create(session, parsePayload(session.rawData()))) }
}
