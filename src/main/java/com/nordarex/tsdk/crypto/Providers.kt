package com.nordarex.tsdk.crypto

/** Provider kinds a scroll container is built with; a plain value read by the hidden machinery. */
enum class Providers {
    DEFAULT
}
