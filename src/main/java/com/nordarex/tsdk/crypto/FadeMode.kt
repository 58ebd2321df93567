package com.nordarex.tsdk.crypto

/** How an action's view fades; NONE needs no token. */
enum class FadeMode {
    NONE
}
