/*
 * Declares the store that CryptoBridge.setCrypto installs: initialising with Metadata and an
 * Android Context, storing and fetching by Header, deriving a Signature from four byte arrays,
 * sealing and opening Envelopes, wrapping Requests and parsing them from bytes, which can throw
 * JSONException, splitting an Envelope into a byte-array pair, id and validity checks, and random
 * bytes.
 */
package com.nordarex.tsdk.crypto;

import android.content.Context;

import java.util.UUID;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public interface SecureStore {
    void init(@NotNull Metadata metadata, @NotNull Context context);

    @NotNull
    ErrorCode store(@NotNull Header header, @NotNull byte[] data, @NotNull String value);

    @NotNull
    Version fetch(@NotNull Header header, @NotNull UUID id, @NotNull byte[] data);

    @NotNull
    Signature derive(@NotNull Header header, @NotNull byte[] first, @NotNull byte[] second, @NotNull byte[] third, @NotNull byte[] fourth);

    @NotNull
    CryptoResult seal(@NotNull Envelope envelope, @NotNull Payload payload);

    @NotNull
    Envelope open(@NotNull Request request);

    boolean isValid(@NotNull String value);

    @Nullable
    String getId();

    @NotNull
    Pair<byte[], byte[]> split(@NotNull Envelope envelope);

    @NotNull
    Request wrap(@NotNull byte[] first, @NotNull byte[] second, @NotNull Payload payload);

    @NotNull
    Request parse(@NotNull byte[] data, @NotNull ErrorSink errorSink) throws JSONException;

    @NotNull
    byte[] randomBytes(int length);
}
