/*
 * Assembles strings from decoded character data. compose joins a decoded prefix, the given int, a
 * decoded suffix and the text, with null text becoming empty. fillChars decodes in two passes over
 * a shared counter: the first maps each char-table entry through two methods found by reflection
 * and cached in ReflectionCache.methodCache, and the second narrows the results to chars. Method
 * names for those lookups come from extractString. The int statics are remainders by 128 that
 * these methods update alongside the seed and char table.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextLookup {
    /**
     * Byte source for extractString, which initStatics sets to an empty array.
     */
    private static byte[] dataBytes;
    private static int dataKey;
    /**
     * Read only as the base of the loop sums that fillChars writes into stateB, and it keeps its
     * initial 0.
     */
    private static int stateA;
    private static int stateB;
    /**
     * Receives the remainders that compose and orEmpty derive from stateD.
     */
    private static int stateC;
    /**
     * Read by compose and orEmpty and set to 1 here.
     */
    private static int stateD;
    /**
     * Passed unchanged as the third argument of the second reflective call for every character.
     */
    private static long seed;
    /**
     * Encoded input. fillChars reads index offset + position, so offset + length must stay within
     * its two entries or the read throws ArrayIndexOutOfBoundsException.
     */
    private static char[] charTable;

    static {
        // initStatics runs before the counters, seed and table are assigned, and all of them are
        // set before any method of the class can run.
        initStatics();
        TextLookup.stateA = 0;
        TextLookup.stateB = 1;
        TextLookup.stateC = 0;
        TextLookup.stateD = 1;
        TextLookup.seed = 8877517893490698246L;
        TextLookup.charTable = new char[]{'\ud73b', '\u3374'};
    }

    @NotNull
    public static final String compose(int value, @Nullable String text) {
        StringBuilder builder = new StringBuilder();
        // The prefix length, offset and key come from platform calls. The length must not be
        // negative, or allocating the long array in fillChars throws NegativeArraySizeException.
        int length = 1 - (byte) KeyEvent.getModifierMetaStateMask();
        int offset = TextUtils.getCapsMode("", 0, 0);
        float minVolume = AudioTrack.getMinVolume();
        // The ternary yields the sign of the minimum volume (-1, 0 or 1), which is added to the
        // base key.
        char key = (char) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 56078);
        Object[] out = new Object[1];
        fillChars(length, offset, key, out);
        // intern gives the canonical copy of the decoded prefix, and the int is then appended in
        // decimal.
        StringBuilder prefixed = builder.append(((String) out[0]).intern()).append(value);
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        // 3 minus the sign of the zoom timeout, giving 2 when it is positive, 3 when it is zero
        // and 4 when it is negative.
        int suffixLength = 3 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
        int suffixOffset = ViewConfiguration.getEdgeSlop() >> 16;
        char suffixKey = (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 56078);
        Object[] suffixOut = new Object[1];
        fillChars(suffixLength, suffixOffset, suffixKey, suffixOut);
        // orEmpty turns a null text into an empty string, so in that case the result ends with the
        // decoded suffix.
        String result = prefixed.append(((String) suffixOut[0]).intern()).append(orEmpty(text)).toString();
        // stateD + 99, whose remainder by 128 is stored in stateC.
        int step = TextLookup.stateD + 99;
        TextLookup.stateC = step % 128;
        int parity = step % 2;
        return result;
    }

    /**
     * Decodes {@code length} characters of the char table, starting at {@code offset}, into {@code out[0]}.
     */
    private static void fillChars(int length, int offset, char key, Object[] out) {
        try {
            // counter.index is the only position variable, and both loops read it each round.
            // Nothing else in this method changes it, so progress depends on the call under key
            // -9173745, which receives counter as both arguments.
            Counter counter = new Counter();
            long[] decoded = new long[length];
            counter.index = 0;
            int step = TextLookup.stateA + 59;
            // With stateA at 0 this stores 59.
            TextLookup.stateB = step % 128;
            int parity = step % 2;
            Throwable failure;
            while (true) {
                int position = counter.index;
                if ((position < length ? 76 : 30) == 76) {
                    int branchStep = TextLookup.stateA + 25;
                    TextLookup.stateB = branchStep % 128;
                    // Both parity branches make the same three calls with the same cache keys.
                    // They differ only in the platform expressions that build the resolveClass
                    // arguments on a cache miss.
                    if (branchStep % 2 == 0) {
                        char encoded = TextLookup.charTable[offset + position];
                        Map methodCache;
                        long mixed;
                        try {
                            // The char is widened to int to match the int parameter requested from
                            // getMethod.
                            Object[] args = {(int) encoded};
                            methodCache = ReflectionCache.methodCache;
                            // Lookup happens only on a cache miss, and the Method is then stored
                            // in the shared map, so later characters and later calls reuse it.
                            Object method = methodCache.get(1073987954);
                            if (method == null) {
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                int nameLength = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 34;
                                char nameKey = (char) (TextUtils.indexOf("", "", 0) + 54922);
                                float minVolume = AudioTrack.getMinVolume();
                                Class owner = (Class) ReflectionCache.resolveClass(nameLength, nameKey,
                                        2693 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
                                byte base = (byte) 0;
                                byte next = (byte) (base + 1);
                                Object[] name = new Object[1];
                                extractString(base, next, (byte) (next - 1), name);
                                // getMethod finds only public methods, including inherited ones. A
                                // missing one throws NoSuchMethodException, which is caught below
                                // as the failure.
                                method = owner.getMethod((String) name[0], int.class);
                                methodCache.put(1073987954, method);
                            }
                            // invoke with a null receiver requires a static method, and its Long
                            // result is unboxed into mixed.
                            mixed = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            // Any lookup or invocation error, including InvocationTargetException,
                            // ends the loop with failure set.
                            failure = thrown;
                            break;
                        }
                        long index = counter.index;
                        long currentSeed = TextLookup.seed;
                        long value;
                        try {
                            // The argument order mixed, index, seed, key matches the parameter
                            // types long, long, long, int declared below.
                            Object[] args = new Object[4];
                            args[3] = (int) key;
                            args[2] = currentSeed;
                            args[1] = index;
                            args[0] = mixed;
                            Object method = methodCache.get(1625422853);
                            if (method == null) {
                                int nameLength = KeyEvent.normalizeMetaState(0) + 47;
                                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                float scrollFriction = ViewConfiguration.getScrollFriction();
                                Class owner = (Class) ReflectionCache.resolveClass(nameLength,
                                        (char) (60672
                                        - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)),
                                        2432 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                                byte base = (byte) 0;
                                byte next = (byte) (base + 2);
                                Object[] name = new Object[1];
                                extractString(base, next, (byte) (next - 2), name);
                                String methodName = (String) name[0];
                                Class[] parameterTypes = new Class[4];
                                Class<Long> longType = long.class;
                                parameterTypes[0] = longType;
                                parameterTypes[1] = longType;
                                parameterTypes[2] = longType;
                                parameterTypes[3] = int.class;
                                method = owner.getMethod(methodName, parameterTypes);
                                methodCache.put(1625422853, method);
                            }
                            value = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                        // Each slot holds a long from the second call, and only its low 16 bits
                        // survive the char cast in the second pass.
                        decoded[position] = value;
                        try {
                            Object[] args = new Object[2];
                            args[1] = counter;
                            args[0] = counter;
                            Object method = methodCache.get(-9173745);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.resolveClass((byte) KeyEvent.getModifierMetaStateMask()
                                        + 39, (char) (ViewConfiguration.getJumpTapTimeout() >> 16),
                                        View.combineMeasuredStates(0, 0) + 896);
                                byte base = (byte) 0;
                                byte same = (byte) base;
                                Object[] name = new Object[1];
                                extractString(base, same, (byte) same, name);
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                methodCache.put(-9173745, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                    } else {
                        char encoded = TextLookup.charTable[offset + position];
                        Map methodCache;
                        long mixed;
                        try {
                            Object[] args = {(int) encoded};
                            methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(1073987954);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.resolveClass(View.MeasureSpec.makeMeasureSpec(0,
                                        0) + 35, (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 54922),
                                        (android.os.Process.myPid() >> 22) + 2693);
                                byte base = (byte) 0;
                                byte next = (byte) (base + 1);
                                Object[] name = new Object[1];
                                extractString(base, next, (byte) (next - 1), name);
                                method = owner.getMethod((String) name[0], int.class);
                                methodCache.put(1073987954, method);
                            }
                            mixed = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                        long index = counter.index;
                        long currentSeed = TextLookup.seed;
                        long value;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) key;
                            args[2] = currentSeed;
                            args[1] = index;
                            args[0] = mixed;
                            Object method = methodCache.get(1625422853);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.resolveClass(Color.alpha(0) + 47,
                                        (char) (60672 - View.resolveSize(0, 0)), KeyEvent.getDeadChar(0, 0) + 2431);
                                byte base = (byte) 0;
                                byte next = (byte) (base + 2);
                                Object[] name = new Object[1];
                                extractString(base, next, (byte) (next - 2), name);
                                String methodName = (String) name[0];
                                Class[] parameterTypes = new Class[4];
                                Class<Long> longType = long.class;
                                parameterTypes[0] = longType;
                                parameterTypes[1] = longType;
                                parameterTypes[2] = longType;
                                parameterTypes[3] = int.class;
                                method = owner.getMethod(methodName, parameterTypes);
                                methodCache.put(1625422853, method);
                            }
                            value = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                        decoded[position] = value;
                        try {
                            Object[] args = new Object[2];
                            args[1] = counter;
                            args[0] = counter;
                            Object method = methodCache.get(-9173745);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.resolveClass(38
                                        - View.MeasureSpec.getSize(0), (char) Drawable.resolveOpacity(0, 0),
                                        895 - MotionEvent.axisFromString(""));
                                byte base = (byte) 0;
                                byte same = (byte) base;
                                Object[] name = new Object[1];
                                extractString(base, same, (byte) same, name);
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                methodCache.put(-9173745, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                    }
                    int loopStep = TextLookup.stateA + 19;
                    TextLookup.stateB = loopStep % 128;
                    int loopParity = loopStep % 2;
                    continue;
                }
                // Second pass: resets the counter and copies each decoded long into a char.
                char[] chars = new char[length];
                counter.index = 0;
                while (true) {
                    int current = counter.index;
                    if ((current < length ? 1 : 0) != 1) {
                        // Reached once counter.index reaches length. With length 0 both loops skip
                        // straight here and yield an empty string.
                        out[0] = new String(chars);
                        return;
                    }
                    int charStep = TextLookup.stateA + 89;
                    TextLookup.stateB = charStep % 128;
                    int charParity = charStep % 2;
                    // Narrowing keeps the low 16 bits; for example, 0x10041 becomes 0x0041.
                    chars[current] = (char) (int) decoded[current];
                    try {
                        Object[] args = new Object[2];
                        args[1] = counter;
                        args[0] = counter;
                        Map methodCache = ReflectionCache.methodCache;
                        Object method = methodCache.get(-9173745);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.resolveClass(38
                                    - TextUtils.getOffsetBefore("", 0),
                                    (char) ExpandableListView.getPackedPositionGroup(0L),
                                    (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 896);
                            byte base = (byte) 0;
                            byte same = (byte) base;
                            Object[] name = new Object[1];
                            extractString(base, same, (byte) same, name);
                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                            methodCache.put(-9173745, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break;
                    }
                }
                break;
            }
            // Reflection wraps exceptions raised by the called method in
            // InvocationTargetException, so the cause is thrown when present and the original
            // failure otherwise.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable unexpected) {
            // Every throwable, including the rethrown cause, is passed on undeclared through
            // sneakyThrow.
            throw sneakyThrow(unexpected);
        }
    }

    /**
     * Returns s, or an empty string when s is null. With stateD at 1 as the static block leaves
     * it, next is 2, step 68 and current 22, all even, so neither division branch runs.
     */
    private static final String orEmpty(String s) {
        int current = TextLookup.stateD;
        int next = current + 1;
        TextLookup.stateC = next % 128;
        int parity = next % 2;
        if ((s == null ? 64 : 69) == 64) {
            int step = current + 67;
            TextLookup.stateC = step % 128;
            if ((step % 2 != 0 ? 2 : 3) == 2) {
                try {
                    int unused = 61 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            s = "";
        }
        current += 21;
        TextLookup.stateC = current % 128;
        if ((current % 2 != 0 ? 0 : 1) != 0) {
            return s;
        }
        try {
            int unused = 23 / 0;
            return s;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Builds a string from the data bytes, used as a method name for the reflective lookups.
     */
    private static void extractString(int n, int n2, short n3, Object[] array) {
        // With n of 0, as in every call here, size is 1. The single byte 101 - n2 is stored and
        // the loop returns before reading source, so the empty dataBytes is never indexed. A
        // larger size would read source from index n3*3 + 4.
        int size = 1 - n * 4;
        int index = n3 * 3 + 4;
        int current = 101 - n2;
        byte[] source = TextLookup.dataBytes;
        byte[] bytes = new byte[size];
        int position;
        if (source == null) {
            // A null source starts from index + size instead and skips one entry.
            current = index + size;
            position = 0;
            index++;
        } else {
            position = 0;
        }
        while (true) {
            int next = position + 1;
            bytes[position] = (byte) current;
            if (next == size) {
                // The String(byte[], int) constructor puts hibyte 0 above each byte, so each char
                // is the byte's unsigned value.
                array[0] = new String(bytes, 0);
                return;
            }
            // Each further byte is the previous value plus the next source entry, wrapped to a
            // byte when stored.
            current += source[index];
            position = next;
            index++;
        }
    }

    /**
     * Called from the static block before the other fields are set. It sets dataBytes to an empty
     * array, which extractString handles only for one-byte results.
     */
    static void initStatics() {
        dataBytes = new byte[]{};
        dataKey = 220;
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the erased cast leaves the
        // throwable unchanged, so checked exceptions escape without a throws clause. The return
        // type only lets callers write throw.
        throw (T) thrown;
    }
}
