package com.nordarex.tsdk.crypto

/** The base of the SDK's task exception handlers under the name they extend. */
typealias ExceptionHandlerBase = SafeRunner
