package com.nordarex.tsdk.crypto

/** The ids a container's dependencies are built with; their values sit in the hidden tables. */
enum class Ids {
    dragValue
}
