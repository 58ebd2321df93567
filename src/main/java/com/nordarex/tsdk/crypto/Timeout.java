/*
 * Contract for an object with a start, reset and close lifecycle that takes byte chunks, schedules
 * work over certificates at a period and reports elapsed milliseconds. It also wraps certificates
 * into a token and derives a transaction through a Signer.
 */
package com.nordarex.tsdk.crypto;

import java.time.Duration;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface Timeout {
    void close();

    @NotNull
    Transaction derive(@NotNull Signer signer, long timeMillis, boolean flag);

    @NotNull
    TransactionParams getParams();

    void reset();

    @NotNull
    Token wrap(@NotNull List<? extends Certificate> list);

    void start();

    void schedule(@NotNull Duration period, @NotNull List<? extends Certificate> certificates);

    void update(@NotNull byte[] chunk);

    long elapsedMillis();
}
