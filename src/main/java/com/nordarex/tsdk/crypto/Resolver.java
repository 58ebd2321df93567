package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface Resolver {
    /**
     * Accepts a null id and may return null; callers handle missing keys.
     */
    @Nullable
    Key resolve(@Nullable String id);
}

/**
 * The split half of this file held this interface under the name Resolver.
 */
interface Resolver2 {
    /**
     * Only lookup may return null; resolve and list are non-null.
     */
    @NotNull
    LibVersion resolve(@NotNull Input input);

    @NotNull
    List<Entry> list(@NotNull Token token);

    @Nullable
    Entry lookup(@NotNull Query query, @NotNull Token token, @NotNull List<String> names);
}
