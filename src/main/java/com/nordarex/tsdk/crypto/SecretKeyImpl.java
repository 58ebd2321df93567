/*
 * Wraps a key parsed from a DigestInfo: the constructor and deserialization both go through
 * loadDigest, which stores the parsed EncryptedBlob and derives an upper-case algorithm name from
 * it through setBlob. The encoded bytes are built from the blob on the first getEncoded call,
 * cached in a transient field, and handed out only as copies. Equality and hashing both rest on
 * those encoded bytes, and equals is routed through a static overload that takes an argument
 * array. Serialization writes the encoded bytes after the default fields, and readObject rebuilds
 * the blob from them. Many methods also update the static counters flowIndex and flowSeed, which
 * are shared by all instances and not synchronized.
 */
package com.nordarex.tsdk.crypto;

import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * All three instance fields are transient, so default serialization stores none of them;
 * readObject recomputes them from the written encoded bytes.
 */
public final class SecretKeyImpl implements PublicBaseKey {
    // Byte table from which reflected method names are built.
    private static byte[] ALGORITHM = null;
    private static final int ALGORITHM_DFL = 208;
    private static int AES;
    private static int AES_DFL;
    // Counters advanced by the opaque control flow.
    private static int flowIndex;
    private static int flowSeed;
    // Subkey schedule used when decoding packed strings.
    private static int[] subkeys;
    /**
     * Cached encoded key bytes, null until the first getEncoded call fills them from PKCS5Padding.
     */
    private transient byte[] NoPadding;
    /**
     * Parsed blob stored by setBlob; it is the source for both the encoded bytes and the algorithm
     * name.
     */
    private transient EncryptedBlob PKCS5Padding;
    /**
     * Upper-case algorithm name taken from the blob in setBlob and returned as it is by
     * getAlgorithm.
     */
    private transient String RSA;

    /**
     * Construction fails with IOException when the digest cannot be parsed into a blob.
     */
    public SecretKeyImpl(final DigestInfo digestInfo) throws IOException {
        this.loadDigest(digestInfo);
    }

    /**
     * Public entry used by equals; the three int arguments are ignored and only the array is
     * forwarded.
     */
    public static Object ALGORITHM(final Object[] args, final int first, final int second, final int identityHash) {
        return ALGORITHM(args);
    }

    private static Object ALGORITHM(final Object[] args) {
        // Expects args[0] to be the receiver and args[1] the object being compared, as equals
        // supplies them.
        final SecretKeyImpl self = (SecretKeyImpl) args[0];
        final Object other = args[1];
        final int seed = SecretKeyImpl.flowSeed;
        final int next = seed + 61;
        SecretKeyImpl.flowIndex = next % 128;
        if (next % 2 == 0) {
            // An identical reference returns TRUE before any bytes are built or compared.
            if (other == self) {
                return Boolean.TRUE;
            }
        } else {
            final int trap = 66 / 0;
            if (other == self) {
                return Boolean.TRUE;
            }
        }
        // A null or foreign-typed argument fails the instanceof test and yields FALSE; otherwise
        // both keys produce their encoded bytes, which may trigger the lazy load on either side.
        if (other instanceof SecretKeyImpl) {
            SecretKeyImpl.flowIndex = (seed + 43) % 128;
            return ByteArrays.equals(self.getEncoded(), ((SecretKeyImpl) other).getEncoded());
        }
        return Boolean.FALSE;
    }

