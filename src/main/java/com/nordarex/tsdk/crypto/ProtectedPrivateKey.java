/*
 * Holds a private key parsed from a PrivateKeyInfo as a KeyPartSet plus that info's node chain,
 * and derives everything else from those two. The constructor and deserialization both go through
 * load, which sets the parts, the chain and the upper-cased algorithm name together. The encoded
 * bytes are built lazily from the parts and chain, then cached, and they alone drive equals,
 * hashCode and serialization. The format string is produced at run time by decryptString, which
 * steps a CipherState through methods found by reflection and cached in a shared map.
 */
package com.nordarex.tsdk.crypto;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

public final class ProtectedPrivateKey implements SealedPrivateKey {
    /**
     * Delta bytes read by methodName; initNameTable sets this to an empty array during class
     * initialization.
     */
    private static byte[] nameTable;
    /**
     * Combined in decryptString with a second constant to form the mask XORed into every mixed
     * value.
     */
    private static long xorMask;

    static {
        xorMask = -6615212610843779673L;
        initNameTable();
    }

    /**
     * All four instance fields are transient; writeObject and readObject carry only the encoded
     * bytes and rebuild the rest through load.
     */
    private transient KeyPartSet keyParts;
    private transient AbstractNodeChain nodeChain;
    /**
     * Filled by the first getEncoded call, and null again after deserialization until the next
     * call.
     */
    private transient byte[] encoded;
    private transient String algorithm;

    public ProtectedPrivateKey(PrivateKeyInfo keyInfo) throws IOException {
        this.load(keyInfo);
    }

    /**
     * Returns the algorithm field of args[0], which must be a ProtectedPrivateKey or the cast
     * throws ClassCastException.
     */
    public static Object nameOf(Object[] args, int key, int check, int seed) {
        ProtectedPrivateKey target = (ProtectedPrivateKey) args[0];
        return target.algorithm;
    }

    private void setKey(KeyPartSet keyParts, AbstractNodeChain nodeChain) {
        this.keyParts = keyParts;
        this.nodeChain = nodeChain;
        // The name is computed once per load, so getAlgorithm just reads the stored field.
        this.algorithm = StringDecoder21.toUpperAscii(
                ((EncodedStrings) StringHolder.dispatch(new Object[]{keyParts}, -329340475, 329340475, System.identityHashCode(keyParts))).getValue()
        );
    }

    private void load(PrivateKeyInfo keyInfo) throws IOException {
        // The parser's result is cast to KeyPartSet, so any other return type fails here with
        // ClassCastException.
        KeyPartSet parts = (KeyPartSet) KeyInfoParser.parse(keyInfo);
        this.setKey(parts, keyInfo.getNodeChain());
    }

    @Override
    public String getAlgorithm() {
        return (String) nameOf(new Object[]{this}, -1616960431, 1616960431, System.identityHashCode(this));
    }

    @Override
    public byte[] getEncoded() {
        // Built on first use from keyParts and nodeChain, then reused; hashCode and equals also
        // trigger this build.
        if (this.encoded == null) {
            this.encoded = BytecodeLoader.loadBytes(this.keyParts, this.nodeChain);
        }

        return ByteArrays.copy(this.encoded);
    }

    @Override
    public String getFormat() {
        Object[] result = new Object[1];
        // The decoded string is interned, so equal results share one instance.
        decryptString("", 52453 - (ViewConfiguration.getScrollDefaultDelay() >> 16), result);
        return ((String) result[0]).intern();
    }

