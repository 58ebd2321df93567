/*
 * Subclass of AuthorizationGrant that passes null to the superclass constructor and adds no state.
 */
package com.nordarex.tsdk.crypto;

public final class ProgressGrant extends AuthorizationGrant {
  public ProgressGrant() {
    super(null);
  }
}
