package com.nordarex.tsdk.crypto

/** A task runner that hands each task's Throwable to its exceptionHandler. */
typealias TaskExceptionHandler = SafeRunner
