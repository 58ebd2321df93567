package com.nordarex.tsdk.crypto;

/**
 * Passes min to TimeoutBase unchanged.
 */
public abstract class BoundedTimeout extends TimeoutBase {
  public BoundedTimeout(int min) {
    super(min);
  }
}
