/*
 * Implements point arithmetic on a curve whose points carry x, y and a single z coordinate, over
 * field elements of type AsnPublicKey. Each public override packs its operands into an Object
 * array and calls dispatch, which picks one of four static workers from code + mod. Every worker
 * also updates the shared static counters stateA and stateB, and on each path it reads their
 * parity to choose between returning its result and throwing. buildNode, reduce and combine build
 * new BoolExpr instances through the four-argument constructor that carries z coordinates.
 */
package com.nordarex.tsdk.crypto;

public final class BoolExpr extends KeyPair2.Expr {
 // Every branch keeps these counters in step; while stateA stays odd and stateB even,
 // none of the parity checks below throw.
 private static int stateA;
 private static int stateB;

 static {
  stateA = 1;
  stateB = 0;
 }


 @Override
 public final KeyPair2 negate() {
  // Routes to case 3, buildNode, since -1752851318 + 1752851321 = 3; the private static negate
  // method is not used here.
  return (KeyPair2) dispatch(new Object[]{this}, -1752851318, 1752851321, System.identityHashCode(this));
 }

 @Override
 public final KeyPair2 twice() {
  // Routes to case 2, reduce, since 1665627023 - 1665627021 = 2.
  return (KeyPair2) dispatch(new Object[]{this}, 1665627023, -1665627021, System.identityHashCode(this));
 }

 @Override
 public final KeyPair2 add(KeyPair2 kp) {
  // Routes to case 1, combine, since 319126773 - 319126772 = 1.
  return (KeyPair2) dispatch(new Object[]{this, kp}, 319126773, -319126772, System.identityHashCode(this));
 }

 @Override
 public final AsnPublicKey getYCoord() {
  // Routes to case 0, the private static negate method, since -906663612 + 906663612 = 0.
  return (AsnPublicKey) dispatch(new Object[]{this}, -906663612, 906663612, System.identityHashCode(this));
 }

 
 /**
  * Returns self unchanged when the point is at infinity or its x coordinate is zero. Otherwise it
  * returns a new point with the same x, y replaced by y + z0, and the same single z coordinate.
  */
 private static Object buildNode(Object[] args) {
  BoolExpr self = (BoolExpr) args[0];
  int state = stateB;
  // With stateB even, adding 0x25 makes stateA odd, which the return check below relies on.
  stateA = (state + 0x25) % 128;

  if (!self.isInfinity()) {
   AsnPublicKey left = self.x;
   if (left.isZero()) {
    state = stateB;
    stateA = (state + 0x5f) % 128;
    stateA = (state + 0x6d) % 128;
    if (stateA % 2 != 0) {
     return self;
    }
    throw new NullPointerException();
   }
   AsnPublicKey right = self.y;
   AsnPublicKey first = self.zs[0];
   BoolExpr result = new BoolExpr(self.curve, left, right.add(first), new AsnPublicKey[]{first});
   state = stateA;
   stateB = (state + 0x25) % 128;
   if (stateB % 2 != 0) {
    throw new ArithmeticException("/ by zero");
   }
   return result;
  }

  state = stateA;
  stateB = (state + 0x39) % 128;
  if (stateB % 2 == 0) {
   stateB = (state + 0x53) % 128;
   if (stateB % 2 != 0) {
    throw new ArithmeticException("/ by zero");
   }
   return self;
  }
  throw new NullPointerException();
 }

