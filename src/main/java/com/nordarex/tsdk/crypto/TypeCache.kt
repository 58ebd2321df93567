package com.nordarex.tsdk.crypto

/** The value a container's dependencies are built from; it sits in the hidden tables. */
enum class TypeCache {
    noContext
}
