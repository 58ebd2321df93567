/*
 * Wraps the entry from Settings.getSessionStateHandle() as a ByteBufferBase and turns its source
 * bytes into Decoder values. decodeEntries goes through dispatch, which ignores its extra
 * arguments, to resolve. resolve decodes getSource() with Decoder.engine and Decoder.engineId and,
 * between calls, steps two static counters kept below 128.
 */
package com.nordarex.tsdk.crypto;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SessionState2 extends ByteBufferBase {
   private static int counter = 1;
   private static int counterNext;

   @NotNull
   public final List<Decoder> decodeEntries() {
      return (List) dispatch(new Object[]{this}, -113504290, 113504290, System.identityHashCode(this));
   }

   public SessionState2() {
      super(Settings.getSessionStateHandle().getEntry());
   }

   public static Object dispatch(Object[] args, int id, int mask, int hash) {
      return resolve(args);
   }

   private static Object resolve(Object[] args) {
      SessionState2 sessionState = (SessionState2) args[0];
      int previous = counterNext;
      // Flipping the low four bits and adding twice their original value gives previous + 15, e.g.
      // previous 3 gives mixed 12, low 3, step 18.
      int mixed = previous & -16 | ~previous & 15;
      int low = previous & 15;
      int step = mixed + (low << 1);
      counter = step % 128;
      int parity = step % 2;

      byte[] source = sessionState.getSource();
      DecodeResult result = Decoder.engine.decode(Decoder.engineId, source);
      int current = counter;
      // 2 * (current | 33) - (current ^ 33) equals current + 33, e.g. current 15 gives 94 - 46 =
      // 48.
      int doubled = (current | 33) << 1;
      int toggled = current ^ 33;
      int next = doubled - toggled;
      counterNext = next % 128;
      int marker;
      if (next % 2 != 0) {
         marker = 31;
      } else {
         marker = 52;
      }

      if (marker != 52) {
         throw null;
      } else {
         return result;
      }
   }
}
