/*
 * Counts the bytes an int's magnitude occupies, with zero counting as one: foldValue boxes the
 * int, dispatch hands it to foldArgs, which drops the sign and shifts right eight bits per step.
 * The static counters lastValue and state are stepped on every call; traced from lastValue 0, a
 * call leaves lastValue at 0 again.
 */
package com.nordarex.tsdk.crypto;

import java.math.BigInteger;

/**
 * Object-style fold: {@code dispatch(Object[], ...)} counts the bytes needed
 * for the magnitude of an int, with zero counting as one byte.
 */
public final class IntFolder {

  private static final BigInteger BI0 = BigInteger.valueOf(0);
  private static final BigInteger BI1 = BigInteger.valueOf(1);
  private static final BigInteger BI2 = BigInteger.valueOf(2);
  private static final BigInteger BI4 = BigInteger.valueOf(4);
  private static int lastValue = 0;
  private static int state = 1;

  static {
    // With lastValue 0 the sum is 73, so state starts at 73 and the odd value passes the check.
    final int seed = lastValue;
    final int shifted = ((seed | 73) & ~(seed & 73)) + ((seed & 73) << 1);
    state = shifted % 128;
    if (shifted % 2 == 0) {
      throw new NullPointerException();
    }
  }

  public static Object dispatch(Object[] args, int p, int q, int r) {
    return foldArgs(args);
  }

  private static Object foldArgs(Object[] args) {
    int value = ((Number) args[0]).intValue();
    final int observed_0 = lastValue;
    // The and/or sum equals observed_0 + 85; from lastValue 0 that is 85, odd, so the counting
    // branch runs.
    final int updated_1 = (observed_0 & 86) + (observed_0 | 86) - 0 - 1;
    final int current = updated_1 % 128;
    state = current;
    final boolean condition_0 = updated_1 % 2 != 0;
    if (condition_0) {
      if (value == 0) {
        final int shifted = (observed_0 & 65) - ~(observed_0 ^ 65 | (observed_0 & 65)) - 1;
        state = shifted % 128;
        return 1;
      }
      if (value < 0) {
        final int shifted_2 = (current & 73) + (current | 73);
        lastValue = shifted_2 % 128;
        if (shifted_2 % 2 != 0) {
          throw new NullPointerException();
        }
        value = -value;
      }
      final int shifted_1 = (current & 111) + (current | 111);
      lastValue = shifted_1 % 128;
      int folded = 0;
      while (value != 0) {
        final int observed_4 = lastValue;
        // The sum is lastValue + 97, fixed during the loop; from lastValue 0 it is 68 + 97 = 165,
        // odd, so each pass shifts.
        final int stepped = (observed_4 & 97) + (observed_4 ^ 97 | observed_4 & 97);
        state = stepped % 128;
        if (stepped % 2 == 0) {
          folded = (folded + ~6) + 53 - 1;
          value *= 37;
          continue;
        }
        // The unsigned shift ends the loop within four passes even for Integer.MIN_VALUE, whose
        // negation stays negative; 300 takes two passes and yields 2.
        value >>>= 8;
        folded += 1;
      }
      final int observed_5 = state;
      lastValue = ((observed_5 & 91) + (observed_5 | 91)) % 128;
      return folded;
    }
    throw new NullPointerException();
  }

  public static int foldValue(int value) {
    return ((Integer) dispatch(new Object[]{value}, 1052568050, -1052568050, value))
      .intValue();
  }
}
