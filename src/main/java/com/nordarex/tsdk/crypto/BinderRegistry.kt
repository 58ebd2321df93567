package com.nordarex.tsdk.crypto

/** The binder a container's validator is built with; its value sits in the hidden tables. */
enum class BinderRegistry {
    binder
}
