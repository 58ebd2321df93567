/*
 * Declares a source that returns a byte array of a requested length; Helpers.fetch always asks it
 * for 4 bytes.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface ChildrenSource {
    @NotNull
    byte[] bytes(int length);

    public static final class Helpers {
        private static int lastSequence = 1;
        private static int sequence;

        public static byte[] fetch(ChildrenSource children) {
            // sequence is never assigned in Helpers, so next is 87 on every call.
            int next = sequence + 87;
            lastSequence = next % 128;
            if (next % 2 == 0) {}
            return children.bytes(4);
        }
    }
}
