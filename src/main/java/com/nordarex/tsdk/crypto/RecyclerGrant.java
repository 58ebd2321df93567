/*
 * Subclass of AuthorizationGrant that passes null to the superclass constructor and adds no state.
 */
package com.nordarex.tsdk.crypto;

public final class RecyclerGrant extends AuthorizationGrant {
  public RecyclerGrant() {
    super(null);
  }
}
