/*
 * Implements point arithmetic for a curve point stored as x, an L value and one z coordinate:
 * negation, doubling, addition and recovery of y. Each public override packs its operands into an
 * Object array and calls dispatch with two integers whose sum picks the routine. The routines read
 * the fields inherited from KeyPair2.Binary, build results through the constructors, and ask the
 * owning curve for its infinity point and B value. Two static counters are rewritten on most paths
 * and are shared by all instances. On several branches their parity decides whether a result is
 * returned or an exception is thrown.
 */
package com.nordarex.tsdk.crypto;

public final class TreeNode3 extends KeyPair2.Binary {

	/** Counter driving the opaque predicates below. */
	private static int predicateState = 1;
	/** Second counter driving the opaque predicates below. */
	private static int predicateShadow = 0;

	public static Object dispatch(Object[] args, int first, int second, int hash) {
		// the operation is picked by the sum of the first two arguments; the hash does not change it
		int selector = first + second;
		// A sum of 1 selects addition, 2 negation, 3 doubling, and any other value y recovery. For
		// example, negate passes 707329203 and -707329201, which sum to 2.
		return selector != 1
				? selector != 2 ? selector != 3 ? computeYCoord(args) : computeTwice(args) : computeNegate(args)
				: computeAdd(args);
	}

	/**
	 * Doubles args[0]. Infinity is returned as is, and a zero-x point doubles to the curve's
	 * infinity. Otherwise t = (L + Z)·L, or L² + L when Z is one, giving x3 = t² and z3 = t·Z²,
	 * with L3 built from (L + x)², t, Z² and Z⁴.
	 */
	private static Object computeTwice(Object[] args) {
		KeyPair2 self = (TreeNode3) args[0];
		int next = predicateState + 69;
		predicateShadow = next % 128;
		if (next % 2 != 0) {
			self.isInfinity();
			throw null;
		}
		if (self.isInfinity()) {
			int state = predicateShadow + 25;
			predicateState = state % 128;
			if (state % 2 == 0) {
				throw null;
			}
			predicateState = (predicateShadow + 45) % 128;
			return self;
		}
		Context2 curve = self.getCurve();
		AsnPublicKey x1 = self.x;
		if (x1.isZero()) {
			int state = predicateShadow + 53;
			predicateState = state % 128;
			if (state % 2 == 0) {
				curve.getInfinity();
				throw null;
			}
			KeyPair2 infinity = curve.getInfinity();
			predicateState = (predicateShadow + 1) % 128;
			return infinity;
		}
		AsnPublicKey l1 = self.y;
		AsnPublicKey z1 = self.zs[0];
		// Caching whether Z is one lets each later step skip a multiply or square, so Z² and Z⁴
		// simply reuse Z in that case.
		boolean z1IsOne = z1.isOne();
		AsnPublicKey z1Sq;
		if (!z1IsOne) {
			z1Sq = z1.square();
			predicateState = (predicateShadow + 29) % 128;
		} else {
			predicateShadow = (predicateState + 15) % 128;
			z1Sq = z1;
		}
		AsnPublicKey t;
		if (!z1IsOne) {
			t = l1.add(z1).multiply(l1);
			predicateShadow = (predicateState + 115) % 128;
		} else {
			predicateShadow = (predicateState + 89) % 128;
			t = l1.square().add(l1);
			predicateShadow = (predicateState + 113) % 128;
		}
		// A zero t yields a point from the three-argument constructor with x = 0 and the curve's B
		// as second coordinate, instead of a projective result.
		if (t.isZero()) {
			TreeNode3 result = new TreeNode3(curve, t, curve.getB());
			predicateState = (predicateShadow + 3) % 128;
			return result;
		}
		AsnPublicKey x3 = t.square();
		AsnPublicKey z3;
		if (z1IsOne) {
			predicateState = (predicateShadow + 99) % 128;
			z3 = t;
		} else {
			z3 = t.multiply(z1Sq);
			predicateState = (predicateShadow + 27) % 128;
		}
		AsnPublicKey t2 = l1.add(x1).square();
		// Starts as Z so the Z-is-one case needs no squaring; otherwise it becomes (Z²)².
		AsnPublicKey z1Pow4 = z1;
		if (z1IsOne) {
			int state = predicateShadow + 9;
			predicateState = state % 128;
			if (state % 2 == 0) {
				throw null;
			}
		} else {
			z1Pow4 = z1Sq.square();
			predicateState = (predicateShadow + 105) % 128;
		}
		AsnPublicKey l3 = t2.add(t).add(z1Sq).multiply(t2).add(z1Pow4).add(x3).add(z3);
		TreeNode3 result = new TreeNode3(curve, x3, l3, new AsnPublicKey[]{z3});
		// The finished point is returned only when the updated counter is even; an odd value ends
		// in ArithmeticException.
		int state = predicateState + 101;
		predicateShadow = state % 128;
		if (state % 2 == 0) {
			return result;
		}
		throw new ArithmeticException("/ by zero");
	}

