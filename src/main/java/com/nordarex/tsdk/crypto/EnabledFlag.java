/*
 * Flag that stores the boolean passed to its constructor and always carries the status payload;
 * the stored boolean can only be read back through getEnabled.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public final class EnabledFlag extends BaseFlag {
    private final boolean enabled;

    @NotNull
    private final Payload payload;

    public EnabledFlag(boolean enabled) {
        this.enabled = enabled;
        // The payload is fixed to Payload.status whatever boolean is passed in.
        this.payload = Payload.status;
    }

    // Always reports true, whatever flag was passed to the constructor.
    @Override // com.nordarex.tsdk.crypto.BaseFlag
    public final boolean isEnabled() {
        return true;
    }

    @Override // com.nordarex.tsdk.crypto.BaseFlag
    @NotNull
    public final Payload getPayload() {
        return this.payload;
    }

    /**
     * Returns the constructor argument, which may be false even though isEnabled reports true.
     */
    public final boolean getEnabled() {
        return this.enabled;
    }
}
