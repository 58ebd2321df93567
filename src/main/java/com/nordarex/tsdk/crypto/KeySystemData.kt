/*
 * Holds a UUID together with a key and an optional IV.
 */
package com.nordarex.tsdk.crypto

import java.util.UUID

class KeySystemData(
    val uuid: UUID,
    val key: ByteArray,
    val iv: ByteArray?
)
