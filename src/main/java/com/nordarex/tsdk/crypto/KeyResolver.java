/*
 * Resolves a PublicKeyInfo from a Key2 by trying parsers in a fixed order: FirstKeyParser,
 * SecondKeyParser, ThirdKeyParser, FourthKeyParser through its dispatch, FifthKeyParser, then
 * DecryptUtils. Each later parser runs only while the result is still null, so the first non-null
 * result wins, and null comes back if all of them fail. getKeyInfo wraps the holder in an array
 * and goes through dispatch, which ignores its int arguments. The static cursor and cursorAlt
 * values are updated throughout by bitwise sums, and their parity selects branches.
 */
package com.nordarex.tsdk.crypto;

public final class KeyResolver
{
  private static int cursor = 0;
  private static int cursorAlt = 1;

  public static Object dispatch(Object[] args, int id, int check, int salt)
  {
    return resolve(args);
  }

  // Tries each key parser in turn until one yields key info.
  private static Object resolve(Object[] args)
  {
    int zero = 0;
    Key2 keyHolder = (Key2) args[0];
    int alt = KeyResolver.cursorAlt;
    // Equals cursorAlt + 0x6d because (a | b) * 2 - (a ^ b) is a + b; for a = 1, 109 * 2 - 108 =
    // 110.
    int step = ((alt ^ 0x6d | alt & 0x6d) << 1) - (~alt & 0x6d | alt & ~0x6d);
    KeyResolver.cursor = step % 128;
    if ((step % 2 != 0 ? 0 : 1) != 0)
    {
      PublicKeyInfo ref = FirstKeyParser.parse(keyHolder);
      if ((ref == null ? 0 : 1) != 1)
      {
        ref = SecondKeyParser.parse(keyHolder);
        int altValue = KeyResolver.cursorAlt;
        // Same identity minus one, so this is cursorAlt + 29.
        int next = ((altValue | 0x1e) << 1) - (altValue ^ 0x1e) - 0 - 1;
        KeyResolver.cursor = next % 128;
        int parity = next % 2;
      }
      int marker = 4;
      if ((ref == null ? 1 : 0) != 0)
      {
        int altValue = KeyResolver.cursorAlt;
        int next = ((altValue | 0x3a) << 1) - (altValue ^ 0x3a) - 0 - 1;
        KeyResolver.cursor = next % 128;
        int parity = next % 2;
        ref = ThirdKeyParser.parse(keyHolder);
        int cursorValue = KeyResolver.cursor;
        int after = ((cursorValue | 4) << 1) - (cursorValue ^ 4) - 1;
        KeyResolver.cursorAlt = after % 128;
        int afterParity = after % 2;
      }
      // Runs only while ref is still null, like each later step.
      if ((ref == null ? 88 : 1) != 1)
      {
        int cursorValue = KeyResolver.cursor;
        // (a ^ b) + ((a & b) << 1) is also a + b, here cursor + 0x79.
        int next = (cursorValue ^ 0x79) + ((cursorValue & 0x79) << 1);
        KeyResolver.cursorAlt = next % 128;
        int parity = next % 2;
        ref = (PublicKeyInfo) FourthKeyParser.dispatch(new Object[] { keyHolder }, 1333143637, -1333143637, (int) System.currentTimeMillis());
        int altValue = KeyResolver.cursorAlt;
        int low = altValue & 0x1d;
        int high = (altValue | 0x1d) & ~low;
        int carry = low << 1;
        // high is a ^ 0x1d and carry is (a & 0x1d) << 1, and their and-plus-or sum is their total,
        // so this is cursorAlt + 0x1d.
        int after = (high & carry) + (high | carry);
        KeyResolver.cursor = after % 128;
        int afterParity = after % 2;
      }
      if ((ref == null ? 1 : 0) != 0)
      {
        int altValue = KeyResolver.cursorAlt;
        int next = (altValue ^ 0x54) + ((altValue & 0x54) << 1) - 0 - 1;
        KeyResolver.cursor = next % 128;
        int parity = next % 2;
        ref = FifthKeyParser.parse(keyHolder);
        int cursorValue = KeyResolver.cursor;
        int sum = (cursorValue & 0x72) + (cursorValue | 0x72);
        // ~sum + 2 * sum equals sum - 1, so cursorAlt becomes cursor + 0x72 - 1.
        int after = ~sum + ((sum & ~0) << 1);
        KeyResolver.cursorAlt = after % 128;
        int afterParity = after % 2;
      }
      if ((ref == null ? 22 : 86) == 22)
      {
        int next = KeyResolver.cursor + 106 - 1;
        KeyResolver.cursorAlt = next % 128;
        if ((next % 2 != 0 ? 61 : marker) != 61)
        {
          DecryptUtils.parse(keyHolder);
          try
          {
            throw null;
          }
          catch (Throwable e)
          {
            throw e;
          }
        }
        // DecryptUtils is the last resort, and its result, null or not, becomes the answer.
        ref = DecryptUtils.parse(keyHolder);
        int cursorValue = KeyResolver.cursor;
        int after = (cursorValue & 0x6a) + (cursorValue | 0x6a) - 0 - 1;
        KeyResolver.cursorAlt = after % 128;
        int afterParity = after % 2;
      }
      int cursorValue = KeyResolver.cursor;
      // Equals cursor + 0x47; its parity decides whether ref is returned.
      int last = (cursorValue & 0x47) + (cursorValue | 0x47);
      KeyResolver.cursorAlt = last % 128;
      if ((last % 2 != 0 ? 1 : zero) != 0)
      {
        return ref;
      }
      try
      {
        throw null;
      }
      catch (Throwable e)
      {
        throw e;
      }
    }
    FirstKeyParser.parse(keyHolder);
    try
    {
      throw null;
    }
    catch (Throwable e)
    {
      throw e;
    }
  }

  /**
   * Returns the first key info any parser recognises, or null when none does.
   */
  public static PublicKeyInfo getKeyInfo(Key2 keyHolder)
  {
    return (PublicKeyInfo) dispatch(new Object[] { keyHolder }, 1306222749, -1306222749, (int) System.currentTimeMillis());
  }
}
