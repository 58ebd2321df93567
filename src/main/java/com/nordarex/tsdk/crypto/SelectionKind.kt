package com.nordarex.tsdk.crypto

/** How a transaction's result was selected: deferred, offline or online. */
enum class SelectionKind { DEFERRED, OFFLINE, ONLINE }