 /**
  * Computes self + other using the z coordinates of both operands, so that neither has to be
  * normalized first.
  */
 private static Object combine(Object[] args) {
  BoolExpr self = (BoolExpr) args[0];
  KeyPair2 other = (KeyPair2) args[1];
  int state = stateA;
  stateB = (state + 0x5b) % 128;
  if (stateB % 2 != 0) {
   self.isInfinity();
   throw new NullPointerException();
  }

  // An infinite self yields other directly (bottom of method), and an infinite other yields self.
  if (!self.isInfinity()) {
   if (other.isInfinity()) {
    state = stateA;
    stateB = (state + 0x15) % 128;
    stateB = (state + 0x25) % 128;
    return self;
   }

   Context2 ctx = self.getCurve();

   AsnPublicKey rhV = self.x;
   AsnPublicKey lhV = other.getRawXCoord();

   // When self has x zero, the method falls through to the swap at the end of this branch so that
   // the operand with a nonzero x leads.
   if (!rhV.isZero()) {
    AsnPublicKey rhCt = self.y;
    AsnPublicKey rhIv = self.zs[0];
    AsnPublicKey lhCt = other.getRawYCoord();
    AsnPublicKey lhIv = other.getZCoord(0);

    boolean rhIvIsOne = rhIv.isOne();
    AsnPublicKey u2;
    AsnPublicKey s2;
    // Cross-multiplies by the other operand's z so both x and y terms share a denominator; a z
    // equal to one skips the multiply.
    if (rhIvIsOne) {
     u2 = lhV;
     s2 = lhCt;
    } else {
     stateB = (stateA + 13) % 128;
     u2 = lhV.multiply(rhIv);
     s2 = lhCt.multiply(rhIv);
     stateB = (stateA + 0xb) % 128;
    }

    boolean lhIvIsOne = lhIv.isOne();
    AsnPublicKey s1;
    if (lhIvIsOne) {
     s1 = rhCt;
    } else {
     stateB = (stateA + 0x4b) % 128;
     rhV = rhV.multiply(lhIv);
     s1 = rhCt.multiply(lhIv);
     stateB = (stateA + 0x2d) % 128;
    }

    // a is zero exactly when the scaled x values match; in that case b decides between doubling (b
    // zero, same point) and infinity (opposite points).
    AsnPublicKey b = s1.add(s2);
    AsnPublicKey a = rhV.add(u2);

    if (!a.isZero()) {
     AsnPublicKey xOut;
     AsnPublicKey zOut;
     AsnPublicKey yOut;
     // General path: x comes from the product of b times each scaled x, and the output z is b
     // times a squared, times each z that is not one.
     if (!lhV.isZero()) {
      AsnPublicKey aSq = a.square();
      AsnPublicKey termLeft = b.multiply(rhV);
      AsnPublicKey termRight = b.multiply(u2);
      xOut = termLeft.multiply(termRight);
      // A zero x result is built with y set to the square root of the curve's b coefficient,
      // through the constructor without z.
      if (xOut.isZero()) {
       BoolExpr result = new BoolExpr(ctx, xOut, ctx.getB().sqrt());
       stateB = (stateA + 7) % 128;
       return result;
      }
      zOut = b.multiply(aSq);
      if (!lhIvIsOne) {
       stateB = (stateA + 0x7b) % 128;
       zOut = zOut.multiply(lhIv);
      }
      yOut = termRight.add(aSq).squarePlusProduct(zOut, rhCt.add(rhIv));
      if (!rhIvIsOne) {
       stateA = (stateB + 0x4f) % 128;
       if (stateA % 2 == 0) {
        zOut.multiply(rhIv);
        throw new NullPointerException();
       }
       zOut = zOut.multiply(rhIv);
      }
     } else {
      // Other has x zero, so self is normalized and a slope (y + other's y) / x gives affine x and
      // y directly.
      stateB = (stateA + 0x27) % 128;
      KeyPair2 cc = self.normalize();
      AsnPublicKey ccO = cc.getXCoord();
      AsnPublicKey ccY = cc.getYCoord();
      AsnPublicKey slope = ccY.add(lhCt).divide(ccO);
      xOut = slope.square().add(slope).add(ccO).add(ctx.getA());
      if (xOut.isZero()) {
       BoolExpr result = new BoolExpr(ctx, xOut, ctx.getB().sqrt());
       stateB = (stateA + 0x7d) % 128;
       return result;
      }
      yOut = slope.multiply(ccO.add(xOut)).add(xOut).add(ccY).divide(xOut).add(xOut);
      zOut = ctx.fromValue(StateCodes.STATE_1);
      stateA = (stateB + 0x37) % 128;
     }
     BoolExpr result = new BoolExpr(ctx, xOut, yOut, new AsnPublicKey[]{zOut});
     stateB = (stateA + 0x29) % 128;
     return result;
    }

    stateA = (stateB + 0x5b) % 128;
    if (stateA % 2 == 0) {
     b.isZero();
     throw new ArithmeticException("/ by zero");
    }
    if (b.isZero()) {
     KeyPair2 doubled = self.twice();
     stateA = (stateB + 0x39) % 128;
     return doubled;
    }
    KeyPair2 infinity = ctx.getInfinity();
    stateA = (stateB + 0x63) % 128;
    return infinity;
   }

   state = stateA;
   stateB = (state + 0x49) % 128;
   if (stateB % 2 != 0) {
    lhV.isZero();
    throw new ArithmeticException("/ by zero");
   }
   // Both x values are zero here, so the sum is the point at infinity.
   if (lhV.isZero()) {
    stateB = (stateA + 0x79) % 128;
    KeyPair2 infinity = ctx.getInfinity();
    stateA = (stateB + 0x7b) % 128;
    return infinity;
   }
   // Delegates with the operands swapped, so other is the receiver.
   KeyPair2 sum = other.add(self);
   stateA = (stateB + 0x25) % 128;
   if (stateA % 2 != 0) {
    return sum;
   }
   throw new NullPointerException();
  }

  state = stateB;
  stateA = (state + 0x6b) % 128;
  stateA = (state + 0x6b) % 128;
  return other;
 }

