package com.nordarex.tsdk.crypto

/** The listener kind a container is built with; its value sits in the hidden tables. */
enum class ListenerKind {
    blindSpot
}
