package com.nordarex.tsdk.crypto

/** Types of the terminal information; [Mode] is read from a session token. */
class TerminalInfo {
    /** Which list of a session token's config applies: the blacklist or the patterns. */
    enum class Mode {
        BLACKLIST,
        PATTERNS,
    }
}
