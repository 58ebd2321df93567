/*
 * Runs fixed-size block requests through a byte sink and also provides a standalone Feistel block
 * routine. Each of transform, process and apply checks the input length against blockSize and the
 * key length against its own rule. runCipher then writes a mode-tagged header, the input and the
 * key into the sink and reads blockSize bytes back. Failed checks throw with messages that
 * buildString assembles from static character tables, using methods looked up by reflection and
 * cached in ReflectionCache.methods, with names supplied by decodeName. encryptBlock works only on
 * its arguments and shares no state with the rest.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

final class BlockCipher {
    private static byte[] stringBytes = null;
    private static int stringSeed = 0;
    private static int phaseA = 0;
    private static int phaseB = 1;
    private static int cursor = 0;
    private static int offset = 1;
    private static long seedValue = 2348372385616277358L;
    private static char[] chars;
    /**
     * Fills the tables that buildString and decodeName read; the static block calls it once, so
     * the tables are set before any message is built.
     */
    private static void initStrings() {
        stringBytes = new byte[]{};
        stringSeed = 99;
        chars = new char[]{};
    }
    /**
     * Length in bytes that every input must have and every result has; each public method states
     * its key length rule in terms of it, except transform's fixed 32.
     */
    private final int blockSize;

    /**
     * Receives each request's header, input and key in that order and gives back the result; the
     * same sink serves every call on this instance.
     */
    private final ByteSink2 sink;

    static {
        initStrings();
    }

    /**
     * A null key store is rejected with a NullPointerException before any field is set; otherwise
     * the sink comes from StringTable5.createSink and m_block_size is stored without a range
     * check.
     */
    protected BlockCipher(KeyStore2 keyStore2, int m_block_size) {
        if (keyStore2 != null) {
            this.sink = StringTable5.createSink(keyStore2);
            this.blockSize = m_block_size;
            return;
        }
        Object[] objArr = new Object[1];
        buildString(Gravity.getAbsoluteGravity(0, 0) + 14, Drawable.resolveOpacity(0, 0), (char) ExpandableListView.getPackedPositionType(0L), objArr);
        throw new NullPointerException(((String) objArr[0]).intern());
    }

    /**
     * Mode 3 request: the input must be exactly blockSize bytes and the key exactly 32 bytes
     * whatever the block size, so with blockSize 16 a 32-byte key passes while a 16-byte key
     * throws.
     */
    protected final byte[] transform(byte[] bArr, byte[] bArr2) {
        cursor = (offset + 103) % 128;
        Object[] objArr;
        if (!(bArr.length == this.blockSize)) {
            float scrollFriction = ViewConfiguration.getScrollFriction();
            objArr = new Object[1];
            buildString(Color.rgb(0, 0, 0) + 16777232, 14 - KeyEvent.getDeadChar(0, 0), (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1), objArr);
            throw new IllegalArgumentException(((String) objArr[0]).intern());
        }
        if (bArr2.length == 32) {
            byte[] runCipher = runCipher(3, bArr, bArr2);
            cursor = (offset + 11) % 128;
            return runCipher;
        }
        float maxVolume = AudioTrack.getMaxVolume();
        objArr = new Object[1];
        buildString(20 - KeyEvent.getDeadChar(0, 0), 44 - TextUtils.indexOf("", '0', 0), (char) (1518 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)), objArr);
        throw new IllegalArgumentException(((String) objArr[0]).intern());
    }

    /**
     * Writes the header that PayloadCodec.writeLong produces from the mode and block size, then
     * the input, then the key, so the sink sees the mode before the data; the result buffer is
     * always blockSize long. A ByteWriter sink finishes through doFinal over the whole buffer, and
     * any other sink fills it through read from offset 0.
     */
    private byte[] runCipher(int mode, byte[] input, byte[] key) {
        byte[] bArr4 = PayloadCodec.writeLong(mode, this.blockSize);
        this.sink.write(bArr4, 0, bArr4.length);
        this.sink.write(input, 0, input.length);
        this.sink.write(key, 0, key.length);
        int i = this.blockSize;
        byte[] bArr5 = new byte[i];
        if ((this.sink instanceof ByteWriter)) {
            cursor = (offset + 113) % 128;
            ((ByteWriter) this.sink).doFinal(bArr5, 0, i);
            cursor = (offset + 81) % 128;
        } else {
            this.sink.read(bArr5, 0);
        }
        return bArr5;
    }

    /**
     * Mode 1 request: the key must be twice the block size, for example 32 bytes when blockSize is
     * 16; a wrong input length is reported before the key length is checked.
     */
    protected final byte[] process(byte[] bArr, byte[] bArr2) {
        Object[] objArr = new Object[1];
        offset = (cursor + 11) % 128;
        if (bArr.length == this.blockSize) {
            if (bArr2.length == (this.blockSize * 2)) {
                byte[] runCipher = runCipher(1, bArr, bArr2);
                offset = (cursor + 91) % 128;
                return runCipher;
            }
            buildString(14 - Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)), 30 - Gravity.getAbsoluteGravity(0, 0), (char) (-1 - TextUtils.lastIndexOf("", '0', 0)), objArr);
        } else {
            buildString(15 - android.os.Process.getGidForName(""), 14 - (ViewConfiguration.getEdgeSlop() >> 16), (char) TextUtils.getTrimmedLength(""), objArr);
        }
        // Reached by either failed check; objArr holds the message built by whichever branch ran.
        throw new IllegalArgumentException(((String) objArr[0]).intern());
    }

    /**
     * Mode 0 request: the input and the key must each be exactly blockSize bytes, so with
     * blockSize 8 an 8-byte key passes and a 16-byte key throws.
     */
    protected final byte[] apply(byte[] bArr, byte[] bArr2) {
        Object[] objArr;
        cursor = (offset + 23) % 128;
        if (bArr.length == this.blockSize) {
            if (bArr2.length == this.blockSize) {
                byte[] bArr3 = runCipher(0, bArr, bArr2);
                cursor = (offset + 113) % 128;
                return bArr3;
            }
            objArr = new Object[1];
            buildString(Color.alpha(0) + 15, ((android.os.Process.getThreadPriority(0) + 20) >> 6) + 30, (char) View.resolveSizeAndState(0, 0, 0), objArr);
            throw new IllegalArgumentException(((String) objArr[0]).intern());
        }
        objArr = new Object[1];
        buildString(16 - ExpandableListView.getPackedPositionType(0L), 14 - (ViewConfiguration.getDoubleTapTimeout() >> 16), (char) (ViewConfiguration.getEdgeSlop() >> 16), objArr);
        throw new IllegalArgumentException(((String) objArr[0]).intern());
    }

    // Decodes a string from the character table using reflectively loaded helpers.
    private static void buildString(int length, int start, char key, Object[] out) {
        // For each of the length positions, one cached method converts the table character at
        // start plus position, and a second combines the result with the position, seedValue and
        // key; a second pass then narrows the values to chars. Each method is looked up once and
        // stored in ReflectionCache.methods under a fixed integer key, so later calls skip the
        // class loading.
        try {
            IndexHolder holder = new IndexHolder();
            long[] values = new long[length];
            // Only the third cached method, invoked with the holder, advances holder.index, so
            // each loop depends on it to finish.
            holder.index = 0;
            phaseA = (phaseB + 43) % 128;
            Map methods = ReflectionCache.methods;
            try {
                while (holder.index < length) {
                    int index = holder.index;
                    phaseB = (phaseA + 77) % 128;
                    char c = chars[start + index];
                    Object charMethod = methods.get(1073987954);
                    if (charMethod == null) {
                        Class<?> type = (Class<?>) ReflectionCache.loadClass((ViewConfiguration.getLongPressTimeout() >> 16) + 35, (char) (View.MeasureSpec.getSize(0) + 54922), View.getDefaultSize(0, 0) + 2693);
                        Object[] name = new Object[1];
                        decodeName((byte) 0, (short) 1, (short) 0, name);
                        charMethod = type.getMethod((String) name[0], int.class);
                        methods.put(1073987954, charMethod);
                    }
                    long value = (Long) ((Method) charMethod).invoke(null, (int) c);
                    Object mixMethod = methods.get(1625422853);
                    if (mixMethod == null) {
                        Class<?> type = (Class<?>) ReflectionCache.loadClass(48 - Long.signum(SystemClock.elapsedRealtimeNanos()), (char) (Drawable.resolveOpacity(0, 0) + 60672), 2430 - TextUtils.lastIndexOf("", '0', 0, 0));
                        Object[] name = new Object[1];
                        decodeName((byte) 0, (short) 0, (short) 0, name);
                        mixMethod = type.getMethod((String) name[0], long.class, long.class, long.class, int.class);
                        methods.put(1625422853, mixMethod);
                    }
                    values[index] = (Long) ((Method) mixMethod).invoke(null, value, (long) index, seedValue, (int) key);
                    Object nextMethod = methods.get(-9173745);
                    if (nextMethod == null) {
                        Class<?> type = (Class<?>) ReflectionCache.loadClass(38 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), (char) (TextUtils.indexOf("", '0') + 1), 896 - KeyEvent.getDeadChar(0, 0));
                        Object[] name = new Object[1];
                        decodeName((byte) 0, (short) 2, (short) 0, name);
                        nextMethod = type.getMethod((String) name[0], Object.class, Object.class);
                        methods.put(-9173745, nextMethod);
                    }
                    ((Method) nextMethod).invoke(null, holder, holder);
                }
                char[] result = new char[length];
                // Reset so the second pass walks the same positions again from zero.
                holder.index = 0;
                while (holder.index < length) {
                    int index = holder.index;
                    phaseB = (phaseA + 109) % 128;
                    // Narrowing keeps only the low 16 bits of each long.
                    result[index] = (char) values[index];
                    Object nextMethod = methods.get(-9173745);
                    if (nextMethod == null) {
                        Class<?> type = (Class<?>) ReflectionCache.loadClass(38 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), (char) (Long.signum(ViewConfiguration.getZoomControlsTimeout()) - 1), KeyEvent.normalizeMetaState(0) + 896);
                        Object[] name = new Object[1];
                        decodeName((byte) 0, (short) 2, (short) 0, name);
                        nextMethod = type.getMethod((String) name[0], Object.class, Object.class);
                        methods.put(-9173745, nextMethod);
                    }
                    ((Method) nextMethod).invoke(null, holder, holder);
                }
                out[0] = new String(result);
            } catch (Throwable e) {
                // Unwrap exceptions raised inside reflectively invoked methods.
                Throwable cause = e.getCause();
                // Reflective invocation wraps a thrown exception, so the cause is rethrown when
                // present and callers see the underlying error.
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable thrown) {
            // rethrow throws the Throwable unchanged, whether checked or not; the throw keyword
            // here only satisfies the compiler, since rethrow never returns.
            throw rethrow(thrown);
        }
    }

    // Decodes the name of a reflectively invoked method from the byte table.
    private static void decodeName(byte count, short base, short shift, Object[] out) {
        // Produces count*3+1 bytes: the first is base plus 99, and each later one subtracts the
        // next table byte from the previous value, reading the table from one past index onward.
        // With count 0, as in every call here, the size is 1 and the loop returns after storing
        // the first byte without reading the table.
        int index = 3 - shift * 3;
        int value = base + 99;
        byte[] source = stringBytes;
        int size = count * 3 + 1;
        byte[] result = new byte[size];
        int position = 0;
        if (source == null) {
            value = -size + index;
        }
        while (true) {
            index++;
            result[position++] = (byte) value;
            if (position == size) {
                // The constructor with high byte 0 maps each byte to the char with the same low 8
                // bits.
                out[0] = new String(result, 0);
                return;
            }
            value = -source[index] + value;
        }
    }

    /**
     * The unchecked cast to T hides whether the exception is checked, letting any Throwable leave
     * buildString without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

   // With forward unset the subkeys are reversed for the run and restored afterwards.
   public static void encryptBlock(int left, int right, boolean forward, int rounds, int[] subkeys, int[][] sBoxes, int[] out) {
      // Reversing lets the same loop run the subkeys in backward order for the inverse direction;
      // the array is changed in place, and the second reverse restores the caller's order.
      if (!forward)
         reverse(subkeys); 
      for (int i = 0; i < rounds; i++) {
         // Each round XORs left with a subkey and maps the four bytes of the result through the
         // four 256-entry S-boxes. By operator precedence the value is ((S0+S1)^S2)+S3, which is
         // then XORed with right. The XORed half becomes the new right, so the halves swap every
         // round.
         int mixed = left ^ subkeys[i];
         left = right ^ (sBoxes[0][mixed >>> 24] + sBoxes[1][mixed >>> 16 & 0xFF] ^ sBoxes[2][mixed >>> 8 & 0xFF]) + sBoxes[3][mixed & 0xFF];
         right = mixed;
      } 
      // The last two subkeys whiten the output, so subkeys needs at least rounds+2 entries to keep
      // them apart from the round keys; with 16 rounds and 18 subkeys, the rounds use 0 to 15 and
      // whitening uses 16 and 17.
      int outLeft = left ^ subkeys[subkeys.length - 2];
      int outRight = right ^ subkeys[subkeys.length - 1];
      if (!forward)
         reverse(subkeys); 
      // Writing right first undoes the swap made by the final round.
      out[0] = outRight;
      out[1] = outLeft;
   }

   /**
    * Swaps from both ends toward the middle; with an odd length the middle element stays, and a
    * length of 0 or 1 changes nothing.
    */
   private static void reverse(int[] values) {
      for (int i = 0; i < values.length / 2; i++) {
         int swap = values[i];
         values[i] = values[values.length - i - 1];
         values[values.length - i - 1] = swap;
      } 
   }
}
