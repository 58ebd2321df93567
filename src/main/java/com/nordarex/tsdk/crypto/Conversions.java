/*
 * Converts an android Rect to a RectF and maps a Caller to its CallerListener.Kind, with each
 * public method going through dispatch. dispatch picks a worker from a + b alone, since the
 * timestamp passed as c cancels out. toRectF and toListener reach a first-stage worker that calls
 * dispatch again with another pair and lands on the worker that does the conversion. Along the way
 * the workers rewrite the shared counters stateIndex and seed from each other and branch on the
 * parity of the numbers they derive.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Rect;
import android.graphics.RectF;

import kotlin.NoWhenBranchMatchedException;

public final class Conversions {

    /**
     * Works with seed: each worker derives a number from one counter and stores it modulo 128 in
     * the other, so which branch a call takes depends on earlier calls; Java's % keeps the sign,
     * so an overflowed value can go negative.
     */
    private static int stateIndex = 0;
    private static int seed = 1;

    /**
     * The bitwise terms reduce to selector = a + b for any c, so the sums pick the worker:
     * toListener (0) falls to resolveListener, convertRect (1) reaches rectToRectF,
     * asOnFocusChangeListener (2) reaches resolveColor and toRectF (3) reaches rectFromArgs; any
     * other sum also ends in resolveListener.
     */
    public static Object dispatch(Object[] args, int a, int b, int c) {
        int notA = ~a;
        int orMask = ~(c | b);
        int selector = a*(-109)
                + b*(111)
                + (notA | orMask)*(-220)
                + (orMask | ~(a | b))*(220)
                + (~(a | ~b) | ~(notA | b))*(110);
        switch (selector) {
            case 1: return rectToRectF(args);
            case 2: return resolveColor(args);
            case 3: return rectFromArgs(args);
            default: break;
        }
        return resolveListener(args);
    }

    /**
     * The arithmetic reduces to u = seed + 49 (common is seed & 49 and v is seed | 49), so with
     * seed at 1, u is 50, stateIndex becomes 50 and the even branch forwards the Rect with sum 1
     * to rectToRectF.
     */
    private static Object rectFromArgs(Object[] array) {
        Rect src = (Rect) array[0];
        int current = seed;
        int common = current & 0b110001;
        int v = (current ^ 0b110001) | common;
        int u = (common & v) + (v | common);
        stateIndex = u % 128;
        if (u % 2 == 0) {
            return (RectF)Conversions.dispatch(new Object[] {src}, -700659424, 700659425, (int)System.currentTimeMillis());
        }
        RectF rectF = (RectF)Conversions.dispatch(new Object[] {src}, -700659424, 700659425, (int)System.currentTimeMillis());
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    /**
     * v + m is 2(stateIndex | 19) - (stateIndex ^ 19), which equals stateIndex + 19; from 0 this
     * gives 19, stores it in seed and, being odd, forwards the Caller with sum 2 to resolveColor.
     */
    private static Object resolveListener(Object[] array) {
        Caller color = (Caller) array[0];
        int v = (stateIndex | 0b0010011)
                << 1;
        int m = -((~stateIndex & 0b0010011)
                | (stateIndex & (~0b0010011)));
        int u = ((v ^ m))
                + (((v & m)) << 1);
        seed = u % 128;
        if (u % 2 != 0) {
            return (CallerListener.Kind)Conversions.dispatch(new Object[] {color}, -1503442765, 1503442767, (int)System.currentTimeMillis());
        }
        CallerListener.Kind kind = (CallerListener.Kind)Conversions.dispatch(new Object[] {color}, -1503442765, 1503442767, (int)System.currentTimeMillis());
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    /**
     * TsdkInitializer maps to INITIALIZER, TransactionCaller to TRANSACTION, ProcessingCaller to
     * PROCESSING and ScreenCaller to SCREEN; any other type, null included, raises
     * NoWhenBranchMatchedException. The opening step is seed + 59, because (start | -1) << 1 is -2
     * and -2 - ~start is start - 1.
     */
    private static Object resolveColor(Object[] array) {
        Caller color = (Caller) array[0];
        int current = seed;
        int start = current + 60;
        int u = ((start | 0xFFFFFFFF) << 1) - ~start;
        stateIndex = u % 128;
        int parity = u % 2;
        if (!(color instanceof TsdkInitializer)) {
            if (color instanceof TransactionCaller) {
                // w reduces to seed + 81 and x to seed + 13, and TRANSACTION is returned with no
                // parity check; seed 19 leaves stateIndex at 32.
                int v = (current | 0b1010001) << 1;
                int m = -(current ^ 0b1010001);
                int w = ((v | m) << 1) - (v ^ m);
                stateIndex = w % 128;
                int wParity = w % 2;
                CallerListener.Kind kind = CallerListener.Kind.TRANSACTION;
                int latest = seed;
                int x = (((latest ^ 0b1101) | (latest & 0b1101)) << 1)
                        - ((~latest & 0b1101) | (latest & ~0b1101));
                stateIndex = x % 128;
                int xParity = x % 2;
                return kind;
            }
            if (color instanceof ProcessingCaller) {
                // v is seed + 61 and x is seed + 111, so PROCESSING is returned when that is even,
                // as with seed 19 giving 130.
                int v = (current & 0b111101) + (current | 0b111101);
                stateIndex = v % 128;
                int vParity = v % 2;
                CallerListener.Kind kind = CallerListener.Kind.PROCESSING;
                int latest = seed;
                int w = ((latest | 0b1110000) << 1) - (latest ^ 0b1110000);
                int x = ((w | 0xFFFFFFFF) << 1) - ~w;
                stateIndex = x % 128;
                if (x % 2 == 0) {
                    return kind;
                }
                try {
                    int _63 = 63 / 0;
                    return kind;
                } catch (Throwable e) {
                    throw e;
                }
            }
            if (!(color instanceof ScreenCaller)) {
                throw new NoWhenBranchMatchedException();
            }
            // v reduces to seed + 67; the later x is seed + 49, and SCREEN is returned when x is
            // even.
            int v = (current ^ 0b1000011) - ~((current & 0b1000011) << 1) - 1;
            stateIndex = v % 128;
            CallerListener.Kind kind;
            if (v % 2 != 0) {
                kind = CallerListener.Kind.SCREEN;
                try {
                    int _11 = 11 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                kind = CallerListener.Kind.SCREEN;
            }
            int w = seed + 50;
            int x = ~w + ((w & ~0) << 1);
            stateIndex = x % 128;
            if (x % 2 == 0) {
                return kind;
            }
            try {
                int _32 = 32 / 0;
                return kind;
            } catch (Throwable e) {
                throw e;
            }
        }
        // v is seed + 17 and w is stateIndex + 41; from seed 19, stateIndex becomes 36, w is 77,
        // seed becomes 77 and the odd w returns INITIALIZER.
        int v = (current ^ 0b10010) + ((current & 0b10010) << 1) - 1;
        stateIndex = v % 128;
        int vParity = v % 2;
        CallerListener.Kind kind = CallerListener.Kind.INITIALIZER;
        int index = stateIndex;
        int w = (index & 0b101001) + (index | 0b101001);
        seed = w % 128;
        if (w % 2 != 0) {
            return kind;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The four int edges are copied as floats into a new RectF. The counter step reduces to seed +
     * 67, and out is returned when it is even, as with seed 1 giving 68.
     */
    private static Object rectToRectF(Object[] array) {
        Rect src = (Rect) array[0];
        RectF out = new RectF();
        out.left = (float)src.left;
        out.top = (float)src.top;
        out.right = (float)src.right;
        out.bottom = (float)src.bottom;
        int v = seed + 68;
        stateIndex = ((((v | 0xFFFFFFFF)
                << 1) - (~v)) % 128);
        boolean even = false;
        if (((((v | 0xFFFFFFFF)
                << 1) - (~v)) % 2 == 0)) {
            even = true;
        }
        if (even) {
            return out;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }


    /**
     * Sum 0 runs resolveListener, which updates seed before resolveColor chooses the Kind.
     */
    public static final CallerListener.Kind toListener(Caller color) {
        return (CallerListener.Kind) dispatch(new Object[]{color}, 310999308, -310999308, (int) System.currentTimeMillis());
    }

    /**
     * Sum 3 runs rectFromArgs, which forwards to rectToRectF.
     */
    public static final RectF toRectF(Rect rect) {
        return (RectF) dispatch(new Object[]{rect}, 1202009739, -1202009736, (int) System.currentTimeMillis());
    }

    /**
     * Sum 1 goes straight to rectToRectF.
     */
    private static final RectF convertRect(Rect src) {
        return (RectF) dispatch(new Object[]{src}, -700659424, 700659425, (int) System.currentTimeMillis());
    }

    /**
     * Sum 2 runs resolveColor directly, without resolveListener's update of seed.
     */
    private static final CallerListener.Kind asOnFocusChangeListener(Caller color) {
        return (CallerListener.Kind) dispatch(new Object[]{color}, -1503442765, 1503442767, (int) System.currentTimeMillis());
    }

}
