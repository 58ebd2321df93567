package com.nordarex.tsdk.crypto

/** How a scroll container scrolls; the containers also pass the class itself (its companion) as the mode. */
enum class ScrollPolicy {
    DEFAULT, Default;

    companion object
}
