package com.nordarex.tsdk.crypto

/** A record whose payload is carried as a hex string. */
interface HexRecord {
    fun getPayload(): Payload

    /** The record's payload; [getHex] is null when it carries none. */
    interface Payload {
        fun getHex(): String?
    }
}

/** The hex codec under the name the hex readers use. */
typealias HexDecoder = HexCodec2
