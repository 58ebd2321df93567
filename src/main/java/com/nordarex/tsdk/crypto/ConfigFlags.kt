package com.nordarex.tsdk.crypto

/** The flags every [RequestType] carries; messages send their ordinal. */
enum class ConfigFlags {
    DEFAULT, CONNECT, CLOSE, CONFIG, KEY, SESSION_ID, STOP, PROCESS_RESULT, FLOAT_RESULT, LABEL,
    CLICK, GESTURE, STRING, INTEGER, FLOAT, BYTES, DATA, CONTROL, CALLBACK
}
