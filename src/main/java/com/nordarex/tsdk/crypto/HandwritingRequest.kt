/*
 * Builds a request from a model id, the default key and zero.
 */
package com.nordarex.tsdk.crypto

class HandwritingRequest(modelId: ByteArray) : PinPadLaunchRequestListener(
        ValueHolder.defaultKey,
        modelId,
        0
)
