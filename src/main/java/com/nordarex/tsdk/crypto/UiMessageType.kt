package com.nordarex.tsdk.crypto

/** The kinds of message the payment screen shows. */
enum class UiMessageType { STANDARD, ERROR }
