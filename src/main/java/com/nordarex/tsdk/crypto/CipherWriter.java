/*
 * Produces output bytes in blocks whose length is the sink's capacity. setInput either passes the
 * secondary bytes straight to the decoder through dispatch, or first mixes primary with secondary
 * via transform; it then stores the tertiary bytes and resets position, so it must run before the
 * first read. read serves bytes from the current block and calls flushBuffer whenever position
 * reaches a block boundary. Each new block is built from the previous block, the stored bytes and
 * a one-byte counter, which caps output at 255 blocks. decodeString builds the text of thrown
 * exceptions through reflectively resolved helpers.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class CipherWriter {
    /**
     * Block length in bytes, taken once from the sink's capacity; every output block, the zero
     * salt in transform and the transform result all use this length.
     */
    private int bufferSize;
    /**
     * Wraps the sink; setInput seeds it through dispatch, and flushBuffer feeds it each block's
     * inputs before transfer fills the buffer.
     */
    private StringDecoder11 decoder;
    /**
     * Current output block; read copies from it starting at position % bufferSize.
     */
    private byte[] buffer;
    /**
     * Bytes handed out since the last setInput; it also selects the block counter in flushBuffer.
     */
    private int position;
    /**
     * Tertiary bytes from CipherKeys, written into every block after the previous block.
     */
    private byte[] key;

    private static int decodeCounter = 0;
    private static int decodeCounterMirror = 1;
    private static int callCounter = 0;

    private static int callCounterMirror = 1;

    public CipherWriter(final ByteSink2 sink) {
        this.decoder = new StringDecoder11(sink);
        this.bufferSize = sink.capacity();
    }

    public final void setInput(final ByteInput input) {
        int next = callCounterMirror + 53;
        callCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        // Only CipherKeys is accepted; any other ByteInput raises IllegalArgumentException whose
        // text comes from decodeString.
        if (!(input instanceof CipherKeys)) {
            long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
            int rotation = 26 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1);
            int offset = ExpandableListView.getPackedPositionType(0L) + 144;
            int length = Color.argb(0, 0, 0, 0) + 47;
            Object[] message = new Object[1];
            decodeString(rotation, offset, false, "", length, message);
            throw new IllegalArgumentException(((String) message[0]).intern());
        }
        final CipherKeys keys = (CipherKeys) input;
        // With the flag set, the secondary bytes go to the decoder as they are; otherwise
        // transform mixes primary into secondary first, and its bufferSize-byte result is handed
        // over instead.
        if (keys.isFlag()) {
            final StringDecoder11 mac = decoder;
            StringDecoder11.dispatch(new Object[]{mac, new ByteChunk(keys.secondary())},
                    1905339697, -1905339697, System.identityHashCode(mac));
        } else {
            final StringDecoder11 mac = decoder;
            final byte[] derived = transform(
                    keys.primary(),
                    keys.secondary());
            StringDecoder11.dispatch(new Object[]{mac, new ByteChunk(derived)},
                    1905339697, -1905339697, System.identityHashCode(mac));
            callCounter = (callCounterMirror + 39) % 128;
        }
        this.key = keys.tertiary();
        // Position zero makes the next read compute the first block, with no previous block
        // written; the buffer is a fresh array one block long.
        position = 0;
        buffer = new byte[bufferSize];
    }

    private static byte[] stringTable = null;
    static { initStringTable(); }
    private static int tableSeed = 118;

    /**
     * Builds a string of n*2+1 chars: the first is the seed 109-x, and each later one adds the
     * next table byte to the running seed, reading from index 4-y*2 onward. With n of 0 the loop
     * returns after one char and never reads the table. Each byte becomes one char through the
     * String(byte[], int) constructor with high byte 0.
     */
    private static void decodeStringTable(int n, byte x, short y, Object[] out) {
        byte[] table = stringTable;
        int seed = 109-x;
        int length = n*2 + 1;
        int index = 4-y*2;
        byte[] bytes = new byte[length];
        int count = -1;
        int limit = length - 1;
        if (table == null) {
            seed = limit + index++;
        }
        while (true) {
            count++;
            bytes[count] = (byte) seed;
            if (count == limit) {
                out[0] = new String(bytes, 0);
                return;
            }
            byte step = table[index];
            index++;
            seed += step;
        }
    }

    /**
     * Runs from the static initializer when the class loads, so stringTable is set before any
     * decodeStringTable call reads it.
     */
    static void initStringTable() {
        stringTable = new byte[]{};
        tableSeed = 118;
    }

    /**
     * Fills dest[0] with len chars. Each input char plus transformer goes, together with bitMask,
     * to a reflectively found int,int method, and its char result is kept. A second reflected
     * method on the DualTransformer moves dt.index forward. Afterwards the chars are rotated left
     * by start_offset when it is positive, and reversed when big is set. A failure is unwrapped to
     * its cause when one exists and rethrown unchecked through sneakyThrow.
     */
    private static void decodeString(int start_offset, int transformer, boolean big, String string, int len, Object[] dest) {
        try {
            int counter = decodeCounter;
            decodeCounterMirror = (counter + 61) % 128;
            char[] string_chars;
            if(string != null) {
                counter += 17;
                decodeCounterMirror = counter % 128;
                if (counter % 2 == 0) {
                    string.toCharArray();
                    throw null;
                }
                string_chars = string.toCharArray();
            } else {
                string_chars = (char[]) (Object) string;
            }

            final DualTransformer dt = new DualTransformer();
            char[] chars = new char[len];
            dt.index = 0;
            Throwable failure;
            decoding:
            while (true) {
                int index = dt.index;
                if (index >= len) {
                    // Left rotation by start_offset: for len 5 and offset 2, abcde becomes cdeab,
                    // by copying the first two chars to the end and the other three to the front.
                    if(start_offset > 0) {
                        dt.rotation = start_offset;
                        char[] rotatedChars = new char[len];
                        System.arraycopy(chars, 0, rotatedChars, 0, len);
                        System.arraycopy(rotatedChars, 0, chars, len - dt.rotation, dt.rotation);
                        System.arraycopy(rotatedChars, dt.rotation, chars, 0, len - dt.rotation);
                        decodeCounter = (decodeCounterMirror + 99) % 128;
                    }
                    if (big) {
                        decodeCounter = (decodeCounterMirror + 85) % 128;
                        char[] reversedChars = new char[len];
                        dt.index = 0;
                        while (true) {
                            int reverseIndex = dt.index;
                            if (reverseIndex >= len) {
                                decodeCounterMirror = (decodeCounter + 83) % 128;
                                chars = reversedChars;
                                break;
                            }
                            // Index i takes chars[len-1-i], so abc becomes cba; the reflected call
                            // then advances dt.index.
                            reversedChars[reverseIndex] = chars[len - reverseIndex - 1];
                            try {
                                // The resolved method advances dt.index.
                                Object[] args = new Object[]{dt, dt};
                                // Resolved methods are cached in ReflectionCache.methods under a
                                // fixed int key, so loadClass and getMethod run only while that
                                // key is missing.
                                Map methods = ReflectionCache.methods;
                                Object method = methods.get(1146700402);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(88
                                            - AndroidCharacter.getMirror('0'),
                                            (char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
                                            TextUtils.lastIndexOf("", '0', 0, 0) + 476);
                                    byte zero = (byte) 0;
                                    byte same = zero;
                                    Object[] name = new Object[1];
                                    decodeStringTable(zero, same, same, name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class);
                                    methods.put(1146700402, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                // The labelled break skips the normal return and reaches the
                                // rethrow after the outer loop.
                                break decoding;
                            }
                        }
                    }
                    dest[0] = new String(chars);
                    return;
                }
                decodeCounterMirror = (decodeCounter + 99) % 128;
                // dt.current keeps the raw input char, while chars[index] holds the shifted value
                // until the transformed char replaces it below.
                char tmp = chars[index] = (char) (transformer + (dt.current = string_chars[index]));
                int mask = bitMask;
                Map methods;
                char transformed;
                try {
                    Object[] args = new Object[]{(int) tmp, mask};
                    methods = ReflectionCache.methods;
                    Object method = methods.get(-1852852329);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.loadClass(44 - TextUtils.indexOf("", "", 0, 0),
                                (char) ((byte) KeyEvent.getModifierMetaStateMask() + 46747),
                                AndroidCharacter.getMirror('0') + 677);
                        byte zero = (byte) 0;
                        byte one = (byte) (zero + 1);
                        Object[] name = new Object[1];
                        decodeStringTable(zero, one, (byte) (one - 1), name);
                        method = type.getMethod((String) name[0], int.class, int.class);
                        methods.put(-1852852329, method);
                    }
                    transformed = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                chars[index] = transformed;
                try {
                    // The resolved method advances dt.index.
                    Object[] args = new Object[]{dt, dt};
                    // Reuses the map read for the transform step, under the same key as the
                    // reversal step.
                    Object method = methods.get(1146700402);
                    if (method == null) {
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        Class type = (Class) ReflectionCache.loadClass(40
                                - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1),
                                (char) (-1 - TextUtils.lastIndexOf("", '0', 0)),
                                475 - (ViewConfiguration.getTouchSlop() >> 8));
                        byte zero = (byte) 0;
                        byte same = zero;
                        Object[] name = new Object[1];
                        decodeStringTable(zero, same, same, name);
                        method = type.getMethod((String) name[0], Object.class, Object.class);
                        methods.put(1146700402, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
            }
            // Reflective invocation wraps exceptions thrown by the called method, so the cause is
            // thrown in place of the wrapper when present.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns len after filling out from index 0 up to len; out must hold at least len bytes.
     */
    public final int read(final byte[] out, final int len)
            throws DerivationException, IllegalArgumentException {
        int counter = callCounter;
        callCounterMirror = (counter + 67) % 128;
        int n = len;
        // Total output is limited to 255 blocks: with a 32-byte block, reads since setInput may
        // add up to 8160 bytes, and anything past that raises DerivationException.
        if (position + n > bufferSize*255) {
            float origin = PointF.length(0.0F, 0.0F);
            int rotation = (origin > 0.0F ? 1 : origin == 0.0F ? 0 : -1) + 42;
            int offset = ExpandableListView.getPackedPositionGroup(0L) + 135;
            int length = 55 - (ViewConfiguration.getPressedStateDuration() >> 16);
            Object[] message = new Object[1];
            decodeString(rotation, offset, false, "", length, message);
            throw new DerivationException(((String) message[0]).intern());
        }
        // At a block boundary, including the first read where position is 0, the next block is
        // computed before any copying.
        if (position % bufferSize==0) {
            counter += 7;
            callCounterMirror = counter % 128;
            boolean even = counter % 2 == 0;
            flushBuffer();
            if (even) {
                int crash = 31 / 0;
            }
        }
        // Worked case with bufferSize 32, position 40 and len 30: offset 8, avail 24, so 24 bytes
        // come from buffer[8..32), position becomes 64 and 6 bytes remain for the loop.
        int offset = position % bufferSize;
        int avail = bufferSize-position % bufferSize;
        if (n > avail) n = avail;
        System.arraycopy(buffer, offset, out, 0, n);
        position += n;
        int remaining = len - n;
        int outOff = n;

        // Each pass computes a fresh block and copies up to bufferSize bytes from its start; in
        // the case above one pass copies 6 bytes and leaves position at 70.
        while (remaining > 0) {
            flushBuffer();
            int left = (remaining > bufferSize) ? bufferSize : remaining;
            System.arraycopy(buffer, 0, out, outOff, left);
            position += left;
            remaining -= left;
            outOff += left;
        }

        return len;
    }

    /**
     * Replaces buffer with the next block: the previous block (skipped while position is 0), then
     * key, then one counter byte go into the decoder, and transfer writes the result into buffer.
     */
    private void flushBuffer()
            throws DerivationException {
        int next = callCounter + 123;
        callCounterMirror = next % 128;
        int p;
        boolean overflow;
        if (next % 2 == 0) {
            p = position * bufferSize << 1;
            overflow = p >= 26770;
        } else {
            // Here p is the 1-based block number: position 0 gives 1, and position 64 with
            // bufferSize 32 gives 3; 256 or more would not fit the counter byte and raises
            // DerivationException.
            p = position / bufferSize + 1;
            overflow = p >= 256;
        }
        if (!overflow) {
            if (position != 0) {
                decoder.write(buffer, bufferSize);
            }
            decoder.write(key, key.length);
            decoder.put((byte) p);
            decoder.transfer(buffer);
            callCounterMirror = (callCounter + 69) % 128;
            return;
        }
        long time = SystemClock.currentThreadTimeMillis();
        int rotation = (time < -1L ? -1 : time == -1L ? 0 : 1) + 45;
        int offset = 138 - (ViewConfiguration.getFadingEdgeLength() >> 16);
        int length = Color.alpha(0) + 57;
        Object[] message = new Object[1];
        decodeString(rotation, offset, false, "", length, message);
        throw new DerivationException(((String) message[0]).intern());
    }

    /**
     * Seeds the decoder with salt, or with bufferSize zero bytes when salt is null, then writes
     * keyMaterial and returns one block taken from transfer.
     */
    private byte[] transform(final byte[] salt, final byte[] keyMaterial) {
        callCounterMirror = (callCounter + 17) % 128;
        if (salt == null) {
            final StringDecoder11 mac = decoder;
            StringDecoder11.dispatch(new Object[]{mac, new ByteChunk(new byte[bufferSize])},
                    1905339697, -1905339697, System.identityHashCode(mac));
        } else {
            final StringDecoder11 mac = decoder;
            StringDecoder11.dispatch(new Object[]{mac, new ByteChunk(salt)},
                    1905339697, -1905339697, System.identityHashCode(mac));
            callCounterMirror = (callCounter + 45) % 128;
        }
        decoder.write(keyMaterial, keyMaterial.length);
        final byte[] tmp = new byte[bufferSize];
        decoder.transfer(tmp);
        return tmp;
    }

    /**
     * The cast to the type variable T is unchecked, so any Throwable, checked or not, leaves
     * without being declared; the RuntimeException return type only lets callers write throw
     * sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Passed as the second argument to every reflected char transform in decodeString.
     */
    private static final int bitMask = -952213000;
}
