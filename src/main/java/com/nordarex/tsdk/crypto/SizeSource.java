/*
 * Contract for any object that returns a non-null Size on request.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface SizeSource {

    @NotNull
    Size getSize();
}
