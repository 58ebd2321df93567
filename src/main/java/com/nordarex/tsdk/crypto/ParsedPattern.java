/*
 * Parses and re-encodes an ASN.1 structure of three to seven elements: an optional leading
 * ByteNumber, then a CipherProvider, a Chain, an X500Name, an optional second X500Name, an
 * optional inner sequence and an optional registry built from a Source3 element. getInstance turns
 * a raw source into an instance through the private constructor, which walks the elements with a
 * moving cursor and fills the fields. toPayloadWriter writes the present fields back in that same
 * order. getEntries exposes the inner sequence lazily as Entry objects through ElementWrapper, or
 * returns an ElementEnumeration that reports no elements. Static counters shared by every instance
 * are advanced by most accessors, and exception messages come from decode helpers that resolve
 * their steps by reflection and cache them in ReflectionCache.methods.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Instances come only from getInstance, because the constructor is private; the instance fields
 * are assigned during parsing and no shown method reassigns them afterwards.
 */
public final class ParsedPattern extends Asn1Encodable {
    /**
     * Optional leading integer. When present, size() returns its exact value plus one, and it
     * shifts every later element one position to the right.
     */
    private ByteNumber byteNumber;
    /**
     * Required; built from the first element after the optional ByteNumber through
     * CipherProvider.dispatch, and always added by toPayloadWriter.
     */
    private CipherProvider cipher;
    /**
     * Required element that follows the cipher provider, parsed with Chain.getInstance.
     */
    private Chain chain;
    /**
     * Required name taken from the element after the chain and wrapped with X500Name.wrap.
     */
    private X500Name itemA;
    /**
     * Optional; set only when the element after itemA is a TextCodec, Reference2 or X500Name.
     * Otherwise it stays null and that same element is offered to the sequence slot instead.
     */
    private X500Name itemB;
    /**
     * Optional inner sequence; getEntries enumerates its elements, converting each one to an
     * Entry.
     */
    private Asn1Sequence sequence;
    /**
     * Optional; built from a Source3 element during parsing and re-encoded wrapped in a
     * DispatchNode.
     */
    private EntryRegistry registry;
    /**
     * Counters shared by every ParsedPattern instance. Each step adds a positive constant and
     * keeps the result modulo 128, so starting from 0 and 1 they stay in 0..127, and the parity of
     * the unreduced sum picks a branch.
     */
    private static int stateA;
    private static int stateB;

    static {
        // initStatics runs before anything else so that stringData and stringKey exist before any
        // buildName call needs them.
        initStatics();
        rotatorA = 0;
        rotatorB = 1;
        stateA = 0;
        stateB = 1;
        // The three key fields below are folded into every character decode produces, each one
        // first XORed with the same 64-bit mask.
        keyChar = (char) 48894;
        keyLong = -1622244783346976794L;
        keyInt = 2000469758;
    }

    /**
     * Always routes to readItemB; none of the three int arguments is read. getItemB passes the
     * instance as args[0].
     */
    public static Object dispatch(Object[] args, int unused1, int unused2, int unused3) {
        return readItemB(args);
    }

