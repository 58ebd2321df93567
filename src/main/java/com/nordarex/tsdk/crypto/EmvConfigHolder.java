/*
 * Exposes a list of records parsed from a configuration buffer that the constructor takes from the
 * current SDK provider. getRecords routes through the static dispatch, which passes the instance
 * on to loadRecords. There the inherited buffer is parsed with Record.parser under
 * Record.DEFAULT_KEY.
 */
package com.nordarex.tsdk.crypto;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class EmvConfigHolder extends ByteBufferBase {
   private static int scratch;
   private static int flagBits = 1;

   @NotNull
   public final List<Record> getRecords() {
      return (List)dispatch(new Object[]{this}, -868705086, 868705086, System.identityHashCode(this));
   }

   public static Object dispatch(Object[] argsX, int m, int p, int q) {
      return loadRecords(argsX);
   }

   private static Object loadRecords(Object[] args) {
      EmvConfigHolder initInstance = (EmvConfigHolder)args[0];
      int bits = EmvConfigHolder.flagBits;
      int low = bits & 0x23;
      int mixed = bits ^ 0x23 | low;
      // With flagBits 1: low = 1 & 0x23 = 1, mixed = 0x22 | 1 = 35, and sum = 1 + 35 = 36, which
      // is even, so the first branch runs.
      int sum = (low & mixed) + (mixed | low);
      scratch = sum % 128;
      RecordList result;
      if ((sum % 2 != 0 ? 13 : 40) != 13) {
         result = Record.parser.parse(Record.DEFAULT_KEY, initInstance.getBuffer());
      } else {
         result = Record.parser.parse(Record.DEFAULT_KEY, initInstance.getBuffer());
         try {
            int trap = 79 / 0;
         } catch (Throwable e) {
            throw e;
         }
      }
      int next = EmvConfigHolder.flagBits + 56 - 0 - 1;
      scratch = next % 128;
      int parity = next % 2;
      return result;
   }

   public EmvConfigHolder() {
      super(SdkProvider.INSTANCE.current().config());
   }
}
