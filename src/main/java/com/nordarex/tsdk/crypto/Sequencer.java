/*
 * Implements point negation, doubling, addition and affine-y recovery for curve points held as x,
 * y and a single z value, where y appears in the formulas as a lambda-style coordinate. Each
 * public override packs its operands into an Object array and passes it to dispatch with two
 * constants and the receiver's identity hash, and dispatch picks one of four static routines. All
 * routines share two static counters with every instance and thread. Most steps fold a constant
 * into one counter modulo 128, and several branches go on only for one parity, so a call's path
 * can depend on earlier calls.
 */
package com.nordarex.tsdk.crypto;

public final class Sequencer extends KeyPair2.Base {

	// rolling counters whose parity is checked along every path
	private static int sequenceIndex = 1;
	private static int sequenceLast;

	// selects the operation encoded by op and tag
	public static Object dispatch(final Object[] args, int op, int tag, int uid) {
		int notTag = ~tag;
		int notUid = ~uid;
		int either = notTag | notUid;
		int selector = op * 51 + tag * -49 + (op | uid) * -50 + (~(~op | notTag | uid) | ~(either | op)) * 50
				+ (~(op | notUid) | (~(notTag | op) | ~either)) * 50;
		switch (selector) {
		case 1:
			return wrap(args);
		case 2:
			return leaf(args);
		case 3:
			return combine(args);
		default:
			return build(args);
		}
	}

