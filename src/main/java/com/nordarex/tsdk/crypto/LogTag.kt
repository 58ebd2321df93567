package com.nordarex.tsdk.crypto

/** Topic a log line is filed under. */
enum class LogTag {
    PAYLOAD,
    INFO,
    LIFECYCLE,
    NFC,
    ERROR,
    DEBUG,
    MESSAGE,
    DEFAULT,
    WARNING,
    SOUND,
    TAG
}
