package com.nordarex.tsdk.crypto

enum class DependencyKind {
    DEFAULT,
}
