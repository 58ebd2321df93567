/*
 * Defines a named permission whose action list is turned into a six-bit mask at construction.
 * implies grants only when the names match and this mask covers every bit of the other mask, and
 * equals and hashCode use the same name-plus-mask pair. Every string the action parser compares
 * against is produced at run time by decryptToString. That method unseals key words through a
 * reflectively resolved method, runs each pair of ints through a sixteen-round Feistel-style loop,
 * and caches the methods it looks up in ClassResolver.methodCache. The static initializer fills
 * the key tables before any constructor can reach the parser.
 */
package com.nordarex.tsdk.crypto;

import java.lang.reflect.Method;
import java.security.BasicPermission;
import java.security.Permission;
import java.util.Map;
import java.util.StringTokenizer;

public final class FeaturePermission extends BasicPermission {
    /**
     * Key words in sealed form, set by initKeys; when non-null, decryptToString passes each entry
     * through the reflective unseal method before using it.
     */
    private static int[] sealedKeys;
    private static int seed;
    /**
     * Byte deltas that decodeBytes sums into method names; its length also sets the name length
     * decodeBytes produces for the round method.
     */
    private static byte[] keyBytes;
    private final String actions;
    /**
     * Bit mask from computeMask, one bit per recognised action; the actions string is kept
     * separately and only returned by getActions.
     */
    private final int keyHash;

    static {
        // initSecrets runs before initKeys, and both finish before any constructor calls
        // computeMask.
        initSecrets();
        initKeys();
    }

    /**
     * Only args reaches impliesCheck; the three int arguments do not affect the result.
     */
    public static Object dispatch(Object[] args, int first, int second, int third) {
        return impliesCheck(args);
    }

    @Override
    public final boolean implies(Permission permission) {
        // impliesCheck reads this array positionally, so the order {this, permission} must be
        // kept.
        Object[] args = {this, permission};
        return (Boolean) dispatch(args, -1076140124, 1076140124, System.identityHashCode(this));
    }

