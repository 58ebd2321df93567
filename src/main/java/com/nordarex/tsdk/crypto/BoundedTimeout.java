package com.nordarex.tsdk.crypto;

/**
 * Passes min to ProcessingTimeout unchanged.
 */
public abstract class BoundedTimeout extends ProcessingTimeout {
  public BoundedTimeout(int min) {
    super(min);
  }
}
