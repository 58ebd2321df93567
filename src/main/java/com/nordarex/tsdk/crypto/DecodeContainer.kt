package com.nordarex.tsdk.crypto

/** A hidden container's entry as [StringDecoder3] builds it: its two modes, its domains, its animation, its table and its token. */
class DecodeContainer(
    val ioMode: String,
    val wsMode: String,
    val ioDomains: Any?,
    val reg: Any?,
    val unzip: Any?,
    val token: String,
)
