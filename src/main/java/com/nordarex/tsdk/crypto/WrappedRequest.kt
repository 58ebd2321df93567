package com.nordarex.tsdk.crypto

/**
 * A Response2 always typed MessageType.DATA, carrying a single Node.
 */
class WrappedRequest(val node: Node) : Response2(MessageType.DATA)