	// point addition
	private static Object combine(final Object[] arguments) {
		// The first operand must be a Sequencer, or the cast throws ClassCastException. The second
		// only needs to be a KeyPair2.
		KeyPair2 x = (Sequencer) arguments[0];
		KeyPair2 y = (KeyPair2) arguments[1];
		int step;
		// constant check derived from the identity hash
		int hash = System.identityHashCode(x);
		// Both sides are fixed mixes of the hash with constants. When lhs does not exceed rhs, the
		// call ends by throwing instead of adding.
		int lhs = 0x13c469f0 - 627 * (0x933ee173 | 0x631cbbc6 | hash) - 627 * (0x9ce34439 | (0x933ee173 & ~hash))
				+ 627 * ((~0x933ee173 & hash) | (0x631cbbc6 & ~hash));
		int rhs = 1084957038 - 560 * (hash & ~0x7f72790e) - 560 * (~hash & 0xc0600)
				+ 560 * ((hash & ~0x410c2700) | 0x3e72580e);
		if (lhs <= rhs) {
			x.isInfinity();
			throw null;
		}
		// An infinite x makes the sum y itself, and an infinite y falls through to the final
		// return of x.
		if (x.isInfinity()) {
			step = sequenceIndex + 37;
			int last = step % 128;
			sequenceLast = last;
			if (step % 2 == 0) {
				step = last + 7;
				sequenceIndex = step % 128;
				if (step % 2 != 0) {
					return y;
				}
				int fault = 97 / 0;
				return y;
			}
			throw null;
		}
		if (!y.isInfinity()) {
			Context2 curve = x.getCurve();
			Value x1 = x.x;
			Value x2 = y.getRawXCoord();
			// A receiver with x zero is added in reverse order as y.add(x), unless y also has x
			// zero; that pair gives infinity.
			if (x1.isZero()) {
				step = sequenceLast + 109;
				sequenceIndex = step % 128;
				if (step % 2 != 0) {
					if (!x2.isZero()) {
						KeyPair2 sum = y.add(x);
						step = sequenceIndex + 31;
						sequenceLast = step % 128;
						return sum;
					}
					KeyPair2 infinity = curve.getInfinity();
					step = sequenceLast + 111;
					sequenceIndex = step % 128;
					if (step % 2 != 0) {
						return infinity;
					}
					int fault = 36 / 0;
					return infinity;
				}
				x2.isZero();
				throw null;
			}
			Value l1 = x.y;
			Value z1 = x.zs[0];
			Value l2 = y.getRawYCoord();
			Value z2 = y.getZCoord(0);
			boolean z1IsOne = z1.isOne();
			Value u2;
			Value s2;
			// Cross-multiplies each side by the other's z so both points share a denominator,
			// skipping the multiply when a z is one.
			if (z1IsOne) {
				u2 = x2;
				s2 = l2;
			} else {
				step = sequenceLast + 39;
				sequenceIndex = step % 128;
				u2 = x2.multiply(z1);
				s2 = l2.multiply(z1);
				step = sequenceLast + 99;
				sequenceIndex = step % 128;
			}
			boolean z2IsOne = z2.isOne();
			Value s1;
			if (!z2IsOne) {
				step = sequenceIndex + 47;
				sequenceLast = step % 128;
				x1 = x1.multiply(z2);
				s1 = l1.multiply(z2);
				step = sequenceIndex + 119;
				sequenceLast = step % 128;
			} else {
				s1 = l1;
			}
			// a compares the two y values and b the two x values. With b zero, the points share x,
			// so a nonzero a gives infinity and a zero a means the points are equal and are
			// doubled.
			Value a = s1.add(s2);
			Value b = x1.add(u2);
			if (!b.isZero()) {
				Value x3;
				Value l3;
				Value z3;
				// The projective formula runs only when y's raw x is nonzero. Otherwise x is
				// normalized and the slope is taken in affine form, giving z one.
				if (!x2.isZero()) {
					Value bSquared = b.square();
					Value au1 = a.multiply(x1);
					Value au2 = a.multiply(u2);
					x3 = au1.multiply(au2);
					if (x3.isZero()) {
						// An x3 of zero yields the point with x zero and y the square root of the
						// curve's b, built through the two-value constructor.
						KeyPair2 result = new Sequencer(curve, x3, curve.getB().sqrt());
						step = sequenceLast + 37;
						sequenceIndex = step % 128;
						return result;
					}
					z3 = a.multiply(bSquared);
					if (!z2IsOne) {
						step = sequenceLast + 33;
						sequenceIndex = step % 128;
						z3 = z3.multiply(z2);
						step = sequenceLast + 21;
						sequenceIndex = step % 128;
					}
					// z3 is only partly scaled here, so l3 is derived before the final multiply by
					// z1.
					l3 = au2.add(bSquared).squarePlusProduct(z3, l1.add(z1));
					if (!z1IsOne) {
						step = sequenceIndex + 39;
						sequenceLast = step % 128;
						z3 = z3.multiply(z1);
					}
				} else {
					step = sequenceLast + 25;
					sequenceIndex = step % 128;
					KeyPair2 normalized = x.normalize();
					Value nx = normalized.getXCoord();
					Value ny = normalized.getYCoord();
					Value slope = ny.add(l2).divide(nx);
					x3 = slope.square().add(slope).add(nx).add(curve.getA());
					if (x3.isZero()) {
						KeyPair2 result = new Sequencer(curve, x3, curve.getB().sqrt());
						step = sequenceLast + 15;
						sequenceIndex = step % 128;
						if (step % 2 != 0) {
							return result;
						}
						throw null;
					}
					l3 = slope.multiply(nx.add(x3)).add(x3).add(ny).divide(x3).add(x3);
					z3 = curve.fromBigInteger(Constants.ONE);
					step = sequenceLast + 29;
					sequenceIndex = step % 128;
				}
				// The result is always a fresh single-z point, and neither operand is modified.
				return new Sequencer(curve, x3, l3, new Value[]{z3});
			}
			step = sequenceLast + 83;
			sequenceIndex = step % 128;
			if (step % 2 != 0) {
				if (!a.isZero()) {
					KeyPair2 infinity = curve.getInfinity();
					step = sequenceIndex + 119;
					sequenceLast = step % 128;
					return infinity;
				}
				step = sequenceIndex + 55;
				sequenceLast = step % 128;
				KeyPair2 doubled = x.twice();
				step = sequenceLast + 119;
				sequenceIndex = step % 128;
				if (step % 2 != 0) {
					return doubled;
				}
				int fault = 39 / 0;
				return doubled;
			}
			a.isZero();
			throw null;
		}
		step = sequenceIndex + 11;
		sequenceLast = step % 128;
		step = sequenceIndex + 95;
		sequenceLast = step % 128;
		return x;
	}

