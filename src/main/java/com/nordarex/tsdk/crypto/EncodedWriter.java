/*
 * Serialises the entry a Handle supplies as a text block on top of BufferedWriter. The block opens
 * with a labeled line holding the entry name, then one line per item pair and a blank line when
 * there are items, then the entry data Base64-encoded across lines, and ends with a tagged line
 * repeating the name. Every fixed piece of text around those values comes from decodeChunk.
 * decodeChunk builds each character through methods it finds by reflection, caches them in
 * ReflectCache.methodCache, and names them with buildName from keyBytes. keyBytes and seed are set
 * once when the class is initialised, and the static counters are shared by every instance.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class EncodedWriter extends BufferedWriter {
   private static int keyIndex;
   private static byte[] keyBytes;
   private static int counterA;
   private static int counterB;
   private static int stateA;
   private static int stateB;
   private static int seed;
   /**
    * Length of the string from StringDecoder21.getDecodedName(), or 2 when that call returns null.
    */
   private final int chunkLimit;
   /**
    * Scratch line for writeBytes, sized to 64 in the constructor; its length is the most Base64
    * characters written on one line.
    */
   private char[] buffer;

   /**
    * Builds a length-character string into result[0]. Each input character is shifted by offset,
    * passed with seed through a reflected (int, int) method, and followed by a reflected advance
    * call on the shared DecodeState. The finished array is then rotated left by rotation places
    * and, if reverse is set, reversed. input must hold at least length characters and rotation
    * must lie between 0 and length, or the array accesses and copies throw.
    */
   private static void decodeChunk(int rotation, int offset, boolean reverse, String input, int length, Object[] result) {
      try {
         int step = 1 + counterB;
         counterA = step % 128;
         int parity = step % 2;
         char[] source = input != null ? input.toCharArray() : null;

         DecodeState state = new DecodeState();
         char[] output = new char[length];
         state.index = 0;
         Throwable failure;

         decoding:
         while (true) {
            // This loop never increments state.index itself, so it only moves forward through the
            // reflected advance method updating the DecodeState it is given.
            int index = state.index;
            if (index >= length) {
               // Rotates left by rotation places through a temporary copy: with "abcde" and
               // rotation 2, copy[0..2) lands at output[3..5) and copy[2..5) at output[0..3),
               // giving "cdeab".
               if (rotation > 0) {
                  state.shift = rotation;
                  char[] copy = new char[length];
                  System.arraycopy(output, 0, copy, 0, length);
                  System.arraycopy(copy, 0, output, length - state.shift, state.shift);
                  System.arraycopy(copy, state.shift, output, 0, length - state.shift);
               }

               // Reverses after rotating, so the two steps do not commute: "cdeab" becomes
               // "baedc".
               if (reverse) {
                  char[] reversed = new char[length];
                  state.index = 0;

                  while (true) {
                     int position = state.index;
                     if (position >= length) {
                        output = reversed;
                        break;
                     }

                     int reverseStep = 51 + counterA;
                     counterB = reverseStep % 128;
                     int reverseParity = reverseStep % 2;
                     // Fills the reversed array from the back of output; with length 5, position 0
                     // takes output[4].
                     reversed[position] = output[length - position - 1];

                     try {
                        // Methods are cached under fixed integer keys, so the class lookup and
                        // name building run only on the first use of each key.
                        Map reverseCache = ReflectCache.methodCache;
                        Method advance = (Method) reverseCache.get(1146700402);
                        if (advance == null) {
                           Class owner = (Class) ReflectCache.lookup((android.os.Process.myPid() >> 22) + 40, (char) (ViewConfiguration.getJumpTapTimeout() >> 16), -16776741 - Color.rgb(0, 0, 0));
                           byte base = keyBytes[2];
                           byte start = (byte) base;
                           Object[] nameHolder = new Object[1];
                           buildName((byte) (-base), start, (byte) (start + 1), nameHolder);
                           advance = owner.getMethod((String) nameHolder[0], Object.class, Object.class);
                           reverseCache.put(1146700402, advance);
                        }

                        advance.invoke(null, state, state);
                     } catch (Throwable e) {
                        failure = e;
                        break decoding;
                     }
                  }
               }

               String text = new String(output);
               step = counterA + 7;
               counterB = step % 128;
               parity = step % 2;
               result[0] = text;
               return;
            }

            // The shifted character is kept both in output and in state.current, where the
            // reflected methods can see it.
            char mixed = output[index] = (char) (offset + (state.current = source[index]));
            int seedValue = seed;
            Map cache;
            char decoded;

            try {
               cache = ReflectCache.methodCache;
               Method transform = (Method) cache.get(-1852852329);
               if (transform == null) {
                  int nameLength = 44 - (ViewConfiguration.getTapTimeout() >> 16);
                  char nameKey = (char) (46745 - ImageFormat.getBitsPerPixel(0));
                  float minVolume = AudioTrack.getMinVolume();
                  Class owner = (Class) ReflectCache.lookup(nameLength, nameKey, (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 725);
                  byte base = keyBytes[2];
                  byte start = (byte) base;
                  Object[] nameHolder = new Object[1];
                  buildName((byte) (base + 1), start, (byte) (start + 1), nameHolder);
                  String name = (String) nameHolder[0];
                  Class[] parameterTypes = new Class[2];
                  parameterTypes[1] = parameterTypes[0] = int.class;
                  transform = owner.getMethod(name, parameterTypes);
                  cache.put(-1852852329, transform);
               }

               // The reflected transform receives the shifted character and the class-wide seed
               // and returns the final character, which overwrites the shifted one in output.
               decoded = (Character) transform.invoke(null, (int) mixed, seedValue);
            } catch (Throwable e) {
               failure = e;
               break;
            }

            output[index] = decoded;

            try {
               Method advance = (Method) cache.get(1146700402);
               if (advance == null) {
                  Class owner = (Class) ReflectCache.lookup(40 + TextUtils.getOffsetBefore("", 0), (char) (ViewConfiguration.getDoubleTapTimeout() >> 16), (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 475);
                  byte base = keyBytes[2];
                  byte start = (byte) base;
                  Object[] nameHolder = new Object[1];
                  buildName((byte) (-base), start, (byte) (start + 1), nameHolder);
                  advance = owner.getMethod((String) nameHolder[0], Object.class, Object.class);
                  cache.put(1146700402, advance);
               }

               advance.invoke(null, state, state);
            } catch (Throwable e) {
               failure = e;
               break;
            }
         }

         // Reached only when a reflected lookup or call has failed. The wrapped cause, such as the
         // target exception of a failed invoke, is preferred over the wrapper itself.
         Throwable cause = failure.getCause();
         if (cause != null) {
            throw cause;
         }
         throw failure;
      } catch (Throwable e) {
         // rethrow lets any Throwable, checked ones included, leave a method that declares none.
         throw rethrow(e);
      }
   }

   /**
    * Writes one complete block for the handle's entry; a failure in getEntry propagates before
    * anything is written.
    */
   public final void write(Handle handle) throws IOException {
      int step = 67 + stateB;
      stateA = step % 128;
      int parity = step % 2;

      Entry2 entry = handle.getEntry();
      if (parity == 0) {
         // The opening line comes first so a reader sees the entry name before any items or data.
         this.writeLabeled(entry.getName());
         if (!entry.getItems().isEmpty()) {
            Iterator iterator = entry.getItems().iterator();

            // Each pair becomes one line: the string dispatch returns for the first id pair, a
            // decoded separator, then the string for the second id pair.
            while (iterator.hasNext()) {
               StringPair pair = (StringPair) iterator.next();
               this.write((String) StringPair.dispatch(new Object[]{pair}, -2140294322, 2140294322, System.identityHashCode(pair)));
               int rotation = 2 - (KeyEvent.getMaxKeyCode() >> 16);
               int offset = 184 - TextUtils.lastIndexOf("", '0', 0);
               int length = 2 - View.getDefaultSize(0, 0);
               Object[] separator = new Object[1];
               decodeChunk(rotation, offset, false, "", length, separator);
               this.write(((String) separator[0]).intern());
               this.write((String) StringPair.dispatch(new Object[]{pair}, -2123292659, 2123292664, System.identityHashCode(pair)));
               this.newLine();
               int pairStep = 25 + stateB;
               stateA = pairStep % 128;
               int pairParity = pairStep % 2;
            }

            // The blank line after the item lines is written only when there was at least one
            // item, so an entry without items goes straight from its opening line to its data.
            this.newLine();
         }

         // Data goes out before the closing line, and that line repeats the entry name so the
         // block's start and end can be matched.
         this.writeBytes(entry.getData());
         this.writeTagged(entry.getName());
      } else {
         this.writeLabeled(entry.getName());
         entry.getItems().isEmpty();
         throw null;
      }
   }

   /**
    * Writes decoded prefix + value + decoded suffix as a single line ended by newLine();
    * writeLabeled has the same shape with different decoded pieces.
    */
   private void writeTagged(String value) throws IOException {
      StringBuilder builder = new StringBuilder();
      int rotation = View.getDefaultSize(0, 0) + 9;
      int offset = 192 + (ViewConfiguration.getMaximumFlingVelocity() >> 16);
      int length = 10 + (byte) KeyEvent.getModifierMetaStateMask();
      Object[] prefix = new Object[1];
      decodeChunk(rotation, offset, false, "", length, prefix);
      StringBuilder tagged = builder.append(((String) prefix[0]).intern()).append(value);
      rotation = -16777212 - Color.rgb(0, 0, 0);
      offset = 185 - (ViewConfiguration.getLongPressTimeout() >> 16);
      length = 5 + ExpandableListView.getPackedPositionType(0L);
      Object[] suffix = new Object[1];
      decodeChunk(rotation, offset, false, "", length, suffix);
      String line = tagged.append(((String) suffix[0]).intern()).toString();
      this.write(line);
      this.newLine();
      int step = 5 + stateB;
      stateA = step % 128;
      int parity = step % 2;
   }

   private void writeLabeled(String value) throws IOException {
      StringBuilder builder = new StringBuilder();
      int rotation = 11 + View.getDefaultSize(0, 0);
      int offset = 195 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
      int length = 11 - View.getDefaultSize(0, 0);
      Object[] prefix = new Object[1];
      // Only this prefix is decoded with reverse set, so it is rotated and then reversed.
      decodeChunk(rotation, offset, true, "", length, prefix);
      StringBuilder labeled = builder.append(((String) prefix[0]).intern()).append(value);
      rotation = 4 - (ViewConfiguration.getEdgeSlop() >> 16);
      float maxVolume = AudioTrack.getMaxVolume();
      offset = 186 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
      long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
      length = 4 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1);
      Object[] suffix = new Object[1];
      decodeChunk(rotation, offset, false, "", length, suffix);
      String line = labeled.append(((String) suffix[0]).intern()).toString();
      this.write(line);
      this.newLine();
      int step = 117 + stateA;
      stateB = step % 128;
      int parity = step % 2;
   }

   /**
    * Base64-encodes data and writes it in lines of buffer.length characters, each byte widened to
    * a char. With 100 encoded bytes and a 64-char buffer, one line of 64 and one of 36 are
    * written. An empty encoded array writes no lines at all.
    */
   private void writeBytes(byte[] data) throws IOException {
      byte[] decoded = Base64Utils.encode(data);
      int step = 67 + stateA;
      stateB = step % 128;
      int parity = step % 2;

      // start advances by the full buffer length, so consecutive lines never overlap.
      for (int start = 0; start < decoded.length; start += this.buffer.length) {
         step = 99 + stateA;
         stateB = step % 128;
         parity = step % 2;

         int count = 0;
         char[] chunk;
         while (true) {
            chunk = this.buffer;
            if (count == chunk.length) {
               break;
            }

            int position = start + count;
            // The last line stops at the end of the encoded bytes, so write(chunk, 0, count) never
            // emits leftover characters from the previous line.
            if (position >= decoded.length) {
               break;
            }

            int fillStep = 117 + stateB;
            stateA = fillStep % 128;
            if (fillStep % 2 != 0) {
               chunk[count] = (char) decoded[start >> count];
               count += 42;
               continue;
            }

            chunk[count] = (char) decoded[position];
            count++;
         }

         this.write(chunk, 0, count);
         this.newLine();
      }
   }

   /**
    * Casting to the unchecked type parameter T lets checked throwables escape without a throws
    * clause. The RuntimeException return type lets callers write throw rethrow(e) so the compiler
    * sees the branch end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Buffer and chunk limit are per instance; the decoding keys and counters are static and shared
    * across writers.
    */
   public EncodedWriter(Writer writer) {
      super(writer);
      String separator = StringDecoder21.getDecodedName();
      if (separator != null) {
         this.chunkLimit = separator.length();
      } else {
         this.chunkLimit = 2;
      }

      this.buffer = new char[64];
   }

   /**
    * Writes 2 * halfLength + 1 bytes, e.g. 3 when halfLength is 1. The first byte is base + 108,
    * and each later byte is the previous one minus keyBytes at an index starting at start + 5 and
    * rising by one. The bytes become a string through the String(byte[], int) constructor with
    * high byte 0, so each char takes one byte's low 8 bits.
    */
   private static void buildName(int base, int start, short halfLength, Object[] result) {
      byte[] table = keyBytes;
      int position = start + 4;
      int length = halfLength * 2 + 1;
      int value = base + 108;
      byte[] bytes = new byte[length];
      int written = 0;
      if (table == null) {
         value = position + -length;
      }

      while (true) {
         int next = written + 1;
         bytes[written] = (byte) value;
         ++position;
         if (next == length) {
            result[0] = new String(bytes, 0);
            return;
         }

         value += -table[position];
         written = next;
      }
   }

   static void initKeys() {
      keyBytes = new byte[]{};
      keyIndex = 221;
   }

   static {
      // Runs at class initialisation, so keyBytes and seed are set before any decodeChunk or
      // buildName call from any instance.
      initKeys();
      counterB = 1;
      stateB = 1;
      seed = -952213178;
   }
}
