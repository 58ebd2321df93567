/*
 * Declares a byte-array transform contract: encode and decode overloads with and without an iv
 * array, plus readiness, update, reset and wipe operations. A nested helper encodes an empty array
 * through any implementation.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface ByteOps {
    boolean isReady();

    @NotNull
    byte[] encode(@NotNull byte[] plainText);

    @NotNull
    byte[] encode(@NotNull byte[] iv, @NotNull byte[] plainText);

    @NotNull
    byte[] decode(@NotNull byte[] iv);

    @NotNull
    byte[] decode(@NotNull byte[] iv, @NotNull byte[] cipherText);

    void update(@NotNull byte[] plainText);

    void reset();

    void wipe(@NotNull byte[] input);

    void update(@NotNull byte[] cipherText, @NotNull byte[] iv, @NotNull byte[] digest);

    final class Helper {
        private static int counter = 1;
        private static int dest;

        /**
         * Both arms of the parity test call encode(new byte[0]), so the result is always the
         * implementation's encoding of an empty array; the static counters only change each other.
         */
        public static byte[] emptyEncoded(final ByteOps _this) {
            int step = dest + 99;
            counter = step % 128;
            byte[] returnArr = (step % 2 == 0 ? 1 : 0) != 0 ? _this.encode(new byte[0]) : _this.encode(new byte[0]);
            int next = counter + 33;
            dest = next % 128;
            int parity = next % 2;
            return returnArr;
        }
    }
}
