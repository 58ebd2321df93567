package com.nordarex.tsdk.crypto

/** An event that carries one message for the SDK's event listeners. */
class MessageEvent(val message: String)
