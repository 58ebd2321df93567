package com.nordarex.tsdk.api.models

enum class TransactionType {
    PURCHASE,
    REFUND,
}
