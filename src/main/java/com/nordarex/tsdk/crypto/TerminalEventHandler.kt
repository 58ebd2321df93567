package com.nordarex.tsdk.crypto

/** Receives the terminal's events; its callers read no member of it. */
interface TerminalEventHandler
