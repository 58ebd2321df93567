package com.nordarex.tsdk.crypto

/** The callers' name for [ErrorReporter]. */
typealias Reporter = ErrorReporter
