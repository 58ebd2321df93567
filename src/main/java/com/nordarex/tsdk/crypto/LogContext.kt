package com.nordarex.tsdk.crypto

/** What a log line is about; [TimeFormatter.log] appends its description. */
interface LogContext {
    fun getDescription(): String
}
