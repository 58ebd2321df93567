/*
 * Contract that maps a non-null HintRequest to a non-null HintResult.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface HintProvider {
    @NotNull
    HintResult resolve(@NotNull HintRequest request);
}
