package com.nordarex.tsdk.crypto

/** What kind of message a controller sends. */
enum class MessageKind {
    DEFAULT,
    PIN_PAD,
}