	// affine y coordinate
	private static Object leaf(final Object[] arguments) {
		// Returns (y + x) * x, divided by z unless z is one. For infinity or x zero, the stored y
		// comes back unchanged.
		KeyPair2 x = (Sequencer) arguments[0];
		int step = sequenceIndex + 89;
		sequenceLast = step % 128;
		if (step % 2 == 0) {
			Value x1 = x.x;
			Value l1 = x.y;
			if (!x.isInfinity()) {
				step = sequenceLast + 39;
				sequenceIndex = step % 128;
				if (!x1.isZero()) {
					Value y1 = l1.add(x1).multiply(x1);
					Value z1 = x.zs[0];
					if (!z1.isOne()) {
						step = sequenceIndex + 109;
						sequenceLast = step % 128;
						y1 = y1.divide(z1);
						step = sequenceIndex + 37;
						sequenceLast = step % 128;
					}
					step = sequenceLast + 33;
					sequenceIndex = step % 128;
					return y1;
				}
			}
			step = sequenceLast + 31;
			sequenceIndex = step % 128;
			return l1;
		}
		x.isInfinity();
		throw null;
	}

	// negation
	private static Object wrap(final Object[] arguments) {
		KeyPair2 x = (Sequencer) arguments[0];
		int step = sequenceIndex + 77;
		sequenceLast = step % 128;
		if (step % 2 == 0) {
			if (!x.isInfinity()) {
				Value x1 = x.x;
				if (!x1.isZero()) {
					Value l1 = x.y;
					Value z1 = x.zs[0];
					// Negation keeps x and z and replaces y with y + z. A point with x zero, or
					// infinity, is returned as itself.
					KeyPair2 result = new Sequencer(x.curve, x1, l1.add(z1), new Value[]{z1});
					step = sequenceLast + 117;
					sequenceIndex = step % 128;
					return result;
				}
				step = sequenceIndex + 87;
				sequenceLast = step % 128;
				if (step % 2 == 0) {
					return x;
				}
				throw null;
			}
			step = sequenceLast + 33;
			sequenceIndex = step % 128;
			if (step % 2 != 0) {
				return x;
			}
			throw null;
		}
		x.isInfinity();
		throw null;
	}

