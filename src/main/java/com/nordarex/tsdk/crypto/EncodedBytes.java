/*
 * Keeps a byte array passed through BitOps2.cloneBytes at construction and returns it, again
 * passed through cloneBytes, from getBytes. Reads go through the static dispatch, which ignores
 * its three int arguments and forwards to readEncoded.
 */
package com.nordarex.tsdk.crypto;

public final class EncodedBytes extends CipherSession {
    private static int counter = 0;
    private static int counterAlt = 1;
    private final byte[] encoded;

    public EncodedBytes(StringConstants constants, byte[] bytes) {
      super(false, constants);
      this.encoded = BitOps2.cloneBytes(bytes);
    }

    public final byte[] getBytes() {
      return (byte[]) dispatch(new Object[]{this}, -766812418, 766812418, System.identityHashCode(this));
    }

    public static Object dispatch(Object[] param, int tag, int negatedTag, int identityHash) {
      return readEncoded(param);
    }

    private static Object readEncoded(Object[] param) {
      EncodedBytes eb = (EncodedBytes) param[0];
      // counter is never written, so step is always 75. That value is odd and selects the return
      // branch, and counterAlt becomes 75.
      int step = counter + 75;
      counterAlt = step % 128;
      int odd = step % 2 != 0 ? 1 : 0;
      byte[] stored = eb.encoded;
      if (odd != 0) {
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
