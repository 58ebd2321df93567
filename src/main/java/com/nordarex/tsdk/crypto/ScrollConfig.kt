package com.nordarex.tsdk.crypto

/** The settings a scroll container's dependencies are keyed by; plain names, their values sit in the hidden tables. */
enum class ScrollConfig { tag, dragListener, dragConfig, defaultSetting, animMaxOptions }
