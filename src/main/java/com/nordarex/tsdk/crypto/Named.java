/*
 * Declares a type that reports a non-null name string.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface Named {
    @NotNull
    String name();
}
