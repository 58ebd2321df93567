/*
 * Extends ExtendedCurveParams with access to the WordSource an implementation carries.
 */
package com.nordarex.tsdk.crypto;

public interface CompoundValue extends ExtendedCurveParams {
    WordSource word();
}
