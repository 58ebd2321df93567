package com.nordarex.tsdk.crypto

/** How often a transition shows a view. */
enum class TransitionVisibility {
    DEFAULT,
    ONCE_ONLY
}
