package com.nordarex.tsdk.crypto

/** Tags one session with the bytes derived for it. */
class SessionTag(val bytes: ByteArray)
