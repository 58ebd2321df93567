/*
 * Contract for creating a session from device parameters and entries, or opening one with no
 * arguments, and for encoding either a string with a long value or token payload bytes under a key
 * id.
 */
package com.nordarex.tsdk.crypto;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface Signer {
    @NotNull
    Session createSession(@NotNull DeviceParams deviceParams, @NotNull List<SessionEntry> entries);

    @NotNull
    Session open();

    @NotNull
    String encodeString(@NotNull String text, long value);

    @NotNull
    byte[] encodeToken(@NotNull byte[] keyId, @NotNull byte[] tokenPayload);
}
