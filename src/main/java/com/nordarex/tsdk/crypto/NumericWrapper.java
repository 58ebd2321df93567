/*
 * Stores params and reads its primary value through NumericParams.dispatch, as getPrimary does,
 * then wraps it with the context's wrap inside a Wrapper held as holder.
 */
package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

public final class NumericWrapper implements NumericSource {
   private Holder holder;
   private NumericParams params;

   public NumericWrapper(Context2 context, NumericParams params) {
      this.params = params;
      BigInteger primary = (BigInteger)NumericParams.dispatch(new Object[]{params}, -2033562089, 2033562089, System.identityHashCode(params));
      this.holder = new Wrapper(context.wrap(primary));
   }
}
