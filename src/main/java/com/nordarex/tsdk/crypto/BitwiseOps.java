/*
 * Swaps bit groups inside a long or an int. dispatch picks a long or an int path from selector
 * arithmetic, and both paths compute value ^ (delta ^ delta << shift) with delta = mask & ((value
 * >>> shift) ^ value). mixLong and mixInt box their operands for dispatch and unbox its result.
 * counter and auxCounter are shared by both paths but never enter a result.
 */
package com.nordarex.tsdk.crypto;

/**
 * Delta-swap helpers for long and int values, reached through an opaque selector.
 * The counters only drive opaque predicates.
 */
public abstract class BitwiseOps {

  private static int counter = 1;
  private static int auxCounter;

  /**
   * Routes to the long delta swap unless the selector arithmetic yields 1,
   * in which case the int variant is used.
   */
  public static Object dispatch(Object[] args, int selectorA, int selectorB, int selectorC) {
    int notA = ~selectorA;
    int notC = ~selectorC;
    int notB = ~selectorB;
    int notAOrNotB = notA | notB;
    Object result;
    if (selectorA * 868 + selectorB * 868 + (~(notA | notC) | ~(notB | notC)) * -867
        + (~notAOrNotB | ~(notA | selectorC) | ~(notB | selectorC)) * -1734
        + (~(selectorA | notB | selectorC) | (~(selectorB | notA | selectorC) | ~(notC | notAOrNotB))) * 867 != 1) {
      long value = ((Number) args[0]).longValue();
      long mask = ((Number) args[1]).longValue();
      int shift = ((Number) args[2]).intValue();
      int current = counter;
      int low = current & 0xf;
      int merged = current ^ 0xf | low;
      // next is counter + 15, since (x & 0xf) + (x | 0xf) equals x + 15; from counter 1 it gives
      // 16.
      int next = (low & merged) + (low | merged);
      auxCounter = next % 128;
      int parity = next % 2;
      // swap the bits selected by mask with the bits shift positions above them
      long delta = mask & (value >>> shift ^ value);
      int common = current & 0x57;
      int differing = ~common & (current | 0x57);
      int doubled = common << 1;
      int nextAgain = (differing ^ doubled) + ((doubled & differing) << 1);
      auxCounter = nextAgain % 128;
      int parityAgain = nextAgain % 2;
      // With value 2, mask 1 and shift 1, delta is 1 and delta ^ delta << 1 is 3, so 2 ^ 3 gives
      // 1: bits 0 and 1 trade places.
      result = value ^ (delta ^ delta << shift);
    } else {
      result = fallback(args);
    }
    return result;
  }

  private static Object fallback(Object[] args) {
    int value = ((Number) args[0]).intValue();
    int mask = ((Number) args[1]).intValue();
    int shift = ((Number) args[2]).intValue();
    int current = auxCounter;
    int common = current & 0x79;
    int merged = current ^ 0x79 | common;
    // Twice the union minus the xor equals the sum, so next is auxCounter + 121; from auxCounter 0
    // this stores 121 in counter.
    int next = ((common | merged) << 1) - (merged ^ common);
    int reduced = next % 128;
    counter = reduced;
    int parity = next % 2;
    int delta = mask & (value >>> shift ^ value);
    int shifted = delta << shift;
    // combined reduces to shifted ^ delta, left to ~value & combined and right to value &
    // ~combined, so result is value ^ combined, the same swap as the long path on 32 bits.
    int combined = shifted & ~delta | (shifted & 0 | ~shifted & ~0) & delta;
    int left = (value & 0 | ~value & ~0) & combined;
    int right = (~combined & ~0 | combined & 0) & value;
    int result = right & left | left ^ right;
    int following = (reduced & 0x24) + (reduced | 0x24) - 0 - 1;
    auxCounter = following % 128;
    // following is reduced + 35, which is odd when auxCounter was odd on entry; then throw null
    // raises a NullPointerException instead of returning.
    if ((following % 2 != 0 ? 47 : 22) != 47) {
      return result;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  public static long mixLong(long value, long mask, int shift) {
    return ((Long) dispatch(new Object[]{Long.valueOf(value), Long.valueOf(mask), Integer.valueOf(shift)},
        -710369226, 710369226, shift)).longValue();
  }

  public static int mixInt(int value, int mask, int shift) {
    return ((Integer) dispatch(new Object[]{Integer.valueOf(value), Integer.valueOf(mask), Integer.valueOf(shift)},
        -659729384, 659729385, value)).intValue();
  }
}