	/**
	 * Negates args[0] by keeping x and Z and replacing L with L + Z. On the paths that do not
	 * throw, infinity and zero-x points come back as themselves.
	 */
	private static Object computeNegate(Object[] args) {
		KeyPair2 self = (TreeNode3) args[0];
		predicateShadow = (predicateState + 103) % 128;
		if (self.isInfinity()) {
			int state = predicateShadow + 109;
			int reduced = state % 128;
			predicateState = reduced;
			if (state % 2 == 0) {
				throw new ArithmeticException("/ by zero");
			}
			int next = reduced + 49;
			predicateShadow = next % 128;
			if (next % 2 == 0) {
				return self;
			}
			throw null;
		}
		AsnPublicKey x = self.x;
		if (!x.isZero()) {
			AsnPublicKey l = self.y;
			AsnPublicKey z = self.zs[0];
			TreeNode3 result = new TreeNode3(self.curve, x, l.add(z), new AsnPublicKey[]{z});
			predicateShadow = (predicateState + 53) % 128;
			return result;
		}
		int state = predicateState + 73;
		predicateShadow = state % 128;
		if (state % 2 != 0) {
			throw new ArithmeticException("/ by zero");
		}
		return self;
	}

	/**
	 * Adds args[1] to args[0]. Either operand at infinity returns the other, equal points fall
	 * through to doubling, and otherwise the sum is formed in the shared coordinates.
	 */
	private static Object computeAdd(Object[] args) {
		KeyPair2 self = (TreeNode3) args[0];
		KeyPair2 other = (KeyPair2) args[1];
		predicateState = (predicateShadow + 117) % 128;
		if (self.isInfinity()) {
			predicateShadow = (predicateState + 87) % 128;
			return other;
		}
		if (other.isInfinity()) {
			int shadow = (predicateState + 79) % 128;
			predicateShadow = shadow;
			predicateState = (shadow + 99) % 128;
			return self;
		}
		Context2 curve = self.getCurve();
		AsnPublicKey x1 = self.x;
		AsnPublicKey x2 = other.getRawXCoord();
		// If self has zero x, two zero-x points sum to infinity. Otherwise the operands are
		// swapped so that other, whose x is nonzero, runs the addition.
		if (x1.isZero()) {
			predicateShadow = (predicateState + 21) % 128;
			if (x2.isZero()) {
				predicateState = (predicateShadow + 51) % 128;
				KeyPair2 infinity = curve.getInfinity();
				predicateShadow = (predicateState + 63) % 128;
				return infinity;
			}
			KeyPair2 sum = other.add(self);
			int state = predicateState + 49;
			predicateShadow = state % 128;
			if (state % 2 == 0) {
				return sum;
			}
			throw null;
		}
		AsnPublicKey l1 = self.y;
		AsnPublicKey z1 = self.zs[0];
		AsnPublicKey l2 = other.getRawYCoord();
		AsnPublicKey z2 = other.getZCoord(0);
		// Both sides are brought to the common scale Z1·Z2 by cross-multiplying: other's x and L
		// by Z1, and self's x and L by Z2. Each multiply is skipped when the matching Z is one.
		boolean z1IsOne = z1.isOne();
		AsnPublicKey u2;
		AsnPublicKey s2;
		if (z1IsOne) {
			u2 = x2;
			s2 = l2;
		} else {
			int state = predicateState + 55;
			predicateShadow = state % 128;
			if (state % 2 != 0) {
				x2.multiply(z1);
				l2.multiply(z1);
				throw null;
			}
			u2 = x2.multiply(z1);
			s2 = l2.multiply(z1);
		}
		boolean z2IsOne = z2.isOne();
		AsnPublicKey s1;
		if (z2IsOne) {
			s1 = l1;
		} else {
			predicateShadow = (predicateState + 83) % 128;
			x1 = x1.multiply(z2);
			s1 = l1.multiply(z2);
			predicateShadow = (predicateState + 95) % 128;
		}
		// A compares the scaled L values and B the scaled x values. A zero B means the x values
		// match, which is handled after the main branch.
		AsnPublicKey a = s1.add(s2);
		AsnPublicKey b = x1.add(u2);
		if (!b.isZero()) {
			AsnPublicKey x3;
			AsnPublicKey z3;
			AsnPublicKey l3;
			// General case: x3 = (A·x1)(A·u2) and z3 = A·B²·Z2. L3 comes from squarePlusProduct of
			// (A·u2 + B²) with z3 and L1 + Z1, and z3 is then scaled by Z1 unless Z1 is one.
			if (!x2.isZero()) {
				AsnPublicKey bSq = b.square();
				AsnPublicKey au1 = a.multiply(x1);
				AsnPublicKey au2 = a.multiply(u2);
				x3 = au1.multiply(au2);
				if (x3.isZero()) {
					TreeNode3 result = new TreeNode3(curve, x3, curve.getB());
					predicateShadow = (predicateState + 77) % 128;
					return result;
				}
				z3 = a.multiply(bSq);
				if (!z2IsOne) {
					int state = predicateState + 105;
					predicateShadow = state % 128;
					if (state % 2 != 0) {
						z3.multiply(z2);
						throw null;
					}
					z3 = z3.multiply(z2);
				}
				l3 = au2.add(bSq).squarePlusProduct(z3, l1.add(z1));
				if (!z1IsOne) {
					int state = predicateState + 119;
					predicateShadow = state % 128;
					z3 = z3.multiply(z1);
					if (state % 2 != 0) {
						throw new ArithmeticException("/ by zero");
					}
					predicateState = (predicateShadow + 97) % 128;
				}
			} else {
				// Other has zero x: self is normalized and the sum is computed in affine form,
				// with lambda = (yn + L2)/xn and x3 = lambda² + lambda + xn.
				int state = predicateShadow + 125;
				predicateState = state % 128;
				KeyPair2 normalized = self.normalize();
				AsnPublicKey xn = normalized.getXCoord();
				AsnPublicKey yn = normalized.getYCoord();
				AsnPublicKey lambda = yn.add(l2).divide(xn);
				x3 = lambda.square().add(lambda).add(xn);
				boolean x3IsZero = x3.isZero();
				if (state % 2 == 0) {
					throw new ArithmeticException("/ by zero");
				}
				if (x3IsZero) {
					TreeNode3 result = new TreeNode3(curve, x3, curve.getB());
					predicateState = (predicateShadow + 105) % 128;
					return result;
				}
				// The division by x3 cannot see zero, because a zero x3 has already returned
				// above; the new z is taken from the curve.
				l3 = lambda.multiply(xn.add(x3)).add(x3).add(yn).divide(x3).add(x3);
				z3 = curve.fromBigInteger(StateCodes.STATE_1);
				predicateShadow = (predicateState + 9) % 128;
			}
			TreeNode3 result = new TreeNode3(curve, x3, l3, new AsnPublicKey[]{z3});
			predicateState = (predicateShadow + 47) % 128;
			return result;
		}
		// Reached only when B is zero, so both points share x. A zero A means equal points and
		// doubling takes over; a nonzero A means they are negatives and the sum is the curve's
		// infinity.
		int state = predicateShadow + 103;
		predicateState = state % 128;
		boolean aIsZero = a.isZero();
		if (state % 2 == 0) {
			throw new ArithmeticException("/ by zero");
		}
		if (aIsZero) {
			// both points are equal
			KeyPair2 doubled = self.twice();
			predicateShadow = (predicateState + 67) % 128;
			return doubled;
		}
		KeyPair2 infinity = curve.getInfinity();
		int next = predicateShadow + 105;
		predicateState = next % 128;
		if (next % 2 != 0) {
			return infinity;
		}
		throw null;
	}

