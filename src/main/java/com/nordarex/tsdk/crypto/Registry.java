package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

/**
 * register maps a non-null key to a non-null Scheduler; clear takes no arguments.
 */
public interface Registry {
    
    @NotNull
    public Scheduler register(@NotNull String key);
    
    public void clear();

    /** The default dependency source the container providers name. */
    Mode DEFAULT = Mode.DEFAULT;

    /** The primary dependency source the container suppliers name. */
    Mode primary = Mode.PRIMARY;

    /** The dependency source the decoded-strings lambda names. */
    Mode helperFingerprint = Mode.DEFAULT;

    /** Store key of the language adapter; its id sits in the hidden string table. */
    public static Container languageEntry() {
        throw new UnsupportedOperationException("hidden container key");
    }

    /** One of the SDK's hidden id sets; it is not decoded here. */
    public static Object lookup(Object[] args, int first, int second, int seed) {
        throw new UnsupportedOperationException();
    }

    /** Store key of the stack trace holder; its id sits in the hidden string table. */
    public static Container stackTraceEntry() {
        throw new UnsupportedOperationException("hidden container key");
    }

    /** Store key of the minimum height holder; its id sits in the hidden string table. */
    public static Container minHeightEntry() {
        throw new UnsupportedOperationException("hidden container key");
    }

    /** Store key of the result sink holder; its id sits in the hidden string table. */
    public static Container resultSinkEntry() {
        throw new UnsupportedOperationException("hidden container key");
    }

    /** Store key of the nav bar controller; its id sits in the hidden string table. */
    public static Container navBarEntry() {
        throw new UnsupportedOperationException("hidden container key");
    }

    /** The key a lookup by name alone passes ahead of the name; it is not decoded here. */
    public static Object key() {
        throw new UnsupportedOperationException("hidden container key");
    }

    /** One of the SDK's hidden calls; it is not decoded here. */
    public static Object dispatch(Object[] args, int first, int second, int seed) {
        throw new UnsupportedOperationException();
    }
}