	// point doubling
	private static Object build(final Object[] arguments) {
		// Doubling a point with x zero gives infinity, and doubling infinity returns the receiver.
		KeyPair2 x = (Sequencer) arguments[0];
		int step = sequenceLast + 45;
		sequenceIndex = step % 128;
		if (step % 2 != 0) {
			if (!x.isInfinity()) {
				Context2 curve = x.getCurve();
				Value x1 = x.x;
				if (x1.isZero()) {
					step = sequenceIndex + 73;
					sequenceLast = step % 128;
					KeyPair2 infinity = curve.getInfinity();
					step = sequenceLast + 15;
					sequenceIndex = step % 128;
					return infinity;
				}
				Value l1 = x.y;
				Value z1 = x.zs[0];
				boolean z1IsOne = z1.isOne();
				Value l1z1;
				// Each z-dependent product is skipped when z is one, which keeps the later
				// formulas valid with z1 in place of its powers.
				if (!z1IsOne) {
					l1z1 = l1.multiply(z1);
					step = sequenceIndex + 43;
					sequenceLast = step % 128;
				} else {
					step = sequenceIndex + 93;
					sequenceLast = step % 128;
					step = sequenceLast + 71;
					sequenceIndex = step % 128;
					l1z1 = l1;
				}
				Value z1Squared;
				if (!z1IsOne) {
					z1Squared = z1.square();
					step = sequenceIndex + 15;
					sequenceLast = step % 128;
				} else {
					step = sequenceIndex + 117;
					sequenceLast = step % 128;
					step = sequenceIndex + 121;
					sequenceLast = step % 128;
					z1Squared = z1;
				}
				Value aTerm = curve.getA();
				if (!z1IsOne) {
					aTerm = aTerm.multiply(z1Squared);
					step = sequenceIndex + 87;
					sequenceLast = step % 128;
				} else {
					step = sequenceLast + 99;
					sequenceIndex = step % 128;
					step = sequenceIndex + 79;
					sequenceLast = step % 128;
				}
				// t is y² + y·z + a·z². A zero t means the doubled x is zero, which is handled
				// like the addition case with the square root of b.
				Value t = l1.square().add(l1z1).add(aTerm);
				if (t.isZero()) {
					KeyPair2 result = new Sequencer(curve, t, curve.getB().sqrt());
					step = sequenceLast + 3;
					sequenceIndex = step % 128;
					if (step % 2 != 0) {
						return result;
					}
					throw null;
				}
				// x3 is t² and z3 is t·z², so z3 equals t when z is one.
				Value x3 = t.square();
				Value z3;
				if (z1IsOne) {
					step = sequenceIndex + 47;
					sequenceLast = step % 128;
					step = sequenceIndex + 115;
					sequenceLast = step % 128;
					z3 = t;
				} else {
					z3 = t.multiply(z1Squared);
					step = sequenceIndex + 1;
					sequenceLast = step % 128;
				}
				if (!z1IsOne) {
					x1 = x1.multiply(z1);
					step = sequenceIndex + 123;
					sequenceLast = step % 128;
				} else {
					step = sequenceIndex + 83;
					sequenceLast = step % 128;
					step = sequenceLast + 13;
					sequenceIndex = step % 128;
				}
				// x1 is first scaled by z1 when z is not one, and that value feeds
				// squarePlusProduct with t and y·z.
				Value l3 = x1.squarePlusProduct(t, l1z1).add(x3).add(z3);
				KeyPair2 result = new Sequencer(curve, x3, l3, new Value[]{z3});
				step = sequenceIndex + 119;
				sequenceLast = step % 128;
				return result;
			}
			step = sequenceLast + 67;
			sequenceIndex = step % 128;
			if (step % 2 != 0) {
				return x;
			}
			throw null;
		}
		x.isInfinity();
		throw null;
	}

	@Override
	public final KeyPair2 negate() {
		// Each override passes this, plus y for add, and casts the result back, so the result type
		// depends on which routine the constants select.
		return (KeyPair2) dispatch(new Object[]{this}, -1994403709, 1994403710, System.identityHashCode(this));
	}

	@Override
	public final KeyPair2 twice() {
		return (KeyPair2) dispatch(new Object[]{this}, 1561206399, -1561206399, System.identityHashCode(this));
	}

	@Override
	public final KeyPair2 add(final KeyPair2 y) {
		return (KeyPair2) dispatch(new Object[]{this, y}, 1053743139, -1053743136, System.identityHashCode(this));
	}

	@Override
	public final AsnPublicKey getYCoord() {
		return (AsnPublicKey) dispatch(new Object[]{this}, -106250477, 106250479, System.identityHashCode(this));
	}

	/**
	 * Arrays.copyOf into an AsnPublicKey array throws ArrayStoreException if any z value is not an
	 * AsnPublicKey.
	 */
	private Sequencer(Context2 n, Value a, Value b, Value[] c) { super(n, (AsnPublicKey) a, (AsnPublicKey) b, java.util.Arrays.copyOf(c, c.length, AsnPublicKey[].class)); }

	/**
	 * Used for results with x zero and no z array given, such as the square-root-of-b points.
	 */
	Sequencer(Context2 n, Value a, Value b) { super(n, (AsnPublicKey) a, (AsnPublicKey) b); }
}
