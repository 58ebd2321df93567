package com.nordarex.tsdk.crypto

import java.util.UUID

/**
 * Non-val parameters go to KeyMaterialBase by position; swapping two byte arrays would silently
 * misassign them.
 */
class SessionKeyMaterial(
    serverJwtKey: ByteArray,
    val identity: ByteArray,
    val sessionJwtSalt: ByteArray,
    val nodeIdHash: ByteArray,
    sessionNetworkId: ByteArray,
    sessionProfileNetworkId: ByteArray,
    returnUrlHash: ByteArray,
    summery: ByteArray,
    metadata: ByteArray,
    val serverKeyId: UUID,
    val sessionHmacSalt: ByteArray,
    val transactionId: UUID,
) : KeyMaterialBase(
    serverJwtKey, sessionNetworkId, sessionProfileNetworkId, returnUrlHash, summery, metadata,
)
