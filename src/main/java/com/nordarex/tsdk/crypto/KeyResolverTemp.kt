package com.nordarex.tsdk.crypto

/** The key resolver a container's dependencies are built with; its value sits in the hidden tables. */
enum class KeyResolverTemp {
    INSTANCE
}
