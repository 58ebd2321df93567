package com.nordarex.tsdk.crypto

/** Where a result came from; [EMPTY] names none. */
enum class ResultSource {
    EMPTY,
    CARD_READER,
}
