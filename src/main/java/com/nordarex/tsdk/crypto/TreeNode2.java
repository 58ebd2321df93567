/*
 * Performs arithmetic on curve points that hold x, y and one z coordinate as Value objects. Each
 * public operation packs this point, plus an operand for add, into an Object array and calls
 * dispatch with two fixed integers. dispatch picks one of four static branch methods. Of these,
 * branchB adds two points, branchC doubles one, branchA reads a y value and branchD builds the
 * point (x, y + z, z). All branches read and rewrite the shared static counters counterA and
 * counterB, reducing each new value with % 128, and their parity decides which path a branch takes
 * next. Results are new TreeNode2 objects, this point itself, or the curve's infinity point.
 */
package com.nordarex.tsdk.crypto;

/**
 * The base constructor receives the coordinates cast to AsnPublicKey, so every Value handed to
 * either constructor must really be an AsnPublicKey or the cast throws ClassCastException.
 */
public final class TreeNode2 extends KeyPair2.Base {
  /**
   * Shared by every instance and every branch, starting at 0; most steps set it from counterB plus
   * a constant, and its parity then steers the following test.
   */
  private static int counterA;
  /**
   * Starts at 1 and is rewritten from counterA in the same way, so the two counters leapfrog each
   * other across calls.
   */
  private static int counterB = 1;

  @Override
  public final KeyPair2 negate() {
    return (KeyPair2) dispatch(
        new Object[] {this}, -217533317, 217533317, System.identityHashCode(this));
  }

  @Override
  public final KeyPair2 twice() {
    return (KeyPair2) dispatch(
        new Object[] {this}, -1735792920, 1735792922, System.identityHashCode(this));
  }

  @Override
  public final KeyPair2 add(KeyPair2 node) {
    return (KeyPair2) dispatch(
        new Object[] {this, node}, -1886909507, 1886909510, System.identityHashCode(this));
  }

  @Override
  public final AsnPublicKey getYCoord() {
    return (AsnPublicKey) dispatch(
        new Object[] {this}, -1514972484, 1514972485, System.identityHashCode(this));
  }

  /**
   * Uses the three-argument base constructor, which takes no z array; the branches use it for the
   * point whose x is zero and whose y is the square root of the curve's b.
   */
  TreeNode2(Context2 group, Value value2, Value value3) {
    super(group, (AsnPublicKey) value2, (AsnPublicKey) value3);
  }

  /**
   * Arrays.copyOf with AsnPublicKey[].class makes a new array of the same length, so later changes
   * to the caller's array don't reach the point, and an element of another type throws
   * ArrayStoreException.
   */
  private TreeNode2(Context2 group, Value value2, Value value3, Value[] inArr) {
    super(group, (AsnPublicKey) value2, (AsnPublicKey) value3, java.util.Arrays.copyOf(inArr, inArr.length, AsnPublicKey[].class));
  }

  // Selects the implementation from the opaque arguments; the result does not depend on k.
  public static Object dispatch(Object[] objs, int i, int j, int k) {
    int v8 = ~(j | (~i));
    int v9 = ~j;
    int v10 = ~(i | v9);
    int v11 = ~(v9 | (~k));
    // v3 weighs i, j and the bit terms with fixed factors; results 1, 2 and 3 select branchA,
    // branchC and branchB, and any other value falls to branchD.
    int v3 = (i * -523) + (j * 263) + (262 * (v8 | v10 | ~(v9 | k))) + (-786 * v10) + (262 * (v10 | (v11 | v8)));
    switch (v3) {
      case 1:
        return branchA(objs);
      case 2:
        return branchC(objs);
      case 3:
        return branchB(objs);
      default:
        return branchD(objs);
    }
  }

