package com.nordarex.tsdk.crypto

/**
 * A Response2 always typed ConfigFlags.DATA, carrying a single Node.
 */
class WrappedRequest(val node: Node) : Response2(ConfigFlags.DATA)
