/*
 * Extends CurveParams3 without adding any members of its own.
 */
package com.nordarex.tsdk.crypto;

public interface ExtendedCurveParams extends CurveParams3 {

}
