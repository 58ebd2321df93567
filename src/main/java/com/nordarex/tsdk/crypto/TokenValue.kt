package com.nordarex.tsdk.crypto

/** Base of the SDK's token values. */
abstract class TokenValue
