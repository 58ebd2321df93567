package com.nordarex.tsdk.crypto

/** The keys a [SessionChannel] prepares. */
class PreparedKeys

/** The response a [SessionChannel] prepares. */
class PreparedResponse
