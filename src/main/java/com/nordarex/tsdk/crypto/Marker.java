package com.nordarex.tsdk.crypto;

import java.io.Serializable;

/**
 * Declares no methods and only tags implementing types.
 * Implementers inherit Serializable, so their non-transient fields must be serializable for
 * java.io serialization to succeed.
 */
public interface Marker extends Serializable {}
