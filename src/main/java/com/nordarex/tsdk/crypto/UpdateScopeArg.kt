package com.nordarex.tsdk.crypto

/** The holder binder under the name some holders take it by; it is [Binder]. */
typealias UpdateScopeArg = Binder
