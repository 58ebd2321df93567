package com.nordarex.tsdk.crypto

/** The marker a scroll container is built with; its value sits in the hidden tables. */
enum class DefaultMarkers {
    marker
}