 /**
  * Doubles the point. Infinity is returned as is, and a zero x yields the curve's point at
  * infinity.
  */
 private static Object reduce(Object[] args) {
  BoolExpr self = (BoolExpr) args[0];
  int state = stateB;
  stateA = (state + 0x23) % 128;
  if (self.isInfinity()) {
   state = stateA;
   stateB = (state + 0x67) % 128;
   if (stateB % 2 == 0) {
    return self;
   }
   throw new NullPointerException();
  }

  Context2 ctx = self.getCurve();
  AsnPublicKey left = self.x;
  if (left.isZero()) {
   return ctx.getInfinity();
  }

  AsnPublicKey right = self.y;
  AsnPublicKey first = self.zs[0];
  boolean firstIsOne = first.isOne();

  AsnPublicKey rightFirst;
  // When z is one, the multiplications by z and z squared are skipped and the unscaled values are
  // used.
  if (!firstIsOne) {
   rightFirst = right.multiply(first);
   stateA = (stateB + 59) % 128;
  } else {
   stateA = (stateB + 0x4d) % 128;
   rightFirst = right;
  }

  AsnPublicKey firstSq;
  if (firstIsOne) {
   stateA = (stateB + 0x49) % 128;
   if (stateA % 2 == 0) {
    throw new NullPointerException();
   }
   firstSq = first;
  } else {
   firstSq = first.square();
   stateB = (stateA + 0x7d) % 128;
  }

  AsnPublicKey aFirstSq = ctx.getA();
  if (firstIsOne) {
   state = stateA;
   stateB = (state + 0x15) % 128;
   if (stateB % 2 != 0) {
    throw new NullPointerException();
   }
   stateA = (stateB + 0x63) % 128;
  } else {
   aFirstSq = aFirstSq.multiply(firstSq);
   stateA = (stateB + 5) % 128;
  }

  // t = y² + y·z + a·z²; with z = 1 this reduces to y² + y + a.
  AsnPublicKey t = right.square().add(rightFirst).add(aFirstSq);
  // A zero t produces the point with x = t and y = sqrt(b), the same special form that combine
  // uses.
  if (t.isZero()) {
   BoolExpr result = new BoolExpr(ctx, t, ctx.getB().sqrt());
   stateB = (stateA + 41) % 128;
   if (stateB % 2 == 0) {
    return result;
   }
   throw new NullPointerException();
  }

  // The new x is t², and the new z is t·z² (just t when z is one).
  AsnPublicKey xOut = t.square();
  AsnPublicKey zOut;
  if (firstIsOne) {
   state = stateA;
   stateB = (state + 0x57) % 128;
   if (stateB % 2 != 0) {
    throw new ArithmeticException("/ by zero");
   }
   stateB = (state + 93) % 128;
   zOut = t;
  } else {
   zOut = t.multiply(firstSq);
   stateB = (stateA + 9) % 128;
  }

  if (firstIsOne) {
   stateB = (stateA + 0x71) % 128;
   if (stateB % 2 != 0) {
    throw new NullPointerException();
   }
  } else {
   left = left.multiply(first);
   stateB = (stateA + 0x2d) % 128;
  }

  // Combines x·z with t and y·z through squarePlusProduct, then adds the new x and z to form the
  // new y.
  AsnPublicKey yOut = left.squarePlusProduct(t, rightFirst).add(xOut).add(zOut);
  BoolExpr result = new BoolExpr(ctx, xOut, yOut, new AsnPublicKey[]{zOut});
  stateB = (stateA + 15) % 128;
  if (stateB % 2 == 0) {
   return result;
  }
  throw new NullPointerException();
 }

