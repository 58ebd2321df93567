/*
 * Builds a table of rows from a Dimensions value, then the inverse of that table, using arithmetic
 * supplied by a BitMask. The constructor first fills rows, with one Dimensions per index, and then
 * runs an elimination. The elimination swaps, scales and combines rows of a working copy and
 * repeats each step on inverse, which starts as one Dimensions per index. If a column has no
 * nonzero entry on or below the diagonal, an ArithmeticException is thrown. Its message comes from
 * decryptString, which rewrites chars through methods it finds by reflection and caches.
 */
package com.nordarex.tsdk.crypto;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

public final class MatrixInverter {
    /**
     * Source for decodeBytes. It is set to an empty array by initKeyBytes when the class is
     * loaded.
     */
    private static byte[] keyBytes;
    private static int keyOffset;
    /**
     * Mixed into every decode, so the static block must set it before any message is built.
     */
    private static long decodeSeed;
    private BitMask holder;
    private Dimensions dims = null;
    private Dimensions[] rows = null;
    private Dimensions[] inverse = null;

    static {
        initKeyBytes();
        decodeSeed = 9063254276437388638L;
    }

    /**
     * Returns the array held by this object, so changes a caller makes to it change this object's
     * state.
     */
    public final Dimensions[] getInverse() {
        return this.inverse;
    }

    public MatrixInverter(BitMask zero, Dimensions matx) {
        this.holder = zero;
        this.dims = matx;
        // Must run before buildInverse, which reads every entry of rows.
        initRows();
        buildInverse();
    }

    /**
     * Row i gets a coefficient array of length 2i+1; for example, i = 2 gives length 5 with
     * coefficients[4] = 1. Rows from size/2 upward are also passed through reduce with dims.
     */
    private void initRows() {
        int size = this.dims.size();
        this.rows = new Dimensions[size];
        // each row holds a single 1 at position 2 * i
        for (int i = 0; i < size >> 1; i++) {
            int[] coefficients = new int[(i << 1) + 1];
            coefficients[i << 1] = 1;
            this.rows[i] = new Dimensions(this.holder, coefficients);
        }
        for (int i2 = size >> 1; i2 < size; i2++) {
            int[] coefficients = new int[(i2 << 1) + 1];
            coefficients[i2 << 1] = 1;
            this.rows[i2] = new Dimensions(this.holder, coefficients).reduce(this.dims);
        }
    }

    private void buildInverse() {
        int length;
        int size = this.dims.size();
        // The elimination works on new Dimensions built from rows, and leaves rows itself as it
        // is.
        Dimensions[] cpi = new Dimensions[size];
        for (int a = size - 1; a >= 0; a--) {
            cpi[a] = new Dimensions(this.rows[a]);
        }
        this.inverse = new Dimensions[size];
        for (int a2 = size - 1; a2 >= 0; a2--) {
            this.inverse[a2] = new Dimensions(this.holder, a2);
        }
        // For each column j, this first makes sure the pivot entry at (j, j) is nonzero, then
        // scales row j by it, then clears column j from every other row.
        for (int j = 0; j < size; j++) {
            if (cpi[j].getElement(j) == 0) {
                boolean sucess = false;
                int k = j + 1;
                // Looks below row j for the first row whose entry in column j is nonzero. Both
                // arrays are swapped together so that inverse keeps the same row order as cpi.
                while (true) {
                    if (k >= size) {
                        break;
                    } else if (cpi[k].getElement(j) != 0) {
                        swapRows(cpi, j, k);
                        swapRows(this.inverse, j, k);
                        sucess = true;
                        break;
                    } else {
                        k++;
                    }
                }
                if (!sucess) {
                    long packed = ExpandableListView.getPackedPositionForChild(0, 0);
                    // messageId is minus the signum of the packed position.
                    int messageId = -(packed < 0L ? -1 : packed == 0L ? 0 : 1);
                    Object[] message = new Object[1];
                    decryptString("", messageId, message);
                    throw new ArithmeticException(((String) message[0]).intern());
                }
            }
            int cji = cpi[j].getElement(j);
            // The factor comes from holder.pow applied to the pivot value. The same factor is
            // applied to row j of both arrays.
            int sinv = this.holder.pow(cji);
            cpi[j].scale(sinv);
            this.inverse[j].scale(sinv);
            for (int q = 0; q < size; q++) {
                // Rows whose entry in column j is already zero are skipped. The entry is passed,
                // together with row j, to Dimensions.dispatch.
                if (q != j && (length = cpi[q].getElement(j)) != 0) {
                    Dimensions cj = (Dimensions) Dimensions.dispatch(new Object[]{cpi[j], Integer.valueOf(length)},
                            -316110241, 316110243, length);
                    Dimensions ijj = (Dimensions) Dimensions.dispatch(new Object[]{this.inverse[j], Integer.valueOf(length)},
                            -316110241, 316110243, length);
                    Dimensions cq = cpi[q];
                    // Row q of each array is dispatched with the value built from row j, so every
                    // step on cpi is repeated on inverse.
                    Dimensions.dispatch(new Object[]{cq, cj}, 994253113, -994253112, System.identityHashCode(cq));
                    Dimensions iq = this.inverse[q];
                    Dimensions.dispatch(new Object[]{iq, ijj}, 994253113, -994253112, System.identityHashCode(iq));
                }
            }
        }
    }

