package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

/**
 * register maps a non-null key to a non-null Scheduler; clear takes no arguments.
 */
public interface Registry {
    
    @NotNull
    public Scheduler register(@NotNull String key);
    
    public void clear();

    /** One of the SDK's hidden id sets; it is not decoded here. */
    public static Object lookup(Object[] args, int first, int second, int seed) {
        throw new UnsupportedOperationException();
    }
}
