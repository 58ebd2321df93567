/*
 * Follows the same arrangement as EncodedBytes on top of StateHolder2: the constructor stores
 * cloneBytes of its input, and getBytes reaches readBytes through a dispatch method that uses only
 * the argument array.
 */
package com.nordarex.tsdk.crypto;

public final class EncodedBytesAlt extends StateHolder2 {
    private static int counter = 1;
    private static int counterAlt = 0;
    private final byte[] bytes;

    public EncodedBytesAlt(StringDecoder17 parameters, byte[] bytes) {
      super(true, parameters);
      this.bytes = BitOps2.cloneBytes(bytes);
    }

    public final byte[] getBytes() {
      return (byte[]) dispatch(new Object[]{this}, -1045135160, 1045135160, System.identityHashCode(this));
    }

    public static Object dispatch(Object[] param, int tag, int negatedTag, int identityHash) {
      return readBytes(param);
    }

    private static Object readBytes(Object[] param) {
      EncodedBytesAlt eba = (EncodedBytesAlt) param[0];
      int counter = EncodedBytesAlt.counter;

      // The mask-and-merge steps compute counter + 0x47 without a plain plus. With counter fixed
      // at 1, masked is 1, merged is 71 and sum is 70 + 2 = 72, so counterAlt becomes 72 and the
      // even sum picks branch 20.
      int masked = counter & 0x47;
      int merged = -(-(counter ^ 0x47 | masked));
      int sum = (masked ^ merged) + ((merged & masked) << 1);

      counterAlt = sum % 128;
      int branch = sum % 2 != 0 ? 61 : 20;
      byte[] stored = eba.bytes;
      if (branch == 20) {
        return BitOps2.cloneBytes(stored);
      }
      BitOps2.cloneBytes(stored);
      try {
        throw null;
      } catch (Throwable throwable) {
        throw throwable;
      }
    }
}
