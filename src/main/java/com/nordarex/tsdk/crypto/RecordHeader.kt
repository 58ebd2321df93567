package com.nordarex.tsdk.crypto

/** The header of a [DataRecord]; callers pass it on unread. */
class RecordHeader
