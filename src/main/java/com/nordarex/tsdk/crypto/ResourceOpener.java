/*
 * Reads a request object from a Source2. readPayload takes the vector the source yields, wraps it
 * in a DerSequence and builds a HeaderedRequest from it. getPayload is the unchecked form: it
 * rethrows an IOException or IllegalArgumentException as a StateCauseException whose message comes
 * from decodeText. decodeText and buildKeyString produce text from the static tables by calling
 * helper methods found through reflection and kept in ClassCache.methodCache under integer keys,
 * so each helper is resolved once and then shared. Static counters are rewritten on each call, and
 * their parity gates readPayload's return.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

public final class ResourceOpener implements PayloadSource {
    /**
     * Filled by initKeys and read by buildKeyString, which adds the bytes one by one into a
     * running value.
     */
    private static byte[] keyBytes = null;
    /**
     * decodeText masks this with 1 or 0xa to get the seeds it passes to buildKeyString.
     */
    private static int keyOffset;
    private static int listenerState;
    private static int navigationState;
    private static int itemViewType;
    private static int menuResId;
    /**
     * Passed unchanged as the third argument of every per-character helper call in decodeText.
     */
    private static long charTable;
    /**
     * Source characters for decodeText, read at start + index.
     */
    private static char[] expectedValue;
    /**
     * The only per-instance state; readPayload reads each request from it.
     */
    private Source2 source;

    static {
        keyOffset = 0;
        // initKeys runs after keyOffset is zeroed, so keyOffset ends at 23. Reversing these two
        // lines would leave it at 0.
        initKeys();
        listenerState = 0;
        navigationState = 1;
        itemViewType = 0;
        menuResId = 1;
        charTable = -4058508803694789411L;
        expectedValue = new char[]{};
    }

    // Decodes a string from the character table through reflectively resolved helpers.
    private static void decodeText(int count, int start, char key, Object[] out) {
        try {
            Counter counter = new Counter();
            long[] values = new long[count];
            counter.index = 0;
            int n = navigationState + 87;
            listenerState = n % 128;
            int n2 = n % 2;
            try {
                while (true) {
                    int index = counter.index;
                    if (index >= count) {
                        break;
                    }
                    char encoded = expectedValue[start + index];
                    // Each character first goes through the helper cached under 1073987954, which
                    // takes an int and yields a Long.
                    Object[] mapArgs = {(int) encoded};
                    Map cache = ClassCache.methodCache;
                    Object method = cache.get(1073987954);
                    // Resolved only on a cache miss. The class comes from ClassCache.loadClass
                    // with arguments computed from framework calls, and the method name comes from
                    // buildKeyString.
                    if (method == null) {
                        int length = TextUtils.lastIndexOf("", '0', 0) + 36;
                        char classKey = (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 54922);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        Class owner = (Class) ClassCache.loadClass(length, classKey,
                                (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 2692);
                        byte seed = (byte) (keyOffset & 1);
                        byte offset = (byte) (seed - 1);
                        Object[] name = new Object[1];
                        buildKeyString(seed, offset, (byte) offset, name);
                        method = owner.getMethod((String) name[0], int.class);
                        cache.put(1073987954, method);
                    }
                    long mapped = (Long) ((Method) method).invoke(null, mapArgs);

                    long position = counter.index;
                    long tableSeed = charTable;
                    // Arguments in order are the mapped value, the position, charTable and the key
                    // char as an int. The Long result is stored for this position.
                    Object[] decodeArgs = new Object[4];
                    decodeArgs[3] = (int) key;
                    decodeArgs[2] = tableSeed;
                    decodeArgs[1] = position;
                    decodeArgs[0] = mapped;
                    method = cache.get(1625422853);
                    if (method == null) {
                        int length = ExpandableListView.getPackedPositionType(0L) + 47;
                        long threadTime = SystemClock.currentThreadTimeMillis();
                        Class owner = (Class) ClassCache.loadClass(length,
                                (char) (60673 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)),
                                2431 - View.getDefaultSize(0, 0));
                        byte seed = (byte) 0;
                        byte offset = (byte) seed;
                        Object[] name = new Object[1];
                        buildKeyString(seed, offset, (byte) offset, name);
                        Class[] parameterTypes = new Class[4];
                        parameterTypes[0] = long.class;
                        parameterTypes[1] = long.class;
                        parameterTypes[2] = long.class;
                        parameterTypes[3] = int.class;
                        method = owner.getMethod((String) name[0], parameterTypes);
                        cache.put(1625422853, method);
                    }
                    values[index] = (Long) ((Method) method).invoke(null, decodeArgs);

                    method = cache.get(-9173745);
                    if (method == null) {
                        int length = AndroidCharacter.getMirror('0') - 10;
                        float complexValue = TypedValue.complexToFloat(0);
                        Class owner = (Class) ClassCache.loadClass(length,
                                (char) (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1),
                                (ViewConfiguration.getLongPressTimeout() >> 16) + 896);
                        byte seed = (byte) (keyOffset & 0xa);
                        byte offset = (byte) (seed - 2);
                        Object[] name = new Object[1];
                        buildKeyString(seed, offset, (byte) offset, name);
                        method = owner.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-9173745, method);
                    }
                    ((Method) method).invoke(null, new Object[]{counter, counter});
                }

                // Second pass: narrows each long to a char, stepping the same counter through the
                // same cached helper.
                char[] chars = new char[count];
                counter.index = 0;
                int n3 = navigationState + 71;
                listenerState = n3 % 128;
                int n4 = n3 % 2;
                while (true) {
                    int index = counter.index;
                    if (index >= count) {
                        out[0] = new String(chars);
                        return;
                    }
                    chars[index] = (char) (int) values[index];
                    Map cache = ClassCache.methodCache;
                    Object method = cache.get(-9173745);
                    // Shares key -9173745 with the first loop, so whichever lookup runs first
                    // resolves the method and the other reuses it.
                    if (method == null) {
                        Class owner = (Class) ClassCache.loadClass(38 - Color.green(0),
                                (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)),
                                (ViewConfiguration.getTouchSlop() >> 8) + 896);
                        byte seed = (byte) (keyOffset & 0xa);
                        byte offset = (byte) (seed - 2);
                        Object[] name = new Object[1];
                        buildKeyString(seed, offset, (byte) offset, name);
                        method = owner.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-9173745, method);
                    }
                    ((Method) method).invoke(null, new Object[]{counter, counter});
                }
            } catch (Throwable e) {
                // Any caught throwable with a cause is replaced by that cause. A failure inside a
                // reflected helper therefore surfaces as its own exception rather than as the
                // wrapper that Method.invoke puts around it.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    static HeaderedRequest createRequest(Source2 source) throws IOException {
        HeaderedRequest req;
        try {
            // An IOException from readVector passes through untouched. An IllegalArgumentException
            // from building the sequence or request becomes a WrappedIOException with the same
            // message and cause, so callers see only IOException.
            req = new HeaderedRequest(new DerSequence(source.readVector()));
        } catch (IllegalArgumentException e) {
            throw new WrappedIOException(e.getMessage(), e);
        }
        // itemViewType becomes (menuResId + 107) mod 128; the request is returned either way.
        int v2 = menuResId + 107;
        itemViewType = v2 % 128;
        int tmp = v2 % 2;
        return req;
    }

    @Override
    public final PayloadWriter getPayload() {
        // menuResId becomes (itemViewType + 45) mod 128. With both counters at their start values
        // this gives 45, and readPayload then sees 45 + 119 = 164, which is even, so it returns.
        int v2 = itemViewType + 45;
        menuResId = v2 % 128;
        int tmp = v2 % 2;
        PayloadWriter result;
        try {
            result = readPayload();
        } catch (IOException ex) {
            int a = 24 - (ViewConfiguration.getJumpTapTimeout() >> 16);
            int b = AndroidCharacter.getMirror('0') - 48;
            char c = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
            Object[] out = new Object[1];
            decodeText(a, b, c, out);
            throw new StateCauseException(((String) out[0]).intern(), ex);
        } catch (IllegalArgumentException ex) {
            int a = 24 - View.MeasureSpec.makeMeasureSpec(0, 0);
            int b = TextUtils.indexOf("", '0') + 1;
            char c = (char) (android.os.Process.getGidForName("") + 1);
            Object[] out = new Object[1];
            decodeText(a, b, c, out);
            throw new StateCauseException(((String) out[0]).intern(), ex);
        }
        // Leaves itemViewType at (menuResId + 99) mod 128, which is 16 in the example above.
        int v3 = menuResId + 99;
        itemViewType = v3 % 128;
        int tmp2 = v3 % 2;
        return result;
    }

    @Override
    public final PayloadWriter readPayload() throws IOException {
        int v2 = menuResId + 105;
        itemViewType = v2 % 128;
        int tmp = v2 % 2;
        HeaderedRequest req = createRequest(source);
        v2 = menuResId + 119;
        itemViewType = v2 % 128;
        // Returns only when menuResId + 119 is even, that is, when menuResId is odd. An even
        // menuResId reaches throw null, raising a NullPointerException. readPayload never changes
        // menuResId itself, so a direct call depends on the value last set by getPayload or by the
        // static initializer, which sets it to 1.
        if (v2 % 2 == 0) {
            return req;
        }
        throw null;
    }

    public ResourceOpener(Source2 source) {
        this.source = source;
    }

    // Builds a string from the key bytes, starting at the given seed.
    private static void buildKeyString(byte b, int i, int i1, Object[] out) {
        // Output length is 1 - 4 * i1 and key bytes are read from position 4 - 3 * i. Every caller
        // passes the same value for i and i1.
        int size = 1 - i1 * 4;
        byte[] src = keyBytes;
        int value = b + 99;
        int srcPos = 4 - i * 3;
        byte[] buf = new byte[size];
        int last = size - 1;
        int index = 0;
        if (src == null) {
            value += last;
            srcPos++;
        }
        while (true) {
            // Each byte is the running value, which starts at b + 99 and grows by the next key
            // byte; it is truncated to a byte when stored.
            buf[index] = (byte) value;
            if (index == last) {
                // The hibyte constructor maps each byte to a char whose high byte is zero.
                out[0] = new String(buf, 0);
                return;
            }
            index++;
            value = src[srcPos] + value;
            srcPos++;
        }
    }

    /**
     * Must run before buildKeyString reads keyBytes; the static initializer calls it.
     */
    static void initKeys() {
        keyBytes = new byte[]{};
        keyOffset = 23;
    }

    /**
     * Throws the given throwable unchanged, letting checked exceptions escape undeclared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
