package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface TransactionCallback {
   void onStart();

   void onFinish();

   void onMessage(@NotNull String message);

   void onData(@NotNull byte[] data);

   void onResult(@NotNull TransactionId transaction);

   void onCancel();

   void onTimeout(@NotNull Request request, @NotNull HttpResponse response, @NotNull Deadline deadline) throws InterruptedException;
}
