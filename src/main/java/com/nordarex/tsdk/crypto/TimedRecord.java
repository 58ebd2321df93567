/*
 * Declares a serializable model record with an optional timestamp, StampedValue and NamedValue, a
 * primitive duration, and a non-null result kind and status.
 */
package com.nordarex.tsdk.crypto;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TimedRecord extends ModelRecord, Serializable {
    @Nullable
    Long getTimestamp();

    @Nullable
    StampedValue getStamped();

    @Nullable
    NamedValue getNamed();

    long getDuration();

    @NotNull
    ResultKind2 getKind();

    @NotNull
    ResultStatus getStatus();
}
