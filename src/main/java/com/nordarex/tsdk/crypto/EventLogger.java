/*
 * Receives log events with an int level, an optional message and an optional throwable.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public interface EventLogger {
    void log(int level, @Nullable String message, @Nullable Throwable error);
}
