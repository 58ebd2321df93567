package com.nordarex.tsdk.crypto

/** Status a component container is built with; a plain value read by the hidden machinery. */
enum class ComponentStatus {
    DEFAULT
}
