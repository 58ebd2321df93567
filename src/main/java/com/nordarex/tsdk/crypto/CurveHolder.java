/*
 * Wraps a CurveParams value on top of a FlagHolder whose flag is fixed at false, and bases equals
 * and hashCode on that curve. The curve of another holder is read through the static readCurve,
 * which casts request[0] and returns its curve field, while the instance's own curve is read
 * directly. The static counters stateC and stateD are shared by all instances and are stepped
 * modulo 128 as the methods run, and their parity selects among the branches in equals and
 * hashCode.
 */
package com.nordarex.tsdk.crypto;

public class CurveHolder extends FlagHolder {
    private CurveParams curve;

    protected CurveHolder(CurveParams curve) {
        // Passing false means isFlagSet on any CurveHolder reports false, because FlagHolder
        // offers no way to change the field.
        super(false);
        this.curve = curve;
    }

    private CurveParams loadCurve() {
        return (CurveParams) readCurve(new Object[]{this}, -1395871387, 1395871387, System.identityHashCode(this));
    }

    // Counters stepped on every call; their parity picks the path taken.
    private static int stateC = 1, stateD;

    /**
     * Returns the curve of the CurveHolder in request[0]; k, inverse and legacy are not read, and
     * an element of any other type throws ClassCastException at the cast.
     */
    public static Object readCurve(Object[] request, int k, int inverse, int legacy) {
        CurveHolder obj0 = (CurveHolder) request[0];
        int v9 = stateD;
        stateC = (v9 + 45) % 128;
        CurveParams temp = obj0.curve;
        stateC = (v9 + 39) % 128;

        return temp;
    }

    @Override
    public boolean equals(Object o) {
        int v2 = stateC;
        int v4 = v2 + 119;
        stateD = v4 % 128;

        // A null argument also ends here, since instanceof is false for null.
        if (!(o instanceof CurveHolder)) {
            v4 = stateD + 77;
            stateC = v4 % 128;
            return v4 % 2 == 0;
        }
        CurveHolder obj1 = (CurveHolder) o;
        CurveParams ownCurve = this.curve;

        // With a curve of its own, equality defers to CurveParams.equals applied to the other
        // holder's curve.
        if (ownCurve != null) {
            boolean truth = ownCurve.equals((CurveParams) readCurve(new Object[]{obj1}, -1395871387, 1395871387,
                    System.identityHashCode(obj1)));
            v4 = stateD + 35;
            stateC = v4 % 128;
            if (v4 % 2 == 0) {
                throw new ArithmeticException("/ by zero");
            }
            return truth;
        }

        v4 = v2 + 63;
        stateD = v4 % 128;
        if (v4 % 2 != 0) {
            readCurve(new Object[]{obj1}, -1395871387, 1395871387, System.identityHashCode(obj1));
            throw new NullPointerException();
        }
        // This branch is reached only when this holder's curve is null, and it tests whether the
        // other holder's curve is null too.
        if ((CurveParams) readCurve(new Object[]{obj1}, -1395871387, 1395871387,
                System.identityHashCode(obj1)) != null) {
            v4 = stateC + 73;
            stateD = v4 % 128;
            if (v4 % 2 == 0) {
                return false;
            }
            throw new NullPointerException();
        }
        int v12 = stateD;
        v4 = v12 + 33;
        stateC = v4 % 128;
        boolean flag = v4 % 2 != 0;
        v4 = v12 + 109;
        stateC = v4 % 128;
        if (v4 % 2 != 0) {
            return flag;
        }
        throw new NullPointerException();
    }

    @Override
    public int hashCode() {
        int i = stateD + 53;
        stateC = i % 128;
        if (i % 2 == 0) {
            this.isFlagSet();
            throw new ArithmeticException("/ by zero");
        }
        // The constructor always passes false, so this branch runs and i starts at 1.
        if (!this.isFlagSet()) {
            stateC = (stateD + 99) % 128;
            i = 1;
        } else {
            i = stateC + 19;
            stateD = i % 128;
            stateC = (stateD + 75) % 128;
            i = 0;
        }

        CurveParams ownCurve = this.curve;
        if (ownCurve != null) {
            int v10 = stateD + 29;
            stateC = v10 % 128;

            if (v10 % 2 == 0) {
                ownCurve.hashCode();
                throw new NullPointerException();
            }

            // The curve's hash is folded in by XOR, for example 1 ^ 6 = 7 for a curve hash of 6,
            // while a null curve leaves i at its start value.
            int hx = ownCurve.hashCode();
            i ^= hx;
        }
        stateD = (stateC + 97) % 128;

        return i;
    }
}
