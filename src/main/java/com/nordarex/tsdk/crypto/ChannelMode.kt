package com.nordarex.tsdk.crypto

/** How a PIN pad channel carries a command; plain values. */
enum class ChannelMode { DEFAULT, SECURE, PLAIN, DIRECT }
