/*
 * Exposes two separate KeyStore2 instances, each built from an empty label.
 */
package com.nordarex.tsdk.crypto;

public interface PlaceholderOids
{
  public static final KeyStore2 placeholderA = new KeyStore2("");
  public static final KeyStore2 placeholderB = new KeyStore2("");
}
