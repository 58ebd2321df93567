/*
 * Holds data as a head array and a tail array, with an Algorithm passed to BaseKeyHolder. One
 * constructor splits a single array into all but the last 32 bytes and those last 32; the other
 * takes the two parts directly. toBytes, joinParts and join all go through dispatch, which either
 * calls joinParts for a blob or hands two arrays to BitOps2.dispatch. The static counter and phase
 * fields are stepped on each pass and shared by all instances.
 */
package com.nordarex.tsdk.crypto;

public final class EncryptedBlob
  extends BaseKeyHolder
{
  private static int counter = 1;
  private static int phase;
  private byte[] headBytes;
  private byte[] tailBytes;
  
  // Selects the operation from the given selector arguments.
  public static Object dispatch(Object[] args, int selector, int salt, int noise)
  {
    int inverted = ~selector;
    Object result;
    // The bitwise sum reduces to selector + salt for any noise: checking all eight bit
    // combinations gives a per-bit weight of s + t. toBytes passes 71442748 and -71442748, sum 0,
    // so joinParts runs; join and joinParts pass -2070658869 and 2070658870, sum 1, so the
    // two-array branch runs.
    if (selector * 273 + salt * -271 + (~(~salt | inverted | ~noise) | ~(selector | salt | noise)) * -272 + (~(inverted | noise) | ~(inverted | salt)) * -272
        + (~(selector | noise) | salt) * 272 != 1)
    {
      result = joinParts(args);
    }
    else
    {
      byte[] head = (byte[]) args[0];
      byte[] tail = (byte[]) args[1];
      int step = phase + 58 - 1;
      EncryptedBlob.counter = step % 128;
      int parity = step % 2;
      result = (byte[]) BitOps2.dispatch(new Object[] { head, tail }, -1752942012, 1752942013, (int) System.currentTimeMillis());
      int current = EncryptedBlob.counter;
      // Equals current + 0x43, using (a | b) * 2 - (a ^ b) = a + b, so phase becomes (counter +
      // 67) mod 128.
      int next = ((current ^ 0x43 | current & 0x43) << 1) - (~current & 0x43 | current & ~0x43);
      phase = next % 128;
      int nextParity = next % 2;
    }
    return result;
  }
  
  private static Object joinParts(Object[] args)
  {
    EncryptedBlob blob = (EncryptedBlob) args[0];
    int current = counter;
    int combined = current | 0x41;
    // Same identity: step is counter + 0x41.
    int step = (combined << 1) - (~(current & 0x41) & combined);
    phase = step % 128;
    byte[] bytes;
    if ((step % 2 != 0 ? 3 : 12) != 3)
    {
      // Re-enters dispatch with the blob's parts; their selector and salt sum to 1, so the
      // two-array branch combines them.
      bytes = (byte[]) dispatch(new Object[] { blob.headBytes, blob.tailBytes }, -2070658869,
          2070658870, (int) System.currentTimeMillis());
    }
    else
    {
      bytes = (byte[]) dispatch(new Object[] { blob.headBytes, blob.tailBytes }, -2070658869,
          2070658870, (int) System.currentTimeMillis());
      try
      {
        int unused = 95 / 0;
      }
      catch (Throwable e)
      {
        throw e;
      }
    }
    return bytes;
  }
  
  public final byte[] toBytes()
  {
    // Selector and salt sum to 0, which routes to joinParts with this blob as args[0].
    return (byte[]) dispatch(new Object[] { this }, 71442748, -71442748, System.identityHashCode(this));
  }
  
  public EncryptedBlob(Algorithm algorithm, byte[] data)
  {
    super(false, algorithm);
    int length = data.length;
    int now = (int) System.currentTimeMillis();
    // The chain from t1 to t45 reduces to length - 31 whatever the clock reads, because the bits
    // of now cancel when summed bit by bit.
    int t1 = 30368 - ~-(-(length * -949)) - 1;
    int t2 = now & 0;
    int t3 = ~now;
    int t4 = t3 & ~0;
    int t5 = ~(length & ~0) & (length | 0xffffffff) | (t2 & t4 | t2 ^ t4);
    int t6 = ~t5 & ~0 | t5 & 0;
    int t7 = 0x1f & now;
    int t8 = (0x1f | now) & ~t7;
    int t9 = t8 & t7 | t8 ^ t7;
    int t10 = t9 & ~0;
    int t11 = (~t9 | t10) & (~(t10 & ~0) & (t10 | 0xffffffff));
    int t12 = t6 & t11;
    int t13 = (t6 | t11) & ~t12;
    int t14 = -(-((t13 & t12 | t13 ^ t12) * 1900));
    int t15 = t1 & t14;
    int t16 = t15 - ~-(-(t1 ^ t14 | t15)) - 1;
    int t17 = now & ~0;
    int t18 = ~t17;
    int t19 = (now | 0xffffffff) & t18;
    int t20 = t19 & ~0x1f | t19 ^ 0xffffffe0;
    int t21 = ~t20 & ~0 | t20 & 0;
    int t22 = length & t3 | ~length & now;
    int t23 = length & now;
    int t24 = t22 & t23 | t22 ^ t23;
    int t25 = t24 & 0;
    int t26 = ~t24 & ~0;
    int t27 = t26 & t25 | t25 ^ t26;
    int t28 = (t21 & t27 | t21 ^ t27) * -950;
    int t29 = (~t28 & t16 | ~t16 & t28) - ~((t16 & t28) << 1) - 1;
    int t30 = (t17 | t3) & (t18 & ~0 | t17 & 0);
    int t31 = t30 & length;
    int t32 = (length | t30) & ~t31;
    int t33 = t32 & t31 | t32 ^ t31;
    int t34 = t33 & 0;
    int t35 = (t33 | 0xffffffff) & ~(t33 & ~0) & ~0;
    int t36 = t35 & t34 | t34 ^ t35;
    int t37 = 0xffffffe0 ^ now;
    int t38 = now & ~0x1f;
    int t39 = t38 & t37 | t37 ^ t38;
    int t40 = t39 & ~0;
    int t41 = (~t39 | t40) & ~t40;
    int t42 = ~t41 & t36 | ~t36 & t41;
    int t43 = t36 & t41;
    int t44 = (t43 & t42 | t42 ^ t43) * 950;
    int t45 = t29 - (~t44 & ~0 | t44 & 0);
    // The end index is t45 - 1 = length - 32, so a 100-byte input gives a head of bytes 0 to 67.
    this.headBytes = ByteUtils.copyOfRange(data, 0, ~t45 + ((t45 & ~0) << 1));
    // The tail starts at data.length - 32, where the head ends, so the two parts cover the input
    // without overlap: bytes 68 to 99 in the 100-byte case.
    this.tailBytes = ByteUtils.copyOfRange(data, data.length - 30 - 1 - 0 - 1, data.length);
  }
  
  public EncryptedBlob(Algorithm algorithm, byte[] head, byte[] tail)
  {
    super(false, algorithm);
    this.headBytes = ByteUtils.copy(head);
    this.tailBytes = ByteUtils.copy(tail);
  }
  
  private static byte[] join(byte[] head, byte[] tail)
  {
    // Makes the same dispatch call that joinParts makes, with sum 1, for two arrays given
    // directly.
    return (byte[]) dispatch(new Object[] { head, tail }, -2070658869, 2070658870, (int) System.currentTimeMillis());
  }
}
