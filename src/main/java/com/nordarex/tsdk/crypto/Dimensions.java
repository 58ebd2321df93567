package com.nordarex.tsdk.crypto;

/**
 * A polynomial over the finite field a {@link BitMask} gives, its coefficients kept lowest degree first, as
 * {@link MatrixInverter} builds and reduces them.
 */
public final class Dimensions {
    private final BitMask field;
    private int[] coefficients;

    public Dimensions(BitMask field, int[] coefficients) {
        this.field = field;
        this.coefficients = trim(coefficients);
    }

    /** The monomial x^degree. */
    public Dimensions(BitMask field, int degree) {
        this.field = field;
        this.coefficients = new int[degree + 1];
        this.coefficients[degree] = 1;
    }

    public Dimensions(Dimensions other) {
        this.field = other.field;
        this.coefficients = other.coefficients.clone();
    }

    /** By the sum of the two keys: 2 multiplies a copy by args[1], a field element; any other adds args[1] into args[0]. */
    public static Object dispatch(Object[] args, int key, int check, int hash) {
        Dimensions self = (Dimensions) args[0];
        if (key + check == 2) {
            return new Dimensions(self.field, self.timesElement(((Integer) args[1]).intValue()));
        }
        self.coefficients = trim(add(self.coefficients, ((Dimensions) args[1]).coefficients));
        return null;
    }

    /** The degree; -1 for the zero polynomial. */
    public int size() {
        return degree(coefficients);
    }

    public int getElement(int index) {
        return index < 0 || index >= coefficients.length ? 0 : coefficients[index];
    }

    public void scale(int element) {
        coefficients = trim(timesElement(element));
    }

    /** This polynomial modulo the divisor. */
    public Dimensions reduce(Dimensions divisor) {
        int[] f = divisor.coefficients;
        int df = degree(f);
        if (df < 0) {
            throw new ArithmeticException("Division by zero");
        }
        int headInverse = field.pow(f[df]);
        int[] r = coefficients.clone();
        for (int dr = degree(r); dr >= df; dr = degree(r)) {
            int factor = field.mulMod(r[dr], headInverse);
            for (int i = 0; i <= df; ++i) {
                int index = dr - df + i;
                r[index] = BitMask.add(r[index], field.mulMod(f[i], factor));
            }
        }
        return new Dimensions(field, r);
    }

    private int[] timesElement(int element) {
        int[] result = new int[coefficients.length];
        for (int i = 0; i < result.length; ++i) {
            result[i] = field.mulMod(coefficients[i], element);
        }
        return result;
    }

    private static int[] add(int[] a, int[] b) {
        int[] result = a.length >= b.length ? a.clone() : b.clone();
        int[] shorter = a.length >= b.length ? b : a;
        for (int i = 0; i < shorter.length; ++i) {
            result[i] = BitMask.add(result[i], shorter[i]);
        }
        return result;
    }

    private static int degree(int[] a) {
        int d = a.length - 1;
        while (d >= 0 && a[d] == 0) {
            --d;
        }
        return d;
    }

    private static int[] trim(int[] a) {
        int d = degree(a);
        return d == a.length - 1 ? a : java.util.Arrays.copyOf(a, Math.max(d + 1, 1));
    }
}
