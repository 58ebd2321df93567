/*
 * Declares a source that reports one of seven Style constants along with an optional AbstractItem
 * value.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SessionSource {
    @NotNull
    Style getStyle();

    @Nullable
    AbstractItem getValue();

    enum Style { NETWORK, DEVICE, DEVICE_ALT, NFC, CONFIG, DEACTIVATED, INTERNAL }
}