    // Decodes a string packed as int pairs by running each pair through the subkey schedule.
    private static void ALGORITHM(final int[] data, final int length, final Object[] out) {
        try {
            // CipherState carries the block index and the left and right 32-bit halves between
            // steps.
            final CipherState state = new CipherState();
            final char[] block = new char[4];
            // Each packed int yields two chars, so the buffer holds twice the input length before
            // being cut to the requested length.
            final char[] chars = new char[data.length * 2];
            int[] keys = SecretKeyImpl.subkeys;
            Throwable failure;
            decode: {
                // Every subkey goes through a reflected int-to-int method; the Method is looked up
                // once and kept in RuntimeClasses.methodCache under a fixed key, so later calls
                // skip reflection.
                if (keys != null) {
                    final int count = keys.length;
                    final int[] transformed = new int[count];
                    for (int index = 0; index < count; index++) {
                        final int value;
                        try {
                            final Object[] callArgs = {keys[index]};
                            final Map cache = RuntimeClasses.methodCache;
                            Object method = cache.get(2088758631);
                            if (method == null) {
                                final Class type = (Class) RuntimeClasses.loadClass(
                                        ExpandableListView.getPackedPositionGroup(0L) + 34,
                                        (char) KeyEvent.normalizeMetaState(0),
                                        View.MeasureSpec.makeMeasureSpec(0, 0) + 1194);
                                final byte zero = (byte) 0;
                                final Object[] name = new Object[1];
                                AES(zero, zero, zero, name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(2088758631, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e) {
                            failure = e;
                            // Any failure of lookup or invocation leaves the labelled block and
                            // reaches the rethrow path below.
                            break decode;
                        }
                        transformed[index] = value;
                    }
                    keys = transformed;
                }
                final int keyCount = keys.length;
                final int[] schedule = new int[keyCount];
                // The schedule is filled by transforming the static subkeys a second time; it
                // needs at least 18 entries because indices 16 and 17 are read after the rounds.
                int[] source = SecretKeyImpl.subkeys;
                if (source != null) {
                    final int count = source.length;
                    final int[] transformed = new int[count];
                    for (int index = 0; index < count; index++) {
                        final int value;
                        try {
                            final Object[] callArgs = {source[index]};
                            final Map cache = RuntimeClasses.methodCache;
                            Object method = cache.get(2088758631);
                            if (method == null) {
                                final float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                final Class type = (Class) RuntimeClasses.loadClass(
                                        (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 34,
                                        (char) View.MeasureSpec.getSize(0),
                                        1194 - (ViewConfiguration.getEdgeSlop() >> 16));
                                final byte zero = (byte) 0;
                                final Object[] name = new Object[1];
                                AES(zero, zero, zero, name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(2088758631, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        transformed[index] = value;
                    }
                    SecretKeyImpl.AES_DFL = (SecretKeyImpl.AES + 107) % 128;
                    source = transformed;
                }
                // Only keyCount entries are copied, matching the length of the first transformed
                // array.
                System.arraycopy(source, 0, schedule, 0, keyCount);
                state.index = 0;
                // Each pass consumes two ints as one 64-bit block; the loop ends only when
                // state.index reaches data.length, and this method never increments it itself, so
                // progress depends on the reflected helper at the end of each pass.
                blocks: while (true) {
                    final int position = state.index;
                    if (position >= data.length) {
                        // Trimming to length drops the trailing chars of the last block that
                        // belong to no output character.
                        out[0] = new String(chars, 0, length);
                        return;
                    }
                    SecretKeyImpl.AES_DFL = (SecretKeyImpl.AES + 5) % 128;
                    final int packed = data[position];
                    // The high and low 16 bits of each int become separate chars; for example
                    // packed 0x00410042 gives c0 = 0x0041 and c1 = 0x0042.
                    final char c0 = block[0] = (char) (packed >> 16);
                    final char c1 = block[1] = (char) packed;
                    final char c2 = block[2] = (char) (data[position + 1] >> 16);
                    final char c3 = block[3] = (char) data[position + 1];
                    // Rejoining the two chars rebuilds the original int as the left half, and the
                    // next int becomes the right half.
                    state.left = (c0 << 16) + c1;
                    state.right = (c2 << 16) + c3;
                    // The schedule is permuted both before the rounds and again after the block is
                    // written, so every block sees a different key order.
                    CipherState.permuteKeys(schedule);
                    // Sixteen rounds each XOR the left half with one schedule entry, pass it
                    // through CipherState.round and a reflected function, then move the right half
                    // left and the result right.
                    for (int step = 0; step < 16; step++) {
                        final int mixed = CipherState.round(state.left ^= schedule[step]);
                        final int value;
                        try {
                            final Object[] callArgs = new Object[4];
                            callArgs[3] = state;
                            callArgs[2] = state;
                            callArgs[1] = mixed;
                            callArgs[0] = state;
                            final Map cache = RuntimeClasses.methodCache;
                            Object method = cache.get(-525720768);
                            if (method == null) {
                                final int nameOffset = 51 - KeyEvent.normalizeMetaState(0);
                                final char nameSeed = (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 9557);
                                final long threadTime = SystemClock.currentThreadTimeMillis();
                                final Class type = (Class) RuntimeClasses.loadClass(nameOffset, nameSeed,
                                        (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 3030);
                                final byte zero = (byte) 0;
                                final byte tableLength = (byte) ALGORITHM.length;
                                final Object[] name = new Object[1];
                                AES(zero, zero, tableLength, name);
                                method = type.getMethod((String) name[0], Object.class, int.class, Object.class, Object.class);
                                cache.put(-525720768, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break blocks;
                        }
                        state.left = state.right;
                        state.right = value;
                    }
                    final int left = state.left;
                    final int right = state.right;
                    // After the rounds the halves are swapped and XORed with schedule entries 16
                    // and 17 before being split back into four chars.
                    final int newRight = left ^ schedule[16];
                    state.right = newRight;
                    final int newLeft = right ^ schedule[17];
                    state.left = newLeft;
                    block[0] = (char) (newLeft >>> 16);
                    block[1] = (char) newLeft;
                    block[2] = (char) (newRight >>> 16);
                    block[3] = (char) newRight;
                    CipherState.permuteKeys(schedule);
                    final int current = state.index;
                    // Writes to chars[index * 2] through chars[index * 2 + 3], four slots for two
                    // input ints.
                    chars[current * 2] = block[0];
                    chars[current * 2 + 1] = block[1];
                    chars[current * 2 + 2] = block[2];
                    chars[current * 2 + 3] = block[3];
                    // Invokes the reflected per-block helper on the state.
                    try {
                        final Object[] callArgs = new Object[2];
                        callArgs[1] = state;
                        callArgs[0] = state;
                        final Map cache = RuntimeClasses.methodCache;
                        Object method = cache.get(-1688645334);
                        if (method == null) {
                            final Class type = (Class) RuntimeClasses.loadClass(
                                    52 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                    (char) (31654 - ExpandableListView.getPackedPositionType(0L)),
                                    2113 - ExpandableListView.getPackedPositionGroup(0L));
                            final byte zero = (byte) 0;
                            final Object[] name = new Object[1];
                            AES(zero, zero, (byte) (zero + 1), name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-1688645334, method);
                        }
                        ((Method) method).invoke(null, callArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                }
            }
            // Reflection wraps exceptions thrown by the invoked method, so the cause is rethrown
            // when there is one, otherwise the failure itself.
            final Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // Rethrows any throwable unchanged without declaring it, using the generic helper
            // below.
            throw ALGORITHM(undeclared);
        }
    }

    // Builds a method name from the byte table.
    private static void AES(final byte first, final byte second, final int offset, final Object[] out) {
        // size is 1 - first * 4, so callers passing 0 get a one-byte name written before the table
        // is read; the table is read only when more bytes follow.
        int value = 121 - offset;
        final int size = 1 - first * 4;
        int position = 3 - second * 3;
        final byte[] table = ALGORITHM;
        final byte[] bytes = new byte[size];
        int index;
        // With no table the start value becomes position minus size.
        if (table == null) {
            value = position + -size;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            position++;
            final int nextIndex = index + 1;
            bytes[index] = (byte) value;
            if (nextIndex == size) {
                // The two-argument String constructor sets the high byte of each char to 0, so
                // every byte maps to one char.
                out[0] = new String(bytes, 0);
                return;
            }
            value += -table[position];
            index = nextIndex;
        }
    }

    /**
     * The default fields are written first and the encoded bytes second; readObject reads them in
     * the same order.
     */
    private void writeObject(final ObjectOutputStream stream) throws IOException {
        final int next = flowSeed + 47;
        flowIndex = next % 128;
        final int mode = next % 2 != 0 ? 1 : 62;
        stream.defaultWriteObject();
        if (mode == 62) {
            stream.writeObject(this.getEncoded());
            flowIndex = (flowSeed + 83) % 128;
            return;
        }
        stream.writeObject(this.getEncoded());
        throw null;
    }

    /**
     * The result of ResponseParser.decode is cast to EncryptedBlob, so any other type fails with
     * ClassCastException before setBlob runs.
     */
    private void loadDigest(final DigestInfo digestInfo) throws IOException {
        flowSeed = (flowIndex + 35) % 128;
        this.setBlob((EncryptedBlob) ResponseParser.decode(digestInfo));
        final int next = flowSeed + 35;
        flowIndex = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }

    private void readObject(final ObjectInputStream input) throws IOException, ClassNotFoundException {
        flowSeed = (flowIndex + 101) % 128;
        input.defaultReadObject();
        // The bytes written by writeObject are wrapped back into a DigestInfo and parsed like in
        // the constructor, which rebuilds the blob and the algorithm name.
        this.loadDigest(DigestInfo.wrap((byte[]) input.readObject()));
        final int next = flowSeed + 107;
        flowIndex = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }

    /**
     * Stores the blob, then asks BaseKeyHolder.dispatch for its Algorithm, passing the blob and
     * its identity hash, and upper-cases that name for getAlgorithm.
     */
    private void setBlob(final EncryptedBlob blob) {
        final int next = flowSeed + 107;
        flowIndex = next % 128;
        final int mode = next % 2 != 0 ? 0 : 1;
        this.PKCS5Padding = blob;
        if (mode != 0) {
            this.RSA = StringDecoder21.toUpperAscii(((Algorithm) BaseKeyHolder.dispatch(new Object[] { blob }, 484251600,
                    -484251600, System.identityHashCode(blob))).getName());
        } else {
            this.RSA = StringDecoder21.toUpperAscii(((Algorithm) BaseKeyHolder.dispatch(new Object[] { blob }, 484251600,
                    -484251600, System.identityHashCode(blob))).getName());
            final int trap = 20 / 0;
        }
        final int after = flowIndex + 107;
        flowSeed = after % 128;
        if (after % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * The unchecked cast lets a checked Throwable escape without a throws clause; the
     * RuntimeException return type lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException ALGORITHM(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Sets the byte table that AES reads; it runs from the static initializer before any name is
     * built.
     */
    static void ALGORITHM() {
        SecretKeyImpl.ALGORITHM = new byte[] {};
    }

    @Override
    public final String getFormat() {
        // The result length is 5 plus the sign of the packed position for group 0, and the decoded
        // string is interned so equal formats share one instance.
        flowIndex = (flowSeed + 71) % 128;
        final int[] packedName = {};
        final long packed = ExpandableListView.getPackedPositionForGroup(0);
        final int length = (packed < 0L ? -1 : packed == 0L ? 0 : 1) + 5;
        final Object[] out = new Object[1];
        ALGORITHM(packedName, length, out);
        final String format = ((String) out[0]).intern();
        flowIndex = (flowSeed + 93) % 128;
        return format;
    }

    @Override
    public final byte[] getEncoded() {
        // Lazy fill: the first call builds the bytes from the blob and later calls reuse the
        // cache.
        if (this.NoPadding == null) {
            flowIndex = (flowSeed + 95) % 128;
            this.NoPadding = BytecodeLoader.loadEncoded(this.PKCS5Padding);
        }
        // Returns a copy so callers cannot change the cached bytes.
        final byte[] encoded = ByteArrays.copy(this.NoPadding);
        flowSeed = (flowIndex + 125) % 128;
        return encoded;
    }

    @Override
    public final String getAlgorithm() {
        // Returns the name computed in setBlob without recomputing it.
        final int next = flowSeed + 63;
        final int index = flowIndex = next % 128;
        final String algorithm = this.RSA;
        final int after = index + 87;
        flowSeed = after % 128;
        if (after % 2 != 0) {
            return algorithm;
        }
        final int trap = 49 / 0;
        return algorithm;
    }

    /**
     * Hashes the encoded bytes, the same data equals compares, so equal keys give equal hash
     * codes.
     */
    @Override
    public final int hashCode() {
        final int next = flowIndex + 19;
        flowSeed = next % 128;
        if (next % 2 != 0) {
            final int hash = ByteArrays.hashCode(this.getEncoded());
            flowIndex = (flowSeed + 27) % 128;
            return hash;
        }
        ByteArrays.hashCode(this.getEncoded());
        throw null;
    }

    @Override
    public final boolean equals(final Object o) {
        // Packs this and the argument into the array the static overload expects; the constants
        // and identity hash it also passes are ignored there.
        return (Boolean) ALGORITHM(new Object[] { this, o }, -1580222620, 1580222620, System.identityHashCode(this));
    }

    static {
        // The byte table is set before the counters and the subkey array are initialized.
        ALGORITHM();
        SecretKeyImpl.AES = 0;
        SecretKeyImpl.AES_DFL = 1;
        SecretKeyImpl.flowIndex = 0;
        SecretKeyImpl.flowSeed = 1;
        SecretKeyImpl.subkeys = new int[] {};
    }
}
