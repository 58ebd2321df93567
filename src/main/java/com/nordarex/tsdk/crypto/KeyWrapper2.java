/*
 * Keeps a ByteChunk, key bytes, an IV array and a key size, and serves each one through a public
 * accessor that calls dispatch with two keys. dispatch adds index and key1 and picks one of four
 * private readers: 1 gives the chunk, 2 the IV, 3 the key data, and any other sum the key size.
 * The readers share the static dispatchA and dispatchB and check their parity before returning.
 */
package com.nordarex.tsdk.crypto;

public final class KeyWrapper2 implements ByteSource4 {
  private int keySize;

  private byte[] keyData;

  private byte[] ivData;

  private ByteChunk chunk;

  public byte[] keyData() {
    return (byte[]) dispatch(new Object[]{this}, 450711058, -450711055, System.identityHashCode(this));
  }

  public byte[] ivData() {
    return (byte[]) dispatch(new Object[]{this}, -1932328875, 1932328877, System.identityHashCode(this));
  }

  public int keySize() {
    return ((Integer) dispatch(new Object[]{this}, 1918015592, -1918015592, System.identityHashCode(this))).intValue();
  }

  public ByteChunk chunk() {
    return (ByteChunk) dispatch(new Object[]{this}, -2050064651, 2050064652, System.identityHashCode(this));
  }

  private KeyWrapper2(ByteChunk chunk, int keySize, byte[] keyData) {
        super();
        this.chunk = chunk;
        this.keyData = ByteArrays.copyOf(keyData);
        // The keySize argument is not stored. The field is set to 128, the same value the public
        // constructor passes.
        this.keySize = 128;
        this.ivData = ByteArrays.copyOf((byte[]) null);
    }

  public KeyWrapper2(ByteChunk chunk, byte[] keyData) {
        this(chunk, 128, keyData);
    }

  /**
   * dispatchA starts at 0 and dispatchB at 1. Each reader writes even values to dispatchA and odd
   * values to dispatchB, which keeps every parity check on its returning side.
   */
  private static int dispatchA;
  private static int dispatchB = 1;

  private static Object readKeySize(Object[] args) {
    KeyWrapper2 self = (KeyWrapper2) args[0];
    int depth = dispatchB;
    int i1 = (depth & ~0xb | ~depth & 0xb) + ((depth & 0xb) << 1);
    dispatchA = i1 % 128;
    int i2 = i1 % 2;
    int result = self.keySize;
    // i1 is dispatchB + 11, so i3 keeps the parity of dispatchB. With dispatchB at 1, i1 is 12 and
    // i3 is 53, which is odd, so keySize is returned.
    int i3 = i1 % 128 + 42 - 1;
    dispatchB = i3 % 128;
    boolean bool = i3 % 2 == 0;
    if (bool) {
      throw null;
    } else return result;
  }

  private static Object readChunk(Object[] args) {
    KeyWrapper2 self = (KeyWrapper2) args[0];
    int depth = dispatchA;
    int token = depth + 11 - 1 - 0 - 1;
    dispatchB = token % 128;
    int i2 = token % 2;
    ByteChunk result = self.chunk;
    int i3 = depth + 100;
    // (i3 | -1) << 1 is -2 and -(~i3) is i3 + 1, so i4 is dispatchA + 99. An even dispatchA makes
    // i4 odd, which selects 0x43 and returns the chunk.
    int i4 = ((i3 | 0xFFFFFFFF) << 1) - (~i3);
    dispatchB = i4 % 128;
    boolean boolState = (i4 % 2 == 0 ? 0x05 : 0x43) == 0x43;
    if (boolState) {
      return result;
    } else throw null;
  }

  private static Object readIv(Object[] args) {
    KeyWrapper2 self = (KeyWrapper2) args[0];
    int depth = dispatchB;
    int i1 = depth & 0x77;
    int i2 = -(-(depth | 0x77));
    // This reduces to dispatchB + 119, so an odd dispatchB leaves dispatchA even.
    int i3 = ((i1 | i2) << 1) - (i2 ^ i1);
    dispatchA = i3 % 128;
    int i4 = i3 % 2;
    byte[] result = ByteArrays.copyOf(self.ivData);
    int d2 = dispatchB;
    int i5 = (d2 & 0x52) + (d2 | 0x52);
    // i6 is dispatchB + 81, which is even for an odd dispatchB, so the copied IV is returned.
    int i6 = (i5 & ~0x00) + (i5 | 0xFFFFFFFF);
    dispatchA = i6 % 128;
    int i7 = i6 % 2;
    if (i7 != 0) {
      throw null;
    } else return result;
  }

  private static Object readKeyData(Object[] args) {
    KeyWrapper2 self = (KeyWrapper2) args[0];
    int depth = dispatchA;
    int i2 = (((depth | 0x03) << 1) - (((3 ^ depth))));
    dispatchB = i2 % 128;
    int i3 = i2 % 2;
    byte[] result = ByteArrays.copyOf(self.keyData);
    int b = dispatchB;
    int low = b & 0x11;
    int high = (b | 0x11) & ~low;
    int doubled = -(-(low << 1));
    // high is b ^ 0x11 and doubled is 2(b & 0x11), so i4 is b + 17.
    int i4 = ((high | doubled) << 1) - (high ^ doubled);
    dispatchA = i4 % 128;
    int i5 = i4 % 2;
    return result;
  }

  // Routes to an accessor chosen by the two keys
  public static Object dispatch(Object[] args, int index, int key1, int key2) {
    Object result;
    int notKey1 = ~key1;
    // The expression reduces to index + key1. chunk, ivData, keyData and keySize pass keys that
    // sum to 1, 2, 3 and 0.
    final int trousers =
            index * -501
                    + key1 * 503
                    + (~(key1 | index) | ~(notKey1 | key2)) * -502
                    + ~(~key2 | notKey1 | index) * -502
                    + (~(~index | key2) | notKey1) * 502;
    switch (trousers) {
      case 1:
        result = readChunk(args);
        break;
      case 2:
        result = readIv(args);
        break;
      case 3:
        result = readKeyData(args);
        break;
      default:
        result = readKeySize(args);
        break;
    }
    return result;
  }
}
