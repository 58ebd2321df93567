/*
 * Declares the bridge's operations: device id, optional token and timestamp getters, an AsyncApi
 * accessor, string verification, byte reading, hashing, unwrapping, random and xor helpers,
 * wrapping a Request into an Envelope, header configuration, installing a SecureStore, and close.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CryptoBridge {
    void close();

    @NotNull
    String getDeviceId();

    @Nullable
    String getToken();

    long getTimestamp();

    @NotNull
    AsyncApi getLogger();

    boolean verify(@NotNull String first, @NotNull String second);

    @NotNull
    byte[] readBytes(int length);

    @NotNull
    byte[] hash(@NotNull byte[] data);

    @NotNull
    byte[] unwrap(@NotNull byte[] data);

    @NotNull
    byte[] randomBytes();

    void setCrypto(@NotNull SecureStore store);

    @NotNull
    byte[] xor(@NotNull byte[] first, @NotNull byte[] second);

    @NotNull
    Envelope wrapRequest(@NotNull Request request);

    void configure(@NotNull Header header, boolean enabled);
}
