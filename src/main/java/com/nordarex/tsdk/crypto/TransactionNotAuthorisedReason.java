/*
 * AuthorizationGrant subclass that carries an optional Throwable; getCause overrides the inherited
 * method and returns the value given to the constructor, which may be null.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class TransactionNotAuthorisedReason extends AuthorizationGrant {
   @Nullable
   private final Throwable cause;

   @Override
   @Nullable
   public final Throwable getCause() {
      return this.cause;
   }

   public TransactionNotAuthorisedReason(@Nullable Throwable cause) {
      super(null);
      this.cause = cause;
   }
}
