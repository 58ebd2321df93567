/*
 * Configures a KeccakSponge with a digest size limited to 224, 256, 384 or 512 bits, and reports
 * its name as a decoded text prefix followed by bitLength. Text for names and error messages comes
 * from decodeChunks, which maps key words through a reflectively found method, turns each pair of
 * packed words into four chars with a sixteen-round block transform whose mixing and per-block
 * steps are also found by reflection, and caches every Method in DynamicLoader.methodCache.
 * decodeName builds those method names from the static byte table, and rethrow lets any reflective
 * failure escape unchecked.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class Sha2Digest
extends KeccakSponge {
    /**
     * opIndex is rewritten in decodeChunks as opCount plus 23 or 35, modulo 128, but opCount stays
     * 0, so these writes never reach any output.
     */
    private static int opCount; private static int opIndex;
    private static int stateA; private static int stateB;
    private static int[] chunks;

    @Override
    public final int read(byte[] data, int offset) {
        // stateA stays even: it starts at 0 and each write adds an odd number to an odd stateB, so
        // counter is odd, the throw below never fires and stateB stays odd.
        stateB = (stateA + 107) % 128;
        putBits(2, 2);
        int n = super.read(data, offset);
        int counter = stateA + 105;
        stateB = counter % 128;
        if (counter % 2 == 0) throw null;
        return n;
    }

    @Override
    public final String name() {
        // The prefix is decoded from an empty word array with a length of five plus a
        // ViewConfiguration value shifted right sixteen bits; the bit length is then appended in
        // decimal, so a 256-bit instance ends its name in 256.
        StringBuilder sb = new StringBuilder();
        int[] chunkIds = new int[]{};
        Object[] result = new Object[1];
        Sha2Digest.decodeChunks(chunkIds, 5 + (ViewConfiguration.getKeyRepeatDelay() >> 16), result);
        sb.append(((String)result[0]).intern()).append(this.bitLength);
        StringBuilder stringBuilder = sb;
        stateA = (stateB + 49) % 128;
        return stringBuilder.toString();
    }

    /**
     * Reached only from the no-argument constructor; the fixed 256 still passes through
     * validateSize, which advances stateA.
     */
    private Sha2Digest(DigestConfig conf) {
        super(Sha2Digest.validateSize(256), conf);
    }

    public Sha2Digest(int size) {
        // validateSize is static, so it can run in the super argument list and reject a bad size
        // before the superclass constructor starts.
        super(Sha2Digest.validateSize(size), DigestConfig.DEFAULT);
    }

    public Sha2Digest() {
        this(DigestConfig.DEFAULT);
    }

    private static int validateSize(int digestSize) {
        // stateB is odd, so counter + 123 is even and the parity throw after the check never
        // fires; a size of 100 throws with the first decoded fragment, then 100, then the second
        // fragment.
        int counter = stateB;
        stateA = (counter + 13) % 128;
        if (!(digestSize == 224 || digestSize == 256 || digestSize == 384 || digestSize == 512)) {
            StringBuilder stringBuilder = new StringBuilder();
            int[] chunkIds = new int[]{};
            Object[] result = new Object[1];
            Sha2Digest.decodeChunks(chunkIds, 12 + KeyEvent.keyCodeFromString(""), result);
            stringBuilder.append(((String)result[0]).intern()).append(digestSize);
            chunkIds = new int[]{};
            result = new Object[1];
            Sha2Digest.decodeChunks(chunkIds, 24 + View.resolveSizeAndState(0, 0, 0), result);
            String string = stringBuilder.append(((String)result[0]).intern()).toString();
            throw new IllegalArgumentException(string);
        }
        counter += 123;
        stateA = counter % 128;
        if (counter % 2 != 0) throw null;
        return digestSize;
    }

    // Decodes a packed string; the key table and the round steps are resolved reflectively.
    private static void decodeChunks(int[] chunkIds, int length, Object[] result) {
        try {
            CipherState scrambler = new CipherState();
            char[] scratch = new char[4];
            char[] decoded = new char[chunkIds.length * 2];
            int[] keys = Sha2Digest.chunks;
            Throwable error;
            decode: {
                // Each entry of chunks goes through the int-to-int method cached under 2088758631;
                // the length of the mapped array sets the size of resolved.
                if (keys != null) {
                    int count = keys.length;
                    int[] mapped = new int[count];
                    for (int k = 0; k < count; k++) {
                        int value;
                        try {
                            Object[] callArgs = {keys[k]};
                            Map methodCache = DynamicLoader.methodCache;
                            Object method = methodCache.get(2088758631);
                            if (method == null) {
                                // On a cache miss the class is loaded with arguments built from
                                // Android framework values, and the method is looked up under the
                                // name decodeName returns; later calls reuse the cached Method.
                                Class type = (Class) DynamicLoader.loadClass((ViewConfiguration.getFadingEdgeLength() >> 16) + 34,
                                        (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)),
                                        (ViewConfiguration.getFadingEdgeLength() >> 16) + 1194);
                                Object[] nameHolder = new Object[1];
                                Sha2Digest.decodeName(0, (byte) 0, 0, nameHolder);
                                method = type.getMethod((String) nameHolder[0], int.class);
                                methodCache.put(2088758631, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable t) {
                            // Any failure, including an InvocationTargetException, is stored and
                            // leaves the whole decode block, so result[0] is never written.
                            error = t;
                            break decode;
                        }
                        mapped[k] = value;
                    }
                    keys = mapped;
                }
                int count = keys.length;
                int[] resolved = new int[count];
                int[] source = Sha2Digest.chunks;
                // The values copied into resolved come from this second pass over chunks, through
                // the same cached method.
                if (source != null) {
                    int sourceCount = source.length;
                    int[] mapped = new int[sourceCount];
                    for (int k = 0; k < sourceCount; k++) {
                        opIndex = (opCount + 23) % 128;
                        int value;
                        try {
                            Object[] callArgs = {source[k]};
                            Map methodCache = DynamicLoader.methodCache;
                            Object method = methodCache.get(2088758631);
                            if (method == null) {
                                Class type = (Class) DynamicLoader.loadClass(34 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                                        (char) View.getDefaultSize(0, 0), ImageFormat.getBitsPerPixel(0) + 1195);
                                Object[] nameHolder = new Object[1];
                                Sha2Digest.decodeName(0, (byte) 0, 0, nameHolder);
                                method = type.getMethod((String) nameHolder[0], int.class);
                                methodCache.put(2088758631, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable t) {
                            error = t;
                            break decode;
                        }
                        mapped[k] = value;
                    }
                    source = mapped;
                }
                // resolved holds the round keys; the block loop reads indices 0 through 17, so at
                // least eighteen are needed.
                System.arraycopy(source, 0, resolved, 0, count);
                scrambler.index = 0;
                // scrambler.index is set only once, just above, so the loop ends only if one of
                // the reflective calls, which all receive scrambler, moves it forward.
                blocks: while (true) {
                    int index = scrambler.index;
                    if (index >= chunkIds.length) {
                        result[0] = new String(decoded, 0, length);
                        return;
                    }
                    opIndex = (opCount + 35) % 128;
                    int word = chunkIds[index];
                    // A word splits into a high and a low char, so 0x00410042 yields 0x0041 and
                    // 0x0042; reading index + 1 means each block needs two words.
                    char high = scratch[0] = (char) (word >> 16);
                    char low = scratch[1] = (char) word;
                    char nextHigh = scratch[2] = (char) (chunkIds[index + 1] >> 16);
                    index++;
                    char nextLow = scratch[3] = (char) chunkIds[index];
                    scrambler.left = (high << 16) + low;
                    scrambler.right = (nextHigh << 16) + nextLow;
                    CipherState.permuteKeys(resolved);
                    // In each round left is XORed with that round's key and passed through
                    // roundFunction and the reflective mixer; the old right then becomes left and
                    // the mixer result becomes right.
                    for (int round = 0; round < 16; ++round) {
                        int rotVal = CipherState.roundFunction(scrambler.left ^= resolved[round]);
                        int mixed;
                        try {
                            Object[] callArgs = {scrambler, rotVal, scrambler, scrambler};
                            Map methodCache = DynamicLoader.methodCache;
                            Object method = methodCache.get(-525720768);
                            if (method == null) {
                                // The char argument shifts by the sign of
                                // SystemClock.elapsedRealtimeNanos(); later rounds and blocks
                                // reuse the Method cached under -525720768.
                                int first = 51 - (ViewConfiguration.getEdgeSlop() >> 16);
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                Class type = (Class) DynamicLoader.loadClass(first,
                                        (char) (9558
                                        - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)),
                                        (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 3031);
                                Object[] nameHolder = new Object[1];
                                Sha2Digest.decodeName(0, (byte) 0, (byte) blob.length, nameHolder);
                                method = type.getMethod((String) nameHolder[0], Object.class, int.class, Object.class, Object.class);
                                methodCache.put(-525720768, method);
                            }
                            mixed = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable t) {
                            error = t;
                            break blocks;
                        }
                        scrambler.left = scrambler.right;
                        scrambler.right = mixed;
                    }
                    int left = scrambler.left;
                    int right = scrambler.right;
                    // The halves swap once more after the rounds: old left XOR resolved[16]
                    // becomes right, and old right XOR resolved[17] becomes left.
                    int tmp = left ^ resolved[16];
                    scrambler.right = tmp;
                    int outLeft = right ^ resolved[17];
                    scrambler.left = outLeft;
                    // Output order is left high, left low, right high, right low, the same order
                    // in which input chars were read.
                    scratch[0] = (char)(outLeft >>> 16);
                    scratch[1] = (char)outLeft;
                    scratch[2] = (char)(tmp >>> 16);
                    scratch[3] = (char)tmp;
                    CipherState.permuteKeys(resolved);
                    int base = scrambler.index;
                    // Chars land at twice scrambler.index, so index 2 fills decoded[4] to
                    // decoded[7]; decoded holds two chars per input word, and the final String is
                    // cut to length.
                    decoded[base * 2] = scratch[0];
                    decoded[base * 2 + 1] = scratch[1];
                    decoded[base * 2 + 2] = scratch[2];
                    decoded[base * 2 + 3] = scratch[3];
                    // This per-block call runs only after the block's four chars are stored, and
                    // it takes scrambler as both arguments.
                    try {
                        Object[] callArgs = {scrambler, scrambler};
                        Map methodCache = DynamicLoader.methodCache;
                        Object method = methodCache.get(-1688645334);
                        if (method == null) {
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            Class type = (Class) DynamicLoader.loadClass((globalActionKeyTimeout < 0L ? -1
                                    : globalActionKeyTimeout == 0L ? 0 : 1) + 51,
                                    (char) (31654 - ExpandableListView.getPackedPositionType(0L)),
                                    2113 - View.MeasureSpec.getSize(0));
                            Object[] nameHolder = new Object[1];
                            Sha2Digest.decodeName(0, (byte) 0, 1, nameHolder);
                            method = type.getMethod((String) nameHolder[0], Object.class, Object.class);
                            methodCache.put(-1688645334, method);
                        }
                        ((Method) method).invoke(null, callArgs);
                    } catch (Throwable t) {
                        error = t;
                        break blocks;
                    }
                }
            }
            // Both labeled breaks land here; a wrapped cause is thrown instead of its wrapper, and
            // the outer catch passes either one through rethrow unchanged.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Builds a method name from the byte table.
    private static void decodeName(int halfLength, byte offset, int seed, Object[] result) {
        // The result has 2 * halfLength + 1 chars: the first is 121 - seed, and each later one
        // adds the next signed byte of blob, read from 2 * offset + 4 on; every call here passes
        // halfLength 0, so only the first char is made and blob is not read.
        byte[] source = blob;
        int position = offset * 2 + 4;
        int length = halfLength * 2 + 1;
        int value = 121 - seed;
        byte[] bytes = new byte[length];
        int index = -1;
        int last = length - 1;
        if (source == null) {
            position++;
            index = -1;
            value = last + value;
        }
        while (true) {
            index++;
            bytes[index] = (byte) value;
            if (index == last) {
                // With a high byte of 0, each char is its byte taken as unsigned, from 0 to 255.
                result[0] = new String(bytes, 0);
                return;
            }
            byte step = source[position];
            position++;
            value = step + value;
        }
    }

    static {
        // blob and blobSeed have no declared initializers, so the values initStatics sets stay in
        // place even though those fields are declared after this block.
        Sha2Digest.initStatics();
        opCount = 0;
        opIndex = 1;
        stateA = 0;
        stateB = 1;
        chunks = new int[]{};
    }

    static void initStatics() {
        Sha2Digest.blob = new byte[]{};
        Sha2Digest.blobSeed = 146;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception leave a method that does not declare
        // it; this method never returns, and callers write throw rethrow(...) only to satisfy the
        // compiler's flow analysis.
        throw (T) thrown;
    }

    private static byte[] blob;
    private static int blobSeed;
}
