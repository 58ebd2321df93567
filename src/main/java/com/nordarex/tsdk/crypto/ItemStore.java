/*
 * Declares storage of StoredItem entities: single and bulk adds, lookup by a nullable Long, and a
 * count.
 */
package com.nordarex.tsdk.crypto;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ItemStore {
    void add(@NotNull StoredItem entity);
    void addAll(@NotNull List<? extends StoredItem> entity);
    @NotNull
    List<StoredItem> findByIds(@Nullable Long ids);
    int count();
}
