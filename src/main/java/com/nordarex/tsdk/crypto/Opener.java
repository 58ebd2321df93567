/*
 * Single-method factory whose open returns a non-null AlpnProtocol.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface Opener {
    
    @NotNull
    AlpnProtocol open();
    
}
