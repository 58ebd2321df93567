package com.nordarex.tsdk.crypto

/** The access level a container descriptor is built with; its values sit in the hidden tables. */
enum class AccessLevel {
    DEFAULT
}
