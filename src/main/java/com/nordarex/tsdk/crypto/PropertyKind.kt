package com.nordarex.tsdk.crypto

/** The kind a container's properties are built with; its values sit in the hidden tables. */
enum class PropertyKind {
    DEFAULT
}
