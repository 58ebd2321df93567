/*
 * Adds a nullable owner to a CodeHolder built from a code and overrides toString.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TaggedValue extends CodeHolder {
    
    private static int primaryCounter = 1;
    private static int secondaryCounter;
    @Nullable
    private final ValueOwner owner;

    public TaggedValue(int code, @Nullable ValueOwner owner) {
        super(code);
        this.owner = owner;
    }

    @Override
    @NotNull
    public String toString() {
        // primaryCounter is never reassigned in this class, so next is always 34, which is even,
        // and toString returns an empty string.
        int next = primaryCounter + 33;
        secondaryCounter = next % 128;
        if ((next % 2 != 0 ? 13 : 85) != 13) {
            ToStringSupport support = ToStringSupport.INSTANCE;
            return "";
        }
        ToStringSupport support = ToStringSupport.INSTANCE;
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