	/**
	 * Recovers y as (L + x)·x, divided by Z when Z is not one. Infinity and zero-x points return
	 * the stored L unchanged.
	 */
	private static Object computeYCoord(Object[] args) {
		KeyPair2 self = (TreeNode3) args[0];
		predicateShadow = (predicateState + 37) % 128;
		AsnPublicKey x = self.x;
		AsnPublicKey l = self.y;
		if (!self.isInfinity()) {
			predicateShadow = (predicateState + 115) % 128;
			if (!x.isZero()) {
				AsnPublicKey y = l.add(x).multiply(x);
				AsnPublicKey z = self.zs[0];
				if (!z.isOne()) {
					int state = predicateState + 89;
					predicateShadow = state % 128;
					if (state % 2 != 0) {
						y.divide(z);
						throw null;
					}
					y = y.divide(z);
				}
				int state = predicateState + 85;
				predicateShadow = state % 128;
				if (state % 2 == 0) {
					return y;
				}
				throw null;
			}
		}
		predicateShadow = (predicateState + 31) % 128;
		return l;
	}

	/**
	 * The constants sum to 2, selecting computeNegate; the identity hash is passed but does not
	 * affect the choice.
	 */
	@Override
	public final KeyPair2 negate() {
		return (KeyPair2) dispatch(new Object[]{this}, 707329203, -707329201, System.identityHashCode(this));
	}

