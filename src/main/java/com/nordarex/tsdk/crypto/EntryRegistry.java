/*
 * Holds a set of ContextHolder entries read from an Asn1Sequence, keyed by each holder's getKey()
 * value, with a Hashtable for lookup and a Vector that keeps the keys in first-seen order.
 * Construction rejects a repeated key, and both elements() and toPayloadWriter() follow the stored
 * order, so re-encoding as a DerSequence keeps the input order. A static routine builds strings
 * from a character table: it copies a slice, maps each character through methods found by
 * reflection and cached in ClassLookup.cache, then rotates, reverses and shifts the slice. Static
 * counters are stepped by most methods and shared across all instances.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class EntryRegistry extends Asn1Encodable {
    /**
     * Table of byte deltas read by decodeName. init sets it when the class loads.
     */
    private static byte[] keyBytes;
    private static int seed;

    /**
     * Maps each holder's key to its holder. It is filled only by the constructor and read by
     * getContext and toPayloadWriter.
     */
    private Hashtable contexts = new Hashtable();
    /**
     * Keys in the order they were first met in the source sequence. The constructor rejects a
     * repeated key, so each key appears here once and matches exactly one entry in contexts.
     */
    private Vector order = new Vector();
    /**
     * Source table that decodeString slices. The static block sets it before any call can read it.
     */
    private static char[] charTable;
    // Counters stepped by the obfuscated control flow
    private static int counterA;
    private static int counterB;
    /**
     * Each update stores a sum modulo 128, and every added amount is positive, so these stay
     * within 0..127 from their starting values of 0 and 1.
     */
    private static int indexA;
    private static int indexB;

    static {
        // init runs first in the static block, so keyBytes and seed are set before decodeName can
        // read them.
        EntryRegistry.init();
        counterA = 0;
        counterB = 1;

        indexA = 0;
        indexB = 1;
        charTable = new char[]{};
    }


    // Decodes an obfuscated string from the character table into out[0]
    private static void decodeString(boolean flipFlag, int[] params, String encoded, Object[] out) {
        String input = encoded;
        byte[] markerBytes;
        try {
            if (input != null) {
                // ISO-8859-1 turns each char into exactly one byte, so markerBytes has one flag
                // per input character. Position i is read as the marker for output character i, so
                // encoded must be at least as long as the slice.
                markerBytes = input.getBytes("ISO-8859-1");
            } else {
                markerBytes = (byte[]) null;
            }
            // A mutable box is used so the loop counter can be passed by reference to the
            // reflective call that advances it.
            IntBox index = new IntBox();
            // params must hold at least four ints: slice start, slice length, amount subtracted
            // from each char, and rotation distance.
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int recon = params[3];

            char[] result;
            char[] table = EntryRegistry.charTable;

            if (table != null) {
                int step = counterA + 109;
                counterB = step % 128;
                char[] mapping;
                int mapLen;
                int x;
                // The start index depends on the parity of the counter sum. For example, counterA
                // 0 gives 109, which is odd, so x starts at 0 and every table entry is mapped.
                if ((step % 2 == 0 ? 0 : 1) != 1) {
                    mapLen = table.length;
                    mapping = new char[mapLen];
                    x = 1;
                } else {
                    mapLen = table.length;
                    mapping = new char[mapLen];
                    x = 0;
                }
                for (; x < mapLen; x++) {
                    char c = table[x];
                    try {
                        // The cache is checked first, so findClass, decodeName and getMethod run
                        // only on the first miss. Later calls reuse the stored Method under the
                        // same integer key.
                        Method m = (Method) ClassLookup.cache.get(436394827);
                        if (m == null) {
                            Class cls = (Class) ClassLookup.findClass(51 - KeyEvent.keyCodeFromString(""), (char)(15255 + TextUtils.lastIndexOf("", '0', 0)), 424 + (ViewConfiguration.getWindowTouchSlop() >> 8));
                            String methodName;
                            byte tmp = 0;

                            Object[] nameOut = new Object[1];
                            decodeName(tmp, (byte) (tmp | 0x13), tmp, nameOut);

                            methodName = (String) nameOut[0];
                            Class[] paramTypes = new Class[] { Integer.TYPE };
                            m = cls.getMethod(methodName, paramTypes);
                            ClassLookup.cache.put(436394827, m);
                        }
                        mapping[x] = ((Character) m.invoke(null, new Object[]{Integer.valueOf(c)})).charValue();
                    } catch (Throwable e) {
                        Throwable actual = e.getCause();
                        if (actual != null) {
                            throw actual;
                        }
                        throw e;
                    }
                }
                table = mapping;
            }

            // Copies table[offset .. offset+length). It throws if that range runs past the table,
            // and this is caught and rethrown at the end.
            char[] segment = new char[length];
            System.arraycopy(table, offset, segment, 0, length);

            // Each output char is computed from the current slice char and the previous output
            // char. prev starts at 0, so output depends on every earlier position.
            if (markerBytes != null) {
                result = new char[length];
                index.value = 0;
                char prev = 0;
                while (index.value < length) {
                    int base = counterB;
                    int step = base + 111;
                    counterA = step % 128;
                    boolean branchFlag = step % 2 != 0;

                    int wc;
                    // A marker byte of 1 selects the method cached under 927710185. Any other
                    // value selects the one cached under 2014389375, and both take (current, prev)
                    // as ints.
                    if (markerBytes[index.value] == 1) {
                        base += 75;
                        counterA = base % 128;
                        boolean parity = (base % 2 != 0 ? 5 : 25) == 5;
                        if (parity) {
                            char current = segment[index.value];
                            try {
                                Method m = (Method) ClassLookup.cache.get(927710185);
                                if (m == null) {
                                    int classIndex = 34 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                                    float zero = PointF.length(0.0F, 0.0F);
                                    Class cls = (Class) ClassLookup.findClass(classIndex, (char) (zero > 0.0F ? 1 : zero == 0.0F ? 0 : -1), 1194 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                                    String methodName;
                                    byte tmp = 0;

                                    Object[] nameOut = new Object[1];
                                    decodeName(tmp, (byte) (tmp | 0x12), tmp, nameOut);

                                    methodName = (String) nameOut[0];
                                    Class[] paramTypes = new Class[] { Integer.TYPE, Integer.TYPE };
                                    m = cls.getMethod(methodName, paramTypes);
                                    ClassLookup.cache.put(927710185, m);
                                }
                                wc = ((Character) m.invoke(null, new Object[]{Integer.valueOf(current), Integer.valueOf(prev)})).charValue();
                                result[index.value] = (char) wc;
                            } catch (Throwable e) {
                                Throwable actual = e.getCause();
                                if (actual != null) {
                                    throw actual;
                                }
                                throw e;
                            }
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else {
                            // Calls the same cached two-int method as the other marker-1 path. The
                            // two paths differ only in how the findClass arguments are computed on
                            // a cache miss.
                            char current = segment[index.value];
                            try {
                                Method m = (Method) ClassLookup.cache.get(927710185);
                                if (m == null) {
                                    long cpuTime = android.os.Process.getElapsedCpuTime();
                                    int classIndex = (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 33;
                                    char classKey = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
                                    long realtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    Class cls = (Class) ClassLookup.findClass(classIndex, classKey, 1195 - (realtimeNanos < 0L ? -1 : realtimeNanos == 0L ? 0 : 1));
                                    String methodName;
                                    byte tmp = 0;

                                    Object[] nameOut = new Object[1];
                                    decodeName(tmp, (byte) (tmp | 0x12), tmp, nameOut);

                                    methodName = (String) nameOut[0];
                                    Class[] paramTypes = new Class[] { Integer.TYPE, Integer.TYPE };
                                    m = cls.getMethod(methodName, paramTypes);
                                    ClassLookup.cache.put(927710185, m);
                                }
                                wc = ((Character) m.invoke(null, new Object[]{Integer.valueOf(current), Integer.valueOf(prev)})).charValue();
                                result[index.value] = (char) wc;
                            } catch (Throwable e) {
                                Throwable actual = e.getCause();
                                if (actual != null) {
                                    throw actual;
                                }
                                throw e;
                            }

                        }
                    }
                    else {

                        char current = segment[index.value];
                        try {
                            Method m = (Method) ClassLookup.cache.get(2014389375);
                            if (m == null) {
                                Class cls = (Class) ClassLookup.findClass(68 - (byte) KeyEvent.getModifierMetaStateMask(), (char)(32225 - ExpandableListView.getPackedPositionChild(0L)), 934 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                                String methodName;
                                byte tmp = 0;

                                Object[] nameOut = new Object[1];
                                decodeName(tmp, (byte) tmp, (byte) tmp, nameOut);

                                methodName = (String) nameOut[0];
                                Class[] paramTypes = new Class[] { Integer.TYPE, Integer.TYPE };
                                m = cls.getMethod(methodName, paramTypes);
                                ClassLookup.cache.put(2014389375, m);
                            }
                            wc = ((Character) m.invoke(null, new Object[]{Integer.valueOf(current), Integer.valueOf(prev)})).charValue();
                            result[index.value] = (char) wc;
                        } catch (Throwable e) {
                            Throwable actual = e.getCause();
                            if (actual != null) {
                                throw actual;
                            }
                            throw e;
                        }

                    }
                    // prev is carried forward so the next position is computed from this one's
                    // result.
                    prev = result[index.value];
                    try {
                        Method m = (Method) ClassLookup.cache.get(625315228);
                        if (m == null) {
                            Class cls = (Class) ClassLookup.findClass(51 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), (char)(ViewConfiguration.getTouchSlop() >> 8), View.combineMeasuredStates(0, 0) + 41);
                            m = cls.getMethod("", new Class[]{Object.class, Object.class});
                            ClassLookup.cache.put(625315228, m);
                        }
                        // The loop body never increments index.value itself. It ends only because
                        // this reflective call, given the box, moves it forward.
                        m.invoke(null, new Object[]{index, index});
                    } catch (Throwable e) {
                        Throwable actual = e.getCause();
                        if (actual != null) {
                            throw actual;
                        }
                        throw e;
                    }

                }
                // The transformed chars replace the slice, so the rotation, reversal and shift
                // below all work on them.
                segment = result;
            }

            // Rotates left by recon. For example, "abcde" with recon 2 copies "ab" to positions
            // 3..4 and "cde" to 0..2, giving "cdeab". recon must not exceed length.
            if (recon > 0) {
                result = new char[length];
                System.arraycopy(segment, 0, result, 0, length);
                System.arraycopy(result, 0, segment, length - recon, recon);
                System.arraycopy(result, recon, segment, 0, length - recon);
            }

            // Reverses the slice in place through a temporary array. For example, "cdeab" becomes
            // "baedc".
            if ((flipFlag ? 1 : 0) != 0) {
                result = new char[length];
                index.value = 0;
                while ((index.value < length ? 31 : 98) != 98) {
                    result[index.value] = segment[length - index.value - 1];
                    ++index.value;
                }
                segment = result;
            }

            // Subtracts params[2], the same value as shift, from every char. For example, 100 with
            // a shift of 3 becomes 97. Char arithmetic wraps modulo 65536.
            if (shift > 0) {
                for (index.value = 0; index.value < length; index.value++) {
                    int i = index.value;
                    segment[i] -= (char) params[2];
                }
            }

            // The result is passed back through out[0] instead of a return value.
            out[0] = new String(segment);
        } catch (Throwable t) {
            // rethrow lets checked exceptions from getBytes and reflection leave this method
            // without a throws clause.
            throw rethrow(t);
        }
    }

    /**
     * Reads each element through ContextHolder.getInstance. A key seen earlier causes an
     * IllegalArgumentException whose message ends with that key, and because the constructor
     * fails, the partly filled maps are never exposed.
     */
    private EntryRegistry(Asn1Sequence s) {
        Enumeration e = s.getObjects();

        while (e.hasMoreElements()) {
            ContextHolder holder = ContextHolder.getInstance(e.nextElement());

            if (!contexts.containsKey(holder.getKey())) {
                contexts.put(holder.getKey(), holder);
                // The key is added to order only on first insertion, which keeps order and
                // contexts the same size.
                order.addElement(holder.getKey());
            } else {
                Object[] message = new Object[1];
                decodeString(true, new int[]{}, "", message);
                String repeated = new StringBuilder().append(((String) message[0]).intern()).append(holder.getKey()).toString();
                throw new IllegalArgumentException(repeated);
            }
        }
    }

    /**
     * Returns the argument unchanged when it is already an EntryRegistry and returns null for
     * null. Any other object is converted with Asn1Sequence.getInstance and parsed by the
     * constructor, which may throw on a repeated key.
     */
    public static EntryRegistry of(Object registry) {
        boolean isRegistry = (registry instanceof EntryRegistry ? 0 : 1) != 1;
        if (isRegistry) {
            int step = indexA + 87;
            indexB = step % 128;
            boolean skip = (step % 2 == 0 ? 76 : 25) != 25;
            EntryRegistry result = (EntryRegistry) registry;
            if (skip) {
                try {
                    int test = 6 / 0;
                } catch (Throwable ex) {
                    throw ex;
                }
            }
            return result;
        }
        if (registry != null) {
            return new EntryRegistry(Asn1Sequence.getInstance(registry));
        }
        int step = indexA + 99;
        indexB = step % 128;
        return null;
    }

    /**
     * Plain Hashtable lookup. It returns null when the key is absent and throws
     * NullPointerException for a null key, as Hashtable does.
     */
    public final ContextHolder getContext(Key2 key) {
        int step = indexB + 119;
        indexA = step % 128;
        ContextHolder holder = (ContextHolder) contexts.get(key);
        int next = indexA + 107;
        indexB = next % 128;
        return holder;
    }

    /**
     * Enumerates the keys, not the holders, in first-seen order. Callers fetch each holder with
     * getContext.
     */
    public final Enumeration elements() {
        int step = indexB + 71;
        indexA = step % 128;
        boolean priorityFlag = step % 2 != 0;
        Enumeration en = order.elements();
        int next = indexA + 45;
        indexB = next % 128;
        boolean cond = next % 2 == 0;
        if (cond) {
            try {
                int t = 93 / 0;
            } catch (Throwable ex) {
                throw ex;
            }
        }
        return en;
    }

    /**
     * Fills the static tables that decodeName reads. It is called from the static block.
     */
    static void init() {
        keyBytes = new byte[]{};
        seed = 55;
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // The vector is presized to the number of keys, and holders are added in stored key order,
        // so the DerSequence lists them in the same order they were read.
        Asn1EncodableVector v = new Asn1EncodableVector(order.size());

        for (Enumeration e = order.elements(); e.hasMoreElements();) {
            int step = indexB + 53;
            indexA = step % 128;
            boolean swap = step % 2 != 0;
            Key2 key = (Key2) e.nextElement();
            v.add((ContextHolder) contexts.get(key));
            int next = indexB + 73;
            indexA = next % 128;
        }
        return new DerSequence(v);
    }

    // Builds a reflective method name from the key bytes into out[0]
    private static void decodeName(byte offsetSeed, byte valueSeed, byte lengthSeed, Object[] out) {
        // Starts reading deltas after position 3 - 3*offsetSeed, makes the name 2*lengthSeed + 1
        // bytes long, and makes its first byte 122 - 3*valueSeed. Each later byte is the previous
        // one minus the next delta.
        int position = 3 - offsetSeed * 3;
        int nameLength = lengthSeed * 2 + 1;
        int value = 122 - valueSeed * 3;
        byte[] deltas = EntryRegistry.keyBytes;
        byte[] name = new byte[nameLength];
        int written = 0;
        if (deltas == null) {
            value += -nameLength;
        }
        while (true) {
            int nextPosition = position + 1;
            int nextWritten = written + 1;
            name[written] = ((byte) value);
            // The loop stops right after writing the last byte. With lengthSeed 0, nameLength is
            // 1, so one byte is written and deltas is never read.
            if (nextWritten == nameLength) {
                break;
            }

            value = value + -deltas[nextPosition];
            position = nextPosition;
            written = nextWritten;
        }

        // The hibyte constructor with 0 turns each byte b into the char b & 0xff.
        out[0] = new String(name, 0);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the cast is erased, so any
        // Throwable, checked or not, escapes unchanged. The RuntimeException return type lets
        // callers write throw rethrow(t) so the compiler sees the path end.
        throw ((T) thrown);
    }
}
