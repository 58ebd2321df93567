/*
 * Contract exposing two non-null accessors, one for a TintHandle and one for a TintResult.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface ImageTinter {
    @NotNull
    TintHandle handle();

    @NotNull
    TintResult result();
}
