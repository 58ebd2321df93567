package com.nordarex.tsdk.crypto

import java.util.UUID

/** What a [SecureChannel] decrypts card data against: a name and an id (see [PortraitRecord]). */
interface Portrait {
    val nameText: String
    val uuid: UUID
}
