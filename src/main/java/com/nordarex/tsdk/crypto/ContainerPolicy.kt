package com.nordarex.tsdk.crypto

enum class ContainerPolicy {
    DEFAULT,
}