    private static Object readItemB(Object[] args) {
        // args[0] must be a ParsedPattern, otherwise the cast throws ClassCastException.
        ParsedPattern self = (ParsedPattern) args[0];
        // Counter step: stateB becomes (stateA + 61) mod 128. For example, stateA 0 gives 61, and
        // because 61 is odd the field-returning path is taken.
        int next = stateA + 61;
        int rotated = next % 128;
        stateB = rotated;
        int even = next % 2 == 0 ? 1 : 0;
        X500Name itemB = self.itemB;
        if (even != 1) {
            // Second step before returning: stateA becomes (rotated + 49) mod 128. Continuing the
            // example, 61 + 49 gives 110.
            rotated += 49;
            stateA = rotated % 128;
            int parity = rotated % 2;
            return itemB;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Counters read and written only by decode in this class, kept modulo 128 like stateA and
     * stateB.
     */
    private static int rotatorA;
    private static int rotatorB;
    private static char keyChar;
    private static long keyLong;
    private static int keyInt;

    // Decodes an obfuscated string into holder[0].
    private static void decode(int val, String a, String b, String c, char key, Object[] holder) {
        try {
            int next = rotatorA + 107;
            rotatorB = next % 128;
            int parity = next % 2;
            // c supplies the input characters and fixes the output length, b supplies the working
            // offset table, and a supplies the key state. a needs at least four chars because data
            // is indexed by index mod 4, and b needs at least three because offs[2] is adjusted.
            char[] arr = (c != null) ? c.toCharArray() : null;
            char[] arr2 = (b != null) ? b.toCharArray() : null;
            char[] arr3;
            if (a != null) {
                int next2 = rotatorB + 11;
                rotatorA = next2 % 128;
                if (next2 % 2 != 0) {
                    a.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                arr3 = a.toCharArray();
            } else {
                arr3 = null;
            }
            DecodeState st = new DecodeState();

            // The copies are arrays the loop overwrites in place. Before the loop starts, the
            // first key char is XORed with key and the third offset char is raised by val.
            char[] data = new char[arr3.length];
            char[] offs = new char[arr2.length];
            System.arraycopy(arr3, 0, data, 0, arr3.length);
            System.arraycopy(arr2, 0, offs, 0, arr2.length);
            data[0] ^= key;
            offs[2] += (char) val;

            char[] ret = new char[arr.length];

            // Each pass produces one output char. st carries the running index and value between
            // the reflective helper calls, so the calls must keep this order.
            st.index = 0;
            while (st.index < ret.length) {
                Map cache;
                int from;
                int to;
                try {
                    Object[] stepArgs = {st};
                    // Each helper is resolved only once: its Method is stored in the shared
                    // ReflectionCache.methods map under a fixed integer key and reused afterwards.
                    // Entry.decode uses the same four keys, so whichever decode runs first fills
                    // those entries for both.
                    cache = ReflectionCache.methods;
                    Object method = cache.get(353130590);
                    if (method == null) {
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
                        Class owner = (Class) ReflectionCache.loadClass(54
                                - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                                (char) (groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1),
                                (ViewConfiguration.getScrollBarSize() >> 8) + 1053);
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        buildName(zero, zero, (byte) (zero | 0x35), name);
                        method = owner.getMethod((String) name[0], Object.class);
                        cache.put(353130590, method);
                    }
                    // The first two helpers take st alone and return the indices from and to,
                    // which are used to read offs and data.
                    from = (Integer) ((Method) method).invoke(null, stepArgs);
                    Object[] stepArgs2 = {st};
                    Object method2 = cache.get(-691465544);
                    if (method2 == null) {
                        int classId = 51 - TextUtils.lastIndexOf("", '0', 0);
                        char classKey = (char) (TextUtils.getCapsMode("", 0, 0) + 31654);
                        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        Class owner = (Class) ReflectionCache.loadClass(classId, classKey,
                                2113 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1));
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        buildName(zero, zero, (byte) (zero | 0x34), name);
                        method2 = owner.getMethod((String) name[0], Object.class);
                        cache.put(-691465544, method2);
                    }
                    to = (Integer) ((Method) method2).invoke(null, stepArgs2);
                } catch (Throwable e) {
                    // Reflective invoke wraps a helper's exception in InvocationTargetException.
                    // Throwing the cause surfaces the helper's own exception, while failures with
                    // no cause, such as a lookup error, are rethrown unchanged.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The three-argument step receives st, the key char at index mod 4 multiplied by
                // 32718, and offs[from]. st.value is read only after this call and the next one.
                int mixed = data[st.index % 4] * 32718;
                char offsChar = offs[from];
                try {
                    Object[] obj = new Object[3];
                    obj[2] = (int) offsChar;
                    obj[1] = mixed;
                    obj[0] = st;
                    Object method = cache.get(-661413683);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.loadClass((ViewConfiguration.getTapTimeout() >> 16) + 40,
                                (char) (46272 - TextUtils.getTrimmedLength("")),
                                (ViewConfiguration.getEdgeSlop() >> 16) + 1700);
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        buildName(zero, zero, (byte) zero, name);
                        method = owner.getMethod((String) name[0], Object.class, int.class, int.class);
                        cache.put(-661413683, method);
                    }
                    ((Method) method).invoke(null, obj);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The char helper combines data[to] multiplied by 32718 with offs[from]. Its
                // result replaces offs[to], so later passes see an updated offset table.
                int mixed2 = data[to] * 32718;
                char offsChar2 = offs[from];
                char ch;
                try {
                    Object[] obj = new Object[2];
                    obj[1] = (int) offsChar2;
                    obj[0] = mixed2;
                    Object method = cache.get(902311227);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.loadClass(49 - TextUtils.indexOf("", "", 0),
                                (char) (KeyEvent.getMaxKeyCode() >> 16), ImageFormat.getBitsPerPixel(0) + 2983);
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        buildName(zero, zero, (byte) (zero + 1), name);
                        method = owner.getMethod((String) name[0], int.class, int.class);
                        cache.put(902311227, method);
                    }
                    ch = (Character) ((Method) method).invoke(null, obj);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                offs[to] = ch;
                // data[to] takes st.value. That value, XORed with input char idx and the three
                // masked key fields, becomes output char idx, and the char cast keeps only the low
                // 16 bits.
                char current = data[to] = st.value;
                int idx = st.index;
                ret[idx] = (char) (int) (current ^ arr[idx] ^ (keyLong ^ 0x92f4e2a0773cbefeL)
                        ^ (int) (keyInt ^ 0x92f4e2a0773cbefeL)
                        ^ (char) (int) (keyChar ^ 0x92f4e2a0773cbefeL));
                st.index = idx + 1;
                int next3 = rotatorA + 5;
                rotatorB = next3 % 128;
                int parity3 = next3 % 2;
            }
            // The result is handed back through holder[0]; the method itself returns nothing.
            holder[0] = new String(ret);
        } catch (Throwable t) {
            // rethrow lets checked throwables raised by reflection leave the method without a
            // throws clause.
            throw rethrow(t);
        }
    }
    /**
     * Byte table read by buildName, assigned by initStatics.
     */
    private static byte[] stringData;
    private static int stringKey;


    /**
     * Adds the fields in the order the constructor reads them, so a DerSequence produced here
     * parses back to the same layout. Null optional fields are skipped, while cipher, chain and
     * itemA are always added.
     */
    @Override
    public final PayloadWriter toPayloadWriter() {
        // A capacity of 7 matches the largest element count the constructor accepts.
        Asn1EncodableVector v = new Asn1EncodableVector(7);
        if (this.byteNumber != null) {
            v.add(this.byteNumber);
            int next = stateB + 101;
            stateA = next % 128;
            int parity = next % 2;
        }
        v.add(this.cipher);
        v.add(this.chain);
        v.add(this.itemA);
        if (this.itemB != null) {
            v.add(this.itemB);
        }
        if (this.sequence != null) {
            int next2 = stateA + 95;
            stateB = next2 % 128;
            int flag = next2 % 2 == 0 ? 12 : 0;
            v.add(this.sequence);
            if (flag == 12) {
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        if (this.registry != null) {
            // The registry is not added directly; it is wrapped in a new DispatchNode first.
            v.add(new DispatchNode(this.registry));
        }
        DerSequence ret = new DerSequence(v);
        int next3 = stateB + 9;
        stateA = next3 % 128;
        if ((next3 % 2 != 0 ? 0 : 1) != 0) {
            return ret;
        }
        try {
            int k = 90 / 0;
            return ret;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the registry set by the constructor, or null when the input had no Source3 element.
     * Both counter steps start from the same stateA snapshot, so only the second write to stateB
     * remains.
     */
    public final EntryRegistry getEntryRegistry() {
        int base = stateA;
        int next = base + 121;
        stateB = next % 128;
        int parity = next % 2;
        EntryRegistry ret = this.registry;
        int next2 = base + 81;
        stateB = next2 % 128;
        int parity2 = next2 % 2;
        return ret;
    }

    /**
     * Returns an ElementWrapper over the inner sequence's objects, which converts each element to
     * an Entry on request. When there is no inner sequence, it returns an ElementEnumeration with
     * no elements.
     */
    public final Enumeration getEntries() {
        int next = stateB + 57;
        stateA = next % 128;
        int flag = next % 2 != 0 ? 72 : 39;
        found: {
            if (flag != 39) {
                Asn1Sequence sequence = this.sequence;
                try {
                    int k = 76 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (sequence != null) {
                    break found;
                }
            } else if (this.sequence != null) {
                break found;
            }
            // Reached only when the input had no inner sequence.
            ElementEnumeration empty = new ElementEnumeration((byte) 0);
            int next2 = stateA + 99;
            stateB = next2 % 128;
            if ((next2 % 2 == 0 ? 1 : 0) != 1) {
                return empty;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Reached only through the break, which requires a non-null sequence.
        return new ElementWrapper(this.sequence.getObjects());
    }

    /**
     * Goes through dispatch, which ignores its int arguments, so the identity hash passed last has
     * no effect on the returned name.
     */
    public final X500Name getItemB() {
        return (X500Name) dispatch(new Object[]{this}, -1077241102, 1077241102,
                System.identityHashCode(this));
    }

    /**
     * Returns the required name set during parsing; the counter step writes stateB = (stateA + 85)
     * mod 128.
     */
    public final X500Name getItemA() {
        int next = stateA + 85;
        stateB = next % 128;
        if ((next % 2 == 0 ? 1 : 0) == 0) {
            return this.itemA;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the chain set during parsing, advancing stateB and then stateA, each modulo 128.
     */
    public final Chain getChain() {
        int next = stateA + 105;
        int rotated = next % 128;
        stateB = rotated;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            Chain chain = this.chain;
            rotated += 67;
            stateA = rotated % 128;
            int parity = rotated % 2;
            return chain;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Both counter steps use the same stateB snapshot, so stateA ends at (stateB + 95) mod 128;
     * for example, 1 becomes 96.
     */
    public final CipherProvider getCipher() {
        int base = stateB;
        int next = base + 77;
        stateA = next % 128;
        int parity = next % 2;
        CipherProvider cipher = this.cipher;
        int next2 = base + 95;
        stateA = next2 % 128;
        if ((next2 % 2 != 0 ? 1 : 0) != 1) {
            return cipher;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }


    /**
     * Enumeration that getEntries hands out when there is no inner sequence. It reports no
     * elements, and nextElement throws NoSuchElementException with a message built by its decode.
     */
    static final class ElementEnumeration implements Enumeration {
        private static byte[] stringData;
        private static int stringKey;
        private static int stateA;
        private static int stateB;

        static {
            initStatics();
            rotatorA = 0;
            rotatorB = 1;
            stateA = 0;
            stateB = 1;
            // Character table that decode maps through a helper and then slices.
            tableChars = new char[]{};
        }

        /**
         * The byte argument is not read; this constructor just delegates to the no-argument one.
         */
        ElementEnumeration(byte marker) {
            this();
        }

        private ElementEnumeration() {
        }

        /**
         * False is the only value this method returns, so callers that check it never reach
         * nextElement.
         */
        @Override
        public final boolean hasMoreElements() {
            int base = stateB;
            int next = base + 81;
            stateA = next % 128;
            int parity = next % 2;
            int next2 = base + 77;
            stateA = next2 % 128;
            if ((next2 % 2 != 0 ? 88 : 52) != 52) {
                try {
                    int k = 26 / 0;
                    return false;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return false;
        }

        /**
         * Never yields an element: after decode fills holder[0], the method throws
         * NoSuchElementException with the interned text.
         */
        @Override
        public final Object nextElement() {
            int[] params = {};
            Object[] holder = new Object[1];
            decode(false, params, "", holder);
            throw new NoSuchElementException(((String) holder[0]).intern());
        }

        private static int rotatorA;
        private static int rotatorB;
        private static char[] tableChars;

        // Decodes an obfuscated string from the character table into holder[0].
        private static void decode(boolean boolObj, int[] arr1, String a, Object[] holder) {
            try {
                byte[] arr2 = null;
                if (a != null) {
                    int next = rotatorB + 63;
                    rotatorA = next % 128;
                    int parity = next % 2;
                    arr2 = a.getBytes("");
                }
                Counter ctr = new Counter();
                // arr1 must have at least four entries: start offset into the table, output
                // length, a per-char subtraction amount and a left-rotation count.
                int iter = arr1[0];
                int end = arr1[1];
                int shift = arr1[2];
                int rotate = arr1[3];
                char[] value = tableChars;

                // Every table char first passes through a one-argument helper cached under its own
                // key, which produces a mapped copy of the table.
                if (value != null) {
                    int length = value.length;
                    char[] holderM = new char[length];
                    for (int j = 0; j < length; j++) {
                        int next = rotatorA + 15;
                        rotatorB = next % 128;
                        int parity = next % 2;
                        char xx = value[j];
                        char mapped;
                        try {
                            Object[] args = {(int) xx};
                            Map cache = ReflectionCache.methods;
                            Object method = cache.get(436394827);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(51
                                        - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                        (char) (Drawable.resolveOpacity(0, 0) + 15254),
                                        View.getDefaultSize(0, 0) + 424);
                                byte zero = (byte) 0;
                                Object[] name = new Object[1];
                                buildName((byte) 19, zero, (byte) zero, name);
                                method = owner.getMethod((String) name[0], int.class);
                                cache.put(436394827, method);
                            }
                            mapped = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        holderM[j] = mapped;
                    }
                    value = holderM;
                }
                // Copies end chars starting at iter. iter + end must not exceed the table length,
                // or arraycopy throws IndexOutOfBoundsException.
                char[] ret = new char[end];
                System.arraycopy(value, iter, ret, 0, end);

                // When a byte mask is given, each char is replaced through one of two helpers,
                // chosen by the mask byte and the counter parity. Each helper receives the char
                // and the previous output char v2, which starts at zero, so every output depends
                // on the one before it.
                if (arr2 != null) {
                    char[] arr12 = new char[end];
                    ctr.value = 0;
                    char v2 = '\0';
                    while (true) {
                        int pos = ctr.value;
                        if (pos >= end) {
                            ret = arr12;
                            break;
                        }
                        int next = rotatorB + 103;
                        int rotated = next % 128;
                        rotatorA = rotated;
                        if (next % 2 != 0 ? arr2[pos] == 0 : arr2[pos] == 1) {
                            rotated += 13;
                            rotatorB = rotated % 128;
                            int parity = rotated % 2;
                            char v = ret[pos];
                            char mapped;
                            try {
                                Object[] obj = new Object[2];
                                obj[1] = (int) v2;
                                obj[0] = (int) v;
                                Map cache = ReflectionCache.methods;
                                Object method = cache.get(927710185);
                                if (method == null) {
                                    int classId = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 34;
                                    char classKey = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
                                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                    Class owner = (Class) ReflectionCache.loadClass(classId, classKey,
                                            (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 1194);
                                    // The name count is derived from stringKey, so initStatics
                                    // must have run before this lookup.
                                    byte count = (byte) (stringKey << 1);
                                    byte zero = (byte) 0;
                                    Object[] name = new Object[1];
                                    buildName(count, zero, (byte) zero, name);
                                    method = owner.getMethod((String) name[0], int.class, int.class);
                                    cache.put(927710185, method);
                                }
                                mapped = (Character) ((Method) method).invoke(null, obj);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            arr12[pos] = mapped;
                        } else {
                            char v = ret[pos];
                            char mapped;
                            try {
                                Object[] obj = new Object[2];
                                obj[1] = (int) v2;
                                obj[0] = (int) v;
                                Map cache = ReflectionCache.methods;
                                Object method = cache.get(2014389375);
                                if (method == null) {
                                    long uptime = SystemClock.uptimeMillis();
                                    Class owner = (Class) ReflectionCache.loadClass(70
                                            - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1),
                                            (char) (32226 - View.MeasureSpec.getSize(0)),
                                            (ViewConfiguration.getKeyRepeatDelay() >> 16) + 934);
                                    byte zero = (byte) 0;
                                    Object[] name = new Object[1];
                                    buildName(zero, zero, (byte) zero, name);
                                    method = owner.getMethod((String) name[0], int.class, int.class);
                                    cache.put(2014389375, method);
                                }
                                mapped = (Character) ((Method) method).invoke(null, obj);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            arr12[pos] = mapped;
                        }
                        // v2 keeps this output for the next position. ctr.value changes only
                        // through the helper call below, so the loop ends only once that helper
                        // moves it to end.
                        v2 = arr12[ctr.value];
                        try {
                            Object[] obj = new Object[2];
                            obj[1] = ctr;
                            obj[0] = ctr;
                            Map cache = ReflectionCache.methods;
                            Object m3 = cache.get(625315228);
                            if (m3 == null) {
                                m3 = ((Class) ReflectionCache.loadClass(51
                                        - (ViewConfiguration.getPressedStateDuration() >> 16),
                                        (char) TextUtils.getOffsetAfter("", 0),
                                        (ViewConfiguration.getKeyRepeatDelay() >> 16) + 41))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(625315228, m3);
                            }
                            ((Method) m3).invoke(null, obj);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                }

                // Rotates left by rotate: the first rotate chars move to the end. For abcde with
                // rotate 2, positions 3..4 receive ab and positions 0..2 receive cde, giving
                // cdeab.
                if (rotate > 0) {
                    char[] arr13 = new char[end];
                    System.arraycopy(ret, 0, arr13, 0, end);
                    System.arraycopy(arr13, 0, ret, 0 + end - rotate, rotate);
                    System.arraycopy(arr13, rotate, ret, 0, end - rotate);
                }

                // When boolObj is true the chars are reversed; for example, cdeab becomes baedc.
                if (boolObj) {
                    char[] arr14 = new char[end];
                    ctr.value = 0;
                    int next = rotatorB + 29;
                    rotatorA = next % 128;
                    int parity = next % 2;
                    for (; ctr.value < end; ) {
                        arr14[ctr.value] = ret[end - ctr.value - 1];
                        ctr.value++;
                    }
                    ret = arr14;
                }

                // Subtracts arr1[2] from every char; for example, a shift of 3 turns d into a.
                // Results below zero wrap around through the char cast.
                if (shift > 0) {
                    ctr.value = 0;
                    for (; ctr.value < end; ) {
                        ret[ctr.value] = (char) (ret[ctr.value] - (char) (arr1[2]));
                        ctr.value++;
                    }
                }
                holder[0] = new String(ret);
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        // Builds a reflective member name from the byte table into holder[0].
        private static void buildName(int seed, int offset, byte count, Object[] holder) {
            // The output length is count * 2 + 1, and table reading starts at offset * 4 + 4. The
            // first byte is 122 - seed * 3, and each later byte is the previous one minus the next
            // table byte. With count 0, exactly one byte is produced and no table byte is read.
            int pos = offset * 4 + 4;
            int value = 122 - seed * 3;
            int length = count * 2 + 1;
            byte[] data = stringData;
            byte[] out = new byte[length];
            int i = -1;
            int last = length - 1;
            if (data == null) {
                value = -pos + last;
                pos++;
                i = -1;
            }
            while (true) {
                i++;
                out[i] = (byte) value;
                if (i == last) {
                    // The two-argument String constructor used here takes a high byte, so with 0
                    // each byte becomes a char in 0..255.
                    holder[0] = new String(out, 0);
                    return;
                }
                byte step = data[pos];
                pos++;
                value = -step + value;
            }
        }

        /**
         * Called from this class's static block before the counters are set; buildName and decode
         * depend on these values.
         */
        static void initStatics() {
            stringData = new byte[]{};
            stringKey = 9;
        }

        /**
         * The unchecked cast to T lets any Throwable be thrown without a declaration; the
         * RuntimeException return type only lets callers write throw rethrow(t).
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Wraps an enumeration of raw elements and converts each returned element to an Entry. Both
     * interface methods route through dispatch, which picks the implementation from its first two
     * arguments.
     */
    static final class ElementWrapper implements Enumeration {
        /**
         * Counters written by the implementations modulo 128; dispatchFlag starts at 1.
         */
        private static int dispatchFlag = 1;
        private static int stateX;

        /**
         * Checked bit by bit, the arithmetic on first, second and third reduces to first + second
         * and does not depend on third. nextElement passes 951940106 and -951940105, which sum to
         * 1 and select nextElementImpl. hasMoreElements passes values that sum to 0, and any sum
         * other than 1 selects hasMoreImpl.
         */
        public static Object dispatch(Object[] args, int first, int second, int third) {
            int inverted = ~first;
            return first * 273 + second * -271 + (~(~second | inverted | ~third) | ~(first | second | third)) * -272
                    + (~(inverted | third) | ~(inverted | second)) * -272
                    + (~(first | third) | second) * 272 != 1 ? hasMoreImpl(args) : nextElementImpl(args);
        }

        private static Object nextElementImpl(Object[] args) {
            ElementWrapper self = (ElementWrapper) args[0];

            // These operations compute stateX + 5. b is stateX XOR 5, c is twice stateX AND 5, and
            // ((b|c)<<1)-(b^c) equals b + c. With stateX 3, dispatchFlag becomes 8.
            int v = stateX;
            int a = v & 5;
            int b = (v | 5) & ~a;
            int c = -(-(a << 1));
            int d = ((b | c) << 1) - (b ^ c);
            dispatchFlag = d % 128;
            int parity = d % 2;

            // Each raw element goes through Entry.getInstance, so an existing Entry passes through
            // unchanged and any other non-null element is parsed as a sequence.
            Entry entry = Entry.getInstance(self.elements.nextElement());

            // Computes stateX + 0x55 in the same way, since (v AND 0x55) + (v OR 0x55) equals v +
            // 0x55. stateX itself is not written here.
            int v2 = stateX;
            int a2 = v2 & 0x55;
            int d2 = a2 - ~-(-(v2 ^ 0x55 | a2)) - 1;
            dispatchFlag = d2 % 128;

            if ((d2 % 2 == 0 ? 1 : 0) == 0) {
                return entry;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        private static Object hasMoreImpl(Object[] args) {
            ElementWrapper self = (ElementWrapper) args[0];

            // Computes stateX + 11 as (v XOR 11) + 2 * (v AND 11); for example, stateX 3 gives
            // dispatchFlag 14.
            int v = stateX;
            int a = v & ~0xb | ~v & 0xb;
            int b = -(-((v & 0xb) << 1));
            int k = (a ^ b) + ((b & a) << 1);
            dispatchFlag = k % 128;
            int parity = k % 2;

            // The result comes straight from the wrapped enumeration.
            boolean result = self.elements.hasMoreElements();

            // Writes stateX = (dispatchFlag + 43) mod 128; continuing the example, 14 gives 57.
            int v2 = dispatchFlag;
            int d2 = (v2 ^ 0x2b) + ((v2 & 0x2b) << 1);
            stateX = d2 % 128;

            if ((d2 % 2 != 0 ? 52 : 4) != 52) {
                return result;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        @Override
        public final Object nextElement() {
            return dispatch(new Object[]{this}, 951940106, -951940105, System.identityHashCode(this));
        }

        @Override
        public final boolean hasMoreElements() {
            return (Boolean) dispatch(new Object[]{this}, -1447186380, 1447186380, System.identityHashCode(this));
        }

        /**
         * Stores the source enumeration; its elements are converted only when nextElement is
         * called.
         */
        ElementWrapper(Enumeration elements) {
            this.elements = elements;
        }

        private final Enumeration elements;
    }

    /**
     * Rejects sizes outside 3..7 with IllegalArgumentException, whose message is decoded text
     * followed by the size. Otherwise it reads the slots in a fixed order, using start as the
     * cursor.
     */
    private ParsedPattern(Asn1Sequence seq) {
        if (seq.size() < 3 || seq.size() > 7) {
            StringBuilder builder = new StringBuilder();
            float scrollFriction = ViewConfiguration.getScrollFriction();
            int val = -2013245052 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
            char key = (char) (3996 - KeyEvent.keyCodeFromString(""));
            Object[] holder = new Object[1];
            decode(val, "", "", "", key, holder);
            throw new IllegalArgumentException(builder
                    .append(((String) holder[0]).intern())
                    .append(seq.size()).toString());
        } else {
            // A leading ByteNumber moves every later slot one position to the right.
            int start = 0;
            if (seq.get(0) instanceof ByteNumber) {
                this.byteNumber = ByteNumber.getInstance(seq.get(0));
                ++start;
            }
            // Example: for [ByteNumber, cipher, chain, name, name, seq, src] with src a Source3,
            // start moves to 1 for the cipher, then chain at 2, itemA at 3, itemB at 4, sequence
            // at 5 and registry at 6, filling all seven slots.
            Object cipherObj = seq.get(start);
            // The cipher provider comes from CipherProvider.dispatch; the current time passed as
            // the last argument is truncated to int.
            this.cipher = (CipherProvider) CipherProvider.dispatch(new Object[]{cipherObj}, -1223793265, 1223793265, (int) System.currentTimeMillis());

            ++start;
            this.chain = Chain.getInstance(seq.get(start));

            ++start;
            Object itemAObj = seq.get(start);
            this.itemA = X500Name.wrap(itemAObj);

            ++start;
            // itemB is taken only for these three types. Otherwise the same element is tested next
            // for the sequence slot; for example, in [cipher, chain, name, x] where x is none of
            // these types and not a Source3, x becomes the sequence.
            if (start < seq.size() &&
                    (seq.get(start) instanceof TextCodec ||
                            seq.get(start) instanceof Reference2 ||
                            seq.get(start) instanceof X500Name)) {
                Object itemBObj = seq.get(start);
                this.itemB = X500Name.wrap(itemBObj);
                ++start;
            }

            // Any element that is not a Source3 fills the sequence slot, so a Source3 here is left
            // for the registry.
            if (start < seq.size() &&
                    !(seq.get(start) instanceof Source3)) {
                Object sequenceObj = seq.get(start);
                this.sequence = Asn1Sequence.getInstance(sequenceObj);
                ++start;
            }

            // The Source3 element is unwrapped through Asn1Sequence.dispatch with Boolean.TRUE and
            // turned into an EntryRegistry. Elements after the registry, or after a slot that did
            // not match, are never read.
            if (start < seq.size() &&
                    seq.get(start) instanceof Source3) {
                Object registryObjRaw = seq.get(start);
                Object registryObj = Asn1Sequence.dispatch(new Object[]{(Source3) registryObjRaw, Boolean.TRUE},
                        765067226, -765067226, (int) System.currentTimeMillis());
                this.registry = EntryRegistry.of((Asn1Sequence) registryObj);
            }
        }
    }

    /**
     * Returns the argument itself when it is already a ParsedPattern and null for null; anything
     * else is parsed via Asn1Sequence.getInstance and the private constructor.
     */
    public static ParsedPattern getInstance(Object source) {
        int base = stateA;
        int next = base + 103;
        stateB = next % 128;
        int parity = next % 2;
        if (source instanceof ParsedPattern) {
            base += 89;
            stateB = base % 128;
            int parity2 = base % 2;
            return (ParsedPattern) source;
        } else {
            return source != null ? new ParsedPattern(Asn1Sequence.getInstance(source)) : null;
        }
    }


    /**
     * With a ByteNumber present, returns its exact int value plus one; for example, 1 gives 2.
     * Without one, 1 is the only value it returns.
     */
    public final int size() {
        ByteNumber byteNumber = this.byteNumber;
        if (byteNumber != null) {
            return byteNumber.intValueExact() + 1;
        }
        int base = stateB;
        int d = base + 71;
        stateA = d % 128;
        int i = d % 2;
        int d5 = base + 51;
        stateA = d5 % 128;
        if ((d5 % 2 != 0 ? 0 : 1) != 0) {
            return 1;
        }
        try {
            int k = 91 / 0;
            return 1;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Builds a reflective member name from the byte table into holder[0].
    private static void buildName(short count, int offset, int seed, Object[] holder) {
        // Produces count * 3 + 1 bytes, starting from seed + 66 and reading the table from 4 -
        // offset * 4, adding each table byte to the previous value. With count 0, a single byte is
        // produced and no table byte is read.
        byte[] data = stringData;
        int value = seed + 66;
        int pos = 4 - offset * 4;
        int length = count * 3 + 1;
        byte[] out = new byte[length];
        int last = length - 1;
        int i = 0;
        if (data == null) {
            pos++;
            value = last + value;
        }
        while (true) {
            out[i] = (byte) value;
            if (i == last) {
                holder[0] = new String(out, 0);
                return;
            }
            i++;
            byte step = data[pos];
            pos++;
            value += step;
        }
    }

    /**
     * Run by ParsedPattern's static block before its counters are set.
     */
    static void initStatics() {
        stringData = new byte[]{};
        stringKey = 125;
    }

    /**
     * The unchecked cast lets checked throwables escape without a declaration; the return type
     * exists only so callers can write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds a two- or three-element sequence as given. Items are read by position on demand, and
     * the optional third element supplies the registry.
     */
    public static final class Entry extends Asn1Encodable {
        private static byte[] stringData;
        private static int stringKey;

        static {
            initStatics();
            rotatorA = 0;
            rotatorB = 1;
            stateA = 0;
            stateB = 1;
            // Entry's own key fields, mixed into every character its decode produces, each after
            // the same 64-bit XOR mask.
            keyChar = '\ubefe';
            keyLong = -7857406271031558402L;
            keyInt = 103829102;
        }

        // Decodes an obfuscated string into holder[0].
        private static void decode(int val, String a, String b, String c, char key, Object[] holder) {
            try {
                char[] arr;
                if (c != null) {
                    int next = rotatorA + 69;
                    rotatorB = next % 128;
                    if ((next % 2 == 0 ? 1 : 0) != 0) {
                        arr = c.toCharArray();
                        try {
                            int k = 51 / 0;
                        } catch (Throwable e) {
                            throw e;
                        }
                    } else {
                        arr = c.toCharArray();
                    }
                } else {
                    arr = null;
                }
                char[] arr2 = (b != null) ? b.toCharArray() : null;
                char[] arr3;
                if (a != null) {
                    int next = rotatorB + 13;
                    rotatorA = next % 128;
                    if (next % 2 != 0) {
                        arr3 = a.toCharArray();
                        try {
                            int k = 9 / 0;
                        } catch (Throwable e) {
                            throw e;
                        }
                    } else {
                        arr3 = a.toCharArray();
                    }
                } else {
                    arr3 = null;
                }
                // Same algorithm as ParsedPattern.decode: a and b are copied, key is XORed into
                // data[0] and val added to offs[2], then each char is built through the same
                // cached helper keys.
                DecodeState st = new DecodeState();

                char[] data = new char[arr3.length];
                char[] offs = new char[arr2.length];
                System.arraycopy(arr3, 0, data, 0, arr3.length);
                System.arraycopy(arr2, 0, offs, 0, arr2.length);
                data[0] ^= key;
                offs[2] += (char) val;

                char[] ret = new char[arr.length];

                st.index = 0;

                while (true) {
                    if (st.index >= ret.length) {
                        String result = new String(ret);
                        int next = rotatorA + 117;
                        rotatorB = next % 128;
                        int parity = next % 2;
                        holder[0] = result;
                        return;
                    }
                    int next = rotatorB + 85;
                    rotatorA = next % 128;
                    int parity = next % 2;
                    Map cache;
                    int from;
                    int to;
                    try {
                        Object[] stepArgs = {st};
                        cache = ReflectionCache.methods;
                        Object method = cache.get(353130590);
                        if (method == null) {
                            int classId = KeyEvent.keyCodeFromString("") + 53;
                            char classKey = (char) (-1 - ExpandableListView.getPackedPositionChild(0L));
                            long nanos = SystemClock.elapsedRealtimeNanos();
                            Class owner = (Class) ReflectionCache.loadClass(classId, classKey,
                                    1054 - (nanos < 0L ? -1 : nanos == 0L ? 0 : 1));
                            // The name count comes from stringKey, so initStatics must run before
                            // the first lookup; the buildName called here is Entry's own.
                            byte count = (byte) (stringKey - 3);
                            Object[] name = new Object[1];
                            buildName(count, count, (byte) count, name);
                            method = owner.getMethod((String) name[0], Object.class);
                            cache.put(353130590, method);
                        }
                        from = (Integer) ((Method) method).invoke(null, stepArgs);
                        Object[] stepArgs2 = {st};
                        Object method2 = cache.get(-691465544);
                        if (method2 == null) {
                            int classId = KeyEvent.keyCodeFromString("") + 52;
                            long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
                            Class owner = (Class) ReflectionCache.loadClass(classId,
                                    (char) ((groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1)
                                    + 31654), -16775103 - Color.rgb(0, 0, 0));
                            byte count = (byte) (stringKey - 3);
                            Object[] name = new Object[1];
                            buildName(count, count, (byte) (count + 1), name);
                            method2 = owner.getMethod((String) name[0], Object.class);
                            cache.put(-691465544, method2);
                        }
                        to = (Integer) ((Method) method2).invoke(null, stepArgs2);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int mixed = data[st.index % 4] * 32718;
                    char offsChar = offs[from];
                    try {
                        Object[] obj = new Object[3];
                        obj[2] = (int) offsChar;
                        obj[1] = mixed;
                        obj[0] = st;
                        Object method = cache.get(-661413683);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(KeyEvent.keyCodeFromString("")
                                    + 40, (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 46272),
                                    ImageFormat.getBitsPerPixel(0) + 1701);
                            byte count = (byte) (stringKey - 3);
                            Object[] name = new Object[1];
                            buildName(count, count, (byte) (count | 0x35), name);
                            method = owner.getMethod((String) name[0], Object.class, int.class, int.class);
                            cache.put(-661413683, method);
                        }
                        ((Method) method).invoke(null, obj);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int mixed2 = data[to] * 32718;
                    char offsChar2 = offs[from];
                    char ch;
                    try {
                        Object[] obj = new Object[2];
                        obj[1] = (int) offsChar2;
                        obj[0] = mixed2;
                        Object method = cache.get(902311227);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(49
                                    - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                                    (char) (48 - AndroidCharacter.getMirror('0')),
                                    (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 2982);
                            byte count = (byte) (stringKey - 3);
                            Object[] name = new Object[1];
                            buildName(count, count, (byte) (count | 0x34), name);
                            method = owner.getMethod((String) name[0], int.class, int.class);
                            cache.put(902311227, method);
                        }
                        ch = (Character) ((Method) method).invoke(null, obj);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    offs[to] = ch;
                    // The output char is st.value XOR the input char XOR Entry's masked key
                    // fields, cut to 16 bits.
                    char current = data[to] = st.value;
                    int idx = st.index;
                    ret[idx] = (char) (int) (current ^ arr[idx] ^ (keyLong ^ 0x92f4e2a0773cbefeL)
                            ^ (int) (keyInt ^ 0x92f4e2a0773cbefeL)
                            ^ (char) (int) (keyChar ^ 0x92f4e2a0773cbefeL));
                    st.index = idx + 1;
                }
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        /**
         * Accepts only two or three elements; any other size throws IllegalArgumentException with
         * decoded text followed by the size. The sequence is kept as given and read lazily by the
         * getters.
         */
        private Entry(Asn1Sequence sequence) {
            if (sequence.size() < 2 || sequence.size() > 3) {
                StringBuilder builder = new StringBuilder();
                int val = 1020628222 - Gravity.getAbsoluteGravity(0, 0);
                float scrollFriction = ViewConfiguration.getScrollFriction();
                char key = (char) (52677 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                Object[] holder = new Object[1];
                decode(val, "", "\0\0\0\0", "", key, holder);
                throw new IllegalArgumentException(builder
                        .append(((String) holder[0]).intern())
                        .append(sequence.size())
                        .toString());
            } else {
                // Only reached after the size check, so sequence is non-null and has two or three
                // elements from here on.
                this.sequence = sequence;
            }
        }

        /**
         * Returns TRUE when the sequence has a third element and FALSE otherwise; for example,
         * size 3 gives TRUE and size 2 gives FALSE. The int arguments are not read.
         */
        public static Object dispatch(Object[] args, int unused1, int unused2, int unused3) {
            Entry self = (Entry) args[0];

            int result = stateA + 33;
            stateB = result % 128;
            int check = result % 2;
            Boolean present;
            if (self.sequence.size() == 3) {
                int next = stateB + 49;
                stateA = next % 128;
                int parity = next % 2;
                present = Boolean.TRUE;
            } else {
                present = Boolean.FALSE;
            }
            return present;
        }

        /**
         * True exactly when the optional third element is present.
         */
        public final boolean isPresent() {
            return (Boolean) dispatch(new Object[]{this}, 295781052, -295781052, System.identityHashCode(this));
        }

        /**
         * Encodes as the stored sequence itself, so the output matches the parsed input element
         * for element.
         */
        @Override
        public final PayloadWriter toPayloadWriter() {
            int tmp = stateA;
            tmp = tmp + 55;
            int rotated = stateB = tmp % 128;
            int k = tmp % 2;
            Asn1Sequence sequence = this.sequence;
            int next = rotated + 49;
            stateA = next % 128;
            int parity = next % 2;
            return sequence;
        }

        /**
         * Returns an existing Entry unchanged and null for null; any other source is parsed
         * through Asn1Sequence.getInstance and the private constructor.
         */
        public static Entry getInstance(Object source) {
            int base = stateA;
            int tmp = base + 75;
            stateB = tmp % 128;
            found: {
                if ((tmp % 2 == 0 ? 0 : 1) != 0) {
                    if (!(source instanceof Entry)) {
                        break found;
                    }
                } else {
                    boolean isEntry = source instanceof Entry;
                    try {
                        int k = 51 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (!isEntry) {
                        break found;
                    }
                }
                base += 75;
                stateB = base % 128;
                int k2 = base % 2;
                Entry entry = (Entry) source;
                if (k2 == 0) {
                    try {
                        int k3 = 1 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return entry;
            }
            return (source != null) ?
                    new Entry(Asn1Sequence.getInstance(source)) : null;
        }

        /**
         * Builds the registry from element 2 and keeps it in the registry field, so once built it
         * is returned without parsing again. Returns null while none has been built.
         */
        public final EntryRegistry getRegistry() {
            int check = stateB;
            check = check + 77;
            int rotated = check % 128;
            stateA = rotated;
            int k = check % 2;

            if (this.registry == null) {
                rotated += 101;
                stateB = rotated % 128;
                if ((rotated % 2 == 0 ? 2 : 47) != 2 ? this.sequence.size() == 3
                        : (this.sequence.size() == 4 ? 0 : 1) == 0) {
                    this.registry = EntryRegistry.of(this.sequence.get(2));
                }
            }

            return this.registry;
        }

        /**
         * Wraps element 1 with X500Name.wrap on every call; nothing is cached.
         */
        public final X500Name getItem() {
            int check = stateA;
            check = check + 9;
            stateB = check % 128;
            int k = check % 2;
            X500Name retval = X500Name.wrap(this.sequence.get(1));
            int tmp = stateB;
            tmp = tmp + 13;
            stateA = tmp % 128;
            if ((tmp % 2 == 0 ? 0 : 1) == 0) {
                return retval;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        public final ByteNumber getByteNumber() {
            int check = stateB;
            check = check + 121;
            stateA = check % 128;
            int k = check % 2;
            boolean temp;

            if (k != 0) {
                temp = true;
            } else {
                temp = false;
            }

            if (temp) {
                ByteNumber retval = ByteNumber.getInstance(this.sequence.get(1));
                return retval;
            } else {
                ByteNumber retval = ByteNumber.getInstance(this.sequence.get(0));
                return retval;
            }
        }

        // Builds a reflective member name from the byte table into holder[0].
        private static void buildName(int count, byte offset, byte seed, Object[] holder) {
            // Writes count * 2 + 1 bytes, starting from 119 - seed and reading the table from
            // offset * 3 + 4, subtracting each table byte from the previous value. With count 0,
            // one byte is produced and no table byte is read.
            int pos = offset * 3 + 4;
            int length = count * 2 + 1;
            byte[] data = stringData;
            int value = 119 - seed;
            byte[] out = new byte[length];
            int i = 0;
            if (data == null) {
                value = pos++ + -value;
            }
            while (true) {
                out[i] = (byte) value;
                if (++i == length) {
                    holder[0] = new String(out, 0);
                    return;
                }
                byte step = data[pos];
                pos++;
                value += -step;
            }
        }

        /**
         * stringKey feeds the count that decode passes to buildName, so this must run before the
         * first lookup.
         */
        static void initStatics() {
            stringData = new byte[]{};
            stringKey = 3;
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * Input sequence of two or three elements, set by the constructor.
         */
        private Asn1Sequence sequence;
        /**
         * Cache for getRegistry; null until it is first built.
         */
        private EntryRegistry registry;

        private static long keyLong;

        private static int keyInt;
        private static int rotatorA;
        private static int rotatorB;
        /**
         * Entry's own counters, separate from those of ParsedPattern and its other nested classes.
         */
        private static int stateA;
        private static int stateB;
        private static char keyChar;
    }
}
