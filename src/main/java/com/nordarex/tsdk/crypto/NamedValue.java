/*
 * Declares a serializable value that reports a non-null name.
 */
package com.nordarex.tsdk.crypto;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public interface NamedValue extends Serializable {
    @NotNull
    String getName();
}
