package com.nordarex.tsdk.crypto

/** The default settings a scroll container is built from; plain names, their values sit in the hidden tables. */
enum class ScrollDefaults {
    DEFAULT, ANIMATION, defaults, depthLimit, dividerPadding, dragListener, duration, getScrollListener,
    longClickListener, padding, tag, verticalScrollAmount
}
