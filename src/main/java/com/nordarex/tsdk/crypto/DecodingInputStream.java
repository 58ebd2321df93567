/*
 * Decodes a wrapped stream by reading raw chunks of up to 2048 bytes into inBuffer, passing each
 * chunk through a ByteTransform into the output buffer, and serving reads from buffer between
 * bufPos and bufLimit. fillBuffer drives each refill: it calls prepare to size the output buffer,
 * then ByteTransform.update, and at end of input it calls finishTransform once, which sets flushed
 * and stores the transform's final output. read(byte[]) and skip share the static dispatch method,
 * which picks a branch from its selector arguments. Error messages come from decodeString, which
 * builds text through reflectively resolved methods cached in ReflectionCache. close finishes the
 * transform if that has not happened yet, then zeroes the positions and wipes the buffers.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Mark and reset are not supported: markSupported reports false and reset always throws, although
 * mark still records state.
 */
public final class DecodingInputStream extends FilterInputStream {

    // Shared body of skip(long) and read(byte[]); the selector arguments pick the branch.
    public static Object dispatch(Object[] args, int selector, int check, int seed) {
        try {
            int notSelector = ~selector;
            int notCheck = ~check;
            int zero = 0;
            Number number;
            // The expression reduces to selector + check whatever seed is. The two 1324 terms net
            // to 1324*(selector & check), the 662 term is 662*(selector ^ check), and selector +
            // check equals (selector ^ check) + 2*(selector & check). read(byte[]) passes
            // -1103681258 and 1103681258, which sum to 0, so it takes the read branch. skip passes
            // -450822812 and 450822813, which sum to 1, so it takes the skip branch.
            if (selector * -661 + check * -661 + (~seed | ~(notSelector | notCheck)) * 1324
                    + (~(seed | check) | ~(selector | seed)) * -1324
                    + (~(selector | notCheck) | ~(check | notSelector)) * 662 != 1) {
                // In the read branch the args are this stream and the caller's array, and the int
                // result is boxed as an Integer that read(byte[]) unboxes.
                InputStream stream = (DecodingInputStream) args[0];
                byte[] target = (byte[]) args[1];
                int next = flowCounter + 11;
                flowState = next % 128;
                number = (next % 2 != 0 ? 6 : 99) != 6 ? stream.read(target, 0, target.length)
                        : stream.read(target, 1, target.length);
            } else {
                DecodingInputStream self = (DecodingInputStream) args[0];
                long count = ((Number) args[1]).longValue();
                int state = flowState;
                int next = state + 31;
                flowCounter = next % 128;
                int parity = next % 2;
                // A zero or negative count skips nothing and returns 0 without touching the
                // buffer.
                if ((count <= 0L ? 1 : zero) != 0) {
                    state += 119;
                    flowCounter = state % 128;
                    int parity2 = state % 2;
                    number = 0L;
                } else {
                    Marker marker = self.marker;
                    // Skipping only consumes bytes already decoded into buffer and never reads the
                    // wrapped stream, so with an empty buffer it returns 0 even if input remains.
                    // For example, a count of 5000 with 300 bytes buffered moves bufPos by 300 and
                    // returns 300.
                    int skipped = (int) Math.min(count, self.available());
                    self.bufPos += skipped;
                    // The result is boxed as a Long because skip(long) casts it to Long.
                    number = (long) skipped;
                }
            }
            return number;
        } catch (Throwable undeclared) {
            // rethrow lets an IOException from read or available propagate unchanged, even though
            // dispatch declares no checked exceptions.
            throw rethrow(undeclared);
        }
    }

    private DecodingInputStream(InputStream stream, ByteTransform transform, byte ignored) {
        super(stream);
        this.transform = transform;
        // inBuffer caps how much raw input each fillBuffer round reads, and the output buffer
        // stays null until prepare sizes it.
        this.inBuffer = new byte[2048];
        this.marker = null;
    }

    public DecodingInputStream(InputStream in, ByteTransform transform) {
        this(in, transform, (byte) 0);
    }

    @Override
    public final boolean markSupported() {
        int next = flowState + 79;
        flowCounter = next % 128;
        int parity = next % 2;
        // Always false, so callers that check markSupported never depend on reset, which always
        // throws.
        return false;
    }

