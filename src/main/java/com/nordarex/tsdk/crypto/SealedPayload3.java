/*
 * Holds a key type, four fixed-length byte fields (header, salt, iv, mac) and a set of cipher
 * parameters, and turns them into or out of one flat byte layout. Instances come only from
 * Factory: its with* setters store values through Factory.dispatch, and build runs the private
 * constructor. The constructor either parses an encoded array held by the factory or assembles the
 * payload from the separate parts, checking lengths and filling gaps with zero bytes. encode
 * writes the same layout back, and toBytes delegates to it. Error texts come from decodeString,
 * which calls its helper methods by reflection cached in MethodCache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 封装有效载荷.
 * <pre>
 *     | index (4) | header | salt | iv | mac | 序列化的 CipherParams2 |
 * </pre>
 * header, salt, iv, mac 各占 {@link KeyType#getHashLength()} 字节.
 */
public final class SealedPayload3 extends LabeledEntry implements ByteSource5 {

    // 方法名解码表
    private static byte[] nameTable;
    private static int nameSeed;

    // 控制流混淆计数器
    private static int decodeCounter;
    private static int decodeParity;
    /**
     * accessCounter and accessParity are touched only by getKeyType, and nothing it returns
     * depends on them.
     */
    private static int accessCounter;
    private static int accessParity;

    // 字符串解码参数
    private static long charKey;
    /**
     * Source characters that decodeString reads from; the caller's offset chooses where one
     * message starts and its length says how many characters it spans.
     */
    private static char[] encodedChars;

    /**
     * Its hash length sets the size of each of the four fixed fields, and its MAC length bounds
     * the valid index range.
     */
    private final KeyType keyType;

    /**
     * These four arrays each hold hashLength bytes. They are sliced from an encoded payload, taken
     * from the factory after a length check, or created zero-filled.
     */
    private final byte[] headerBytes;

    private final byte[] saltBytes;

    private final byte[] ivBytes;

    private final byte[] macBytes;

    /**
     * Assigned in the constructor on every path that returns normally. Being volatile, a thread
     * that later reads it sees that write; encode reads it for the index and for the serialized
     * state.
     */
    private volatile CipherParams2 cipherParams;

    static {
        // Runs on class load, so the name table exists before any decodeName call reads it.
        initNameTable();
        decodeCounter = 0;
        decodeParity = 1;
        accessCounter = 0;
        accessParity = 1;
        // Passed unchanged to every mix call in decodeString, together with the position and the
        // per-message key.
        charKey = -3916929464554103617L;
        encodedChars = new char[]{};
    }

