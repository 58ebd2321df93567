package com.nordarex.tsdk.crypto;

public final class EmptyDescriptor extends DescriptorBase {
  public EmptyDescriptor() {
    // Passes null to DescriptorBase and adds no state of its own.
    super(null);
  }
}
