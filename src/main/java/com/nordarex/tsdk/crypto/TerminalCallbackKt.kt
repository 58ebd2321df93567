package com.nordarex.tsdk.crypto

/** The default [TerminalEventHandler]; it holds no state. */
class TerminalCallbackKt : TerminalEventHandler
