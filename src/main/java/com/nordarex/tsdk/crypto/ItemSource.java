/*
 * Wraps the entry from Settings.getItemSourceHandle() as a ByteBufferBase and decodes its source
 * bytes into a list of Decoder values. decodeItems sends the instance through dispatch to resolve,
 * which hands getSource() to Decoder.engine together with Decoder.engineId. dispatch ignores its
 * id, mask and hash arguments.
 */
package com.nordarex.tsdk.crypto;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ItemSource extends ByteBufferBase {
   private static int counter = 0;
   private static int counterNext = 1;

   @NotNull
   public final List<Decoder> decodeItems() {
      return (List) dispatch(new Object[]{this}, 1104529132, -1104529132, System.identityHashCode(this));
   }

   public static Object dispatch(Object[] args, int id, int mask, int hash) {
      return resolve(args);
   }

   private static Object resolve(Object[] args) {
      ItemSource itemSource = (ItemSource) args[0];
      int step = 27 + counter;
      counterNext = step % 128;
      boolean even = step % 2 == 0;

      byte[] source;
      if (!even) {
         source = itemSource.getSource();
         // The engine's result is returned as it stands and cast to List by decodeItems.
         return Decoder.engine.decode(Decoder.engineId, source);
      } else {
         source = itemSource.getSource();
         Decoder.engine.decode(Decoder.engineId, source);
         throw null;
      }
   }

   public ItemSource() {
      // The handle's entry is fetched once, at construction.
      super(Settings.getItemSourceHandle().getEntry());
   }
}
