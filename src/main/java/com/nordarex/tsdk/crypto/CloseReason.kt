package com.nordarex.tsdk.crypto

/** Why a stream was closed; carried by [DecodeException]. */
enum class CloseReason {
    NORMAL
}
