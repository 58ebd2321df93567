/*
 * Single-method contract that supplies a non-null Cipher value on request.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface PadTypeSource {
    @NotNull
    Cipher getType();
}
