package com.nordarex.tsdk.crypto

import java.util.UUID

/**
 * Always typed ConfigFlags.DATA; id and data are fixed at construction.
 */
class TagRequest(val id: UUID, val data: ByteArray) : RequestType(ConfigFlags.DATA)
