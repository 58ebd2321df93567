/*
 * Declares a serializable source with a non-null Slot and an optional AbstractItem value.
 */
package com.nordarex.tsdk.crypto;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SerializableSource extends Serializable {
    @NotNull
    Slot getSlot();

    @Nullable
    AbstractItem getValue();
}