 /**
  * Serves getYCoord: it returns the stored y when the point is at infinity or x is zero, otherwise
  * (y + x)·x divided by z unless z is one.
  */
 private static Object negate(Object[] args) {
  BoolExpr self = (BoolExpr) args[0];
  int state = stateB;
  stateA = (state + 0x1b) % 128;
  if (stateA % 2 == 0) {
   self.isInfinity();
   throw new NullPointerException();
  }

  AsnPublicKey left = self.x;
  AsnPublicKey right = self.y;

  if (!self.isInfinity()) {
   stateB = (stateA + 103) % 128;
   if (stateB % 2 != 0) {
    left.isZero();
    throw new NullPointerException();
   }
   if (!left.isZero()) {
    AsnPublicKey notKey = right.add(left).multiply(left);
    AsnPublicKey notCt = self.zs[0];
    if (!notCt.isOne()) {
     state = stateA;
     stateB = (state + 0x2d) % 128;
     if (stateB % 2 != 0) {
      notKey.divide(notCt);
      throw new NullPointerException();
     }
     // Dividing by z turns the scaled value into the plain coordinate; z equal to one skips the
     // division.
     notKey = notKey.divide(notCt);
     stateB = (stateA + 15) % 128;
    }
    stateA = (stateB + 0x3b) % 128;
    if (stateA % 2 == 0) {
     throw new ArithmeticException("/ by zero");
    }
    return notKey;
   }
  }
  stateB = (stateA + 0x71) % 128;
  return right;
 }

 /**
  * Dispatches to the given branch.
  *
  * @param args stack values
  * @param code the branch code
  * @param mod  code modifier
  * @param seed instance seed
  * @return the branch result
  */
 private static Object dispatch(Object[] args, int code, int mod, int seed) {
  // The mixed expression reduces to code + mod; seed does not affect the result.
  int masked = ~(~code | mod);
  // Checking each bit pattern of code, mod and seed shows the weighted sum equals code + mod
  // bitwise, so only the public overrides' constant pairs choose the branch.
  int branch = code * 71 + mod * -69 + (~(mod | seed) | masked) * -140 + ~(code | mod | seed) * 70
    + (~(code | seed) | (~(~mod | code) | masked)) * 70;
  // Any sum outside 1 to 3 falls into the default case and runs negate, the same as 0.
  switch (branch) {
   case 1:
    return combine(args);
   case 2:
    return reduce(args);
   case 3:
    return BoolExpr.buildNode(args);
   case 0:
   default:
    return negate(args);
  }
 }

 /**
  * Used by the workers to build points that keep their z coordinates; the array passed is always
  * one element long here.
  */
 private BoolExpr(Context2 contextToSet, AsnPublicKey e2, AsnPublicKey e1, AsnPublicKey[] args) {
  super(contextToSet, e2, e1, args);
 }

 /**
  * Used for the zero-x results, which carry no explicit z array.
  */
 BoolExpr(Context2 contextToSet, AsnPublicKey e2, AsnPublicKey e1) {
  super(contextToSet, e2, e1);
 }
}
