/*
 * Combines the Serializable Marker tag with KeyedTransform in one type.
 */
package com.nordarex.tsdk.crypto;

public interface MarkedTransform extends Marker, KeyedTransform {}