    @Override
    public final void mark(int readLimit) {
        int next = flowCounter + 95;
        flowState = next % 128;
        int parity = next % 2;
        // The wrapped stream is marked, a copy of the current decoded buffer is kept in
        // markBuffer, and bufPos is saved in markPos.
        this.in.mark(readLimit);
        byte[] buffer = this.buffer;
        if ((buffer != null ? 2 : 97) == 2) {
            int next2 = flowCounter + 73;
            flowState = next2 % 128;
            int parity2 = next2 % 2;
            System.arraycopy(buffer, 0, markBuffer = new byte[buffer.length], 0, buffer.length);
            int next3 = flowState + 93;
            flowCounter = next3 % 128;
            int parity3 = next3 % 2;
        }
        this.markPos = this.bufPos;
    }

    @Override
    public final void reset() throws IOException {
        // The decodeString arguments are computed from ViewConfiguration values, and the decoded
        // text becomes the message of the IOException that every call to reset throws.
        int length = 60 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
        int offset = (ViewConfiguration.getTouchSlop() >> 8) + 100;
        char key = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
        Object[] result = new Object[1];
        decodeString(length, offset, key, result);
        String message = ((String) result[0]).intern();
        throw new IOException(message);
    }

    @Override
    public final int available() throws IOException {
        int next = flowCounter + 13;
        int state = flowState = next % 128;
        int parity = next % 2;
        // Counts only decoded bytes waiting in buffer, not bytes still in the wrapped stream, so 0
        // does not mean end of input.
        int remaining = this.bufLimit - this.bufPos;
        int next2 = state + 67;
        flowCounter = next2 % 128;
        int parity2 = next2 % 2;
        return remaining;
    }

