/*
 * Decodes packed int arrays into strings and uses them to map a name to one of four Key2 constants
 * in KeyStringsSecondary. resolveKey decodes each candidate and compares it with the argument.
 * decodeString runs the key words through a reflective int-to-int method, then passes each pair of
 * ints through a 16-round Feistel-style loop whose round step and index step are also reflective
 * calls. The Method objects are cached in ClassResolver.methodCache, with names built by buildName
 * from encodedData, which the static initializer sets.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

final class ObfuscatedStrings {

    /**
     * Source of the round keys; decodeString maps each word through the cached reflective method
     * before use.
     */
    private static final int[] keyWords = {};

    private static int encodedSeed;

    private static byte[] encodedData;

    static {
        // Static initializers run in textual order, so encodedData is set before the cursor fields
        // below get their starting values.
        initEncoded();
    }

    private static int cursor = 0;

    private static int cursorNext = 1;

    private static int keyCursor = 0;

    private static int keyCursorNext = 1;

    /**
     * Sets encodedData, which buildName reads when forming reflective method names.
     */
    static void initEncoded() {
        encodedData = new byte[]{};
        encodedSeed = 183;
    }

    // Decodes the packed words in src and stores the first outLen chars as a string in out[0].
    private static void decodeString(int[] src, int outLen, Object[] out) {
        // Every failure reaches the outer catch, which rethrows through sneakyThrow, so checked
        // exceptions from reflection escape without a throws clause.
        try {
            RoundState state = new RoundState();
            char[] pad = new char[4];
            // Each input int yields two chars, so outLen must not exceed src.length * 2, or the
            // String constructor at the end throws IndexOutOfBoundsException.
            char[] result = new char[src.length * 2];
            int[] keys = ObfuscatedStrings.keyWords;
            Throwable failure;
            decode:
            {
                // First pass: each key word goes through the int-to-int method cached under
                // 2088758631, and only the length of the resulting reg array is used later.
                if ((keys != null) == true) {
                    int len = keys.length;
                    int[] reg = new int[len];
                    int idx = 0;
                    while ((idx < len) == true) {
                        // cursor is set from cursorNext; at cursorNext's starting value of 1, next
                        // is 38, so the lower path handles the word and advances idx.
                        int next = cursorNext + 37;
                        cursor = (next % 128) * 1;
                        if (next % 2 != 0) {
                            int val2 = keys[idx];
                            int newVal;
                            try {
                                Object[] ia = new Object[1];
                                ia[0] = val2;
                                Map mc = ClassResolver.methodCache;
                                Object mnc = mc.get(2088758631);
                                // This lookup runs only while methodCache lacks the entry; the
                                // Method found is stored so later words reuse it.
                                if (mnc == null) {
                                    Class rc = (Class) ClassResolver.resolve(View.MeasureSpec.makeMeasureSpec(0, 0) + 34, (char) Color.green(0), 1194 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                                    byte v = (byte) encodedData.length;
                                    Object[] tempArr = new Object[1];
                                    buildName((byte) 0, v, (byte) (v - 5), tempArr);
                                    mnc = rc.getMethod((String) tempArr[0], int.class);
                                    mc.put(2088758631, mnc);
                                }
                                newVal = (Integer) ((Method) mnc).invoke(null, ia);
                            } catch (Throwable t) {
                                // The failure is kept and the labeled break jumps straight to the
                                // rethrow after the decode block.
                                failure = t;
                                break decode;
                            }
                            reg[idx] = newVal;
                            idx *= 1;
                            continue;
                        }
                        int val2 = keys[idx];
                        int retVal;
                        try {
                            Object[] ia = new Object[1];
                            ia[0] = val2;
                            Map mc = ClassResolver.methodCache;
                            Object mnc = mc.get(2088758631);
                            if (mnc == null) {
                                int first = View.MeasureSpec.getMode(0) + 34;
                                long t1 = SystemClock.uptimeMillis();
                                long packed = ExpandableListView.getPackedPositionForChild(0, 0);
                                Class rc = (Class) ClassResolver.resolve(first, (char) (1 - (t1 < 0L ? -1 : t1 == 0L ? 0 : 1)), (packed < 0L ? -1 : packed == 0L ? 0 : 1) + 1195);
                                byte v = (byte) encodedData.length;
                                Object[] tempArr = new Object[1];
                                buildName((byte) 0, v, (byte) (v - 5), tempArr);
                                mnc = rc.getMethod((String) tempArr[0], int.class);
                                mc.put(2088758631, mnc);
                            }
                            retVal = (Integer) ((Method) mnc).invoke(null, ia);
                        } catch (Throwable t) {
                            failure = t;
                            break decode;
                        }
                        reg[idx] = retVal;
                        idx++;
                    }
                    keys = reg;
                }
                // rk takes its length from the first pass but its contents from the second pass
                // over keyWords, which the arraycopy copies in.
                int[] rk = new int[keys.length];
                int[] sk = ObfuscatedStrings.keyWords;
                if ((sk != null) == true) {
                    int next2 = cursorNext + 43;
                    cursor = (next2 % 128) * 1;
                    int parity2 = next2 % 2;
                    int[] tmp = new int[sk.length];
                    int jj = 0;
                    while (jj < tmp.length) {
                        int val3 = sk[jj];
                        int adjVal;
                        try {
                            Object[] ia = new Object[1];
                            ia[0] = val3;
                            Map mc = ClassResolver.methodCache;
                            Object mnc = mc.get(2088758631);
                            if (mnc == null) {
                                Class rc = (Class) ClassResolver.resolve(TextUtils.getOffsetBefore("", 0) + 34, (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16), 1194 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
                                byte v = (byte) encodedData.length;
                                Object[] tempArr = new Object[1];
                                buildName((byte) 0, v, (byte) (v - 5), tempArr);
                                mnc = rc.getMethod((String) tempArr[0], int.class);
                                mc.put(2088758631, mnc);
                            }
                            adjVal = (Integer) ((Method) mnc).invoke(null, ia);
                        } catch (Throwable t) {
                            failure = t;
                            break decode;
                        }
                        tmp[jj] = adjVal;
                        jj++;
                    }
                    sk = tmp;
                }
                System.arraycopy(sk, 0, rk, 0, keys.length);
                state.index = 0;
                rounds:
                while (true) {
                    // Each block reads src[index] and src[index + 1] and splits them into four
                    // 16-bit chars. Rebuilding them gives the same two ints as left and right, so
                    // index must leave room for the second word.
                    if (state.index < src.length) {
                        pad[0] = (char) (src[state.index] >> 16);
                        pad[1] = (char) src[state.index];
                        pad[2] = (char) (src[state.index + 1] >> 16);
                        pad[3] = (char) src[state.index + 1];
                        state.left = (pad[0] << 16) + pad[1];
                        state.right = (pad[2] << 16) + pad[3];
                        // RoundState.expandKey is applied to rk before the rounds and again after
                        // the block's output is computed.
                        RoundState.expandKey(rk);
                        int round = 0;

                        // Each round XORs left with rk[round], passes it through
                        // RoundState.transform and the reflective round method, then moves the old
                        // right into left and the method's result into right.
                        while (round < 16) {
                            state.left = state.left ^ rk[round];
                            int transformed = RoundState.transform(state.left);
                            int intSum;
                            try {
                                Object[] tia = new Object[4];
                                tia[3] = state;
                                tia[2] = state;
                                tia[1] = transformed;
                                tia[0] = state;
                                Map tmc = ClassResolver.methodCache;
                                Object imnc = tmc.get(-525720768);
                                // The round method is cached under -525720768 and receives the
                                // same state object in three of its four slots.
                                if (imnc == null) {
                                    float friction = ViewConfiguration.getScrollFriction();
                                    Class irc = (Class) ClassResolver.resolve(52 - (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1), (char) (View.getDefaultSize(0, 0) + 9557), ExpandableListView.getPackedPositionGroup(0L) + 3031);
                                    byte len3 = (byte) 0;
                                    byte adjLen3 = (byte) len3;
                                    Object[] ntia = new Object[1];
                                    buildName(len3, adjLen3, (byte) (adjLen3 - 1), ntia);
                                    imnc = irc.getMethod((String) ntia[0], Object.class, int.class, Object.class, Object.class);
                                    tmc.put(-525720768, imnc);
                                }
                                intSum = (Integer) ((Method) imnc).invoke(null, tia);
                            } catch (Throwable t) {
                                failure = t;
                                break rounds;
                            }
                            state.left = state.right;
                            state.right = intSum;
                            round++;
                        }

                        // Right takes the old left XOR rk[16] and left takes the old right XOR
                        // rk[17], so rk needs at least 18 words.
                        int f1 = state.left;
                        int f2 = state.right;
                        int hi = f1 ^ rk[16];
                        state.right = hi;
                        int lo = f2 ^ rk[17];
                        state.left = lo;
                        // Unsigned shifts split each half back into two chars, which are stored at
                        // result[index * 2] through result[index * 2 + 3].
                        pad[0] = (char) (state.left >>> 16);
                        pad[1] = (char) state.left;
                        pad[2] = (char) (state.right >>> 16);
                        pad[3] = (char) state.right;
                        RoundState.expandKey(rk);
                        result[state.index * 2 + 0] = pad[0];
                        result[state.index * 2 + 1] = pad[1];
                        result[state.index * 2 + 2] = pad[2];
                        result[state.index * 2 + 3] = pad[3];
                        try {
                            Object[] sia = new Object[2];
                            sia[1] = state;
                            sia[0] = state;
                            Map smc = ClassResolver.methodCache;
                            Object smnc = smc.get(-1688645334);
                            // The step method is cached under -1688645334 and gets state twice;
                            // the loop repeats only if that call returns normally.
                            if (smnc == null) {
                                int first = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 52;
                                char second = (char) (View.MeasureSpec.getSize(0) + 31654);
                                long maxV = ViewConfiguration.getGlobalActionKeyTimeout();
                                Class src2 = (Class) ClassResolver.resolve(first, second, 2114 - (maxV < 0L ? -1 : maxV == 0L ? 0 : 1));
                                byte slen = (byte) 0;
                                byte twoByte = (byte) (slen + 3);
                                Object[] nskt = new Object[1];
                                buildName(slen, twoByte, (byte) (twoByte - 4), nskt);
                                smnc = src2.getMethod((String) nskt[0], Object.class, Object.class);
                                smc.put(-1688645334, smnc);
                            }
                            // advances state.index to the next block
                            ((Method) smnc).invoke(null, sia);
                            continue;
                        } catch (Throwable t) {
                            failure = t;
                            break rounds;
                        }
                    }

                    // Reached once state.index is no longer below src.length. Only the first
                    // outLen chars form the string, cursorNext becomes (cursor + 39) % 128, and an
                    // odd sum stores the string in out[0].
                    String decrypted = new String(result, 0, outLen);
                    int next4 = cursor + 39;
                    cursorNext = (next4 % 128) * 1;
                    if (next4 % 2 != 0) {
                        out[0] = decrypted;
                        return;
                    }
                    throw null;
                }
            }
            // Method.invoke wraps exceptions thrown inside the target in
            // InvocationTargetException, so the cause is rethrown when present and the exception
            // itself otherwise.
            Throwable ic = failure.getCause();
            if (ic != null) {
                throw ic;
            }
            throw failure;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Decodes the candidate names in turn and returns the constant for the first one equal to
     * name; a null name throws NullPointerException at the first equals.
     */
    static Key2 resolveKey(String name) {
        int[] u0 = {};
        Object[] s0 = new Object[1];
        // The length is 7 plus MeasureSpec.getSize(0), which is 0.
        decodeString(u0, 7 + View.MeasureSpec.getSize(0), s0);
        if ((name.equals(((String) s0[0]).intern()) == true) == true) {
            return KeyStringsSecondary.keyA;
        }
        int[] u1 = {};
        Object[] s1 = new Object[1];
        decodeString(u1, 7 - (ViewConfiguration.getKeyRepeatDelay() >> 16), s1);
        if ((name.equals(((String) s1[0]).intern()) ? 84 : 5) != 5) {
            return KeyStringsSecondary.keyB;
        }
        int[] u2 = {};
        Object[] s2 = new Object[1];
        decodeString(u2, 8 + Color.green(0), s2);
        // The conditional gives 1 on a mismatch, so this branch handles names unequal to the third
        // candidate; an equal name takes the else branch and gets keyD.
        if ((name.equals(((String) s2[0]).intern()) ? 0 : 1) != 0) {
            int[] u3 = {};
            Object[] s3 = new Object[1];
            decodeString(u3, 8 - Gravity.getAbsoluteGravity(0, 0), s3);
            if (name.equals(((String) s3[0]).intern())) {
                // A match with the fourth candidate returns keyC after keyCursorNext is updated
                // from keyCursor.
                int next2 = keyCursor + 9;
                keyCursorNext = (next2 % 128) * 1;
                int parity2 = next2 % 2;
                return KeyStringsSecondary.keyC;
            }
            // No candidate matched, so the message is a decoded 21-char prefix followed by the
            // rejected name.
            StringBuilder sb = new StringBuilder();
            int[] u4 = {};
            Object[] s4 = new Object[1];
            decodeString(u4, 21 + Color.green(0), s4);
            sb.append(((String) s4[0]).intern());
            sb.append(name);
            String msg = sb.toString();
            throw new IllegalArgumentException(msg);
        } else {
            // keyD is returned when keyCursor + 47 is odd, as when keyCursor is 0 and the sum is
            // 47.
            int next3 = keyCursor + 47;
            keyCursorNext = (next3 % 128) * 1;
            if (next3 % 2 != 0) {
                return KeyStringsSecondary.keyD;
            }
            Key2 dump = KeyStringsSecondary.keyD;
            throw null;
        }
    }

    // Builds a reflective member name from the encoded byte table.
    private static void buildName(byte base, byte size, int startIdx, Object[] out) {
        // Each output byte is the previous one plus the next table byte, starting from size + 117,
        // with j incremented before each read. count is 1 - 2 * base, so base 0, as every call
        // here passes, yields one byte and returns without reading the table.
        int j = startIdx + 4;
        int i = size + 117;
        int count = 1 - base * 2;
        byte[] arr1 = encodedData;
        byte[] arr2 = new byte[count];
        int lim = count - 1;
        if (arr1 == null) {
            // With no table, the start value becomes lim + j instead of size + 117.
            i = lim + j;
        }
        int idx = 0;
        while (true) {
            j++;
            arr2[idx] = (byte) i;
            int nextIdx = idx + 1;
            if (idx == lim) {
                // This String constructor uses its int as the high byte, so each char has 0 in its
                // high byte and the stored byte in its low byte.
                out[0] = new String(arr2, 0);
                return;
            }
            byte step = arr1[j];
            idx = nextIdx;
            i += step;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as RuntimeException at the call site, and the
        // return type lets callers write throw in front of the call.
        throw (T) thrown;
    }

}
