/*
 * Holds five BigInteger constants, 0 to 4, and a ready flag; when the interface is initialized,
 * init builds and discards a BigInteger of 8 and returns true.
 */
package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

public interface StateCodes {

   BigInteger STATE_0 = BigInteger.valueOf(0L);

   BigInteger STATE_1 = BigInteger.valueOf(1L);

   BigInteger STATE_2 = BigInteger.valueOf(2L);
   
   BigInteger STATE_3 = BigInteger.valueOf(3L);
   
   BigInteger STATE_4 = BigInteger.valueOf(4L);
   
   final boolean ready = init();
   
   static boolean init() {
	   BigInteger.valueOf(8L);
	   return true;
   }
}
