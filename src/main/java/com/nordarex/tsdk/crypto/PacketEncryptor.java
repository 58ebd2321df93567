/*
 * Writes one fixed-layout record per block into a sink and reads the sink back into the caller's
 * buffer. The record is header bytes, a four-byte key word, a two-byte counter, a 0xFF marker and
 * trailer bytes. A caller sets the key word, calls flush to zero the counter, then calls
 * writeBlock for each block; writeBlock advances the counter only for blocks flagged as having
 * more to follow. When the buffer is too short, emit gets its error text from decodeMessage, which
 * finds helper methods by reflection, caches them in MethodCache.cache and builds the text char by
 * char. Static counters advance mod 128 on each call, and their parity chooses between branches.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Each instance owns one sink and its header and trailer arrays; the key word and counter belong
 * to the instance, while the branch counters are shared by all instances.
 */
final class PacketEncryptor {
    /**
     * Key table that decodeMethodName adds up to build method names; initKeys sets it.
     */
    private static byte[] keyBytes;
    private static int keyMask;
    /**
     * Branch counters used only by decodeMessage; they advance by positive constants and stay
     * within 0 to 127.
     */
    private static int decodeStateA;
    private static int decodeStateB;
    /**
     * Branch counters shared by writeBlock, emit, flush and setKeyWord, each of which moves them
     * forward mod 128.
     */
    private static int stateA;
    private static int stateB;
    /**
     * Passed as the third argument to the per-char mixing method in decodeMessage.
     */
    private static long magic;
    /**
     * Encoded chars that decodeMessage reads by position.
     */
    private static char[] charTable;
    /**
     * Written as four big-endian bytes into every record.
     */
    private int keyWord;
    /**
     * Only its low 16 bits are written, high byte first; flush zeroes it, and writeBlock may
     * advance it.
     */
    private int counter;
    private final byte[] headerBytes;
    private final byte[] trailerBytes;
    /**
     * Receives each record; its capacity() also sets the minimum block length emit accepts.
     */
    private final ByteSink2 sink;

    static {
        // initKeys runs first, so keyBytes is set before any decodeMethodName call reads it.
        PacketEncryptor.initKeys();
        PacketEncryptor.decodeStateA = 0;
        PacketEncryptor.decodeStateB = 1;
        PacketEncryptor.stateA = 0;
        PacketEncryptor.stateB = 1;
        PacketEncryptor.magic = -2596872036026720425L;
        PacketEncryptor.charTable = new char[]{};
    }

