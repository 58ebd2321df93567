package com.nordarex.tsdk.crypto

/** What a [CancelSink] is told: the timeout that starts its listener, or the user's cancel. */
enum class CancelTrigger { TIMEOUT, USER }
