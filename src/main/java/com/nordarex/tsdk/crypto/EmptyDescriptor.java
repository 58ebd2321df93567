package com.nordarex.tsdk.crypto;

public final class EmptyDescriptor extends HolderBase {
  public EmptyDescriptor() {
    // Passes null to HolderBase and adds no state of its own.
    super(null);
  }
}
