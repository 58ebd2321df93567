/*
 * Wraps a three-element ASN.1 sequence by splitting it into a list-item holder, a cipher provider
 * and an octet string, and exposes those parts along with values read from the holder: names,
 * digest, chains, a number and a tag count. wrap is the entry point: it returns an existing
 * instance unchanged, builds a new one through Asn1Sequence.fromObject for any other non-null
 * object, and returns null for null. The accessors and wrap advance the static counters
 * navBarIndex and layoutIndex, which all instances share, and their parity decides each return
 * path. String decoding resolves helper methods by reflection through ClassResolver and caches
 * them in ClassResolver.methodCache under fixed integer keys.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class ConfigWrapper extends Asn1Encodable {
    private static int seedValue = 0;
    /**
     * Byte table read by decodeBytes; it is installed by initDecodeTable from the static
     * initializer.
     */
    private static byte[] decodeTable = null;
    /**
     * The three parts are assigned only by the constructor, and only when the sequence has exactly
     * three elements.
     */
    private CipherProvider cipherProvider;
    private Asn1Sequence sequence;
    private ListItemHolder listHolder;
    private Asn1OctetString octetString;

    /**
     * The four key chars feed the rounds of decodeString; keyB and keyC are XORed with a long
     * constant and truncated to char before use.
     */
    private static char keyA = '\uad61';
    private static char keyB = '\ub82b';
    private static char keyC = '\u2e73';
    private static char keyD = '\ue5ee';
    // Counters that drive the opaque branch checks below
    private static int cursorA = 0;
    private static int cursorB = 1;
    /**
     * Shared by all instances; each update takes % 128 of a non-negative sum, so both stay in
     * 0..127.
     */
    private static int navBarIndex = 0;
    private static int layoutIndex = 1;

    static {
        // Runs at class initialization, so decodeTable is set before decodeBytes can be called.
        initDecodeTable();
    }

    /**
     * Returns listHolder.getNameA(); with the initial layoutIndex of 1, navBarIndex becomes 50 and
     * layoutIndex becomes 63, which is odd, so the ',' branch returns the name.
     */
    private static Object readX500Name(Object[] args) {
        ConfigWrapper self = (ConfigWrapper) args[0];
        navBarIndex = (layoutIndex + 49) % 128;
        X500Name result = self.listHolder.getNameA();
        layoutIndex = (navBarIndex + 13) % 128;
        if ((layoutIndex % 2 == 0 ? '!' : ',') == ',') {
            return result;
        }
        int trap = 5 / 0;
        return result;
    }

    /**
     * Returns listHolder.getNameB(); with navBarIndex at 0, layoutIndex becomes 111, which is odd,
     * so the '_' branch returns the name.
     */
    private static Object readListBranch(Object[] args) {
        ConfigWrapper self = (ConfigWrapper) args[0];
        layoutIndex = (navBarIndex + 111) % 128;
        X500Name result = self.listHolder.getNameB();
        if ((layoutIndex % 2 == 0 ? 'P' : '_') != 'P') {
            return result;
        }
        throw null;
    }

    /**
     * args[0] must be a ConfigWrapper. The selector expression reduces bitwise to first + second,
     * so hash never changes the outcome: 1366697455 + -1366697455 = 0 goes to readListBranch, and
     * -1853968120 + 1853968121 = 1 goes to readX500Name.
     */
    public static Object dispatch(Object[] args, int first, int second, int hash) {
        int notFirst = ~first;
        int notHash = ~hash;
        int mask = ~(notFirst | second);
        // Mixed boolean-arithmetic selector: a result of 1 reads through readX500Name
        return first * 398 + second * -396 + (~(notHash | second) | (~(notFirst | notHash) | mask)) * -397 + mask * -397
                + (~(first | ~second) | (hash | mask)) * 397 != 1 ? readListBranch(args) : readX500Name(args);
    }

    // Decrypts the input two chars at a time in 16 reflective rounds and stores the first length chars in output[0]
    private static void decodeString(String input, int length, Object[] output) {
        try {
            Object source;
            if (input == null) {
                source = input;
            } else {
                cursorB = (cursorA + 71) % 128;
                source = input.toCharArray();
            }
            char[] decoded = (char[]) source;
            IntCursor cursor = new IntCursor();
            char[] result = new char[decoded.length];
            cursor.index = 0;
            char[] block = new char[2];
            // Reads the input in pairs and writes each result to index and index + 1, so the input
            // length has to be even.
            while (cursor.index < decoded.length) {
                int position = cursor.index;
                cursorA = (cursorB + 83) % 128;
                if (cursorA % 2 == 0) {
                    block[0] = decoded[position];
                    position++;
                    block[1] = decoded[position];
                } else {
                    block[0] = decoded[position];
                    block[1] = decoded[position % 0];
                }

                // The seed starts at 58224 and drops by 40503 each round, ending at -589824 after
                // 16 rounds, well within int range.
                int seed = 58224;
                for (int round = 0; round < 16; round++) {
                    char c1 = block[1];
                    char c2 = block[0];
                    int term1 = c2 + seed ^ (c2 << 4) + (char) (int) (keyB ^ 0x8c7f1b8cf2d29489L);
                    int term2 = c2 >>> 5;
                    char first;
                    try {
                        Map methodCache = ClassResolver.methodCache;
                        Object method = methodCache.get(278554171);
                        if (method == null) {
                            // Resolved only on the first use and then reused from methodCache;
                            // both rounds share key 278554171, so whichever round runs first fills
                            // the cache.
                            Class resolved = (Class) ClassResolver.resolve(43 - TextUtils.indexOf("", ""),
                                    (char) (52893 - (ViewConfiguration.getEdgeSlop() >> 16)), 339 - Color.green(0));
                            method = resolved.getMethod("", int.class, int.class, int.class, int.class);
                            methodCache.put(278554171, method);
                        }
                        // Method.invoke returns a boxed Character here, and unboxing it yields the
                        // new value for block[1].
                        first = (Character) ((Method) method).invoke(null, (int) c1, term1, term2, (int) keyA);
                    } catch (Throwable e) {
                        // Method.invoke wraps the target's exception in InvocationTargetException;
                        // rethrowing the cause surfaces the original exception.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // block[1] must be updated before the second half of the round, because term3
                    // and term4 are derived from this new value.
                    block[1] = first;
                    char c3 = block[0];
                    int term3 = first + seed ^ (first << 4) + (char) (int) (keyC ^ 0x8c7f1b8cf2d29489L);
                    int term4 = first >>> 5;
                    char second;
                    try {
                        Map methodCache = ClassResolver.methodCache;
                        Object method = methodCache.get(278554171);
                        if (method == null) {
                            Class resolved = (Class) ClassResolver.resolve(43
                                    - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                    (char) (52893 - (ViewConfiguration.getTapTimeout() >> 16)),
                                    KeyEvent.keyCodeFromString("") + 339);
                            method = resolved.getMethod("", int.class, int.class, int.class, int.class);
                            methodCache.put(278554171, method);
                        }
                        second = (Character) ((Method) method).invoke(null, (int) c3, term3, term4, (int) keyD);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    block[0] = second;
                    seed -= 40503;
                }

                int outIndex = cursor.index;
                result[outIndex] = block[0];
                result[outIndex + 1] = block[1];
                // This reflective call receives the cursor and is the only place in the loop that
                // can change cursor.index, so the loop relies on it to move forward.
                try {
                    Map methodCache = ClassResolver.methodCache;
                    Object method = methodCache.get(575768547);
                    if (method == null) {
                        Class resolved = (Class) ClassResolver.resolve(39
                                - (ViewConfiguration.getTouchSlop() >> 8),
                                (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                (ViewConfiguration.getTapTimeout() >> 16) + 1740);
                        byte start = (byte) -1;
                        byte count = (byte) (start + 1);
                        Object[] name = new Object[1];
                        // With start -1 the count is 0, so decodeBytes produces a single byte and
                        // returns before it reads decodeTable.
                        decodeBytes(start, count, count, name);
                        method = resolved.getMethod((String) name[0], Object.class, Object.class);
                        methodCache.put(575768547, method);
                    }
                    ((Method) method).invoke(null, cursor, cursor);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                cursorA = (cursorB + 47) % 128;
            }

            // length may be shorter than the decoded array, in which case only the first length
            // chars make up the string.
            output[0] = new String(result, 0, length);
        } catch (Throwable undeclared) {
            // Lets checked exceptions from the reflective calls escape a method that declares
            // none.
            throw rethrow(undeclared);
        }
    }

    static void initDecodeTable() {
        decodeTable = new byte[] {};
        seedValue = 0xAE;
    }

    private static void decodeBytes(short offset, short count, short base, Object[] output) {
        // The table is read from offset + 5 onward, because metaIndex is incremented before the
        // first read.
        int metaIndex = offset + 4;
        int checksum = 0x6E - base * 4;
        byte[] decodedBytes = decodeTable;
        // Produces count * 4 + 1 bytes, each of which is the running sum so far, truncated to a
        // byte.
        int byteLength = count * 4 + 1;
        byte[] byteArray = new byte[byteLength];
        int arrayIndex = 0;
        if (decodedBytes == null) {
            // When no table is present, the starting sum is shifted by the output length.
            checksum += byteLength;
        }
        while (true) {
            metaIndex++;
            int nextIndex = arrayIndex + 1;
            byteArray[arrayIndex] = (byte) checksum;
            if (nextIndex == byteLength) {
                // The hibyte constructor builds each char from a zero high byte and the stored
                // byte as the low byte.
                output[0] = new String(byteArray, 0);
                return;
            }
            checksum += decodedBytes[metaIndex];
            arrayIndex = nextIndex;
        }
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        navBarIndex = (layoutIndex + 79) % 128;
        Asn1Sequence seq = this.sequence;
        if (navBarIndex % 2 != 0) {
            int trap = 3 / 0;
        }
        layoutIndex = (navBarIndex + 89) % 128;
        if ((layoutIndex % 2 == 0 ? 'P' : '_') == '_') {
            return seq;
        }
        throw null;
    }

    public final Asn1OctetString getOctetString() {
        navBarIndex = (layoutIndex + 65) % 128;
        Asn1OctetString result = this.octetString;
        layoutIndex = (navBarIndex + 1) % 128;
        return result;
    }

    public final CipherProvider getCipherProvider() {
        int start = layoutIndex;
        navBarIndex = (start + 7) % 128;
        CipherProvider result = this.cipherProvider;
        navBarIndex = (start + 27) % 128;
        return result;
    }

    /**
     * Returns the holder's digest when layoutIndex is odd after the update.
     */
    public final DigestInfo getDigestInfo() {
        layoutIndex = (navBarIndex + 85) % 128;
        if ((layoutIndex % 2 == 0 ? 'L' : 'O') == 'O') {
            DigestInfo result = this.listHolder.getDigest();
            navBarIndex = (layoutIndex + 57) % 128;
            return result;
        }
        this.listHolder.getDigest();
        throw null;
    }

    /**
     * Both branches read getChainB from the holder.
     */
    public final Chain getChain() {
        Chain result;
        navBarIndex = (layoutIndex + 25) % 128;
        if ((navBarIndex % 2 != 0 ? 'M' : 'I') == 'M') {
            result = this.listHolder.getChainB();
            int trap = 73 / 0;
        } else {
            result = this.listHolder.getChainB();
        }
        return result;
    }

    public final X500Name getX500Name() {
        // The constants sum to 0, so dispatch takes readListBranch and this returns
        // listHolder.getNameB().
        return (X500Name) dispatch(new Object[] { this }, 1366697455, -1366697455, System.identityHashCode(this));
    }

    public final X500Name getX500NameAlt() {
        // The constants sum to 1, so dispatch takes readX500Name and this returns
        // listHolder.getNameA().
        return (X500Name) dispatch(new Object[] { this }, -1853968120, 1853968121, System.identityHashCode(this));
    }

    /**
     * Reads getChainA and returns it when navBarIndex is even after the update.
     */
    public final Chain getChainAlt() {
        navBarIndex = (layoutIndex + 47) % 128;
        if ((navBarIndex % 2 == 0 ? '?' : 'A') == '?') {
            return this.listHolder.getChainA();
        }
        this.listHolder.getChainA();
        throw null;
    }

    /**
     * Returns the holder's getValueNumber result when navBarIndex is even after the second update.
     */
    public final ByteNumber getByteNumber() {
        layoutIndex = (navBarIndex + 83) % 128;
        ByteNumber result = this.listHolder.getValueNumber();
        navBarIndex = (layoutIndex + 93) % 128;
        if (navBarIndex % 2 == 0) {
            return result;
        }
        throw null;
    }

    public final int getCount() {
        layoutIndex = (navBarIndex + 27) % 128;
        // Both counter updates start from navBarIndex, so the first assignment to layoutIndex is
        // overwritten before the parity check.
        int count = this.listHolder.countTags();
        layoutIndex = (navBarIndex + 107) % 128;
        if (layoutIndex % 2 != 0) {
            return count;
        }
        throw null;
    }

    public final ListItemHolder getListItemHolder() {
        int start = layoutIndex;
        navBarIndex = (start + 29) % 128;
        ListItemHolder holder = this.listHolder;
        navBarIndex = (start + 13) % 128;
        if (navBarIndex % 2 != 0) {
            int trap = 67 / 0;
        }
        return holder;
    }

    private ConfigWrapper(Asn1Sequence seq) {
        this.sequence = seq;
        // Element 0 becomes the list holder, element 1 the cipher provider and element 2 the octet
        // string, and their order in the sequence is fixed.
        if ((seq.size() != 3 ? false : true)) {
            this.listHolder = (ListItemHolder) ListItemHolder.dispatch(new Object[] { seq.getElement(0) }, 552355968, -552355968, (int) System.currentTimeMillis());
            this.cipherProvider = (CipherProvider) CipherProvider.dispatch(new Object[] { seq.getElement(1) }, -1223793265, 1223793265, (int) System.currentTimeMillis());
            this.octetString = Asn1OctetString.getInstance(seq.getElement(2));
        } else {
            int argCount = 0;
            String strArg = "";
            float fraction = TypedValue.complexToFraction(argCount, 0, 0);
            // The sign of the fraction shifts the message length from 0x25 by -1, 0 or +1.
            int targetLength = 0x25 + (fraction > 0 ? 1 : (fraction == 0 ? 0 : -1));
            Object[] output = new Object[1];
            decodeString(strArg, targetLength, output);
            String decoded = (String) output[0];
            String rawString = decoded.intern();
            // Any sequence whose size is not 3 is rejected with an exception whose message comes
            // from decodeString.
            throw new IllegalArgumentException(rawString);
        }
    }

    /**
     * Returns an existing wrapper as is, so calling wrap again neither re-parses nor copies; other
     * non-null objects are converted through Asn1Sequence.fromObject, and null yields null.
     */
    public static ConfigWrapper wrap(Object obj) {
        layoutIndex = (navBarIndex + 95) % 128;
        if (layoutIndex % 2 == 0) {
            throw null;
        }
        if (obj instanceof ConfigWrapper) {
            return (ConfigWrapper) obj;
        }
        if (obj != null) {
            return new ConfigWrapper(Asn1Sequence.fromObject(obj));
        }
        navBarIndex = (layoutIndex + 109) % 128;
        return null;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so any Throwable propagates; the
        // RuntimeException return type lets callers write throw rethrow(...) to end a path.
        throw (T) thrown;
    }
}
