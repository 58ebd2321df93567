/*
 * Holds three public int fields and two static helpers: one reverses an int array, and one mixes a
 * 32-bit value through four lookup tables.
 */
package com.nordarex.tsdk.crypto;

public final class Substitution {
   public int left;

   public int right;

   public int extra;

   /**
    * Swaps each index with its mirror up to the midpoint, in place; an odd length leaves the
    * middle element, and an empty array is untouched.
    */
   public static void reverse(int[] values) {
      for (int i = 0; i < values.length / 2; i++) {
         int swap = values[i];
         values[i] = values[values.length - i - 1];
         values[values.length - i - 1] = swap;
      } 
   }

   public static int substitute(int value) {
      int[][] sbox = CipherState.Tables.sBoxes;
      // Indexes tables 0 to 3 with the value's bytes, high byte first, and since + binds tighter
      // than ^, computes (s0 + s1) ^ s2, then adds s3, with int overflow wrapping.
      return (sbox[0][value >>> 24 & 0xFF] + sbox[1][value >>> 16 & 0xFF] ^ sbox[2][value >>> 8 & 0xFF]) + sbox[3][value & 0xFF];
   }
}
