package com.nordarex.tsdk.crypto

/** The state a pin pad panel shows. */
enum class PanelState {
    NONE,
    PRIMARY,
    SECONDARY,
    Waiting,
}
