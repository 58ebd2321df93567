/*
 * Declares read-only accessors for a state snapshot: a timestamp, mode, active flag, entry list,
 * config and token declared non-null, plus flags and a code that may be null.
 */
package com.nordarex.tsdk.crypto;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StateReader {
    long getTimestamp();

    @NotNull
    StateMode getMode();

    boolean isActive();

    @NotNull
    List<String> getEntries();

    @Nullable
    Byte getFlags();

    @NotNull
    CipherDelegate getConfig();

    @NotNull
    Token getToken();

    @Nullable
    Integer getCode();
}
