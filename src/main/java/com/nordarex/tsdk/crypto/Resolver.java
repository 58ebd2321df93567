package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public interface Resolver {
    /**
     * Accepts a null id and may return null; callers handle missing keys.
     */
    @Nullable
    Key resolve(@Nullable String id);
}