    /**
     * Builds a String of length chars into out[0] in two passes. The first pass, for each
     * position, maps a source character to a long through one reflected method and mixes it with
     * position, charKey and key through another. The second pass narrows each long to a char.
     * Callers pass a one-element array and read the text back from it.
     */
    private static void decodeString(int length, int offset, char key, Object[] out) {
        try {
            // The cursor is the loop index for both passes. Only the reflected step method, which
            // gets the cursor as both of its arguments, moves cursor.position, so each pass relies
            // on that call to advance.
            LoopCursor cursor = new LoopCursor();
            // Holds one mixed value per output character and is filled in order of cursor
            // position.
            long[] decoded = new long[length];
            cursor.position = 0;
            Throwable error;
            while (true) {
                int position = cursor.position;
                // When every position has a value, the cursor is reset to 0 and the second pass
                // starts.
                if (position >= length) {
                    char[] chars = new char[length];
                    cursor.position = 0;
                    while (true) {
                        int charPosition = cursor.position;
                        // 16 means a position is still unfilled; any other value means all chars
                        // are set and the string is handed back.
                        if ((charPosition < length ? 16 : 59) != 16) {
                            out[0] = new String(chars);
                            return;
                        }
                        int next = decodeParity + 97;
                        decodeCounter = next % 128;
                        int parity = next % 2;
                        // The narrowing cast keeps only the low 16 bits of each mixed long.
                        chars[charPosition] = (char) decoded[charPosition];
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            // Reflected methods are cached in MethodCache.methods under fixed int
                            // keys. The class and name lookup therefore runs only on a cache miss,
                            // and every step call in both passes shares the key -9173745.
                            Map methods = MethodCache.methods;
                            Object stepMethod = methods.get(-9173745);
                            if (stepMethod == null) {
                                int classKey = Gravity.getAbsoluteGravity(0, 0) + 38;
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                // On a miss, MethodCache.resolveClass gets three arguments built
                                // from platform calls to find the owning class, and decodeName
                                // supplies the method name.
                                Class owner = (Class) MethodCache.resolveClass(classKey,
                                        (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1),
                                        View.resolveSize(0, 0) + 896);
                                byte nameStart = 0;
                                byte nameCount = nameStart;
                                Object[] name = new Object[1];
                                // With count 0, decodeName returns a one-character name without
                                // reading the table.
                                decodeName(nameStart, nameCount, nameCount, name);
                                stepMethod = owner.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(-9173745, stepMethod);
                            }
                            ((Method) stepMethod).invoke(null, args);
                        } catch (Throwable e) {
                            // Any failure here ends both loops; the error is unwrapped and
                            // rethrown after the outer loop.
                            error = e;
                            break;
                        }
                    }
                    break;
                }
                // The parity of this counter picks one of two branches. Each branch converts one
                // character, mixes it, stores it at the current position and then advances the
                // cursor.
                int next = decodeCounter + 21;
                decodeParity = next % 128;
                if ((next % 2 == 0 ? 1 : 0) != 0) {
                    char encoded = encodedChars[offset % position];
                    Map methods;
                    long charValue;
                    try {
                        // The char is widened to int and boxed so that it matches the reflected
                        // method's single int parameter.
                        Object[] args = {(int) encoded};
                        methods = MethodCache.methods;
                        Object charMethod = methods.get(1073987954);
                        if (charMethod == null) {
                            int classKey = ImageFormat.getBitsPerPixel(0) + 36;
                            char classSalt = (char) (TextUtils.getOffsetBefore("", 0) + 54922);
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            Class owner = (Class) MethodCache.resolveClass(classKey, classSalt,
                                    (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 2692);
                            byte nameStart = 0;
                            byte nameCount = nameStart;
                            Object[] name = new Object[1];
                            decodeName(nameStart, nameCount, (byte) (nameCount + 1), name);
                            charMethod = owner.getMethod((String) name[0], int.class);
                            methods.put(1073987954, charMethod);
                        }
                        // The reflected method returns a boxed Long, which is unboxed as the
                        // character's numeric value.
                        charValue = (Long) ((Method) charMethod).invoke(null, args);
                    } catch (Throwable e) {
                        error = e;
                        break;
                    }
                    // The mix takes the converted character, the current position as a long,
                    // charKey and the caller's key widened to int, in that argument order.
                    long step = cursor.position;
                    long seed = charKey;
                    long mixed;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = seed;
                        args[1] = step;
                        args[0] = charValue;
                        Object mixMethod = methods.get(1625422853);
                        if (mixMethod == null) {
                            Class owner = (Class) MethodCache.resolveClass(View.resolveSize(0, 0) + 47,
                                    (char) (60672 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)),
                                    TextUtils.indexOf("", '0', 0, 0) + 2432);
                            byte nameStart = 0;
                            byte nameCount = nameStart;
                            Object[] name = new Object[1];
                            decodeName(nameStart, nameCount, (byte) (nameCount + 2), name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            parameterTypes[3] = int.class;
                            // The looked-up signature (long, long, long, int) must match the order
                            // of the four boxed arguments above, or getMethod fails.
                            mixMethod = owner.getMethod(methodName, parameterTypes);
                            methods.put(1625422853, mixMethod);
                        }
                        mixed = (Long) ((Method) mixMethod).invoke(null, args);
                    } catch (Throwable e) {
                        error = e;
                        break;
                    }
                    decoded[position] = mixed;
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object stepMethod = methods.get(-9173745);
                        if (stepMethod == null) {
                            Class owner = (Class) MethodCache.resolveClass(38
                                    - (ViewConfiguration.getMinimumFlingVelocity() >> 16), (char) Color.blue(0),
                                    895 - ImageFormat.getBitsPerPixel(0));
                            byte nameStart = 0;
                            byte nameCount = nameStart;
                            Object[] name = new Object[1];
                            decodeName(nameStart, nameCount, nameCount, name);
                            stepMethod = owner.getMethod((String) name[0], Object.class, Object.class);
                            methods.put(-9173745, stepMethod);
                        }
                        ((Method) stepMethod).invoke(null, args);
                        // continue keeps the first pass going. Falling through to the break below
                        // happens only when the step call threw.
                        continue;
                    } catch (Throwable e) {
                        error = e;
                    }
                } else {
                    // The source index is offset plus position; for example, offset 15 and
                    // position 3 read encodedChars[18].
                    char encoded = encodedChars[offset + position];
                    Map methods;
                    long charValue;
                    try {
                        Object[] args = {(int) encoded};
                        methods = MethodCache.methods;
                        Object charMethod = methods.get(1073987954);
                        if (charMethod == null) {
                            int classKey = 35 - (android.os.Process.myPid() >> 22);
                            char classSalt = (char) (TextUtils.lastIndexOf("", '0', 0) + 54923);
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            Class owner = (Class) MethodCache.resolveClass(classKey, classSalt,
                                    2694 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1));
                            byte nameStart = 0;
                            byte nameCount = nameStart;
                            Object[] name = new Object[1];
                            decodeName(nameStart, nameCount, (byte) (nameCount + 1), name);
                            charMethod = owner.getMethod((String) name[0], int.class);
                            methods.put(1073987954, charMethod);
                        }
                        charValue = (Long) ((Method) charMethod).invoke(null, args);
                    } catch (Throwable e) {
                        error = e;
                        break;
                    }
                    long step = cursor.position;
                    long seed = charKey;
                    long mixed;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = seed;
                        args[1] = step;
                        args[0] = charValue;
                        Object mixMethod = methods.get(1625422853);
                        if (mixMethod == null) {
                            // As in the other branch, the three resolveClass arguments come from
                            // platform calls, and the method found is cached under the same key.
                            int classKey = 47 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                            char classSalt = (char) (View.combineMeasuredStates(0, 0) + 60672);
                            float maxVolume = AudioTrack.getMaxVolume();
                            Class owner = (Class) MethodCache.resolveClass(classKey, classSalt,
                                    (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 2430);
                            byte nameStart = 0;
                            byte nameCount = nameStart;
                            Object[] name = new Object[1];
                            decodeName(nameStart, nameCount, (byte) (nameCount + 2), name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            parameterTypes[3] = int.class;
                            mixMethod = owner.getMethod(methodName, parameterTypes);
                            methods.put(1625422853, mixMethod);
                        }
                        mixed = (Long) ((Method) mixMethod).invoke(null, args);
                    } catch (Throwable e) {
                        error = e;
                        break;
                    }
                    decoded[position] = mixed;
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object stepMethod = methods.get(-9173745);
                        if (stepMethod == null) {
                            Class owner = (Class) MethodCache.resolveClass(37 - TextUtils.indexOf("", '0'),
                                    (char) (ViewConfiguration.getTapTimeout() >> 16),
                                    895 - ImageFormat.getBitsPerPixel(0));
                            byte nameStart = 0;
                            byte nameCount = nameStart;
                            Object[] name = new Object[1];
                            decodeName(nameStart, nameCount, nameCount, name);
                            stepMethod = owner.getMethod((String) name[0], Object.class, Object.class);
                            methods.put(-9173745, stepMethod);
                        }
                        ((Method) stepMethod).invoke(null, args);
                        continue;
                    } catch (Throwable e) {
                        error = e;
                    }
                }
                // Reached only after a catch has set error, so error is non-null at the rethrow
                // below.
                break;
            }
            // Method.invoke wraps any exception thrown by the target in InvocationTargetException.
            // Rethrowing its cause gives callers the original exception type.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            // sneakyThrow lets checked throwables escape a method that declares none, without
            // wrapping them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Uses one of two sources, picked by whether the factory holds encoded bytes: parse that
     * array, or build from the separate parts. Every invalid input throws instead of leaving a
     * partial object.
     */
    private SealedPayload3(final Factory factory) {
        super(true, labelOf(factory));

        // The dispatch codes sum to 3, which Factory.dispatch routes to the factory's keyType.
        this.keyType = (KeyType) Factory.dispatch(new Object[]{factory}, 118780906, -118780903,
                (int) System.currentTimeMillis());
        // A null key type skips everything below to the end, where a NullPointerException is
        // thrown.
        if (keyType != null) {
            final int hashLength = keyType.getHashLength();

            // Codes summing to 2 route to getTag. A non-null array here means an existing payload
            // is parsed and the separate parts are ignored.
            final byte[] encoded = (byte[]) Factory.dispatch(new Object[]{factory}, 272653226, -272653224,
                    (int) System.currentTimeMillis());
            if (encoded != null) {
                final int macLength = keyType.getMacLength();
                // The index is the value ByteBuffer2Helper reads at offset 0 of the encoded bytes,
                // the same offset encode writes it to.
                final int index = (Integer) ByteBuffer2Helper.dispatch(new Object[]{encoded, 0}, 405446168,
                        -405446160, 0);
                // An index that PayloadCodec rejects for this MAC length is refused before any
                // slicing happens.
                if (PayloadCodec.isValidIndex(macLength, index)) {
                    // The fixed fields follow the 4-byte index. For hashLength 32 they sit at 4,
                    // 36, 68 and 100, and the state starts at 132.
                    this.headerBytes = PayloadCodec.extractBytes(encoded, 4, hashLength);
                    int saltOffset = hashLength + 4;
                    this.saltBytes = PayloadCodec.extractBytes(encoded, saltOffset, hashLength);
                    int ivOffset = saltOffset + hashLength;
                    this.ivBytes = PayloadCodec.extractBytes(encoded, ivOffset, hashLength);
                    int macOffset = ivOffset + hashLength;
                    this.macBytes = PayloadCodec.extractBytes(encoded, macOffset, hashLength);
                    int stateOffset = macOffset + hashLength;
                    // The rest of the array is the serialized state; a 200-byte input with
                    // hashLength 32 gives 200 - 132 = 68 state bytes.
                    byte[] stateBytes = PayloadCodec.extractBytes(encoded, stateOffset, encoded.length - stateOffset);
                    try {
                        CipherParams2 imported = (CipherParams2) PayloadCodec.deserialize(stateBytes,
                                CipherParams2.class);
                        // The leading index must equal the index inside the deserialized state; a
                        // mismatch leads to the IllegalStateException below.
                        if (imported.getIndex() == index) {
                            // The key type is read from the factory again, and its KeyComponent is
                            // combined with the imported params through CipherParams2.dispatch;
                            // the combined params become this payload's cipherParams.
                            KeyType currentType = (KeyType) Factory.dispatch(new Object[]{factory}, 118780906,
                                    -118780903, (int) System.currentTimeMillis());
                            this.cipherParams = (CipherParams2) CipherParams2.dispatch(new Object[]{imported,
                                    (KeyComponent) KeyType.dispatch(new Object[]{currentType}, 1492631209,
                                    -1492631208, System.identityHashCode(currentType))}, -1253697312, 1253697312,
                                    System.identityHashCode(imported));
                            // This early return means the length checks on separate parts below
                            // never run for parsed payloads.
                            return;
                        }
                        // Each error message in this class comes from decodeString; the three
                        // values passed choose the message length, its start in the source and its
                        // key.
                        int messageLength = 29 - TextUtils.lastIndexOf("", '0', 0);
                        int messageOffset = 32 - android.os.Process.getGidForName("");
                        char messageKey = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
                        Object[] message = new Object[1];
                        decodeString(messageLength, messageOffset, messageKey, message);
                        String text = ((String) message[0]).intern();
                        throw new IllegalStateException(text);
                    } catch (IOException e) {
                        String text = e.getMessage();
                        throw new IllegalArgumentException(text, e);
                    } catch (ClassNotFoundException e) {
                        String text = e.getMessage();
                        throw new IllegalArgumentException(text, e);
                    }
                }
                // Reached when the leading index is not valid for the key type's MAC length.
                int messageLength = 19 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                int messageOffset = 15 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
                char messageKey = (char) (TextUtils.indexOf("", '0', 0, 0) + 1);
                Object[] message = new Object[1];
                decodeString(messageLength, messageOffset, messageKey, message);
                String text = ((String) message[0]).intern();
                throw new IllegalArgumentException(text);
            }

            // Codes summing to 12 route to the factory's headerBytes.
            final byte[] headerSource = (byte[]) Factory.dispatch(new Object[]{factory}, -520499201, 520499213,
                    (int) System.currentTimeMillis());
            if (headerSource != null) {
                // A supplied header must be exactly hashLength bytes; for example, 16 bytes when
                // hashLength is 32 throws.
                if (headerSource.length != hashLength) {
                    int messageLength = View.resolveSizeAndState(0, 0, 0) + 54;
                    int messageOffset = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 63;
                    char messageKey = (char) KeyEvent.getDeadChar(0, 0);
                    Object[] message = new Object[1];
                    decodeString(messageLength, messageOffset, messageKey, message);
                    String text = ((String) message[0]).intern();
                    throw new IllegalArgumentException(text);
                }
                // The array the factory holds is stored here as is, with no further copy made in
                // this constructor.
                this.headerBytes = headerSource;
            } else {
                // A missing header becomes hashLength zero bytes, so encode always has a
                // full-length field to write.
                this.headerBytes = new byte[hashLength];
            }

            // Codes summing to 5 route to getSalt. The same rule applies: the exact length is
            // required when given, and zero bytes fill in when absent.
            final byte[] saltSource = (byte[]) Factory.dispatch(new Object[]{factory}, 1457705784, -1457705779,
                    (int) System.currentTimeMillis());
            if (saltSource != null) {
                if (saltSource.length != hashLength) {
                    int messageLength = 53 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                    int messageOffset = Color.alpha(0) + 117;
                    char messageKey = (char) (-1 - android.os.Process.getGidForName(""));
                    Object[] message = new Object[1];
                    decodeString(messageLength, messageOffset, messageKey, message);
                    String text = ((String) message[0]).intern();
                    throw new IllegalArgumentException(text);
                }
                this.saltBytes = saltSource;
            } else {
                this.saltBytes = new byte[hashLength];
            }

            // Codes summing to 9 route to getIv, with the same length rule as the header and salt.
            final byte[] ivSource = (byte[]) Factory.dispatch(new Object[]{factory}, 810668040, -810668031,
                    (int) System.currentTimeMillis());
            if (ivSource != null) {
                if (ivSource.length != hashLength) {
                    int messageLength = (ViewConfiguration.getTouchSlop() >> 8) + 51;
                    int messageOffset = View.MeasureSpec.getSize(0) + 170;
                    char messageKey = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                    Object[] message = new Object[1];
                    decodeString(messageLength, messageOffset, messageKey, message);
                    String text = ((String) message[0]).intern();
                    throw new IllegalArgumentException(text);
                }
                this.ivBytes = ivSource;
            } else {
                this.ivBytes = new byte[hashLength];
            }

            // Codes summing to 15 route to getMac, with the same length rule as the other three
            // fields.
            final byte[] macSource = (byte[]) Factory.dispatch(new Object[]{factory}, 238636130, -238636115,
                    (int) System.currentTimeMillis());
            if (macSource != null) {
                if (macSource.length != hashLength) {
                    int messageLength = 45 - View.MeasureSpec.makeMeasureSpec(0, 0);
                    int messageOffset = (ViewConfiguration.getWindowTouchSlop() >> 8) + 221;
                    char messageKey = (char) ExpandableListView.getPackedPositionGroup(0L);
                    Object[] message = new Object[1];
                    decodeString(messageLength, messageOffset, messageKey, message);
                    String text = ((String) message[0]).intern();
                    throw new IllegalArgumentException(text);
                }
                this.macBytes = macSource;
            } else {
                this.macBytes = new byte[hashLength];
            }

            // 设置密文参数
            CipherParams2 params = (CipherParams2) Factory.dispatch(new Object[]{factory}, -2004869243, 2004869243,
                    (int) System.currentTimeMillis());
            // Params set on the factory (codes summing to 0, the default case) are used as they
            // are. Only when none were set are they built from the index.
            if (params == null) {
                // The index comes from codes summing to 14. For macLength 4, 1 << 4 is 16, so an
                // index below 14 with both iv and header supplied takes the five-argument
                // constructor. The check uses the factory's arrays, not the zero-filled defaults.
                if ((Integer) Factory.dispatch(new Object[]{factory}, 191378879, -191378865,
                        (int) System.currentTimeMillis()) < (1 << keyType.getMacLength()) - 2
                        && ivSource != null
                        && headerSource != null) {
                    // The five-argument params get a freshly built PaddingBuffer from its Builder.
                    final PaddingBuffer paddingBuffer = (PaddingBuffer) new PaddingBuffer.Builder().build();
                    final int index = (Integer) Factory.dispatch(new Object[]{factory}, 191378879, -191378865,
                            (int) System.currentTimeMillis());
                    params = new CipherParams2(keyType, ivSource, headerSource, paddingBuffer, index);
                } else {
                    // Otherwise the maximum index is 2^macLength - 1, which is 15 for macLength 4,
                    // and it is passed along with the requested index.
                    final int maxIndex = (1 << keyType.getMacLength()) - 1;
                    final int index = (Integer) Factory.dispatch(new Object[]{factory}, 191378879, -191378865,
                            (int) System.currentTimeMillis());
                    params = new CipherParams2(keyType, maxIndex, index);
                }
            }
            this.cipherParams = params;
            // The key length comes from codes summing to 4. The factory default of -1 skips this
            // check, while any non-negative value must equal the params' key length.
            if ((Integer) Factory.dispatch(new Object[]{factory}, 878470028, -878470024,
                    (int) System.currentTimeMillis()) >= 0
                    && (Integer) Factory.dispatch(new Object[]{factory}, 878470028, -878470024,
                    (int) System.currentTimeMillis()) != cipherParams.getKeyLength()) {
                int messageLength = 39 - TextUtils.getCapsMode("", 0, 0);
                int messageOffset = Color.rgb(0, 0, 0) + 16777482;
                char messageKey = (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 39819);
                Object[] message = new Object[1];
                decodeString(messageLength, messageOffset, messageKey, message);
                String text = ((String) message[0]).intern();
                throw new IllegalArgumentException(text);
            }
            return;
        }
        // Reached only when the factory's key type is null.
        int messageLength = 14 - Gravity.getAbsoluteGravity(0, 0);
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        int messageOffset = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1;
        float length = PointF.length(0.0F, 0.0F);
        char messageKey = (char) ((length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 36590);
        Object[] message = new Object[1];
        decodeString(messageLength, messageOffset, messageKey, message);
        String text = ((String) message[0]).intern();
        throw new NullPointerException(text);
    }

    // 从 Factory 的 KeyType 取得传给父类的标签
    private static String labelOf(final Factory factory) {
        // Runs inside the super call, before this object's fields are set, so it reads the key
        // type directly from the factory. The label is what KeyType.dispatch returns for that
        // type.
        KeyType keyType = (KeyType) Factory.dispatch(new Object[]{factory}, 118780906, -118780903,
                (int) System.currentTimeMillis());
        return (String) KeyType.dispatch(new Object[]{keyType}, 1771327925, -1771327925,
                System.identityHashCode(keyType));
    }

    public final KeyType getKeyType() {
        // The counter updates here never change the returned value, which is always the key type
        // fixed at construction.
        int parity = SealedPayload3.accessParity;
        int next = parity + 99;
        accessCounter = next % 128;
        int nextParity = next % 2;
        KeyType result = this.keyType;
        int after = parity + 5;
        accessCounter = after % 128;
        int afterParity = after % 2;
        return result;
    }

    /**
     * Writes index, header, salt, iv and mac into a fixed-size buffer, then appends the serialized
     * cipher params. It is the inverse of the constructor's parsing branch. Holding the monitor
     * keeps the field reads and the serialization within one locked section.
     */
    public final byte[] encode() {
        synchronized (this) {
            final int hashLength = keyType.getHashLength();
            int saltOffset = hashLength + 4;
            int ivOffset = saltOffset + hashLength;
            int macOffset = ivOffset + hashLength;
            // hashLength + macOffset equals 4 + 4 * hashLength, so hashLength 32 gives a 132-byte
            // buffer.
            byte[] buf = new byte[hashLength + macOffset];
            // index
            final int index = cipherParams.getIndex();
            // The index is written at offset 0, where the constructor reads it back.
            ByteBuffer2Helper.dispatch(new Object[]{index, buf, 0},
                    -2091962056, 2091962068, index);
            // header
            PayloadCodec.copyBytes(buf, headerBytes, 4);
            // salt
            PayloadCodec.copyBytes(buf, saltBytes, saltOffset);
            // iv
            PayloadCodec.copyBytes(buf, ivBytes, ivOffset);
            // mac
            PayloadCodec.copyBytes(buf, macBytes, macOffset);

            byte[] stateBytes;
            try {
                // Serializing the params here puts them after the fixed part, where the
                // constructor's stateOffset expects them.
                stateBytes = PayloadCodec.serialize(cipherParams);
            } catch (IOException e) {
                // Serialization failure becomes an unchecked RuntimeException. Its message is the
                // decoded prefix followed by the IOException's message.
                int messageLength = 29 - Color.argb(0, 0, 0, 0);
                long uptimeMillis = SystemClock.uptimeMillis();
                int messageOffset = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 304;
                char messageKey = (char) View.resolveSize(0, 0);
                Object[] message = new Object[1];
                decodeString(messageLength, messageOffset, messageKey, message);
                throw new RuntimeException(((String) message[0]).intern() + e.getMessage());
            }
            // The result is what ByteArrays.dispatch builds from the fixed buffer and the state
            // bytes.
            return (byte[]) ByteArrays.dispatch(new Object[]{buf, stateBytes},
                    -1752942012, 1752942013, (int) System.currentTimeMillis());
        }
    }

    @Override
    public final byte[] toBytes() throws IOException {
        // Java monitors are reentrant, so the nested synchronized block in encode on the same
        // object does not block this thread.
        synchronized (this) {
            return encode();
        }
    }

    /**
     * Writes count * 3 + 1 bytes into a byte array and returns it as a String in out[0]. The first
     * byte is 101 - offset, and each later byte subtracts the next table entry. Every caller in
     * this class passes count 0, so only one byte is produced and the table is never read.
     */
    private static void decodeName(int start, short count, short offset, Object[] out) {
        int value = 101 - offset;
        // The starting table position is start * 3 + 4. It is used only when more than one byte is
        // needed.
        int position = start * 3 + 4;
        byte[] table = nameTable;
        int size = count * 3 + 1;
        byte[] chars = new byte[size];
        int last = size - 1;
        int index;
        // A null table changes the starting value and position; with an empty but non-null table
        // the else path runs.
        if (table == null) {
            int previous = position;
            position++;
            value = previous + -last;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            chars[index] = (byte) value;
            // When the last slot is filled the string is returned. With size 1 this happens on the
            // first pass, before table[position] is read.
            if (index == last) {
                // The String(byte[], int) constructor uses 0 as the high byte, so each byte
                // becomes a char from 0 to 255.
                out[0] = new String(chars, 0);
                return;
            }
            index++;
            // Each following byte is the previous value minus the next table byte, applied one
            // step at a time.
            byte delta = table[position];
            position++;
            value += -delta;
        }
    }

    /**
     * Called from the static initializer; it replaces the name table with an empty array.
     */
    static void initNameTable() {
        nameTable = new byte[]{};
        nameSeed = 101;
    }

    /**
     * Generic erasure makes the cast unchecked, so the throwable is rethrown unchanged. The
     * declared return type lets callers write throw sneakyThrow(e) and satisfy the compiler.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Builder for SealedPayload3. Each with* method stores one value and returns this same
     * factory, so calls can be chained, and build hands the factory to the payload constructor.
     * All access to its fields goes through dispatch.
     */
    public static final class Factory {
        // 控制流混淆计数器
        private static int flowCounter = 1;
        /**
         * These counters are static, so every Factory instance and every thread shares them; each
         * accessor rewrites them.
         */
        private static int flowParity;

        /**
         * The index passed to new CipherParams2 when no params are set; it stays 0 unless
         * withIndex is called.
         */
        private int index;
        /**
         * -1 means no key length was requested, which makes the constructor skip its key-length
         * check.
         */
        private int keyLength;
        /**
         * A null array means the part was not supplied; the payload then uses zero bytes of
         * hashLength.
         */
        private byte[] headerBytes;
        private byte[] saltBytes;
        private byte[] ivBytes;
        private byte[] macBytes;
        private CipherParams2 cipherParams;

        /**
         * When non-null, holds an encoded payload that the constructor parses in place of the
         * separate parts.
         */
        private byte[] tagBytes;

        /**
         * Fixed at creation; a null value makes build throw NullPointerException.
         */
        private final KeyType keyType;

        /**
         * Starts with no parts, index 0 and key length -1, so build with only a key type yields
         * zero-filled fields.
         */
        public Factory(final KeyType keyType) {
            this.index = 0;
            this.keyLength = -1;
            this.headerBytes = null;
            this.saltBytes = null;
            this.ivBytes = null;
            this.macBytes = null;
            this.cipherParams = null;

            this.tagBytes = null;

            this.keyType = keyType;
        }

        /**
         * Codes summing to 13 route to setCipherParams. Params set here are used as they are,
         * bypassing the index-based construction.
         */
        public final Factory withCipherParams(final CipherParams2 cipherParams) {
            return (Factory) dispatch(new Object[]{this, cipherParams},
                    -538279412, 538279425, System.identityHashCode(this));
        }

        /**
         * Codes summing to 1 route to case 1, which stores the result of PayloadCodec.cloneBytes
         * for the header.
         */
        public final Factory withHeader(final byte[] headerBytes) {
            return (Factory) dispatch(new Object[]{this, headerBytes},
                    371567846, -371567845, System.identityHashCode(this));
        }

        /**
         * Codes summing to 11 route to case 11, which stores the salt through
         * PayloadCodec.cloneBytes.
         */
        public final Factory withSalt(final byte[] saltBytes) {
            return (Factory) dispatch(new Object[]{this, saltBytes},
                    -2133889901, 2133889912, System.identityHashCode(this));
        }

        /**
         * Codes summing to 8 route to setIv.
         */
        public final Factory withIv(final byte[] ivBytes) {
            return (Factory) dispatch(new Object[]{this, ivBytes},
                    -1449317442, 1449317450, System.identityHashCode(this));
        }

        /**
         * Codes summing to 10 route to setMac.
         */
        public final Factory withMac(final byte[] macBytes) {
            return (Factory) dispatch(new Object[]{this, macBytes},
                    329999450, -329999440, System.identityHashCode(this));
        }

        /**
         * Codes summing to 6 route to setKeyLength; the int is autoboxed into the argument array.
         */
        public final Factory withKeyLength(final int keyLength) {
            return (Factory) dispatch(new Object[]{this, keyLength},
                    -2123847425, 2123847431, keyLength);
        }

        /**
         * Codes summing to 7 route to setIndex.
         */
        public final Factory withIndex(final int index) {
            return (Factory) dispatch(new Object[]{this, index},
                    -433406070, 433406077, index);
        }

        /**
         * Codes summing to 16 route to createPayload, which runs the constructor with all its
         * checks on the values stored so far.
         */
        public final SealedPayload3 build() {
            return (SealedPayload3) dispatch(new Object[]{this}, 1500990368, -1500990352,
                    System.identityHashCode(this));
        }

        private static Object createPayload(final Object[] objects) {
            final Factory factory = (Factory) objects[0];
            // The payload is built before the counter is updated, so every constructor exception
            // reaches the caller of build.
            final SealedPayload3 payload = new SealedPayload3(factory);
            int next = flowCounter + 117;
            flowParity = next % 128;
            if ((next % 2 != 0 ? 22 : 70) != 22) {
                return payload;
            }
            try {
                int unused = 83 / 0;
                return payload;
            } catch (Throwable e) {
                throw e;
            }
        }

        private static Object getMac(final Object[] objects) {
            final Factory factory = (Factory) objects[0];
            int counter = flowCounter;
            int masked = counter & 0x4b;
            int merged = counter | 0x4b;
            // (masked & merged) + (masked | merged) equals counter + 0x4b, since x & k plus x | k
            // always sums to x + k.
            int sum = (masked & merged) + (masked | merged);
            flowParity = sum % 128;
            int parity = sum % 2;
            byte[] macBytes = factory.macBytes;
            int next = counter + 45;
            flowParity = next % 128;
            if ((next % 2 == 0 ? 1 : 0) == 1) {
                return macBytes;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        private static Object getIndex(final Object[] objects) {
            int zero = 0;
            final Factory factory = (Factory) objects[0];
            int counter = flowCounter;
            int masked = counter & 0x6b;
            // masked + (counter ^ 0x6b | masked) is (x & k) + (x | k), so sum equals counter +
            // 0x6b.
            int sum = masked + (counter ^ 0x6b | masked);
            flowParity = sum % 128;
            int branch = sum % 2 != 0 ? 65 : 11;
            int index = factory.index;
            if (branch != 65) {
                int xored = counter & ~0x11 | ~counter & 0x11;
                int carry = (counter & 0x11) << 1;
                // xored is counter ^ 0x11 and carry holds the doubled common bits, so total equals
                // counter + 0x11.
                int total = (xored ^ carry) + ((carry & xored) << 1);
                flowParity = total % 128;
                if ((total % 2 == 0 ? 1 : zero) == 1) {
                    return index;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        private static Object setCipherParams(final Object[] objects) {
            final Factory factory = (Factory) objects[0];
            final CipherParams2 cipherParams = (CipherParams2) objects[1];
            // The sum is flowCounter + 111, and its parity is taken before the params are stored.
            int sum = flowCounter + 112 - 1;
            int next = sum % 128;
            flowParity = next;
            int branch = sum % 2 != 0 ? 1 : 0;
            factory.cipherParams = cipherParams;
            if (branch != 0) {
                try {
                    int unused = 9 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // (next & 2) + (next | 2) - 1 equals next + 1.
            int total = (next & 2) + (next | 2) - 1;
            flowCounter = total % 128;
            if ((total % 2 == 0 ? 62 : 48) != 62) {
                return factory;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        private static Object setMac(final Object[] objects) {
            final Factory factory = (Factory) objects[0];
            final byte[] macBytes = (byte[]) objects[1];
            int parityValue = flowParity;
            int xored = parityValue ^ 0x3f;
            int carry = -(-((parityValue & 0x3f) << 1));
            // ((x | c) << 1) - (x ^ c) equals x + c, so sum is flowParity + 0x3f.
            int sum = ((xored | carry) << 1) - (carry ^ xored);
            flowCounter = sum % 128;
            int parity = sum % 2;
            // The factory keeps whatever PayloadCodec.cloneBytes returns for the given array.
            factory.macBytes = PayloadCodec.cloneBytes(macBytes);
            int counter = flowCounter;
            int masked = counter & 0x31;
            int merged = -(-(counter | 0x31));
            // (masked ^ merged) plus twice (masked & merged) equals masked + merged, which is
            // counter + 0x31.
            int total = (masked ^ merged) + ((merged & masked) << 1);
            flowParity = total % 128;
            if ((total % 2 != 0 ? 35 : 30) != 35) {
                return factory;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        private static Object getIv(final Object[] objects) {
            final Factory factory = (Factory) objects[0];
            int parityValue = flowParity;
            int masked = parityValue & 7;
            int merged = -(-(parityValue ^ 7 | masked));
            // merged reduces to parityValue | 7, so sum is (p & 7) + (p | 7) = p + 7.
            int sum = (masked ^ merged) + ((merged & masked) << 1);
            flowCounter = sum % 128;
            int branch = sum % 2 == 0 ? 79 : 93;
            byte[] ivBytes = factory.ivBytes;
            if (branch == 93) {
                return ivBytes;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        private static Object setIv(final Object[] objects) {
            final Factory factory = (Factory) objects[0];
            final byte[] ivBytes = (byte[]) objects[1];
            int counter = flowCounter;
            // (x ^ k) + ((x & k) << 1) is plain addition, so sum equals counter + 0x73.
            int sum = (counter ^ 0x73) + ((counter & 0x73) << 1);
            flowParity = sum % 128;
            int branch = sum % 2 != 0 ? 37 : 1;
            // The stored array is the result of PayloadCodec.cloneBytes, assigned on both branches
            // below.
            byte[] copy = PayloadCodec.cloneBytes(ivBytes);
            if (branch != 37) {
                factory.ivBytes = copy;
                return factory;
            }
            factory.ivBytes = copy;
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        private static Object setIndex(final Object[] objects) {
            final Factory factory = (Factory) objects[0];
            // Number.intValue accepts the autoboxed Integer that withIndex places in the argument
            // array.
            final int index = ((Number) objects[1]).intValue();
            int counter = flowCounter;
            // (x & k) + (x | k) makes sum equal counter + 0x73.
            int sum = (counter & 0x73) + (counter | 0x73);
            flowParity = sum % 128;
            int branch = sum % 2 == 0 ? 1 : 0;
            factory.index = index;
            if (branch == 1) {
                return factory;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        private static Object setKeyLength(final Object[] objects) {
            final Factory factory = (Factory) objects[0];
            final int keyLength = ((Number) objects[1]).intValue();
            int counter = flowCounter;
            int masked = counter & 0x7b;
            int doubled = (counter ^ 0x7b | masked) << 1;
            int negated = -((counter | 0x7b) & ~masked);
            int sum = ((doubled | negated) << 1) - (negated ^ doubled);
            flowParity = sum % 128;
            int branch = sum % 2 != 0 ? 90 : 37;
            // The key length is stored before the branch, so the factory field is set on both
            // paths.
            factory.keyLength = keyLength;
            if (branch == 90) {
                try {
                    int unused = 50 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return factory;
        }

        private static Object getSalt(final Object[] objects) {
            final Factory factory = (Factory) objects[0];
            int parityValue = flowParity;
            int masked = parityValue & 0xd;
            // sum is (p & 0xd) + (p | 0xd), which is p + 0xd.
            int sum = masked + (parityValue ^ 0xd | masked);
            flowCounter = sum % 128;
            int branch = sum % 2 == 0 ? 17 : 15;
            byte[] saltBytes = factory.saltBytes;
            if (branch != 15) {
                try {
                    int unused = 55 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // The same addition form gives parityValue + 0x77.
            int total = (parityValue ^ 0x77) + ((parityValue & 0x77) << 1);
            flowCounter = total % 128;
            int totalParity = total % 2;
            return saltBytes;
        }

        private static Object getKeyLength(final Object[] objects) {
            int zero = 0;
            final Factory factory = (Factory) objects[0];
            int parityValue = flowParity;
            // The addition form gives parityValue + 0x3d, and its parity picks the branch.
            int sum = (parityValue ^ 0x3d) + ((parityValue & 0x3d) << 1);
            flowCounter = sum % 128;
            int branch = sum % 2 == 0 ? 1 : 0;
            int keyLength = factory.keyLength;
            if (branch != 1) {
                int merged = (parityValue & 0x2e) + (parityValue | 0x2e);
                int total = ((merged | 0xffffffff) << 1) - ~merged;
                flowCounter = total % 128;
                if ((total % 2 == 0 ? 1 : zero) != 1) {
                    return keyLength;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        private static Object getTag(final Object[] objects) {
            final Factory factory = (Factory) objects[0];
            int counter = flowCounter;
            // ((c | k) << 1) - (c ^ k) equals c + k, here counter + 0x1b.
            int sum = ((counter | 0x1b) << 1) - (counter ^ 0x1b);
            int next = sum % 128;
            flowParity = next;
            int branch = sum % 2 != 0 ? 6 : 9;
            byte[] tagBytes = factory.tagBytes;
            if (branch != 9) {
                try {
                    int unused = 47 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            int xored = next & ~0x65 | ~next & 0x65;
            int carry = -(-((next & 0x65) << 1));
            int total = (xored & carry) + (xored | carry);
            flowCounter = total % 128;
            int totalParity = total % 2;
            return tagBytes;
        }

        // 按 first + second 分派, noise 不影响结果
        public static Object dispatch(final Object[] objects, final int first, final int second, final int noise) {
            int notSecond = ~second;
            int mixed = ~noise | notSecond;
            int notFirst = ~first;
            Object result;
            Factory factory;
            // The key reduces to first + second for any noise. Write a, b, c for first, second and
            // noise: 226(a | (b & c)) - 113(a ^ (b & c)) is 113a + 113(b & c), and adding 113(b &
            // ~c) gives 113b. With -112a - 112b this leaves a + b, so 118780906 and -118780903
            // select case 3.
            switch (first * -112 + second * -112 + (~mixed | first) * 226
                    + (~(first | mixed) | (~(second | notFirst) | ~(notFirst | noise))) * -113
                    + ~(notSecond | noise) * 113) {
                case 1:
                    {
                        factory = (Factory) objects[0];
                        byte[] bytes = (byte[]) objects[1];
                        int counter = flowCounter;
                        int xored = counter & ~0x55 | ~counter & 0x55;
                        int carry = (counter & 0x55) << 1;
                        int sum = ((xored | carry) << 1) - (carry ^ xored);
                        flowParity = sum % 128;
                        int parity = sum % 2;
                        // Header bytes are stored through PayloadCodec.cloneBytes; the break below
                        // returns the factory itself.
                        factory.headerBytes = PayloadCodec.cloneBytes(bytes);
                        int counterAfter = flowCounter;
                        int masked = counterAfter & 0x45;
                        int doubled = (counterAfter ^ 0x45 | masked) << 1;
                        int negated = -((counterAfter | 0x45) & ~masked);
                        int total = (doubled & negated) + (negated | doubled);
                        flowParity = total % 128;
                        int totalParity = total % 2;
                        break;
                    }
                case 2:
                    return getTag(objects);
                case 3:
                    {
                        Factory source = (Factory) objects[0];
                        int counter = flowCounter;
                        int masked = counter & 0xf;
                        int doubled = (counter ^ 0xf | masked) << 1;
                        int negated = -(~masked & (counter | 0xf));
                        int sum = (doubled ^ negated) + ((doubled & negated) << 1);
                        flowParity = sum % 128;
                        int parity = sum % 2;
                        // The key type is read directly from the field, with no copy.
                        result = source.keyType;
                        int xored = counter & ~0x65 | ~counter & 0x65;
                        int carry = -(-((counter & 0x65) << 1));
                        int total = (xored ^ carry) + ((carry & xored) << 1);
                        flowParity = total % 128;
                        int totalParity = total % 2;
                        return result;
                    }
                case 4:
                    return getKeyLength(objects);
                case 5:
                    return getSalt(objects);
                case 6:
                    return setKeyLength(objects);
                case 7:
                    return setIndex(objects);
                case 8:
                    return setIv(objects);
                case 9:
                    return getIv(objects);
                case 10:
                    return setMac(objects);
                case 11:
                    {
                        factory = (Factory) objects[0];
                        byte[] bytes = (byte[]) objects[1];
                        int parityValue = flowParity;
                        int sum = (parityValue ^ 0x11) + ((parityValue & 0x11) << 1);
                        flowCounter = sum % 128;
                        int parity = sum % 2;
                        // Salt bytes are stored through PayloadCodec.cloneBytes; the break below
                        // returns the factory.
                        factory.saltBytes = PayloadCodec.cloneBytes(bytes);
                        int counter = flowCounter;
                        int total = (counter & 0x45) + (counter | 0x45);
                        flowParity = total % 128;
                        int totalParity = total % 2;
                        break;
                    }
                case 12:
                    {
                        Factory source = (Factory) objects[0];
                        int counter = flowCounter;
                        int masked = counter & 0x19;
                        int doubled = (counter ^ 0x19 | masked) << 1;
                        int negated = -((counter | 0x19) & ~masked);
                        int sum = (doubled & negated) + (negated | doubled);
                        int next = sum % 128;
                        flowParity = next;
                        int parity = sum % 2;
                        // Returns the stored header array itself, which the constructor checks
                        // against hashLength.
                        result = source.headerBytes;
                        int low = next & 0x1d;
                        int high = (next | 0x1d) & ~low;
                        int carry = -(-(low << 1));
                        int total = (high ^ carry) + ((high & carry) << 1);
                        flowCounter = total % 128;
                        int totalParity = total % 2;
                        return result;
                    }
                case 13:
                    return setCipherParams(objects);
                case 14:
                    return getIndex(objects);
                case 15:
                    return getMac(objects);
                case 16:
                    return createPayload(objects);
                // Any sum with no case, including the 0 used by the constructor, returns the
                // factory's cipherParams, which may be null.
                default:
                    {
                        Factory source = (Factory) objects[0];
                        int counter = flowCounter;
                        int sum = ((counter | 0x2b) << 1) - ~-(counter ^ 0x2b) - 1;
                        int next = sum % 128;
                        flowParity = next;
                        int parity = sum % 2;
                        result = source.cipherParams;
                        int doubled = (next | 0x3b) << 1;
                        int negated = -(~next & 0x3b | next & ~0x3b);
                        int total = (doubled ^ negated) + ((negated & doubled) << 1);
                        flowCounter = total % 128;
                        int totalParity = total % 2;
                        return result;
                    }
            }
            // Only cases 1 and 11 reach this point, returning the factory so setter calls chain.
            result = factory;
            return result;
        }
    }

}
