/*
 * Enumerates log levels; declaration order fixes each ordinal, starting at None.
 */
package com.welvetix.sdk.core.type

enum class LogLevel {
    None,
    Information,
    Warning,
    Error,
    Critical,
    Log,
    Debug,
    Trace,
}
