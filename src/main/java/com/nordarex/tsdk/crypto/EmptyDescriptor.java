package com.nordarex.tsdk.crypto;

public final class EmptyDescriptor extends Descriptor {
  public EmptyDescriptor() {
    // Passes null to Descriptor and adds no state of its own.
    super(null);
  }
}
