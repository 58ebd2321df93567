package com.nordarex.tsdk.crypto

/** One entry of the [SdkLogger]. */
interface LogEntry
