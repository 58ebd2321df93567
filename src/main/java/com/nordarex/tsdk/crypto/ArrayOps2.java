package com.nordarex.tsdk.crypto;

/**
 * Object-style dispatch: {@code dispatch(Object[], ...)} either copies an int
 * array or compares two int arrays element by element, depending on a
 * selector computed from its integer arguments.
 */
public final class ArrayOps2 {

  /**
   * Both counters are only ever set to a non-negative sum modulo 128, so they stay within 0 to
   * 127.
   */
  private static int lastResult = 0;
  private static int state = 1;

  public static Object dispatch(Object[] args, int p, int q, int r) {
    final int invQ = ~q;
    final int invR = ~r;
    final int lsq = p * (319) + q * (-317) + (~(~p | r) | invQ) * (-318)
      + (~(invQ | r) | ~(invR | p | q)) * (318)
      + (~(p | q | r) | ~(invQ | invR | p)) * (318);
    // Any selector value other than 1 routes to the comparison.
    if (lsq != 1) {
      return arraysMatch(args);
    }
    final int[] original = (int[]) args[0];
    final int seed = state;
    // (seed | 41) + (seed & 41) equals seed + 41, so the initial state 1 gives 42, which is even
    // and takes the plain copy.
    final int shifted_0 = (seed | 41) + (seed & 41);
    lastResult = shifted_0 % 128;
    final int parity_0 = shifted_0 % 2;
    final boolean condition = parity_0 != 0;
    final int[] result;
    if (condition) {
      final int[] shifted = new int[original.length];
      System.arraycopy(original, 0, shifted, 1, original.length);
      result = shifted;
    } else {
      final int[] copy = new int[original.length];
      System.arraycopy(original, 0, copy, 0, original.length);
      result = copy;
    }
    return result;
  }

  private static Object arraysMatch(Object[] args) {
    final int[] a = (int[]) args[0];
    final int[] b = (int[]) args[1];
    // This is lastResult + 85. It is odd, and takes the length check, only when lastResult is
    // even; for example, 0 gives 85.
    final int updated = lastResult + 87 - 1 - 0 - 1;
    final int current = updated % 128;
    state = current;
    final boolean differ;
    if (updated % 2 != 0) {
      differ = a.length != b.length;
    } else {
      // Always throws ArithmeticException on this path.
      final int trap = 60 / 0;
      differ = a.length != b.length;
    }
    if (differ) {
      // The lengths differ, so the result is false before any element is read.
      lastResult = (current + 0x5D) % 128;
      return Boolean.FALSE;
    }
    // Walk from the last index down to 0; every element is compared, no early exit.
    int idx = a.length - 1;
    final int entry = lastResult + 116 - 1;
    state = entry % 128;
    boolean match = true;
    while (0 <= idx) {
      final int seed = state;
      lastResult = (seed + 105) % 128;
      final boolean observed;
      if (a[idx] == b[idx]) {
        final int step = (seed + 101) % 128;
        lastResult = step;
        state = (step + 97) % 128;
        observed = true;
      } else {
        lastResult = (seed + 54 - 1) % 128;
        observed = false;
      }
      // One mismatch keeps the result false for the rest of the walk.
      match &= observed;
      idx = idx - 1;
      lastResult = (state + 58 - 1) % 128;
    }
    lastResult = (state + 73) % 128;
    return match;
  }

  public static int[] copyArray(int[] values) {
    return (int[]) dispatch(new Object[]{values}, -251661428, 251661429, (int) System.currentTimeMillis());
  }

  public static boolean sameContents(int[] left, int[] right) {
    return (Boolean) dispatch(new Object[]{left, right}, 2069333359, -2069333359, (int) System.currentTimeMillis());
  }
}
