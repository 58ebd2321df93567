package com.nordarex.tsdk.crypto

/** The state of a channel region a cell reports. */
enum class Region {
    CLOSED,
}
