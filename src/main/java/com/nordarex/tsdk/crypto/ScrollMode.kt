package com.nordarex.tsdk.crypto

/** The mode a scroll container is built with; plain names, their values sit in the hidden tables. */
enum class ScrollMode {
    DEFAULT, default, ANIMATION, DEPENDENCIES, LINEAR, alwaysDrawn, UiMessageCallbackKtWhenMappings
}
