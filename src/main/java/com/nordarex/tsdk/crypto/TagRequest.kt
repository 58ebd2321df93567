package com.nordarex.tsdk.crypto

import java.util.UUID

/**
 * Always typed MessageType.DATA; id and data are fixed at construction.
 */
class TagRequest(val id: UUID, val data: ByteArray) : RequestType(MessageType.DATA)
