package com.nordarex.tsdk.api.callbacks

interface TerminalLogger {
    fun log(out: String)
}
