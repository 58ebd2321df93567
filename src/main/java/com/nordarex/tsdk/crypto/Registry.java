package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

/**
 * register maps a non-null key to a non-null Scheduler; clear takes no arguments.
 */
public interface Registry {
    
    @NotNull
    public Scheduler register(@NotNull String key);
    
    public void clear();
    
}