    /**
     * Swaps references only; no Dimensions is copied.
     */
    private static void swapRows(Dimensions[] rows, int k, int l) {
        Dimensions tmp = rows[k];
        rows[k] = rows[l];
        rows[l] = tmp;
    }

    // Decodes an obfuscated string through reflectively resolved helpers; the result is stored in out[0].
    private static void decryptString(String str, int id, Object[] out) {
        try {
            char[] charStr = str != null ? str.toCharArray() : null;
            DecodeState state = new DecodeState();
            // Chars from index 4 onward are rewritten one by one, and only they form the result.
            // Each new char comes from cArr[index] XOR cArr[index % 4], its offset from 4, and
            // decodeSeed.
            char[] cArr = DecodeState.decodeChars(decodeSeed ^ 0x25344a1df206043bL, charStr, id);
            state.index = 4;
            while (state.index < cArr.length) {
                int index = state.index;
                state.offset = index - 4;
                long mixed = cArr[index] ^ cArr[index % 4];
                long position = state.offset;
                long seed = decodeSeed;
                try {
                    Object[] objArr = new Object[3];
                    objArr[0] = mixed;
                    objArr[1] = position;
                    objArr[2] = seed;
                    Method method = (Method) ReflectCache.cache.get(-45983516);
                    // The Method is looked up on the first call and then cached in
                    // ReflectCache.cache under a fixed key, so later calls skip the reflective
                    // lookup.
                    if (method == null) {
                        Class<?> cls = (Class<?>) ReflectCache.resolveClass(35 - TextUtils.indexOf("", ""),
                                (char) (54921 - ExpandableListView.getPackedPositionChild(0L)),
                                TextUtils.lastIndexOf("", '0', 0) + 2694);
                        byte key = (byte) -1;
                        byte offset = (byte) (key + 1);
                        Object[] nameOut = new Object[1];
                        decodeBytes(key, offset, offset, nameOut);
                        String methodName = (String) nameOut[0];
                        method = cls.getMethod(methodName, long.class, long.class, long.class);
                        ReflectCache.cache.put(-45983516, method);
                    }
                    cArr[index] = (Character) method.invoke(null, objArr);
                    Object[] stateArgs = new Object[2];
                    stateArgs[0] = state;
                    stateArgs[1] = state;
                    Method advance = (Method) ReflectCache.cache.get(2129558084);
                    if (advance == null) {
                        advance = ((Class<?>) ReflectCache.resolveClass((ViewConfiguration.getTouchSlop() >> 8) + 51,
                                (char) (android.os.Process.myTid() >> 22), 92 - View.resolveSize(0, 0)))
                                .getMethod("", Object.class, Object.class);
                        ReflectCache.cache.put(2129558084, advance);
                    }
                    advance.invoke(null, stateArgs);
                } catch (Throwable th) {
                    // Method.invoke wraps exceptions thrown by the target in an
                    // InvocationTargetException, so the cause is rethrown when there is one.
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
            out[0] = new String(cArr, 4, cArr.length - 4);
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions pass out of this method without being declared.
            throw rethrow(thrown);
        }
    }

    /**
     * The output length is 1 - 4 * len. Each byte after the first is the one before it plus
     * source[pos], with pos advancing one step per byte. If source is null, the start value is pos
     * + last.
     */
    private static void decodeBytes(short key, byte offset, byte len, Object[] obj) {
        int pos = key + 4;
        int value = offset * 2 + 113;
        int size = 1 - len * 4;
        byte[] source = keyBytes;
        byte[] arr = new byte[size];
        int last = size - 1;
        int i;
        if (source == null) {
            value = pos + last;
            i = 0;
        } else {
            i = 0;
        }
        while (true) {
            pos++;
            arr[i] = (byte) value;
            if (i == last) {
                // This String constructor sets each char's high byte to 0 and its low byte to the
                // matching byte in arr.
                obj[0] = new String(arr, 0);
                return;
            }
            i++;
            value += source[pos];
        }
    }

    static void initKeyBytes() {
        keyBytes = new byte[]{};
        keyOffset = 156;
    }

    /**
     * Because of erasure, the cast to T is unchecked, so any Throwable is thrown unchanged. The
     * return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
