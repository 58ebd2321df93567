/*
 * Declares asynchronous operations that each return a Future: encrypting data with a KeyBuilder
 * and Payload, fetching, resetting or closing key data, subscribing a callback with an error sink,
 * scaling coordinates, and slicing bytes.
 */
package com.nordarex.tsdk.crypto;

import java.util.concurrent.Future;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public interface AsyncApi {
    @NotNull
    Future<CryptoResult> encrypt(@NotNull KeyBuilder keyBuilder, @NotNull byte[] data, @NotNull Payload payload);

    @NotNull
    Future<Keys.Data> keys();

    @NotNull
    Future<Unit> subscribe(@NotNull Callback callback, @NotNull ErrorSink errorSink);

    @NotNull
    Future<Keys.Data> reset();

    @NotNull
    Future<Point> scale(float x, float y);

    @NotNull
    Future<byte[]> slice(int offset, int length);

    @NotNull
    Future<Keys.Data> close();
}
