/*
 * Empty interface extending NumericMarker, implemented by NumericWrapper.
 */
package com.nordarex.tsdk.crypto;

public interface NumericSource extends NumericMarker {
}
