/*
 * Declares a source that supplies a non-null AbstractMarker.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface ProviderSource {
    @NotNull
    AbstractMarker getMarker();
}