	/**
	 * The constants sum to 3, selecting computeTwice.
	 */
	@Override
	public final KeyPair2 twice() {
		return (KeyPair2) dispatch(new Object[]{this}, 414398489, -414398486, System.identityHashCode(this));
	}

	/**
	 * The constants sum to 1, selecting computeAdd with this and other in that order.
	 */
	@Override
	public final KeyPair2 add(KeyPair2 other) {
		return (KeyPair2) dispatch(new Object[]{this, other}, -1748000018, 1748000019, System.identityHashCode(this));
	}

	/**
	 * The constants sum to 0, which falls to the default branch, computeYCoord.
	 */
	@Override
	public final AsnPublicKey getYCoord() {
		return (AsnPublicKey) dispatch(new Object[]{this}, -210097454, 210097454, System.identityHashCode(this));
	}

	/**
	 * Delegation constructor
	 * @param curve - owning curve
	 * @param x - x coordinate
	 * @param y - y coordinate
	 * @param zs - z coordinates
	 */
	private TreeNode3(Context2 curve, AsnPublicKey x, AsnPublicKey y,
			AsnPublicKey[] zs) {
		super(curve, x, y, zs);
	}

	/**
	 * Delegation constructor
	 * @param curve - owning curve
	 * @param x - x coordinate
	 * @param y - y coordinate
	 */
	TreeNode3(Context2 curve, AsnPublicKey x, AsnPublicKey y) {
		// This two-coordinate form is what the routines use for zero-x results paired with the
		// curve's B.
		super(curve, x, y);
	}

}