    @Override
    public int hashCode() {
        // Hash and equality both come from the encoded bytes, so two keys that compare equal also
        // hash alike.
        return ByteArrays.hash(this.getEncoded());
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other instanceof ProtectedPrivateKey) {
            ProtectedPrivateKey otherKey = (ProtectedPrivateKey) other;
            return ByteArrays.equal(this.getEncoded(), otherKey.getEncoded());
        } else {
            return false;
        }
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        // Every instance field is transient, so these explicit encoded bytes are the only key data
        // written.
        stream.defaultWriteObject();
        stream.writeObject(this.getEncoded());
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        byte[] data = (byte[]) stream.readObject();
        // Going through load restores keyParts, nodeChain and algorithm; the dispatch's last
        // argument comes from the current time.
        this.load((PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{data}, 2071795853, -2071795853, (int) System.currentTimeMillis()));
    }

    // Decodes a string through reflectively loaded cipher methods that step a shared CipherState.
    private static void decryptString(String source, int key, Object[] out) {
        // Each character gets one mix call and one advance call in the first pass, then one more
        // advance call in the second; both loops end only when the advance method moves
        // state.index forward, since nothing else here changes it.
        char[] chars = source.toCharArray();
        CipherState state = new CipherState();
        state.key = key;
        int length = chars.length;
        long[] values = new long[length];
        char[] result = new char[length];
        try {
            state.index = 0;
            while (state.index < chars.length) {
                int index = state.index;
                Map methodCache = RuntimeClasses.methodCache;
                // Found methods are stored in RuntimeClasses.methodCache under fixed int keys, so
                // the reflective class load and getMethod run only on a cache miss.
                Object mixMethod = methodCache.get(-948056705);
                if (mixMethod == null) {
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    Class<?> cipherClass = (Class<?>) RuntimeClasses.loadClass(68 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 32225),
                            934 - View.MeasureSpec.getMode(0));
                    Object[] name = new Object[1];
                    methodName((short) 0, (byte) 0, (byte) 1, name);
                    mixMethod = cipherClass.getMethod((String) name[0], int.class, Object.class, Object.class);
                    methodCache.put(-948056705, mixMethod);
                }
                long mixed = (Long) ((Method) mixMethod).invoke(null, (int) chars[index], state, state);
                // The mix method is called statically with the character and the state, and its
                // Long result is masked before being kept.
                values[index] = mixed ^ (xorMask ^ 0x34278295192ff578L);

                Object advanceMethod = methodCache.get(-1317872680);
                if (advanceMethod == null) {
                    Class<?> cipherClass = (Class<?>) RuntimeClasses.loadClass((android.os.Process.myPid() >> 22) + 46,
                            (char) (43184 - (android.os.Process.myTid() >> 22)),
                            (ViewConfiguration.getTouchSlop() >> 8) + 1106);
                    Object[] name = new Object[1];
                    methodName((short) 0, (byte) 0, (byte) 0, name);
                    advanceMethod = cipherClass.getMethod((String) name[0], Object.class, Object.class);
                    methodCache.put(-1317872680, advanceMethod);
                }
                ((Method) advanceMethod).invoke(null, state, state);
            }

            state.index = 0;
            while (state.index < chars.length) {
                int index = state.index;
                // Narrowing to char keeps the low 16 bits of each stored value.
                result[index] = (char) values[index];
                Map methodCache = RuntimeClasses.methodCache;
                Object advanceMethod = methodCache.get(-1317872680);
                if (advanceMethod == null) {
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    Class<?> cipherClass = (Class<?>) RuntimeClasses.loadClass(46 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                            (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 43183),
                            1106 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                    Object[] name = new Object[1];
                    methodName((short) 0, (byte) 0, (byte) 0, name);
                    advanceMethod = cipherClass.getMethod((String) name[0], Object.class, Object.class);
                    methodCache.put(-1317872680, advanceMethod);
                }
                ((Method) advanceMethod).invoke(null, state, state);
            }
        } catch (Throwable e) {
            // Reflective calls wrap failures in InvocationTargetException, so the cause is
            // unwrapped and rethrown unchecked; on any failure out[0] is never set.
            Throwable cause = e.getCause();
            throw sneakyThrow(cause != null ? cause : e);
        }
        out[0] = new String(result);
    }

    // Builds a reflective method name from a start character and the deltas in nameTable.
    private static void methodName(short tableOffset, byte sizeSeed, byte firstChar, Object[] out) {
        // Reading starts at tableOffset*4+4 and builds size = 1 - sizeSeed*4 bytes; every call
        // here passes 0 for both, so size is 1 and the loop stores the start value and returns
        // without reading the table.
        byte[] table = nameTable;
        int position = tableOffset * 4 + 4;
        int size = 1 - sizeSeed * 4;
        int value = 98 - firstChar;
        byte[] name = new byte[size];
        int count = 0;
        // The static block sets nameTable before any call, so this branch does not run; a null
        // table would shift the start value by size.
        if (table == null) {
            position++;
            value = size + value;
        }
        while (true) {
            int next = count + 1;
            name[count] = (byte) value;
            if (next == size) {
                // The hibyte constructor with 0 maps each byte to the char with the same low 8
                // bits.
                out[0] = new String(name, 0);
                return;
            }
            byte delta = table[position];
            position++;
            value += delta;
            count = next;
        }
    }

    static void initNameTable() {
        nameTable = new byte[]{};
    }

    /**
     * Rethrows any Throwable, checked ones included, without declaring it; the RuntimeException
     * return type lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