    @Override
    public final int read() throws IOException {
        int counter = flowCounter;
        int next = counter + 53;
        flowState = next % 128;
        int parity = next % 2;
        // The buffer is refilled only after every decoded byte in it has been consumed.
        if ((this.bufPos >= this.bufLimit ? 41 : 69) != 69) {
            counter += 125;
            flowState = counter % 128;
            if (counter % 2 != 0) {
                this.fillBuffer();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // fillBuffer returns -1 once input is exhausted and the final transform output is
            // empty, which becomes the end-of-stream result.
            if ((this.fillBuffer() < 0 ? 15 : 77) != 77) {
                int next2 = flowCounter + 21;
                flowState = next2 % 128;
                int parity2 = next2 % 2;
                return -1;
            }
        }
        // Masking with 0xff returns the byte as a value from 0 to 255, keeping -1 free to signal
        // end of stream.
        return this.buffer[this.bufPos++] & 0xff;
    }

    @Override
    public final int read(byte[] target) throws IOException {
        // Delegates to dispatch with a selector and check that sum to 0, which selects the read
        // branch.
        return ((Integer) dispatch(new Object[]{this, target}, -1103681258, 1103681258, System.identityHashCode(this)))
                .intValue();
    }

    @Override
    public final int read(byte[] target, int offset, int length) throws IOException {
        int next = flowState + 61;
        int state = next % 128;
        flowCounter = state;
        int parity = next % 2;
        int failed = 1;
        // A length of 0 still triggers a refill when the buffer is empty.
        available: {
            if ((parity == 0 ? 1 : 0) != 1) {
                if (this.bufPos < this.bufLimit) {
                    break available;
                }
            } else {
                int bufPos = this.bufPos;
                int bufLimit = this.bufLimit;
                try {
                    int trap = 69 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (bufPos < bufLimit) {
                    break available;
                }
            }
            state += 89;
            flowState = state % 128;
            if (state % 2 != 0) {
                this.fillBuffer();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // A result of -1 from fillBuffer means no decoded bytes remain.
            if ((this.fillBuffer() >= 0 ? 0 : failed) != 0) {
                int next2 = flowState + 35;
                flowCounter = next2 % 128;
                int parity2 = next2 % 2;
                return -1;
            }
        }
        // Only the currently buffered bytes are copied, so a call can return fewer than length
        // bytes before end of stream. For example, length 4096 with 1000 bytes buffered returns
        // 1000, and a later call refills.
        int count = Math.min(length, this.available());
        System.arraycopy(this.buffer, this.bufPos, target, offset, count);
        this.bufPos += count;
        int next2 = flowState + 55;
        flowCounter = next2 % 128;
        int parity2 = next2 % 2;
        return count;
    }

    @Override
    public final long skip(long count) throws IOException {
        // Delegates to dispatch with a selector and check that sum to 1, which selects the skip
        // branch.
        return ((Long) dispatch(new Object[]{this, Long.valueOf(count)}, -450822812, 450822813, System.identityHashCode(this)))
                .longValue();
    }

    @Override
    public final void close() throws IOException {
        // The wrapped stream is closed first. If that fails, the transform is still finished when
        // not yet flushed, and then the close failure is rethrown, unless finishing throws first.
        try {
            this.in.close();
        } catch (Throwable e) {
            if (!this.flushed) {
                this.finishTransform();
            }
            throw e;
        }
        // Finishing on a normal close makes the transform produce its final output even when the
        // caller stopped reading early; the position resets below discard that output.
        if ((!this.flushed ? 81 : 80) != 80) {
            int next = flowState + 109;
            flowCounter = next % 128;
            int parity = next % 2;
            this.finishTransform();
        }
        // The positions are zeroed so available() reports 0 after close.
        this.bufPos = 0;
        this.bufLimit = 0;
        this.markPos = 0;
        this.position = 0L;
        byte[] markBuffer = this.markBuffer;
        if ((markBuffer != null ? 78 : 41) != 41) {
            int next = flowState + 67;
            flowCounter = next % 128;
            int branch = next % 2 == 0 ? 9 : 38;
            // markBuffer and buffer are passed to ByteArrays.wipe and then dropped, while inBuffer
            // is wiped but stays referenced.
            ByteArrays.wipe(markBuffer);
            this.markBuffer = null;
            if (branch != 38) {
                try {
                    int trap = 0 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        byte[] buffer = this.buffer;
        if (buffer != null) {
            ByteArrays.wipe(buffer);
            this.buffer = null;
        }
        ByteArrays.wipe(this.inBuffer);
        int next = flowState + 27;
        flowCounter = next % 128;
        int parity = next % 2;
    }

    private void finishTransform() throws IOException {
        int next = flowCounter + 25;
        flowState = next % 128;
        int parity = next % 2;
        CipherException cipherFailure;
        cipherFailed: {
            Exception error;
            failed: {
                try {
                    // lets the compiler accept the CipherException handler
                    if (false) {
                        throw (CipherException) null;
                    }
                    if ((parity != 0 ? 98 : 59) != 59) {
                        // flushed is set before the final transform call, so fillBuffer and close
                        // do not repeat it if this call fails.
                        this.flushed = true;
                        this.prepare(1, true);
                        // Without a transform there is no final output, so a bufLimit of 0 makes
                        // fillBuffer report end of stream.
                        if (this.transform == null) {
                            this.bufLimit = 0;
                            return;
                        }
                    } else {
                        this.flushed = true;
                        this.prepare(0, true);
                        if ((this.transform != null ? 10 : 47) == 47) {
                            this.bufLimit = 0;
                            return;
                        }
                    }
                } catch (CipherException e) {
                    cipherFailure = e;
                    break cipherFailed;
                } catch (Exception e) {
                    error = e;
                    break failed;
                }
                int next2 = flowState + 59;
                flowCounter = next2 % 128;
                int parity2 = next2 % 2;
                try {
                    // lets the compiler accept the CipherException handler
                    if (false) {
                        throw (CipherException) null;
                    }
                    ByteTransform transform = this.transform;
                    // ByteTransform.dispatch receives the transform and the output buffer that
                    // prepare sized, and its int result becomes bufLimit. fillBuffer has already
                    // set bufPos to 0, so reads serve buffer from index 0 up to that count.
                    this.bufLimit = ((Integer) ByteTransform.dispatch(new Object[]{transform,
                            this.buffer}, -652993903, 652993903,
                            System.identityHashCode(transform))).intValue();
                } catch (CipherException e) {
                    cipherFailure = e;
                    break cipherFailed;
                } catch (Exception e) {
                    error = e;
                    break failed;
                }
                int next3 = flowCounter + 115;
                flowState = next3 % 128;
                int parity3 = next3 % 2;
                return;
            }
            // This is the path for non-cipher failures: the decoded prefix is concatenated with
            // the failure's toString text.
            StringBuilder builder = new StringBuilder();
            int length = TextUtils.getCapsMode("", 0, 0) + 24;
            int offset = 95 - AndroidCharacter.getMirror('0');
            char key = (char) Color.alpha(0);
            Object[] result = new Object[1];
            decodeString(length, offset, key, result);
            String message = builder.append(((String) result[0]).intern()).append(error).toString();
            throw new IOException(message);
        }
        // This is the path for cipher failures: the message is decoded and the CipherException is
        // attached as the cause.
        int length = 23 - View.resolveSizeAndState(0, 0, 0);
        int offset = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 24;
        char key = (char) (TextUtils.indexOf("", '0') + 25925);
        Object[] result = new Object[1];
        decodeString(length, offset, key, result);
        String message = ((String) result[0]).intern();
        throw new CryptoException(message, cipherFailure);
    }

    /**
     * Refills buffer with the next decoded bytes and returns bufLimit, or -1 once input and the
     * final output are both exhausted.
     */
    private int fillBuffer() throws IOException {
        // Once flushed is set, no more input is read from the wrapped stream.
        if ((this.flushed ? 40 : 42) != 40) {
            // Resetting both positions discards unread bytes; the callers call this only after
            // bufPos has reached bufLimit.
            this.bufPos = 0;
            this.bufLimit = 0;
            while (true) {
                int bufLimit = this.bufLimit;
                // The loop repeats while the transform yields no output. update may return 0 for a
                // chunk, so more raw input is read until decoded bytes exist or input ends.
                if (bufLimit != 0) {
                    return bufLimit;
                }
                // Each pass reads at most inBuffer.length bytes, which is 2048. A return of 0
                // leaves bufLimit at 0, so the loop reads again.
                int read = this.in.read(this.inBuffer);
                if (read == -1) {
                    // At end of input the transform is finished once. If its final output is
                    // empty, end of stream is reported; otherwise that output is served.
                    this.finishTransform();
                    int finalLimit = this.bufLimit;
                    if (finalLimit == 0) {
                        int next = flowState + 23;
                        flowCounter = next % 128;
                        if (next % 2 != 0) {
                            return -1;
                        }
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    return finalLimit;
                }
                try {
                    // prepare grows buffer to at least getOutputSize(read) before update writes
                    // into it from index 0.
                    this.prepare(read, false);
                    ByteTransform transform = this.transform;
                    if (transform == null) {
                        // A missing transform is turned into an exception here, so it reaches the
                        // wrapping handler below like any update failure.
                        throw new NullPointerException();
                    }
                    this.bufLimit = transform.update(this.inBuffer, 0, read, this.buffer);
                } catch (Exception e) {
                    long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    int length = (packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1) + 25;
                    int offset = -1 - ExpandableListView.getPackedPositionChild(0L);
                    char key = (char) TextUtils.indexOf("", "", 0, 0);
                    Object[] result = new Object[1];
                    decodeString(length, offset, key, result);
                    String message = ((String) result[0]).intern();
                    throw new WrappedIOException(message, e);
                }
                int next = flowCounter + 17;
                flowState = next % 128;
                int parity = next % 2;
            }
        }
        int next = flowCounter + 65;
        int state = next % 128;
        flowState = state;
        if (next % 2 == 0) {
            state += 105;
            flowCounter = state % 128;
            if (state % 2 != 0) {
                return -1;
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

    // Makes sure the output buffer can hold what the transform produces for the given input size.
    private void prepare(int size, boolean isFinal) {
        // For the final call the size comes from getFinalOutputSize, otherwise from getOutputSize;
        // without a transform the given size is used unchanged.
        if (isFinal) {
            int next = flowState + 35;
            flowCounter = next % 128;
            int parity = next % 2;
            ByteTransform transform = this.transform;
            if ((transform != null ? 0 : 1) == 0) {
                size = transform.getFinalOutputSize(size);
            }
        } else {
            ByteTransform transform = this.transform;
            int next;
            if (transform != null) {
                size = transform.getOutputSize(size);
                next = flowCounter + 31;
                flowState = next % 128;
            } else {
                next = flowState + 27;
                flowCounter = next % 128;
            }
            int parity = next % 2;
        }
        byte[] buffer = this.buffer;
        if ((buffer != null ? 96 : 27) != 27) {
            int next = flowState + 117;
            flowCounter = next % 128;
            int parity = next % 2;
            // An existing buffer is reused when it is large enough and is never shrunk. For
            // example, a 2064-byte buffer with 2048 bytes required returns early.
            if (buffer.length >= size) {
                return;
            }
        }
        // The new array has exactly the required size, and old contents are not copied, since each
        // caller writes output starting at index 0.
        this.buffer = new byte[size];
        int next = flowCounter + 77;
        flowState = next % 128;
        int parity = next % 2;
    }

    // Decodes an obfuscated string; the decoding methods are looked up reflectively and cached.
    private static void decodeString(int length, int offset, char key, Object[] result) {
        try {
            // DecodeCursor.index is the position for both passes. It is advanced only through the
            // reflected method cached under -9173745, so each loop ends only if that call moves it
            // forward.
            DecodeCursor cursor = new DecodeCursor();
            long[] decoded = new long[length];
            cursor.index = 0;
            int next = decoderCounter + 85;
            decoderState = next % 128;
            int parity = next % 2;
            while (true) {
                int index = cursor.index;
                Throwable error;
                invokeFailed: {
                    if (index < length) {
                        // Each position reads encodedChars at offset + index.
                        char encoded = encodedChars[offset + index];
                        Map methods;
                        long first;
                        try {
                            Object[] args = {(int) encoded};
                            methods = ReflectionCache.methods;
                            // Methods are cached in ReflectionCache.methods under fixed integer
                            // keys. The class lookup and name decoding happen only on the first
                            // miss, and later calls reuse the cached Method.
                            Object method = methods.get(1073987954);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(34
                                        - TextUtils.lastIndexOf("", '0'),
                                        (char) (android.os.Process.getGidForName("") + 54923),
                                        View.resolveSize(0, 0) + 2693);
                                byte nameStart = (byte) (nameKeyBase - 1);
                                byte nameLength = (byte) (nameStart - 1);
                                Object[] name = new Object[1];
                                decodeMethodName(nameStart, nameLength, (byte) nameLength, name);
                                method = type.getMethod((String) name[0], int.class);
                                methods.put(1073987954, method);
                            }
                            // The first reflected method maps the encoded char to a long.
                            first = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break invokeFailed;
                        }
                        long charIndex = cursor.index;
                        long seed = DecodingInputStream.decodeKey;
                        long second;
                        try {
                            // The second reflected method takes that long, the current index, the
                            // static decodeKey and the caller's key, with args filled in reverse
                            // order. Its result is stored as the decoded value for this index.
                            Object[] args = new Object[4];
                            args[3] = (int) key;
                            args[2] = seed;
                            args[1] = charIndex;
                            args[0] = first;
                            Object method = methods.get(1625422853);
                            if (method == null) {
                                int classId = 47 - (android.os.Process.myTid() >> 22);
                                long packedGroup = ExpandableListView.getPackedPositionForGroup(0);
                                Class type = (Class) ReflectionCache.loadClass(classId,
                                        (char) (60672
                                        - (packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1)),
                                        (android.os.Process.myPid() >> 22) + 2431);
                                byte nameStart = (byte) nameKeyBase;
                                byte nameLength = (byte) (nameStart - 2);
                                Object[] name = new Object[1];
                                decodeMethodName(nameStart, nameLength, (byte) nameLength, name);
                                String methodName = (String) name[0];
                                Class[] parameterTypes = new Class[4];
                                Class<Long> longType = long.class;
                                parameterTypes[0] = longType;
                                parameterTypes[1] = longType;
                                parameterTypes[2] = longType;
                                parameterTypes[3] = int.class;
                                method = type.getMethod(methodName, parameterTypes);
                                methods.put(1625422853, method);
                            }
                            second = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break invokeFailed;
                        }
                        decoded[index] = second;
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Object method = methods.get(-9173745);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(37
                                        - MotionEvent.axisFromString(""), (char) (android.os.Process.myTid() >> 22),
                                        896 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
                                byte nameStart = (byte) (nameKeyBase - 2);
                                byte nameLength = (byte) nameStart;
                                Object[] name = new Object[1];
                                decodeMethodName(nameStart, nameLength, (byte) nameLength, name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(-9173745, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break invokeFailed;
                        }
                        int next2 = decoderCounter + 123;
                        decoderState = next2 % 128;
                        int parity2 = next2 % 2;
                        continue;
                    }
                    // In the second pass each decoded long is narrowed to a char, keeping its low
                    // 16 bits, and the cursor is advanced the same reflective way.
                    char[] chars = new char[length];
                    cursor.index = 0;
                    while (true) {
                        int charIndex = cursor.index;
                        if ((charIndex < length ? 14 : 81) != 14) {
                            result[0] = new String(chars);
                            return;
                        }
                        int next2 = decoderState + 75;
                        decoderCounter = next2 % 128;
                        if (next2 % 2 == 0) {
                            chars[charIndex] = (char) (int) decoded[charIndex];
                            try {
                                Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                Map methods = ReflectionCache.methods;
                                Object method = methods.get(-9173745);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getScrollBarSize()
                                            >> 8) + 38, (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                            896 - Color.alpha(0));
                                    byte nameStart = (byte) (nameKeyBase - 2);
                                    byte nameLength = (byte) nameStart;
                                    Object[] name = new Object[1];
                                    decodeMethodName(nameStart, nameLength, (byte) nameLength, name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class);
                                    methods.put(-9173745, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break;
                            }
                            try {
                                int trap = 96 / 0;
                                continue;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        chars[charIndex] = (char) (int) decoded[charIndex];
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(-9173745);
                            if (method == null) {
                                long uptimeMillis = SystemClock.uptimeMillis();
                                Class type = (Class) ReflectionCache.loadClass((uptimeMillis < 0L ? -1
                                        : uptimeMillis == 0L ? 0 : 1) + 37,
                                        (char) (ViewConfiguration.getJumpTapTimeout() >> 16),
                                        896 - View.getDefaultSize(0, 0));
                                byte nameStart = (byte) (nameKeyBase - 2);
                                byte nameLength = (byte) nameStart;
                                Object[] name = new Object[1];
                                decodeMethodName(nameStart, nameLength, (byte) nameLength, name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(-9173745, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break;
                        }
                    }
                }
                // Reflection wraps failures of the called method in InvocationTargetException, so
                // the cause is rethrown when present; otherwise the lookup or invocation error
                // itself is thrown.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
        } catch (Throwable undeclared) {
            // rethrow passes any checked exception through, although decodeString declares none.
            throw rethrow(undeclared);
        }
    }

    // Builds the name of a reflectively called method from the name key table.
    private static void decodeMethodName(short start, short lengthSeed, byte positionSeed, Object[] result) {
        // The name has 1 - 3*lengthSeed characters. The first is 101 - start, and each later one
        // adds the next nameKey byte to a running value, reading the table from index 4 -
        // 2*positionSeed onward.
        int length = 1 - lengthSeed * 3;
        int value = 101 - start;
        byte[] table = nameKey;
        int position = 3 - positionSeed * 2;
        byte[] chars = new byte[length];
        int last = length - 1;
        int index;
        if (table == null) {
            value += position;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            chars[index] = (byte) value;
            position++;
            int nextIndex = index + 1;
            if (index == last) {
                // The String(byte[], int) constructor with a high byte of 0 turns each byte into a
                // char in the range 0 to 255.
                result[0] = new String(chars, 0);
                return;
            }
            value += table[position];
            index = nextIndex;
        }
    }

    /**
     * The static initializer calls this after setting nameKeyBase to 0, so the values assigned
     * here are the ones decodeString uses to derive its nameStart arguments.
     */
    static void initNameKey() {
        nameKey = new byte[]{};
        nameKeyBase = 2;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so the original throwable is thrown
        // unchanged. The RuntimeException return type lets callers write throw rethrow(e), so the
        // compiler sees that branch end.
        throw (T) thrown;
    }

    private static byte[] nameKey;
    private static int nameKeyBase;
    private static int decoderState;
    private static int decoderCounter;
    /**
     * flowState and flowCounter are static, so every instance updates the same pair. Each update
     * keeps them in 0 to 127 through % 128, and their parity decides branches in dispatch, read,
     * finishTransform and fillBuffer.
     */
    private static int flowState;
    private static int flowCounter;
    /**
     * decodeKey is passed to the second reflected method on every decoded character.
     */
    private static long decodeKey;
    private static char[] encodedChars;
    /**
     * flushed is true once finishTransform has run; it prevents finishing twice and stops
     * fillBuffer from reading more input.
     */
    private boolean flushed;
    private int markPos;
    private CryptoMarker cryptoMarker;
    /**
     * buffer holds the decoded output. Valid bytes lie from bufPos up to bufLimit, and prepare
     * grows it as needed.
     */
    private byte[] buffer;
    private byte[] markBuffer;
    private int bufLimit;
    private int bufPos;
    private long position;
    private Marker2 marker2;
    private ByteTransform transform;
    /**
     * inBuffer holds raw bytes read from the wrapped stream before they are transformed.
     */
    private byte[] inBuffer;
    private Marker marker;

    static {
        // nameKeyBase is reset to 0 before initNameKey assigns it, and the decoder and flow
        // counters start at 0 and 1.
        nameKeyBase = 0;
        initNameKey();
        decoderState = 0;
        decoderCounter = 1;
        flowState = 0;
        flowCounter = 1;
        decodeKey = -4616737136163903164L;
        encodedChars = new char[]{};
    }
}
