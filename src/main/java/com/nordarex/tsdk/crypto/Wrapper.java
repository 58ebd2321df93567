/*
 * A Holder that keeps the AsnPublicKey passed to its constructor in a private field.
 */
package com.nordarex.tsdk.crypto;

public final class Wrapper implements Holder {

   private AsnPublicKey key;

   public Wrapper(AsnPublicKey key) {
      this.key = key;
   }
   
}
