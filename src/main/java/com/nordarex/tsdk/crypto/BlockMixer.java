/*
 * Combines int arrays by chaining calls into DispatchTable and ArgDispatcher, feeding results of
 * earlier table calls into the arguments of later ones. The two-array mix and the three-array mix
 * both go through dispatch, whose selector arithmetic runs either an inline two-operand branch or
 * mixRound. Each path ends with an ArgDispatcher call whose second operand is a sum of earlier
 * results, and both return null, so mix has only whatever effects those calls have. counter and
 * auxCounter are shared by the paths and steer branches in mixRound without entering any value
 * passed on.
 */
package com.nordarex.tsdk.crypto;

/**
 * Combines int-array operands through DispatchTable and ArgDispatcher, reached through an opaque selector.
 * The counters only drive opaque predicates.
 */
public abstract class BlockMixer {

  private static int counter = 1;
  private static int auxCounter;

  /**
   * Handles two operands when the selector arithmetic yields 1, otherwise three operands.
   */
  public static Object dispatch(Object[] args, int selectorA, int selectorB, int selectorC) {
    int notA = ~selectorA;
    int notC = ~selectorC;
    Object result;
    if (selectorA * 784 + selectorB * -782 + ~selectorB * -783 + ~(notA | notC | selectorB) * -783
        + (notA | ~(selectorB | notC)) * 783 != 1) {
      result = mixRound(args);
    } else {
      int[] first = (int[]) args[0];
      int[] second = (int[]) args[1];
      int current = counter;
      // The xor plus the doubled common bits equals the sum, so next is counter + 65.
      int next = (current & ~0x41 | ~current & 0x41) + ((current & 0x41) << 1);
      auxCounter = next % 128;
      int parity = next % 2;
      DispatchTable.dispatch(new Object[]{first, second}, 707786961, -707786958, (int) System.currentTimeMillis());
      DispatchTable.dispatch(new Object[]{first, second}, 215641942, -215641927, (int) System.currentTimeMillis());
      int firstResult = ((Integer) DispatchTable.dispatch(new Object[]{second, second}, 1787704586, -1787704565,
          (int) System.currentTimeMillis())).intValue();
      int lowResult = -(-((Integer) DispatchTable.dispatch(new Object[]{second, Integer.valueOf(0), second,
          Integer.valueOf(8), Integer.valueOf(0)}, -1307694487, 1307694513, 0)).intValue());
      int negatedLow = -(~lowResult & ~0 | lowResult & 0);
      // negatedLow is lowResult + 1, so the fifth argument works out to firstResult + lowResult;
      // with 5 and 3 it passes 8.
      int highResult = ((Integer) DispatchTable.dispatch(new Object[]{second, Integer.valueOf(24), second,
          Integer.valueOf(16), Integer.valueOf((firstResult ^ negatedLow) + ((negatedLow & firstResult) << 1) - 1)},
          -1307694487, 1307694513, 24)).intValue();
      // timeStamp enters the long chain below but cancels out. Taken bit by bit, the weighted
      // terms sum to firstResult + highResult for every clock value. Example: firstResult 1,
      // highResult 2 and timeStamp 0 give 282 - 279 + 140 - 560 + 420 = 3.
      int timeStamp = (int) System.currentTimeMillis();
      int scaledHigh = highResult * 141;
      int scaledFirst = -(-(firstResult * -279));
      int scaledUnion = (firstResult ^ timeStamp | firstResult & timeStamp) * 140;
      // partialSum simplifies to 141 * highResult - 279 * firstResult + 140 * (firstResult |
      // timeStamp). The ~- term adds scaledUnion + 2, and the two trailing -1s remove the 2.
      int partialSum = (scaledHigh ^ scaledFirst) + ((scaledHigh & scaledFirst) << 1)
          - ~-((scaledUnion | 0xffffffff) & ~(scaledUnion & ~0)) - 1 + 0 - 1;
      int highMasked = highResult & ~0;
      int notHigh = ~highResult;
      int highComplement = (highMasked | notHigh) & (~(highMasked & ~0) & (highMasked | 0xffffffff));
      int notFirst = ~firstResult;
      int complementXor = highComplement & notFirst | ~highComplement & firstResult;
      int complementAnd = highComplement & firstResult;
      int neitherTerm = ~(complementXor ^ complementAnd | complementXor & complementAnd);
      int timeMasked = timeStamp & ~0;
      int notTime = ~timeMasked & (timeStamp | 0xffffffff);
      int notTimeOrFirst = notTime ^ firstResult | notTime & firstResult;
      int unionMasked = notTimeOrFirst & ~0;
      int notUnion = ~(unionMasked & ~0) & (unionMasked | 0xffffffff) & (notTimeOrFirst | 0xffffffff);
      // neitherTerm is highResult & ~firstResult and notUnion is timeStamp & ~firstResult, so this
      // term is -280 * ((timeStamp | highResult) & ~firstResult).
      int scaledNeither = -(-((notUnion & neitherTerm | (~neitherTerm & notUnion | ~notUnion & neitherTerm)) * -280));
      int sumXor = partialSum ^ scaledNeither;
      int sumCarry = (partialSum & scaledNeither | sumXor) << 1;
      int negSumXor = -sumXor;
      // runningSum is partialSum + scaledNeither, computed as twice the union of the carry and the
      // negated xor minus their xor.
      int runningSum = ((sumCarry | negSumXor) << 1) - (sumCarry ^ negSumXor);
      int firstMasked = firstResult & ~0;
      int firstComplement = (firstMasked | notFirst) & (firstMasked & 0 | ~firstMasked & ~0);
      int complementHigh = firstComplement & highResult;
      int neitherFirstHigh = ~((firstComplement | highResult) & ~complementHigh | complementHigh);
      int timeComplement = ~(timeMasked & ~0) & (timeMasked | 0xffffffff) & (~timeStamp | timeMasked);
      int timeHighAnd = timeComplement & highResult;
      int timeHighXor = (timeComplement | highResult) & ~timeHighAnd;
      int timeHighOr = timeHighXor & timeHighAnd | timeHighXor ^ timeHighAnd;
      int timeHighMasked = timeHighOr & ~0;
      int notTimeHigh = (~timeHighOr | timeHighMasked) & ~timeHighMasked;
      int bothAnd = neitherFirstHigh & notTimeHigh;
      int bothXor = (neitherFirstHigh | notTimeHigh) & ~bothAnd;
      // bothOr is (firstResult | timeStamp) & ~highResult, and complementTime below is highResult
      // & ~(firstResult | timeStamp). Together they make scaledFinal 140 * ((firstResult |
      // timeStamp) ^ highResult).
      int bothOr = bothXor & bothAnd | bothXor ^ bothAnd;
      int zeroHigh = highResult & 0;
      int invertedHigh = zeroHigh | (notHigh & ~0 | zeroHigh) & ~0;
      int invertedXorFirst = invertedHigh ^ firstResult;
      int invertedAndFirst = firstResult & invertedHigh;
      int invertedOrFirst = invertedAndFirst & invertedXorFirst | invertedXorFirst ^ invertedAndFirst;
      int withTime = invertedOrFirst & timeStamp | invertedOrFirst ^ timeStamp;
      int zeroTime = withTime & 0;
      int notWithTime = ~withTime & ~0;
      int complementTime = notWithTime & zeroTime | zeroTime ^ notWithTime;
      int finalXor = bothOr ^ complementTime;
      int finalAnd = complementTime & bothOr;
      int scaledFinal = (finalAnd & finalXor | finalXor ^ finalAnd) * 140;
      int doubledUnion = (runningSum | scaledFinal) << 1;
      int negatedDifference = -(scaledFinal ^ runningSum);
      // total is runningSum + scaledFinal, which the terms above reduce to firstResult +
      // highResult.
      int total = ((doubledUnion | negatedDifference) << 1) - (negatedDifference ^ doubledUnion);
      // scratch and buffer come from argument-less table calls. scratch goes with first to the
      // Boolean check, whose value is unboxed and dropped, and then scratch and buffer go together
      // to the pair call before packing.
      int[] scratch = (int[]) DispatchTable.dispatch(new Object[0], 1336873237, -1336873224,
          (int) System.currentTimeMillis());
      ((Boolean) DispatchTable.dispatch(new Object[]{first, first, scratch}, 266363591, -266363591,
          (int) System.currentTimeMillis())).booleanValue();
      int[] buffer = (int[]) DispatchTable.dispatch(new Object[0], -1644873350, 1644873356,
          (int) System.currentTimeMillis());
      DispatchTable.dispatch(new Object[]{scratch, buffer}, 707786961, -707786958, (int) System.currentTimeMillis());
      int packedLow = -(-((Integer) ArgDispatcher.dispatch(new Object[]{Integer.valueOf(16), buffer, second,
          Integer.valueOf(8)}, 185501673, -185501654, 16)).intValue());
      // overlap plus the union of packedLow and total equals packedLow + total, so the final call
      // receives firstResult + highResult + packedLow.
      int overlap = total & packedLow;
      ((Integer) ArgDispatcher.dispatch(new Object[]{Integer.valueOf(32), Integer.valueOf(overlap + (packedLow ^ total | overlap)),
          second, Integer.valueOf(24)}, 1136898808, -1136898805, 32)).intValue();
      int currentAux = auxCounter;
      // nextAux is auxCounter + 17, stored in counter for the next call.
      int nextAux = ((currentAux | 0x11) << 1) - (currentAux ^ 0x11);
      counter = nextAux % 128;
      int finalParity = nextAux % 2;
      result = null;
    }
    return result;
  }

