/*
 * Holds an ASN.1 pair made of a required Key2 and an optional Asn1Element, and writes that pair
 * back as a DER sequence in toPayloadWriter. Instances come from the public constructors, from of,
 * which passes any object through dispatch into create, or from fromSource, which first turns a
 * Source3 into a sequence. When a sequence is parsed, index 0 becomes the key and index 1 the
 * element, and only sizes of one or two are accepted. Static counters are updated on most calls
 * and choose between branches; with their initial values, the normal return paths are taken. Error
 * text is built at runtime by decodeStrings, which looks up helper methods by reflection, caches
 * them in MethodCache.cache, and gets their names from decodeName.
 */
package com.nordarex.tsdk.crypto;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * As an Asn1Encodable, its encoded form comes from toPayloadWriter, which mirrors the layout the
 * private constructor reads.
 */
public final class CipherProvider extends Asn1Encodable
{
    /**
     * Byte table that decodeName reads. It is set by initStatics before the other static
     * assignments run.
     */
    private static byte[] keyTable;
    private static int keyTableSize;
    /**
     * decodeCounter and decodeBranch feed each other inside decodeStrings. Each character step
     * sets decodeBranch from decodeCounter + 97, and the finished string sets decodeCounter from
     * decodeBranch + 111, both modulo 128.
     */
    private static int decodeCounter;
    private static int decodeBranch;
    /**
     * Outside the static block, callCounter is only read, so each branch test below works on a
     * fixed sum starting from 0.
     */
    private static int callCounter;
    private static int callBranch;
    /**
     * Seed handed to the mixing call in decodeStrings, together with each character's position and
     * keyMask.
     */
    private static long decodeKey;
    /**
     * Source characters for decodeStrings, read from index offset onward.
     */
    private static char[] charTable;
    /**
     * Required first item of the sequence.
     */
    private Key2 key;
    /**
     * Optional second item; it is null when absent, and toPayloadWriter then leaves it out.
     */
    private Asn1Element element;

    static {
        // Runs before the counter assignments, so keyTable is in place before decodeName can read
        // it.
        initStatics();
        decodeCounter = 0;
        decodeBranch = 1;
        callCounter = 0;
        callBranch = 1;
        decodeKey = -6341927375280614113L;
        charTable = new char[]{};
    }

    // Obfuscated call sites route here; the extra arguments are not used.
    public static Object dispatch(Object[] params, int selector, int hash, int expectedSelector) {
        // The first array entry is the object to convert; create decides what to return for it.
        return create(params);
    }