  private static Object branchB(Object[] input) {
    // Both casts need input to hold two points, with the receiver first and the operand second.
    KeyPair2 tn2 = (TreeNode2) input[0];
    KeyPair2 n = (KeyPair2) input[1];
    // Comparison of two values derived from the identity hash.
    int hash = System.identityHashCode(tn2);
    int lhs1 = 0xd9cbfb1c ^ hash;
    int lhs2 = 0xd9cbfb1c & hash;
    int lhs3 = lhs1 & lhs2 | lhs1 ^ lhs2;
    int lhs4 = lhs3 & 0;
    int lhs5 = (~lhs3 & ~0 | lhs3 & 0) & ~0;
    int lhs6 = lhs5 & lhs4 | lhs4 ^ lhs5;
    int lhs7 = (lhs6 & 0xd0721e05 | 0xd0721e05 ^ lhs6) * 56;
    int lhs8 = -((lhs7 | 0xffffffff) & ~(lhs7 & ~0));
    int lhs9 = (0x6ca899e9 & lhs8) + (lhs8 | 0x6ca899e9);
    int lhs10 = ((lhs9 | 0xffffffff) << 1) - ~lhs9;
    int lhs11 = (lhs10 & 0xaf1fce91) + (lhs10 | 0xaf1fce91);
    int lhs12 = ((lhs11 | 0xffffffff) << 1) - ~lhs11;
    int lhs13 = ~hash & ~0 | hash & 0;
    int lhs14 = lhs13 ^ 0xd0721e05;
    int lhs15 = lhs13 & 0xd0721e05;
    int lhs16 = lhs15 & lhs14 | lhs14 ^ lhs15;
    int lhs17 = lhs16 & 0;
    int lhs18 = (lhs16 | 0xffffffff) & ~(lhs16 & ~0) & ~0;
    int lhs19 = lhs18 & lhs17 | lhs17 ^ lhs18;
    int lhs20 = 0xd9cbfb1c & lhs19;
    int lhs21 = (lhs19 | 0xd9cbfb1c) & ~lhs20;
    int lhs22 = (lhs21 & lhs20 | lhs21 ^ lhs20) * 56;
    // The xor gives lhs12 + lhs22 without carries, and the shifted and supplies the carries, so
    // lhs is their plain sum.
    int lhs = (lhs12 ^ lhs22) + ((lhs22 & lhs12) << 1);
    int hash2 = System.identityHashCode(tn2);
    int rhs1 = hash2 & 0;
    int rhs2 = ~hash2 & ~0 | rhs1;
    int rhs3 = rhs2 & ~0;
    int rhs4 = rhs1 & rhs3 | rhs1 ^ rhs3;
    int rhs5 = 0xf43dfdac ^ rhs4;
    int rhs6 = rhs4 & 0xf43dfdac;
    int rhs7 = ~(rhs6 & rhs5 | rhs5 ^ rhs6);
    int rhs8 = (rhs7 & 0xac00212 | 0xac00212 ^ rhs7) * 168;
    int rhs9 = ~rhs8 & 0x24345565 | 0xdbcbaa9a & rhs8;
    int rhs10 = -(-((rhs8 & 0x24345565) << 1));
    int rhs11 = (rhs9 & rhs10) + (rhs10 | rhs9);
    int rhs12 = 0xf53ffded & hash2 | 0xf53ffded ^ hash2;
    int rhs13 = rhs12 & 0;
    int rhs14 = ~rhs12 & ~0;
    int rhs15 = (rhs14 & rhs13 | rhs13 ^ rhs14) * 168;
    int rhs16 = (rhs11 ^ rhs15) + ((rhs15 & rhs11) << 1);
    int rhs17 = 0x85139165 & rhs2;
    int rhs18 = (0x85139165 | rhs2) & ~rhs17;
    int rhs19 = rhs18 & rhs17 | rhs18 ^ rhs17;
    int rhs20 = rhs19 & ~0;
    int rhs21 = (~rhs19 | rhs20) & (~(rhs20 & ~0) & (rhs20 | 0xffffffff));
    int rhs22 = 0x8fd39377 & rhs21 | ~rhs21 & 0x702c6c88;
    int rhs23 = rhs21 & 0x702c6c88;
    int rhs24 = 0xfefdffbe & hash2;
    int rhs25 = (hash2 | 0xfefdffbe) & ~rhs24 | rhs24;
    int rhs26 = -(-(((rhs25 | 0xffffffff) & ~(rhs25 & ~0) | (rhs23 & rhs22 | rhs22 ^ rhs23)) * 168));
    int rhs27 = rhs16 & rhs26;
    // ((rhs26 | rhs16) & ~rhs27) + (rhs27 << 1) equals rhs16 + rhs26, so the addition runs only
    // when lhs is greater than that sum.
    if ((lhs <= ((rhs26 | rhs16) & ~rhs27) + (rhs27 << 1) ? 5 : 56) == 56) {
      // Adding anything to the infinity point gives the other operand, so n is returned as it is.
      if ((tn2.isInfinity() ? 75 : 62) != 62) {
        int sum = counterA + 125 - 1;
        // ((sum | -1) << 1) - ~sum is -2 + sum + 1, so counterB becomes (counterA + 123) % 128;
        // for example, counterA 10 gives 133, which is stored as 5.
        int next = ((sum | 0xffffffff) << 1) - ~sum;
        counterB = next % 128;
        int parity = next % 2;
        return n;
      }
      // When n is infinity, control skips to the block that returns this point.
      if ((n.isInfinity() ? 0 : 1) != 0) {
        Context2 group = tn2.getCurve();
        Value x1 = tn2.x;
        Value x2 = n.getRawX();
        // A zero x on this point goes to the block after this one, which either swaps the operands
        // or returns infinity.
        if ((x1.isZero() ? 25 : 58) != 25) {
          Value l1 = tn2.y;
          Value z1 = tn2.zs[0];
          Value l2 = n.getRawY();
          Value z2 = n.getZ(0);
          boolean z1IsOne = z1.isOne();
          Value u2;
          Value s2;
          // True when z1 is not one; u2 and s2 are then n's x and y multiplied by z1 so both
          // points share a scale, and otherwise they are n's raw values.
          if ((!z1IsOne ? 77 : 70) != 70) {
            int counter = counterB;
            int masked = counter & 0x43;
            // masked - ~(c ^ 0x43 | masked) - 1 reduces to (c & 0x43) + (c | 0x43), which is c +
            // 0x43; counter 1 gives 68.
            int next = masked - ~-(-(counter ^ 0x43 | masked)) - 1;
            counterA = next % 128;
            if ((next % 2 != 0 ? 1 : 0) != 1) {
              u2 = x2.multiply(z1);
              s2 = l2.multiply(z1);
            } else {
              u2 = x2.multiply(z1);
              s2 = l2.multiply(z1);
              try {
                int unused = 49 / 0;
              } catch (Throwable e) {
                throw e;
              }
            }
            int counter2 = counterA;
            int doubled = (counter2 ^ 0x1f | counter2 & 0x1f) << 1;
            int negated = -(counter2 & ~0x1f | ~counter2 & 0x1f);
            // doubled is 2(c | 0x1f) and negated is -(c ^ 0x1f), so next2 is c + 0x1f.
            int next2 = (doubled ^ negated) + ((doubled & negated) << 1);
            counterB = next2 % 128;
            int parity = next2 % 2;
          } else {
            u2 = x2;
            s2 = l2;
          }
          boolean z2IsOne = z2.isOne();
          Value s1;
          // The test is inverted: this path runs when z2 is one and keeps l1 as it is, while
          // otherwise x1 and l1 are both multiplied by z2.
          if ((!z2IsOne ? 31 : 36) != 31) {
            s1 = l1;
          } else {
            int counter = counterB;
            // An xor plus twice the and is plain addition, so next is counterB + 0x67.
            int next = (counter & ~0x67 | ~counter & 0x67) + ((counter & 0x67) << 1);
            counterA = next % 128;
            int parity = next % 2;
            x1 = x1.multiply(z2);
            s1 = l1.multiply(z2);
            int counter2 = counterB;
            int masked = counter2 & 0x23;
            int rest = ~masked & (counter2 | 0x23);
            int shifted = masked << 1;
            int next2 = ((rest | shifted) << 1) - (rest ^ shifted);
            counterA = next2 % 128;
            int parity2 = next2 % 2;
          }
          Value sumS = s1.add(s2);
          Value sumU = x1.add(u2);
          // A zero sumU means the scaled x values agree. A zero sumS as well means the points are
          // equal and the result is this point doubled, otherwise the result is infinity.
          if ((sumU.isZero() ? 88 : 31) != 31) {
            int counter = counterA;
            int masked = counter & 0x7b;
            int next = masked - ~(counter ^ 0x7b | masked) - 1;
            counterB = next % 128;
            int odd = next % 2 == 0 ? 0 : 1;
            boolean sumSIsZero = sumS.isZero();
            // Breaking out of this label skips the infinity result and reaches the doubling below.
            toInfinity: {
              if (odd != 0) {
                if ((sumSIsZero ? 0 : 1) != 1) {
                  break toInfinity;
                }
              } else {
                int flag;
                try {
                  int unused = 6 / 0;
                  flag = sumSIsZero ? 0 : 1;
                } catch (Throwable e) {
                  throw e;
                }
                if (flag == 0) {
                  break toInfinity;
                }
              }
              KeyPair2 infinity = group.getInfinity();
              int counter2 = counterB;
              int sum = ((counter2 | 6) << 1) - (counter2 ^ 6);
              // The first line adds 6 and the second subtracts 1, so counterA becomes (counterB +
              // 5) % 128.
              int next2 = ((sum | 0xffffffff) << 1) - ~sum;
              counterA = next2 % 128;
              if ((next2 % 2 != 0 ? 75 : 90) == 90) {
                return infinity;
              }
              try {
                throw null;
              } catch (Throwable e) {
                throw e;
              }
            }
            // For equal points the sum is delegated to twice on this point.
            KeyPair2 doubledNode = tn2.twice();
            int counter2 = counterA;
            int masked2 = counter2 & 0x19;
            int next2 = masked2 - ~(counter2 ^ 0x19 | masked2) - 1;
            counterB = next2 % 128;
            int parity = next2 % 2;
            return doubledNode;
          }
          Value x3;
          Value z3;
          Value l3;
          // A nonzero x2 takes the scaled formula; a zero x2 normalizes this point and uses an
          // affine slope instead.
          if ((x2.isZero() ? 92 : 0) != 92) {
            Value squaredU = sumU.square();
            Value productU1 = sumS.multiply(x1);
            Value productU2 = sumS.multiply(u2);
            x3 = productU1.multiply(productU2);
            // A zero x3 yields the point (0, sqrt(b)) at once; it is built without a z array.
            if (x3.isZero()) {
              TreeNode2 result = new TreeNode2(group, x3, group.getB().sqrt());
              int counter = counterA;
              int next = (counter ^ 0x79) + ((counter & 0x79) << 1);
              counterB = next % 128;
              int parity = next % 2;
              return result;
            }
            z3 = sumS.multiply(squaredU);
            // True when z2 is not one, in which case z3 also takes the factor z2.
            if ((!z2IsOne ? 0 : 1) == 0) {
              int counter = counterB;
              int ored = counter | 0x39;
              int doubled = ored << 1;
              int negated = -(~(counter & 0x39) & ored);
              // ored is c | 0x39 and negated is -(c ^ 0x39), so next is 2(c | 0x39) - (c ^ 0x39),
              // which is c + 0x39.
              int next = (doubled & negated) + (negated | doubled);
              counterA = next % 128;
              if ((next % 2 != 0 ? 68 : 25) != 25) {
                z3.multiply(z2);
                try {
                  throw null;
                } catch (Throwable e) {
                  throw e;
                }
              }
              z3 = z3.multiply(z2);
              int counter2 = counterA;
              int doubled2 = (counter2 ^ 0x21 | counter2 & 0x21) << 1;
              int negated2 = -(~counter2 & 0x21 | counter2 & ~0x21);
              int next2 = ((doubled2 | negated2) << 1) - (negated2 ^ doubled2);
              counterB = next2 % 128;
              int parity = next2 % 2;
            }
            // l3 reads z3 before the optional z1 factor below is applied, so these two steps must
            // stay in this order.
            l3 = productU2.add(squaredU).squarePlusProduct(z3, l1.add(z1));
            if ((!z1IsOne ? 0 : 1) != 1) {
              int counter = counterA;
              int sum = (counter ^ 0x5a) + ((counter & 0x5a) << 1);
              // The first line gives c + 0x5a and the second subtracts 1, so counterA 40 gives
              // 129, which is stored in counterB as 1.
              int next = ((sum | 0xffffffff) << 1) - ~sum;
              counterB = next % 128;
              int parity = next % 2;
              z3 = z3.multiply(z1);
              int counter2 = counterA;
              int masked = counter2 & 0x27;
              // This reads counterA again rather than the counterB just written; the sum is c +
              // 0x27.
              int next2 = ((counter2 | 0x27) & ~masked) + (masked << 1);
              counterB = next2 % 128;
              int parity2 = next2 % 2;
            }
          } else {
            int counter = counterB;
            int next = (counter & 0x1d) + (counter | 0x1d);
            counterA = next % 128;
            int parity = next % 2;
            // Normalizing first puts this point's coordinates on a z of one, so affineX and
            // affineY can combine directly with n's raw y.
            KeyPair2 normalized = tn2.normalize();
            Value affineX = normalized.getXCoord();
            Value affineY = normalized.getYCoord();
            Value slope = affineY.add(l2).divide(affineX);
            // x3 = slope² + slope + affineX + 1.
            x3 = slope.square().add(slope).add(affineX).addOne();
            if (x3.isZero()) {
              TreeNode2 result = new TreeNode2(group, x3, group.getB().sqrt());
              int next2 = counterB + 26 - 1;
              counterA = next2 % 128;
              int parity2 = next2 % 2;
              return result;
            }
            // The division by x3 is reached only after the zero check above has returned, so x3 is
            // nonzero here.
            l3 = slope.multiply(affineX.add(x3)).add(x3).add(affineY)
                .divide(x3).add(x3);
            // The affine result gets a z of one taken from Constants.ONE.
            z3 = group.fromBigInteger(Constants.ONE);
            int counter2 = counterB;
            int masked = counter2 & 0x4f;
            int ored = counter2 ^ 0x4f | masked;
            int next2 = (masked ^ ored) + ((ored & masked) << 1);
            counterA = next2 % 128;
            int parity2 = next2 % 2;
          }
          TreeNode2 result = new TreeNode2(group, x3, l3, new Value[] {z3});
          int counter = counterA;
          // This gives counterA + 0x33; only an odd result returns the point.
          int next = (counter ^ 0x33) + ((counter & 0x33) << 1);
          counterB = next % 128;
          if ((next % 2 == 0 ? 91 : 26) == 26) {
            return result;
          }
          try {
            throw null;
          } catch (Throwable e) {
            throw e;
          }
        }
        // sum is counterA + 25, and the swap or infinity logic below runs only when sum is odd.
        int sum = counterA + 26 - 1;
        counterB = sum % 128;
        if ((sum % 2 == 0 ? 1 : 0) == 0) {
          // If n's x is nonzero, the operands are swapped so that the point with nonzero x leads;
          // if both x values are zero, the result is infinity.
          if ((x2.isZero() ? 0 : 1) != 0) {
            KeyPair2 swapped = n.add(tn2);
            int counter = counterA;
            int masked = counter & 0x25;
            int rest = (counter | 0x25) & ~masked;
            int shifted = masked << 1;
            // rest is c ^ 0x25 and shifted is 2(c & 0x25); ((rest | shifted) << 1) - (rest ^
            // shifted) is their sum, which is c + 0x25.
            int next = ((rest | shifted) << 1) - (rest ^ shifted);
            counterB = next % 128;
            int parity = next % 2;
            return swapped;
          }
          KeyPair2 infinity = group.getInfinity();
          int counter = counterB;
          int masked = counter & 0x61;
          // This reduces to 2(c | 0x61) - (c ^ 0x61), which is c + 0x61.
          int next = ((counter ^ 0x61 | masked) << 1) - ~-((counter | 0x61) & ~masked) - 1;
          counterA = next % 128;
          int parity = next % 2;
          return infinity;
        }
        x2.isZero();
        try {
          throw null;
        } catch (Throwable e) {
          throw e;
        }
      }
      // Reached when n is infinity; the even path returns this point unchanged.
      int counter = counterB;
      int doubled = (counter | 0x43) << 1;
      int negated = -(~counter & 0x43 | counter & ~0x43);
      int sum = (doubled & negated) + (negated | doubled);
      int next = sum % 128;
      counterA = next;
      if ((sum % 2 != 0 ? 91 : 81) == 81) {
        int flipped = next & ~0x6f | ~next & 0x6f;
        int carry = -(-((next & 0x6f) << 1));
        // flipped plus carry is next + 0x6f, which is stored in counterB.
        int next2 = (flipped ^ carry) + ((carry & flipped) << 1);
        counterB = next2 % 128;
        int parity = next2 % 2;
        return tn2;
      }
      try {
        throw null;
      } catch (Throwable e) {
        throw e;
      }
    }
    tn2.isInfinity();
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  private static Object branchC(Object[] input) {
    int zero = 0;
    KeyPair2 tn2 = (TreeNode2) input[0];
    int counter = counterB;
    int masked = counter & 0x63;
    // The same shape as the steps above, giving counterB + 0x63.
    int next = ((counter ^ 0x63 | masked) << 1) - ~-((counter | 0x63) & ~masked) - 1;
    counterA = next % 128;
    int parity = next % 2;
    int marker = 38;
    // Breaking out of this label jumps to the end, where an infinite point is returned as it is.
    finite: {
      if ((parity != 0 ? 38 : 97) != 38) {
        if ((tn2.isInfinity() ? 0 : 1) != 1) {
          break finite;
        }
      } else {
        boolean infinite = tn2.isInfinity();
        int flag;
        try {
          int unused = 21 / 0;
          flag = infinite ? 83 : 84;
        } catch (Throwable e) {
          throw e;
        }
        if (flag == 83) {
          break finite;
        }
      }
      Context2 group = tn2.getCurve();
      Value x1 = tn2.x;
      // A point with zero x doubles to infinity, handled after this block.
      if ((x1.isZero() ? 92 : marker) != 92) {
        Value l1 = tn2.y;
        Value z1 = tn2.zs[0];
        boolean z1IsOne = z1.isOne();
        Value l1z1;
        if ((z1IsOne ? 1 : 0) != 0) {
          int c = counterA;
          int low = c & 0x7d;
          // This gives c + 0x7d; the next three lines add 7 to that step.
          int sum = ((c ^ 0x7d | low) << 1) - ((c | 0x7d) & ~low);
          int step = sum % 128;
          counterB = step;
          int odd = sum % 2;
          int low2 = step & 7;
          int doubled = (step ^ 7 | low2) << 1;
          int negated = -((step | 7) & ~low2);
          int sum2 = (doubled ^ negated) + ((negated & doubled) << 1);
          counterA = sum2 % 128;
          int odd2 = sum2 % 2;
          l1z1 = l1;
        } else {
          l1z1 = l1.multiply(z1);
          int c = counterA;
          int low = c & 0x41;
          int ored = c ^ 0x41 | low;
          int sum = (low ^ ored) + ((ored & low) << 1);
          counterB = sum % 128;
          int odd = sum % 2;
        }
        Value z1Squared;
        if ((z1IsOne ? 1 : 0) != 0) {
          int c = counterA;
          // (c & 8) + (c | 8) - 1 is c + 7.
          int sum = (c & 8) + (c | 8) - 1;
          int step = sum % 128;
          counterB = step;
          int odd = sum % 2;
          int doubled = (step ^ 7 | step & 7) << 1;
          int negated = -(~step & 7 | step & ~7);
          int sum2 = ((doubled | negated) << 1) - (negated ^ doubled);
          counterA = sum2 % 128;
          int odd2 = sum2 % 2;
          z1Squared = z1;
        } else {
          z1Squared = z1.square();
          int c = counterB;
          int sum = ((c | 0x3b) << 1) - (c ^ 0x3b);
          counterA = sum % 128;
          int odd = sum % 2;
        }
        // t = l1² + l1·z1 + z1², where l1z1 and z1Squared skip the multiplications when z1 is one.
        Value t = l1.square().add(l1z1).add(z1Squared);
        // A zero t gives the point (0, sqrt(b)) at once.
        if (t.isZero()) {
          TreeNode2 result = new TreeNode2(group, t, group.getB().sqrt());
          int c = counterA;
          int sum = (c & ~0x65 | ~c & 0x65) + ((c & 0x65) << 1);
          counterB = sum % 128;
          if ((sum % 2 == 0 ? 40 : 2) != 2) {
            try {
              int unused = 59 / 0;
              return result;
            } catch (Throwable e) {
              throw e;
            }
          }
          return result;
        }
        // x3 = t², and z3 is t, or t·z1² when z1 is not one.
        Value x3 = t.square();
        Value z3;
        if ((z1IsOne ? 0 : 1) != 1) {
          int c = counterA;
          int flipped = ~c & 0x4f | c & ~0x4f;
          int carry = -(-((c & 0x4f) << 1));
          int sum = (flipped & carry) + (flipped | carry);
          counterB = sum % 128;
          if ((sum % 2 == 0 ? 1 : 0) != 0) {
            try {
              throw null;
            } catch (Throwable e) {
              throw e;
            }
          }
          // The constant 0x7b is added to c, which was read from counterA before counterB changed;
          // the earlier counterB value is overwritten.
          int low = c & 0x7b;
          int rest = (c | 0x7b) & ~low;
          int shifted = low << 1;
          int sum2 = (rest ^ shifted) + ((rest & shifted) << 1);
          counterB = sum2 % 128;
          int odd = sum2 % 2;
          z3 = t;
        } else {
          z3 = t.multiply(z1Squared);
          // Adds 111 to counterB.
          int sum = counterB + 113 - 1 - 0 - 1;
          counterA = sum % 128;
          int odd = sum % 2;
        }
        // x1 is scaled by z1 only when z1 is not one, because l3 below needs x1 on the same scale
        // as t and l1z1.
        if ((z1IsOne ? 1 : 0) != 1) {
          x1 = x1.multiply(z1);
          System.identityHashCode(tn2);
          System.identityHashCode(tn2);
        } else {
          int c = counterB;
          int low = c & 0x61;
          int ored = c | 0x61;
          int sum = ((low | ored) << 1) - (ored ^ low);
          int step = sum % 128;
          counterA = step;
          if ((sum % 2 != 0 ? 66 : 79) == 66) {
            try {
              throw null;
            } catch (Throwable e) {
              throw e;
            }
          }
          int low2 = step & 0x41;
          // (step & 0x41) + (step | 0x41) is step + 0x41.
          int sum2 = low2 + (step ^ 0x41 | low2);
          counterB = sum2 % 128;
          int odd = sum2 % 2;
        }
        // l3 is x1.squarePlusProduct(t, l1z1) plus x3 and z3, and the result keeps z3 as its only
        // z value.
        Value l3 = x1.squarePlusProduct(t, l1z1).add(x3).add(z3);
        TreeNode2 result = new TreeNode2(group, x3, l3, new Value[] {z3});
        int c = counterB;
        int low = c & 0x3b;
        int sum = low + (c ^ 0x3b | low);
        counterA = sum % 128;
        int odd = sum % 2;
        return result;
      }
      int c = counterB;
      int flipped = c ^ 0xf;
      // This gives counterB + 0xf, which is replaced by the next write to counterA before anything
      // reads it.
      int sum = ((c & 0xf | flipped) << 1) - flipped;
      counterA = sum % 128;
      int odd = sum % 2;
      KeyPair2 infinity = group.getInfinity();
      int c2 = counterB;
      int flipped2 = c2 & ~0x3d | ~c2 & 0x3d;
      int carry = (c2 & 0x3d) << 1;
      int sum2 = (flipped2 ^ carry) + ((carry & flipped2) << 1);
      counterA = sum2 % 128;
      if ((sum2 % 2 != 0 ? 1 : zero) == 0) {
        return infinity;
      }
      try {
        throw null;
      } catch (Throwable e) {
        throw e;
      }
    }
    // Adds 75 to counterB; an even sum returns the infinite point unchanged.
    int sum = counterB + 77 - 1 - 1;
    counterA = sum % 128;
    if ((sum % 2 == 0 ? 1 : zero) == 1) {
      return tn2;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  private static Object branchA(Object[] input) {
    int zero = 0;
    KeyPair2 tn2 = (TreeNode2) input[0];
    int counter = counterA;
    int masked = counter & 0x17;
    // ored equals c | 0x17, so next is c + 0x17; the y value is computed only when next is odd.
    int ored = -(-(counter ^ 0x17 | masked));
    int next = (masked & ored) + (ored | masked);
    counterB = next % 128;
    if ((next % 2 == 0 ? 1 : 0) == 0) {
      Value x = tn2.x;
      Value l = tn2.y;
      // The conversion needs a finite point with nonzero x; otherwise the stored y is returned
      // unchanged.
      if ((!tn2.isInfinity() ? 98 : 23) != 23
          && (x.isZero() ? 89 : 98) == 98) {
        // y = (l + x)·x, which is then divided by z when z is not one.
        Value y = l.add(x).multiply(x);
        Value z = tn2.zs[0];
        if ((!z.isOne() ? 63 : 68) == 63) {
          int c = counterB;
          int low = c & 0x2f;
          int orred = c ^ 0x2f | low;
          int sum = (low ^ orred) + ((orred & low) << 1);
          counterA = sum % 128;
          int odd = sum % 2;
          y = y.divide(z);
          int sum2 = counterB + 59 - 1;
          // ((s | -1) << 1) - ~s is s - 1, so counterA becomes counterB + 57, replacing the value
          // set just above.
          int sum3 = ((sum2 | 0xffffffff) << 1) - ~sum2;
          counterA = sum3 % 128;
          int odd2 = sum3 % 2;
        }
        int c = counterB;
        int sum = (c & 0x38) + (c | 0x38);
        // Adding (sum | -1), which is -1, subtracts one, so the total step is c + 55.
        int sum2 = (sum & ~0) + (sum | 0xffffffff);
        counterA = sum2 % 128;
        if ((sum2 % 2 == 0 ? 1 : zero) != 0) {
          return y;
        }
        try {
          throw null;
        } catch (Throwable e) {
          throw e;
        }
      }
      int c = counterA;
      int low = c & 0x37;
      // 2(c | 0x37) - (c ^ 0x37) is c + 0x37.
      int sum = ((c ^ 0x37 | low) << 1) - ((c | 0x37) & ~low);
      counterB = sum % 128;
      int odd = sum % 2;
      return l;
    }
    Value x = tn2.x;
    tn2.isInfinity();
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  private static Object branchD(Object[] input) {
    KeyPair2 tn2 = (TreeNode2) input[0];
    // counterB is counterA + 93; when counterA is 0 that gives 93, which is odd, so the infinity
    // check below runs.
    int sum = counterA + 94 - 1;
    counterB = sum % 128;
    finite: {
      if ((sum % 2 == 0 ? 0 : 1) != 0) {
        if ((tn2.isInfinity() ? 0 : 1) == 0) {
          break finite;
        }
      } else {
        boolean infinite = tn2.isInfinity();
        int flag;
        try {
          int unused = 24 / 0;
          flag = infinite ? 1 : 0;
        } catch (Throwable e) {
          throw e;
        }
        if (flag == 1) {
          break finite;
        }
      }
      Value x = tn2.x;
      // A zero x returns this point itself rather than building a new one.
      if ((x.isZero() ? 1 : 0) != 0) {
        int step = counterB + 45 - 1 - 1;
        counterA = step % 128;
        if ((step % 2 != 0 ? 86 : 96) == 86) {
          try {
            int unused = 25 / 0;
          } catch (Throwable e) {
            throw e;
          }
        }
        return tn2;
      }
      Value l = tn2.y;
      Value z = tn2.zs[0];
      // Keeps x and z and replaces y with y + z; a fresh one-element array carries z.
      TreeNode2 result = new TreeNode2(tn2.curve, x,
          l.add(z), new Value[] {z});
      int step = counterB + 99 - 1;
      // step2 is step - 1, so counterA becomes counterB + 97; counterB 30 gives 127.
      int step2 = (step & ~0) + (step | 0xffffffff);
      counterA = step2 % 128;
      int odd = step2 % 2;
      return result;
    }
    int counter = counterB;
    int masked = counter & 0x49;
    int doubled = (counter ^ 0x49 | masked) << 1;
    int negated = -((counter | 0x49) & ~masked);
    // doubled is 2(c | 0x49) and negated is -(c ^ 0x49), so next is c + 0x49; an even value
    // returns the infinite point unchanged.
    int next = (doubled & negated) + (negated | doubled);
    counterA = next % 128;
    if ((next % 2 != 0 ? 56 : 92) != 56) {
      return tn2;
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }
}
