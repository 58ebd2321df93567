package com.nordarex.tsdk.crypto;

import java.io.Serializable;

/**
 * Implementers inherit Serializable, so their non-transient fields must be serializable for
 * java.io serialization to succeed.
 */
public interface Marker extends Serializable {}
