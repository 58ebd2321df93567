package com.nordarex.tsdk.crypto

/**
 * Požadavek typu callback nesoucí [marker].
 */
class CallbackRequest(
    val marker: AbstractMarker,
) : RequestType(ConfigFlags.CALLBACK)