    // Decodes a string from charTable into result[0] using reflectively resolved helpers.
    private static void decodeStrings(int length, int offset, char keyMask, Object[] result) {
        // Works in two passes: the first turns each charTable entry into a long in values, and the
        // second casts those longs to chars and builds the String.
        try {
            // state.index is the shared loop counter. Nothing in this method increments it; each
            // loop relies on the cached call under key -9173745, which receives state as both
            // arguments, to move it on.
            DecodeState state = new DecodeState();
            long[] values = new long[length];
            state.index = 0;
            while (true) {
                int index = state.index;
                int odd = 1;
                Throwable error;
                step: {
                    // Takes the else branch while index < length (first pass). Once index reaches
                    // length, the second pass starts from 0.
                    if ((index < length ? 10 : 83) == 83) {
                        char[] chars = new char[length];
                        state.index = 0;
                        while (true) {
                            int charIndex = state.index;
                            if (charIndex >= length) {
                                String decoded = new String(chars);
                                // With the initial counters, the character steps leave
                                // decodeBranch at 97. Then 97 + 111 = 208, and 208 % 128 = 80,
                                // which is even, so the string is stored in result[0].
                                int branch = decodeBranch + 111;
                                decodeCounter = branch % 128;
                                if ((branch % 2 == 0 ? 0 : odd) == 0) {
                                    result[0] = decoded;
                                    return;
                                }
                                try {
                                    throw null;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            // decodeCounter does not change inside this loop, so every character
                            // sees the same branch. From 0, 0 + 97 = 97 is odd, which selects the
                            // cast at the path further down.
                            int branch = decodeCounter + 97;
                            decodeBranch = branch % 128;
                            if ((branch % 2 == 0 ? 27 : 8) != 8) {
                                chars[charIndex] = (char) (int) values[charIndex];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = state;
                                    args[0] = state;
                                    // The method is resolved once and then reused from the cache.
                                    // Its Class comes from arguments computed by platform calls,
                                    // and its name comes from decodeName.
                                    Map cache = MethodCache.cache;
                                    Object method = cache.get(-9173745);
                                    if (method == null) {
                                        float maxVolume = AudioTrack.getMaxVolume();
                                        Class type = (Class) MethodCache.resolveClass(39
                                                - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                                (char) View.combineMeasuredStates(0, 0),
                                                896 - View.MeasureSpec.getMode(0));
                                        byte start = (byte) 0;
                                        byte end = (byte) (start + 2);
                                        Object[] name = new Object[1];
                                        decodeName(start, end, (byte) (end - 2), name);
                                        method = type.getMethod((String) name[0], Object.class, Object.class);
                                        cache.put(-9173745, method);
                                    }
                                    ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    error = e;
                                    break;
                                }
                                try {
                                    int trap = 69 / 0;
                                    continue;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            chars[charIndex] = (char) (int) values[charIndex];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map cache = MethodCache.cache;
                                Object method = cache.get(-9173745);
                                if (method == null) {
                                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    float minVolume = AudioTrack.getMinVolume();
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    Class type = (Class) MethodCache.resolveClass((globalActionKeyTimeout
                                            < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 37,
                                            (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                            897 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
                                    byte start = (byte) 0;
                                    byte end = (byte) (start + 2);
                                    Object[] name = new Object[1];
                                    decodeName(start, end, (byte) (end - 2), name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(-9173745, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break;
                            }
                        }
                    } else {
                        // Each source char goes through two cached reflective calls: the first
                        // maps it to a long, and the second mixes that long with its position,
                        // decodeKey and keyMask.
                        char encoded = charTable[offset + index];
                        Map cache;
                        long charValue;
                        try {
                            Object[] args = {(int) encoded};
                            cache = MethodCache.cache;
                            Object method = cache.get(1073987954);
                            if (method == null) {
                                int classId = TextUtils.getOffsetBefore("", 0) + 35;
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                Class type = (Class) MethodCache.resolveClass(classId,
                                        (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)
                                        + 54921),
                                        (convertQuartSecToDecDegrees > 0.0 ? 1
                                        : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 2693);
                                byte start = (byte) 0;
                                byte end = (byte) (start + 1);
                                Object[] name = new Object[1];
                                decodeName(start, end, (byte) (end - 1), name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(1073987954, method);
                            }
                            // The boxed Long from invoke is unboxed here. A failure breaks out of
                            // step to the rethrow logic below.
                            charValue = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break step;
                        }
                        // position is read before the advancing call runs, so it equals index and
                        // the mixed value lands in the slot it was computed for.
                        long position = state.index;
                        long seed = decodeKey;
                        long mixed;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) keyMask;
                            args[2] = seed;
                            args[1] = position;
                            args[0] = charValue;
                            Object method = cache.get(1625422853);
                            if (method == null) {
                                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                Class type = (Class) MethodCache.resolveClass(46
                                        - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                                        (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 60671),
                                        2431 - TextUtils.indexOf("", "", 0));
                                byte start = (byte) 0;
                                byte end = (byte) start;
                                Object[] name = new Object[1];
                                decodeName(start, end, (byte) end, name);
                                String methodName = (String) name[0];
                                Class[] parameterTypes = new Class[4];
                                Class<Long> longType = long.class;
                                parameterTypes[0] = longType;
                                parameterTypes[1] = longType;
                                parameterTypes[2] = longType;
                                parameterTypes[3] = int.class;
                                method = type.getMethod(methodName, parameterTypes);
                                cache.put(1625422853, method);
                            }
                            mixed = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break step;
                        }
                        values[index] = mixed;
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Object method = cache.get(-9173745);
                            if (method == null) {
                                int classId = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 38;
                                char classKey = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                Class type = (Class) MethodCache.resolveClass(classId, classKey,
                                        (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 896);
                                byte start = (byte) 0;
                                byte end = (byte) (start + 2);
                                Object[] name = new Object[1];
                                decodeName(start, end, (byte) (end - 2), name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-9173745, method);
                            }
                            ((Method) method).invoke(null, args);
                            // continue skips the error handling, so only an exception from one of
                            // the calls reaches it.
                            continue;
                        } catch (Throwable e) {
                            error = e;
                        }
                    }
                }
                // Method.invoke wraps exceptions thrown by the called method in
                // InvocationTargetException, so the cause is rethrown to surface the original
                // exception.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
        } catch (Throwable thrown) {
            // Rethrows any throwable, checked or not, without declaring it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the argument unchanged when it is already a CipherProvider, parses any other
     * non-null value as an ASN.1 sequence, and handles null separately below.
     */
    private static Object create(Object[] params) {
        Object source = params[0];
        if ((source instanceof CipherProvider ? 0 : 1) != 0) {
            if (source != null) {
                return new CipherProvider(Asn1Sequence.getInstance(source));
            }
            // For null with callCounter at 0, the sum is 77 and 77 % 2 is 1, so the test is false
            // and null is returned.
            int branch = callCounter + 77;
            callBranch = branch % 128;
            if ((branch % 2 == 0 ? 0 : 1) != 1) {
                try {
                    int trap = 67 / 0;
                    return null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return null;
        }
        int branch = callCounter + 69;
        callBranch = branch % 128;
        int parity = branch % 2;
        return (CipherProvider) source;
    }

    /**
     * Parses a sequence of one or two items into key and optional element.
     */
    private CipherProvider(Asn1Sequence seq)
    {
        // Sizes 1 and 2 pass. The element is taken only when exactly two items exist.
        if (seq.size() > 0 && seq.size() <= 2) {
            this.key = Key2.getInstance(seq.getObjectAt(0));
            this.element = seq.size() == 2 ? seq.getObjectAt(1) : null;
            return;
        }
        // Any other size, including an empty sequence, ends in an IllegalArgumentException.
        StringBuilder sb = new StringBuilder();
        // The length, offset and keyMask for decodeStrings are computed from platform calls here.
        int length = 19 - ExpandableListView.getPackedPositionGroup(0L);
        int indexOf = TextUtils.indexOf("", '0', 0, 0) + 1;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        char keyMask = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 16766);
        Object[] objArr = new Object[1];
        decodeStrings(length, indexOf, keyMask, objArr);
        // The message is the decoded prefix followed by the actual item count.
        throw new IllegalArgumentException(sb.append(((String) objArr[0]).intern()).append(seq.size()).toString());
    }

    /**
     * Stores both parts as given; enveloped may be null and is then omitted when encoding.
     */
    public CipherProvider(Key2 keyinfo, Asn1Element enveloped)
    {
        this.key = keyinfo;
        this.element = enveloped;
    }

    /**
     * Leaves element null, so the encoded sequence has a single item.
     */
    public CipherProvider(Key2 keyinfo)
    {
        this.key = keyinfo;
    }

    /**
     * Converts an existing instance, an ASN.1 sequence source, or null through dispatch into
     * create. dispatch ignores the three numeric arguments.
     */
    public static CipherProvider of(Object obj)
    {
        return (CipherProvider) dispatch(new Object[]{obj}, -1223793265, 1223793265, (int) System.currentTimeMillis());
    }

    /**
     * First converts obj with Asn1Sequence.dispatch, passing Boolean.TRUE alongside it, then sends
     * the resulting sequence down the same path as of.
     */
    public static CipherProvider fromSource(Source3 obj)
    {
        int branch = callCounter + 65;
        callBranch = branch % 128;
        int parity = branch % 2;
        CipherProvider provider = (CipherProvider) dispatch(new Object[]{(Asn1Sequence) Asn1Sequence.dispatch(new Object[]{obj,
                Boolean.TRUE}, 765067226, -765067226, (int) System.currentTimeMillis())}, -1223793265, 1223793265,
                (int) System.currentTimeMillis());
        int nextBranch = callCounter + 77;
        callBranch = nextBranch % 128;
        // With callCounter at 0, the sum is 77, which is odd, so 91 != 73 holds and provider is
        // returned.
        if ((nextBranch % 2 == 0 ? 73 : 91) != 73) {
            return provider;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final PayloadWriter toPayloadWriter()
    {
        // Capacity 2 matches the most items the constructor accepts. Items are added in parse
        // order, key first and then element.
        Asn1EncodableVector v = new Asn1EncodableVector(2);
        v.add(this.key);
        Asn1Element current = this.element;
        // Adds the element only when it is non-null, keeping the output decodable by the one-item
        // case of the constructor.
        if ((current != null ? 49 : 6) != 6) {
            int branch = callCounter + 53;
            callBranch = branch % 128;
            int parity = branch % 2;
            v.add(current);
        }
        DerSequence sequence = new DerSequence(v);
        int branch = callCounter + 13;
        callBranch = branch % 128;
        int parity = branch % 2;
        return sequence;
    }

    public final Asn1Element getElement()
    {
        int branch = callCounter + 55;
        callBranch = branch % 128;
        // With callCounter at 0, 55 is odd, which gives 84 and returns element.
        if ((branch % 2 == 0 ? 58 : 84) == 84) {
            return this.element;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final Key2 getKey()
    {
        int counter = callCounter;
        int branch = counter + 13;
        callBranch = branch % 128;
        int parity = branch % 2;
        Key2 current = this.key;
        int nextBranch = counter + 31;
        callBranch = nextBranch % 128;
        // 31 is odd, so the test is false and the key is returned directly.
        if ((nextBranch % 2 == 0 ? 1 : 0) != 0) {
            try {
                int trap = 70 / 0;
                return current;
            } catch (Throwable e) {
                throw e;
            }
        }
        return current;
    }

    // Decodes a reflective method name from keyTable into result[0].
    private static void decodeName(byte start, short end, int step, Object[] result) {
        byte[] table = keyTable;
        int length = 1 - start * 2;
        int value = end + 99;
        int position = 3 - step * 2;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int index;
        // With no table, the first byte becomes last + position instead. The loop reads the table
        // only after writing the first byte.
        if (table == null) {
            value = last + position;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            bytes[index] = (byte) value;
            if (index == last) {
                // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte b to the
                // char (b & 0xff).
                result[0] = new String(bytes, 0);
                return;
            }
            index++;
            position++;
            value = table[position] + value;
        }
    }

    /**
     * Sets keyTable and keyTableSize. It is called first in the static block.
     */
    static void initStatics() {
        keyTable = new byte[]{};
        keyTableSize = 130;
    }

    /**
     * The cast to T is erased, so the throwable propagates unchanged. Callers write throw
     * sneakyThrow(...) to satisfy the compiler's flow checks.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
