/*
 * Exposes a byte array that setData replaces and that getData may return as null.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataHolder {
    @Nullable
    byte[] getData();

    void setData(@NotNull byte[] data);
}