  private static Object mixRound(Object[] args) {
    Integer zero = 0;
    int[] first = (int[]) args[0];
    int[] second = (int[]) args[1];
    int two = 2;
    int[] third = (int[]) args[2];
    int current = counter;
    // next is counter + 41.
    int next = (current & 0x29) + (current | 0x29);
    auxCounter = next % 128;
    int parity = next % 2;
    DispatchTable.dispatch(new Object[]{first, second, third}, -1749407267, 1749407269, (int) System.currentTimeMillis());
    DispatchTable.dispatch(new Object[]{first, second, third, Integer.valueOf(16)}, -1262578748, 1262578766, 16);
    int firstResult = ((Integer) DispatchTable.dispatch(new Object[]{third, third}, 1787704586, -1787704565,
        (int) System.currentTimeMillis())).intValue();
    int lowResult = ((Integer) DispatchTable.dispatch(new Object[]{third, zero, third, Integer.valueOf(8), zero},
        -1307694487, 1307694513, 0)).intValue();
    // The fifth argument below is 2 * (firstResult | lowResult) - (firstResult ^ lowResult), which
    // equals firstResult + lowResult; combined then adds firstResult to that table result.
    int union = firstResult | lowResult;
    int doubledUnion = union << 1;
    int negatedXor = -(~(lowResult & firstResult) & union);
    int combined = firstResult + ((Integer) DispatchTable.dispatch(new Object[]{third, Integer.valueOf(24), third,
        Integer.valueOf(16), Integer.valueOf((doubledUnion ^ negatedXor) + ((doubledUnion & negatedXor) << 1))},
        -1307694487, 1307694513, 24)).intValue();
    // Two separate scratch arrays are fetched so that first and second each get their own for the
    // Boolean checks below. Both are then passed with buffer to the three-array call.
    int[] firstScratch = (int[]) DispatchTable.dispatch(new Object[0], 1336873237, -1336873224,
        (int) System.currentTimeMillis());
    int[] secondScratch = (int[]) DispatchTable.dispatch(new Object[0], 1336873237, -1336873224,
        (int) System.currentTimeMillis());
    int mismatch;
    // mismatch is 1 only when the two checks on first and second return different booleans. It
    // decides which ArgDispatcher selectors pack buffer.
    if ((((Boolean) DispatchTable.dispatch(new Object[]{first, first, firstScratch}, 266363591, -266363591,
        (int) System.currentTimeMillis())).booleanValue() != ((Boolean) DispatchTable.dispatch(new Object[]{second,
        second, secondScratch}, 266363591, -266363591, (int) System.currentTimeMillis())).booleanValue() ? 1 : 79) != 79) {
      int currentAux = auxCounter;
      int common = currentAux & 0x3d;
      // Adds 61 to auxCounter and then 9 more: counter becomes (auxCounter + 61) % 128, and
      // auxCounter becomes that value + 9, taken % 128.
      int stepNext = ((currentAux ^ 0x3d | common) << 1) - ((currentAux | 0x3d) & ~common);
      int reduced = stepNext % 128;
      counter = reduced;
      int innerParity = stepNext % 2;
      int stepAgain = (reduced ^ 9) + ((reduced & 9) << 1);
      auxCounter = stepAgain % 128;
      int parityAgain = stepAgain % 2;
      mismatch = 1;
    } else {
      int currentCounter = counter;
      int differing = currentCounter ^ 0x13;
      int carry = -(-((currentCounter & 0x13) << 1));
      // stepNext is counter + 19.
      int stepNext = ((differing | carry) << 1) - (carry ^ differing);
      auxCounter = stepNext % 128;
      int innerParity = stepNext % 2;
      mismatch = 0;
    }
    int[] buffer = (int[]) DispatchTable.dispatch(new Object[0], -1644873350, 1644873356,
        (int) System.currentTimeMillis());
    DispatchTable.dispatch(new Object[]{firstScratch, secondScratch, buffer}, -1749407267, 1749407269,
        (int) System.currentTimeMillis());
    int packed;
    int addend;
    int carryAddend;
    // When the two checks agree, buffer is packed with operands 16 and 8. The counter then moves
    // to auxCounter + 7, since (x & 7) + (x | 7) equals x + 7.
    if ((mismatch != 0 ? 0 : 1) != 0) {
      packed = ((Integer) ArgDispatcher.dispatch(new Object[]{Integer.valueOf(16), buffer, third, Integer.valueOf(8)},
          185501673, -185501654, 16)).intValue();
      int currentAux = auxCounter;
      int common = currentAux & 7;
      int merged = -(-(currentAux | 7));
      addend = common & merged;
      carryAddend = merged | common;
    } else {
      // Adding stepped | -1 subtracts one, so stepNext is auxCounter + 67. An even stepNext picks
      // operands 96 and 28, and an odd one picks 16 and 8.
      int stepped = auxCounter + 69 - 1;
      int stepNext = (stepped & ~0) + (stepped | 0xffffffff);
      counter = stepNext % 128;
      packed = ((Integer) ((stepNext % 2 == 0 ? 0 : 1) != 1
          ? ArgDispatcher.dispatch(new Object[]{Integer.valueOf(96), buffer, third, Integer.valueOf(28)}, -1992375441,
          1992375454, 96)
          : ArgDispatcher.dispatch(new Object[]{Integer.valueOf(16), buffer, third, Integer.valueOf(8)}, -1992375441,
          1992375454, 16))).intValue();
      int currentAux = auxCounter;
      // addend plus carryAddend equals auxCounter + 95 here, and that sum becomes counter.
      int unionTwice = (currentAux ^ 0x5f | currentAux & 0x5f) << 1;
      int negatedDiff = -(~currentAux & 0x5f | currentAux & ~0x5f);
      addend = unionTwice ^ negatedDiff;
      carryAddend = (negatedDiff & unionTwice) << 1;
    }
    int sum = addend + carryAddend;
    counter = sum % 128;
    int sumParity = sum % 2;
    ((Integer) ArgDispatcher.dispatch(new Object[]{Integer.valueOf(32), Integer.valueOf(combined - ~-(-packed) - 1), third,
        Integer.valueOf(24)}, 1136898808, -1136898805, 32)).intValue();
    int latest = counter;
    int shared = latest & 0x63;
    // last is counter + 99. When it is odd, meaning counter was even, 53 / 0 raises an
    // ArithmeticException that the catch rethrows, so the method ends with that exception instead
    // of null.
    int last = ((latest | 0x63) & ~shared) + (shared << 1);
    auxCounter = last % 128;
    if ((last % 2 == 0 ? 13 : two) != 13) {
      try {
        int fault = 53 / 0;
        return null;
      } catch (Throwable e) {
        throw e;
      }
    }
    return null;
  }

  /**
   * Passes the clock as selectorC and ignores the null that dispatch returns.
   */
  public static void mix(int[] input1, int[] input2) {
    dispatch(new Object[]{input1, input2}, -748834301, 748834302, (int) System.currentTimeMillis());
  }

  public static void mix(int[] input1, int[] input2, int[] input3) {
    dispatch(new Object[]{input1, input2, input3}, -544169045, 544169045, (int) System.currentTimeMillis());
  }
}
