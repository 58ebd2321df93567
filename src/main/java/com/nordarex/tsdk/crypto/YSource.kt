package com.nordarex.tsdk.crypto

/** Source kinds a container spec names. */
enum class YSource {
    DEFAULT, UiMessageCallbackKtWhenMappings
}
