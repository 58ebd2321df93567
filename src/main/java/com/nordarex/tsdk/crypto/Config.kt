package com.nordarex.tsdk.crypto

/** The kinds a container's dependencies are counted under; their values sit in the hidden tables. */
enum class Config {
    count
}
