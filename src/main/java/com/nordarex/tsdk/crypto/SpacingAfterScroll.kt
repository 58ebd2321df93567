package com.nordarex.tsdk.crypto

/** The spacing a scroll container is built with; its values sit in the hidden tables. */
enum class SpacingAfterScroll {
    DEFAULT
}
