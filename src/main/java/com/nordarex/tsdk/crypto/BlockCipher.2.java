package com.nordarex.tsdk.crypto;

public final class BlockCipher {
   // With forward unset the subkeys are reversed for the run and restored afterwards.
   public static void encryptBlock(int left, int right, boolean forward, int rounds, int[] subkeys, int[][] sBoxes, int[] out) {
      // This mutates the caller's subkeys for the call's duration, so concurrent calls must not
      // share the array.
      if (!forward)
         reverse(subkeys); 
      for (int i = 0; i < rounds; i++) {
         int mixed = left ^ subkeys[i];
         // >>> 24 already yields 0 to 255, so no & 0xFF is needed.
         left = right ^ (sBoxes[0][mixed >>> 24] + sBoxes[1][mixed >>> 16 & 0xFF] ^ sBoxes[2][mixed >>> 8 & 0xFF]) + sBoxes[3][mixed & 0xFF];
         right = mixed;
      } 
      // The last two subkeys whiten the halves. subkeys needs at least rounds entries.
      int outLeft = left ^ subkeys[subkeys.length - 2];
      int outRight = right ^ subkeys[subkeys.length - 1];
      if (!forward)
         reverse(subkeys); 
      // The halves are written swapped: out[0] gets the right half.
      out[0] = outRight;
      out[1] = outLeft;
   }

   private static void reverse(int[] values) {
      for (int i = 0; i < values.length / 2; i++) {
         int swap = values[i];
         values[i] = values[values.length - i - 1];
         values[values.length - i - 1] = swap;
      } 
   }
}