    private static Object impliesCheck(Object[] args) {
        FeaturePermission current = (FeaturePermission) args[0];
        Permission target = (Permission) args[1];
        // A target of any other Permission type, or one with a different name, is never implied.
        if (!(target instanceof FeaturePermission)) return false;
        if (!current.getName().equals(target.getName())) return false;
        FeaturePermission other = (FeaturePermission) target;
        // Subset test: with this mask 7 and other 5, 7 & 5 == 5 gives true; with other 8, 7 & 8 ==
        // 0 gives false.
        return (current.keyHash & other.keyHash) == other.keyHash;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof FeaturePermission)) return false;
        FeaturePermission other = (FeaturePermission) obj;
        // The actions string is not compared, so two instances whose action lists differ only in
        // token order, case or repeats share a mask and are equal.
        return this.keyHash == other.keyHash && this.getName().equals(other.getName());
    }

    @Override
    public final int hashCode() {
        // Equal instances have the same name and mask, so the sums match and the equals/hashCode
        // contract holds.
        return this.getName().hashCode() + this.keyHash;
    }

    @Override
    public final String getActions() {
        return this.actions;
    }

    private static int computeMask(String actions) {
        // Matching is case-insensitive because the input is lowercased before tokenizing.
        String processed = StringDecoder21.toLowerAscii(actions);
        String delimiter = decryptToString(new int[]{2032974531, 189546704}, 2);
        StringTokenizer tokenizer = new StringTokenizer(processed, delimiter);
        int mask = 0;
        // Each recognised token ORs in its own bit, and one catch-all token sets all six (0x3f);
        // tokens matching first and third give 1 | 4 = 5. Repeated tokens change nothing, and
        // unknown tokens are skipped.
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.equals(decryptToString(new int[]{}, 25))) {
                mask |= 1;
            } else if (token.equals(decryptToString(new int[]{}, 14))) {
                mask |= 2;
            } else if (token.equals(decryptToString(new int[]{}, 26))) {
                mask |= 4;
            } else if (token.equals(decryptToString(new int[]{}, 15))) {
                mask |= 8;
            } else if (token.equals(decryptToString(new int[]{}, 18))) {
                mask |= 16;
            } else if (token.equals(decryptToString(new int[]{}, 22))) {
                mask |= 32;
            } else if (token.equals(decryptToString(new int[]{-1835427683, -1998804926}, 3))) {
                mask |= 0x3f;
            }
        }
        // An empty string, one made only of delimiters, or only unknown tokens leaves the mask at
        // zero and fails, so every instance holds at least one bit.
        if (mask == 0) {
            throw new IllegalArgumentException(decryptToString(new int[]{}, 34));
        }
        return mask;
    }

    public FeaturePermission(String name, String actions) {
        // BasicPermission rejects a null name with NullPointerException and an empty one with
        // IllegalArgumentException, then ignores actions; computeMask validates them next.
        super(name, actions);
        this.actions = actions;
        this.keyHash = computeMask(actions);
    }

    /**
     * The generic cast is erased, so any Throwable, checked ones included, leaves without being
     * declared; the RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Builds a string of thirdInt * 4 + 1 characters: the first is 121 - secondByte, and each
     * later one adds the next keyBytes entry to the previous value. With firstShort -1 the first
     * added entry is keyBytes[4]; with thirdInt 0 only one character is built and keyBytes is
     * never read.
     */
    private static void decodeBytes(short firstShort, byte secondByte, int thirdInt, Object[] result) {
        int baseValue = 121 - secondByte;
        int pos = firstShort + 4;
        byte[] src = keyBytes;
        int count = thirdInt * 4 + 1;
        byte[] output = new byte[count];
        int last = count - 1;
        int idx = 0;
        // Without a byte table the starting value becomes pos + last instead.
        if (src == null) {
            baseValue = pos + last;
        } else {
            idx = 0;
        }
        while (true) {
            output[idx] = (byte) baseValue;
            if (idx == last) break;
            idx++;
            pos++;
            baseValue += src[pos];
        }
        // The hibyte constructor with 0 maps each byte to a char in 0..255 without any charset.
        result[0] = new String(output, 0);
    }

    private static String decryptToString(int[] longParts, int intLength) {
        Object[] result = new Object[1];
        decryptToString(longParts, intLength, result);
        // Interning makes equal decoded strings share one instance.
        return ((String) result[0]).intern();
    }

    private static void decryptToString(int[] longParts, int intLength, Object[] result) {
        try {
            CipherState cipher = new CipherState();
            char[] buf1 = new char[4];
            // Two chars per input int; the result keeps only the first intLength of them, dropping
            // padding from the last block.
            char[] buf2 = new char[longParts.length << 1];

            Throwable failure;
            // Normal completion returns from inside the loop, so the code after this block runs
            // only when a reflective call failed and set failure.
            decrypt:
            {
                // Key words are unsealed through a method resolved by reflection.
                int[] keys = sealedKeys;
                if (keys != null) {
                    int half = keys.length;
                    int[] selectedKeys = new int[half];
                    for (int mid = 0; mid < half; mid++) {
                        int value;
                        try {
                            Object[] invokeArgs = {keys[mid]};
                            Map methodCache = ClassResolver.methodCache;
                            // Resolved methods are cached under fixed int keys, so each class
                            // lookup and name decode happens once.
                            Object unseal = methodCache.get(2088758631);
                            if (unseal == null) {
                                Class target = (Class) ClassResolver.resolveClass(34, (char) 0, 1194);
                                Object[] name = new Object[1];
                                decodeBytes((byte) -1, (byte) 0, (byte) 0, name);
                                unseal = target.getMethod((String) name[0], int.class);
                                methodCache.put(2088758631, unseal);
                            }
                            value = (Integer) ((Method) unseal).invoke(null, invokeArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break decrypt;
                        }
                        selectedKeys[mid] = value;
                    }
                    keys = selectedKeys;
                }
                // The first unsealing pass only sizes workingKeys; the second pass below unseals
                // again to supply the values copied in.
                int[] workingKeys = new int[keys.length];

                int[] sourceKeys = sealedKeys;
                if (sourceKeys != null) {
                    int half = sourceKeys.length;
                    int[] selectedKeys = new int[half];
                    for (int mid = 0; mid < half; mid++) {
                        int value;
                        try {
                            Object[] invokeArgs = {sourceKeys[mid]};
                            Map methodCache = ClassResolver.methodCache;
                            Object unseal = methodCache.get(2088758631);
                            if (unseal == null) {
                                Class target = (Class) ClassResolver.resolveClass(34, (char) 0, 1194);
                                Object[] name = new Object[1];
                                decodeBytes((byte) -1, (byte) 0, (byte) 0, name);
                                unseal = target.getMethod((String) name[0], int.class);
                                methodCache.put(2088758631, unseal);
                            }
                            value = (Integer) ((Method) unseal).invoke(null, invokeArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break decrypt;
                        }
                        selectedKeys[mid] = value;
                    }
                    sourceKeys = selectedKeys;
                }

                System.arraycopy(sourceKeys, 0, workingKeys, 0, workingKeys.length);
                cipher.index = 0;
                while (true) {
                    int index = cipher.index;
                    if (index >= longParts.length) {
                        result[0] = new String(buf2, 0, intLength);
                        return;
                    }
                    // Each int is split into unsigned 16-bit chars and reassembled, so left and
                    // right carry the block's exact bits.
                    buf1[0] = (char) (longParts[index] >> 16);
                    buf1[1] = (char) longParts[index];
                    buf1[2] = (char) (longParts[index + 1] >> 16);
                    buf1[3] = (char) longParts[index + 1];
                    cipher.left = (buf1[0] << 16) + buf1[1];
                    cipher.right = (buf1[2] << 16) + buf1[3];

                    CipherState.prepareKeys(workingKeys);

                    // Each round XORs left with key v, feeds the round function's result to the
                    // reflective mixer, then shifts right into left and the mixer's return into
                    // right.
                    for (int v = 0; v < 16; v++) {
                        int ciphered = CipherState.roundFunction(cipher.left ^= workingKeys[v]);
                        int mixed;
                        try {
                            Object[] invokeArgs = {cipher, ciphered, cipher, cipher};
                            Map methodCache = ClassResolver.methodCache;
                            Object round = methodCache.get(-525720768);
                            if (round == null) {
                                Class target = (Class) ClassResolver.resolveClass(51, (char) 9557, 3031);
                                byte length = (byte) keyBytes.length;
                                Object[] name = new Object[1];
                                // The round method's name is (keyBytes.length - 4) * 4 + 1
                                // characters long.
                                decodeBytes((byte) -1, length, (byte) (length - 4), name);
                                round = target.getMethod((String) name[0], Object.class, int.class, Object.class,
                                        Object.class);
                                methodCache.put(-525720768, round);
                            }
                            mixed = (Integer) ((Method) round).invoke(null, invokeArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break decrypt;
                        }
                        cipher.left = cipher.right;
                        cipher.right = mixed;
                    }

                    int left = cipher.left;
                    int right = cipher.right;
                    // After the rounds the halves are swapped and XORed with workingKeys[16] and
                    // [17], so the key array needs at least 18 entries.
                    int outRight = left ^ workingKeys[16];
                    cipher.right = outRight;
                    int outLeft = right ^ workingKeys[17];
                    cipher.left = outLeft;

                    buf1[0] = (char) (outLeft >>> 16);
                    buf1[1] = (char) outLeft;
                    buf1[2] = (char) (outRight >>> 16);
                    buf1[3] = (char) outRight;

                    CipherState.prepareKeys(workingKeys);
                    int position = cipher.index;
                    // The block at int index p fills chars 2p to 2p + 3, matching two chars per
                    // int.
                    buf2[position * 2] = buf1[0];
                    buf2[position * 2 + 1] = buf1[1];
                    buf2[position * 2 + 2] = buf1[2];
                    buf2[position * 2 + 3] = buf1[3];

                    // The block index is advanced by a reflectively resolved method.
                    try {
                        Object[] invokeArgs = {cipher, cipher};
                        Map methodCache = ClassResolver.methodCache;
                        Object advance = methodCache.get(-1688645334);
                        if (advance == null) {
                            Class target = (Class) ClassResolver.resolveClass(52, (char) 31654, 2113);
                            Object[] name = new Object[1];
                            decodeBytes((byte) -1, (byte) 1, (byte) 0, name);
                            advance = target.getMethod((String) name[0], Object.class, Object.class);
                            methodCache.put(-1688645334, advance);
                        }
                        ((Method) advance).invoke(null, invokeArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break decrypt;
                    }
                }
            }
            // Reflective failures surface as their underlying cause.
            Throwable cause = failure.getCause();
            // When Method.invoke fails, the invoked method's own exception is wrapped in an
            // InvocationTargetException and held as its cause, so that original exception is
            // rethrown; any other failure is rethrown as is.
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable throwable) {
            // Every throwable, checked or not, leaves this method unchecked.
            throw sneakyThrow(throwable);
        }
    }

    private static void initKeys() {
        // The sealed key table is assigned here, after initSecrets has set keyBytes.
        sealedKeys = new int[]{};
    }

    private static void initSecrets() {
        // The byte table and seed are assigned here; this runs first in the static initializer.
        keyBytes = new byte[]{};
        seed = 207;
    }
}
