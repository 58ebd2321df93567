package com.nordarex.tsdk.crypto;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Resolver {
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
