package com.nordarex.tsdk.api.models

enum class PinPadType {
    STANDARD,
    SHUFFLED,
    SHIFTED,
}
