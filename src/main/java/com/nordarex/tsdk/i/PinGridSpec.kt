package com.nordarex.tsdk.i

/** A PIN grid layout; its constants sit in the hidden tables. */
enum class PinGridSpec(val code: Byte) {
    ;
}
