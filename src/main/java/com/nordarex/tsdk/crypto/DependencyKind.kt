package com.nordarex.tsdk.crypto

enum class DependencyKind {
    DEFAULT,
    STANDARD,
    PRIMARY,
    SECONDARY,
    EXTENDED,
    ALTERNATE,
    CORE,
    BASE,
    SHARED,
    REQUIRED,
}
