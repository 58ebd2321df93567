package com.nordarex.tsdk.crypto;

/**
 * Declares a single method that reports an int count.
 */
public interface Countable {

  public int count();

}
