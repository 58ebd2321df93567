package com.nordarex.tsdk.crypto

/** The category a failure or animation spec is built with; its values sit in the hidden tables. */
enum class ErrorCategory {
    DEFAULT, SESSION
}