    /**
     * Puts a String of length chars into out[0]. Phase one fills decoded one position at a time: a
     * cached reflective method maps the encoded char to a long, a second mixes that long with the
     * cursor index, magic and key, and a third, given the cursor twice, moves cursor.index on.
     * Phase two narrows each long to a char. Any reflective failure leaves both loops and is
     * rethrown.
     */
    private static void decodeMessage(int length, int offset, char key, Object[] out) {
        try {
            // The cursor is an object so the reflective advance method can change its index; each
            // loop ends only when cursor.index reaches length.
            IndexHolder cursor = new IndexHolder();
            long[] decoded = new long[length];
            cursor.index = 0;
            Throwable error;
            while (true) {
                int position = cursor.index;
                // Once position reaches length, phase one is done; a length of 0 goes directly to
                // phase two.
                if ((position < length ? 80 : 6) != 80) {
                    char[] chars = new char[length];
                    cursor.index = 0;
                    while (true) {
                        int charPosition = cursor.index;
                        if (charPosition >= length) {
                            out[0] = new String(chars);
                            return;
                        }
                        // Narrowing keeps the low 16 bits of each mixed long.
                        chars[charPosition] = (char) (int) decoded[charPosition];
                        try {
                            Object[] cursorArgs = new Object[2];
                            cursorArgs[1] = cursor;
                            cursorArgs[0] = cursor;
                            Map cache = MethodCache.cache;
                            // Each Method is looked up once per key and stored in
                            // MethodCache.cache, so later calls skip lookupClass and
                            // decodeMethodName.
                            Object method = cache.get(-9173745);
                            if (method == null) {
                                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                // The lookupClass arguments are a fixed offset adjusted by the
                                // sign or high bits of a platform call.
                                int nameLength = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 39;
                                char nameKey = (char) Drawable.resolveOpacity(0, 0);
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                Class owner = (Class) MethodCache.lookupClass(nameLength, nameKey,
                                        897 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                                byte zero = (byte) 0;
                                byte minusOne = (byte) (zero - 1);
                                Object[] name = new Object[1];
                                decodeMethodName(zero, minusOne, (byte) (minusOne + 1), name);
                                // The advance method takes two Object parameters and is invoked
                                // statically, with the cursor in both.
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-9173745, method);
                            }
                            ((Method) method).invoke(null, cursorArgs);
                        } catch (Throwable thrown) {
                            // A failure ends both loops and falls through to the rethrow after
                            // them.
                            error = thrown;
                            break;
                        }
                        int next = decodeStateA + 63;
                        decodeStateB = next % 128;
                        int parity = next % 2;
                    }
                    break;
                }
                // The parity of decodeStateB + 81 picks which of two branches reads the next
                // encoded char.
                int next = decodeStateB + 81;
                decodeStateA = next % 128;
                if ((next % 2 != 0 ? 92 : 23) != 92) {
                    char encoded = charTable[offset + position];
                    Map cache;
                    long charValue;
                    try {
                        // The char is boxed as an int to match the int.class parameter of the
                        // method looked up below, whose Long result is unboxed into charValue.
                        Object[] charArgs = {(int) encoded};
                        cache = MethodCache.cache;
                        Object method = cache.get(1073987954);
                        if (method == null) {
                            int nameLength = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 35;
                            char nameKey = (char) (View.getDefaultSize(0, 0) + 54922);
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            Class owner = (Class) MethodCache.lookupClass(nameLength, nameKey,
                                    2694 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1));
                            byte zero = (byte) 0;
                            byte minusOne = (byte) (zero - 1);
                            Object[] name = new Object[1];
                            decodeMethodName(zero, minusOne, (byte) -minusOne, name);
                            method = owner.getMethod((String) name[0], int.class);
                            cache.put(1073987954, method);
                        }
                        charValue = (Long) ((Method) method).invoke(null, charArgs);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                    long index = cursor.index;
                    long magic = PacketEncryptor.magic;
                    long mixed;
                    try {
                        // Argument order follows the parameter types registered below: charValue,
                        // index and magic as longs, and key as an int.
                        Object[] mixArgs = new Object[4];
                        mixArgs[3] = (int) key;
                        mixArgs[2] = magic;
                        mixArgs[1] = index;
                        mixArgs[0] = charValue;
                        Object method = cache.get(1625422853);
                        if (method == null) {
                            int nameLength = 47 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                            long uptimeMillis = SystemClock.uptimeMillis();
                            Class owner = (Class) MethodCache.lookupClass(nameLength,
                                    (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 60671),
                                    View.combineMeasuredStates(0, 0) + 2431);
                            byte zero = (byte) 0;
                            byte minusOne = (byte) (zero - 1);
                            Object[] name = new Object[1];
                            decodeMethodName(zero, minusOne, (byte) (minusOne + 3), name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            parameterTypes[3] = int.class;
                            method = owner.getMethod(methodName, parameterTypes);
                            cache.put(1625422853, method);
                        }
                        mixed = (Long) ((Method) method).invoke(null, mixArgs);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                    // Each mixed value is stored at the position read before the advance call.
                    decoded[position] = mixed;
                    try {
                        Object[] cursorArgs = new Object[2];
                        cursorArgs[1] = cursor;
                        cursorArgs[0] = cursor;
                        Object method = cache.get(-9173745);
                        if (method == null) {
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            int nameLength = 39 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                            char nameKey = (char) (ViewConfiguration.getTouchSlop() >> 8);
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            Class owner = (Class) MethodCache.lookupClass(nameLength, nameKey,
                                    (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 895);
                            byte zero = (byte) 0;
                            byte minusOne = (byte) (zero - 1);
                            Object[] name = new Object[1];
                            decodeMethodName(zero, minusOne, (byte) (minusOne + 1), name);
                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-9173745, method);
                        }
                        ((Method) method).invoke(null, cursorArgs);
                        // continue returns to the top of phase one; reaching the break below means
                        // the advance call failed.
                        continue;
                    } catch (Throwable thrown) {
                        error = thrown;
                    }
                } else {
                    char encoded = charTable[offset >> position];
                    Map cache;
                    long charValue;
                    try {
                        Object[] charArgs = {(int) encoded};
                        cache = MethodCache.cache;
                        Object method = cache.get(1073987954);
                        if (method == null) {
                            long uptimeMillis = SystemClock.uptimeMillis();
                            Class owner = (Class) MethodCache.lookupClass((uptimeMillis < 0L ? -1
                                    : uptimeMillis == 0L ? 0 : 1) + 34,
                                    (char) (View.combineMeasuredStates(0, 0) + 54922),
                                    2692 - TextUtils.indexOf("", '0'));
                            byte zero = (byte) 0;
                            byte minusOne = (byte) (zero - 1);
                            Object[] name = new Object[1];
                            decodeMethodName(zero, minusOne, (byte) -minusOne, name);
                            method = owner.getMethod((String) name[0], int.class);
                            cache.put(1073987954, method);
                        }
                        charValue = (Long) ((Method) method).invoke(null, charArgs);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                    long index = cursor.index;
                    long magic = PacketEncryptor.magic;
                    long mixed;
                    try {
                        Object[] mixArgs = new Object[4];
                        mixArgs[3] = (int) key;
                        mixArgs[2] = magic;
                        mixArgs[1] = index;
                        mixArgs[0] = charValue;
                        Object method = cache.get(1625422853);
                        if (method == null) {
                            Class owner = (Class) MethodCache.lookupClass((ViewConfiguration.getJumpTapTimeout()
                                    >> 16) + 47, (char) (60672 - (ViewConfiguration.getKeyRepeatDelay() >> 16)),
                                    (KeyEvent.getMaxKeyCode() >> 16) + 2431);
                            byte zero = (byte) 0;
                            byte minusOne = (byte) (zero - 1);
                            Object[] name = new Object[1];
                            decodeMethodName(zero, minusOne, (byte) (minusOne + 3), name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            parameterTypes[3] = int.class;
                            method = owner.getMethod(methodName, parameterTypes);
                            cache.put(1625422853, method);
                        }
                        mixed = (Long) ((Method) method).invoke(null, mixArgs);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                    decoded[position] = mixed;
                    try {
                        Object[] cursorArgs = new Object[2];
                        cursorArgs[1] = cursor;
                        cursorArgs[0] = cursor;
                        Object method = cache.get(-9173745);
                        if (method == null) {
                            Class owner = (Class) MethodCache.lookupClass(38
                                    - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                    (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                    ExpandableListView.getPackedPositionChild(0L) + 897);
                            byte zero = (byte) 0;
                            byte minusOne = (byte) (zero - 1);
                            Object[] name = new Object[1];
                            decodeMethodName(zero, minusOne, (byte) (minusOne + 1), name);
                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-9173745, method);
                        }
                        ((Method) method).invoke(null, cursorArgs);
                        continue;
                    } catch (Throwable thrown) {
                        error = thrown;
                    }
                }
                break;
            }
            // Method.invoke wraps an exception thrown by the invoked method in
            // InvocationTargetException, so that cause is rethrown when present; otherwise the
            // failure itself is.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable unexpected) {
            // Every throwable, checked or not, leaves through rethrow without further wrapping.
            throw rethrow(unexpected);
        }
    }

    /**
     * The parity of stateB + 25 picks which emit call runs. When hasMore is false the method
     * returns right after it, so the last block never changes counter. With hasMore true, counter
     * goes up by one when stateA + 91 is odd and stays the same when it is even.
     */
    public final void writeBlock(byte[] block, boolean hasMore) {
        int next = stateB + 25;
        stateA = next % 128;
        int parity = next % 2;
        int zero = 0;
        if (parity != 0) {
            this.emit(block, 9);
            if ((hasMore ? 1 : 0) == 0) {
                return;
            }
        } else {
            this.emit(block, 23);
            if ((hasMore ? 2 : 98) == 98) {
                return;
            }
        }
        int step = stateA + 91;
        stateB = step % 128;
        int keepCounter = step % 2 == 0 ? 1 : zero;
        int current = this.counter;
        this.counter = keepCounter != 1 ? current + 1 : current * 1;
    }

    /**
     * Writes the record to the sink, reads the sink into block from offset 23 and returns the same
     * array. When stateB + 49 is even, block must be at least 23 + sink.capacity() long; with
     * capacity 32 that is 55. Otherwise an IllegalArgumentException is thrown with text from
     * decodeMessage.
     */
    private byte[] emit(byte[] block, int outputOffset) {
        int next = stateB + 49;
        stateA = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0 ? block.length - 23 >= this.sink.capacity()
                : block.length << 72 >= this.sink.capacity()) {
            this.sink.write(headerBytes, 0, headerBytes.length);
            // Key word as four big-endian bytes; 0x01020304 becomes 01 02 03 04.
            this.sink.writeByte((byte) (keyWord >>> 24));
            this.sink.writeByte((byte) (keyWord >>> 16));
            this.sink.writeByte((byte) (keyWord >>> 8));
            this.sink.writeByte((byte) keyWord);
            // Only the low 16 bits go out, high byte first, so a counter of 0x10005 is written as
            // 00 05.
            this.sink.writeByte((byte) (counter >>> 8));
            this.sink.writeByte((byte) counter);
            // A fixed 0xFF marker separates the counter from the trailer.
            this.sink.writeByte((byte) 0xFF);
            this.sink.write(trailerBytes, 0, trailerBytes.length);
            // The sink's output overwrites block from index 23 onward.
            this.sink.read(block, 23);
            int step = stateA + 9;
            stateB = step % 128;
            int parity = step % 2;
            return block;
        }
        // The message text is built only on this failure path; its length, offset and key are
        // fixed values adjusted by platform calls.
        int messageLength = 39 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        int messageOffset = TextUtils.getCapsMode("", 0, 0);
        char messageKey = (char) TextUtils.getOffsetBefore("", 0);
        Object[] message = new Object[1];
        decodeMessage(messageLength, messageOffset, messageKey, message);
        // intern() returns the canonical copy of the decoded text.
        throw new IllegalArgumentException(((String) message[0]).intern());
    }

    /**
     * Sets counter back to 0 so the next record carries counter 0; it also moves both branch
     * counters forward.
     */
    public final void flush() {
        int next = stateA + 71;
        int current = stateB = next % 128;
        int parity = next % 2;
        counter = 0;
        int step = current + 19;
        stateA = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Stores the value emit writes into every record; the assignment happens before either parity
     * check.
     */
    public final void setKeyWord(int keyWord) {
        int next = stateA + 47;
        int current = next % 128;
        stateB = current;
        int parity = next % 2;
        int one = 1;
        int trap = parity == 0 ? 1 : 0;
        this.keyWord = keyWord;
        if (trap == 1) {
            try {
                int quotient = 34 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        current += 69;
        stateA = current % 128;
        if ((current % 2 == 0 ? 0 : one) != 0) {
            try {
                int quotient = 51 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * The header and trailer arrays are kept as given, not copied, so later changes the caller
     * makes to them show up in later records.
     */
    public PacketEncryptor(byte[] header, byte[] trailer, ByteSink2 sink) {
        this.headerBytes = header;
        this.trailerBytes = trailer;
        this.sink = sink;
    }

    /**
     * Puts a String of 1 - 2 * start chars into out[0]. The first byte is 101 - seed, plus offset
     * + 4 when keyBytes is null. Each later byte adds the key byte at the next index, the first
     * one read being offset + 5. String(byte[], int hibyte) with hibyte 0 maps each byte to a char
     * holding its unsigned value.
     */
    private static void decodeMethodName(short start, short offset, byte seed, Object[] out) {
        int index = offset + 4;
        int value = 101 - seed;
        byte[] data = keyBytes;
        int length = 1 - start * 2;
        byte[] chars = new byte[length];
        int written;
        if (data == null) {
            value = index + value;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            int nextWritten = written + 1;
            chars[written] = (byte) value;
            index++;
            if (nextWritten == length) {
                out[0] = new String(chars, 0);
                return;
            }
            // Running sum: each byte is the previous value plus the next key byte, truncated to a
            // byte when stored.
            value += data[index];
            written = nextWritten;
        }
    }

    /**
     * Sets the key table and mask; the static initializer calls it before setting the branch
     * counters.
     */
    static void initKeys() {
        keyBytes = new byte[]{};
        keyMask = 229;
    }

    /**
     * The cast goes through the type variable T, which erases, so any Throwable, checked ones
     * included, propagates unchanged; the RuntimeException return type lets a call site be written
     * as a throw statement.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
