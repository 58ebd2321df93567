package com.nordarex.tsdk.crypto

/**
 * A helper class for holding a payload.
 */
class SessionHandle(private val record: AbstractRecord) : PayloadHolder(BaseTag.SESSION_HANDLE) {
    /**
     * Returns the record given at construction; it is never replaced.
     */
    fun getRecord(): AbstractRecord {
        return record
    }
}
