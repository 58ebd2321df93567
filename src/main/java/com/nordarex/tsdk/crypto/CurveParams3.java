/*
 * Declares a contract pairing a BigInteger value with an int dimension.
 */
package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

public interface CurveParams3 {

	BigInteger value();

	int dimension();
}
