/*
 * Describes one key configuration: a key length paired with a KeyStore2, from which the
 * constructor derives a padding offset, a name, a ChunkDecoder and the header, count and Countable
 * values read from that decoder. A static table built when the class loads holds twelve instances,
 * combining lengths 10, 16 and 20 with the four stores in KeyStringsSecondary, and of finds them
 * by hashing an id through the same BitOps.hashKey call. The accessors return stored fields, two
 * of them by way of dispatch, and most also advance a pair of shared static counters whose parity
 * picks the branch taken. Exception messages and reflective method names are built by decodeString
 * and decodeMethodName from the tables set in initNameBytes and initCipherTable.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class KeyType {
   /**
    * Byte table read by decodeMethodName; the static block fills it first, before any decoding can
    * run.
    */
   private static byte[] nameBytes = null;
   private static int nameSeed;
   /**
    * Flags choosing the input path in decodeString; when useByteInput is set, the byte path loops
    * until it returns or fails, so the char path is reached only with useByteInput off.
    */
   private static boolean useByteInput;
   /**
    * cipherKey goes through a reflected call to give the value subtracted from every decoded
    * character, while cipherAlphabet is remapped entry by entry through another reflected call
    * before use.
    */
   private static int cipherKey;
   private static char[] cipherAlphabet;
   private static boolean useCharInput;
   /**
    * Running counters, each kept in the range 0 to 127 by a % 128 step; the parity of a counter
    * plus a fixed step picks a branch, so each call shifts which branch the next call takes.
    */
   private static int decodeCounterA;
   private static int decodeCounterB;
   private static int flowCounterA;
   private static int flowCounterB;
   /**
    * Keyed by BitOps.hashKey of an id rather than the id itself, and unmodifiable once the static
    * block finishes.
    */
   private static final Map<Integer, KeyType> keyTypes;
   private final int keyLength;
   /**
    * Result of computePaddingOffset; for the even lengths 10, 16 and 20 used in the table this is
    * 2 or 4.
    */
   private final int paddingOffset;
   private final String keyName;
   private final KeyStore2 keyStore;
   /**
    * Built from keyStore; the constructor reads header, count and checksum from it, and
    * createCipher and getChunkChecksum reuse the same instance.
    */
   private final ChunkDecoder chunkDecoder;
   private final int headerValue;
   private final int countValue;
   private final Countable countable;

   static {
      // initNameBytes runs first so that decodeMethodName has its table; the counters are reset
      // before any KeyType is constructed below.
      initNameBytes();
      decodeCounterA = 0;
      decodeCounterB = 1;
      flowCounterA = 0;
      flowCounterB = 1;
      initCipherTable();
      Map<Integer, KeyType> map = new HashMap<>();
      // Ids 1 to 3 use storeA, 4 to 6 storeB, 7 to 9 storeC and 10 to 12 storeD, each triple with
      // lengths 10, 16 and 20; each key is hashed with the same three trailing constants that of
      // uses, so lookups must go through that hash.
      map.put((Integer)BitOps.hashKey(new Object[]{1}, 1232476270, -1232476269, 1), new KeyType(10, KeyStringsSecondary.storeA));
      map.put((Integer)BitOps.hashKey(new Object[]{2}, 1232476270, -1232476269, 2), new KeyType(16, KeyStringsSecondary.storeA));
      map.put((Integer)BitOps.hashKey(new Object[]{3}, 1232476270, -1232476269, 3), new KeyType(20, KeyStringsSecondary.storeA));
      map.put((Integer)BitOps.hashKey(new Object[]{4}, 1232476270, -1232476269, 4), new KeyType(10, KeyStringsSecondary.storeB));
      map.put((Integer)BitOps.hashKey(new Object[]{5}, 1232476270, -1232476269, 5), new KeyType(16, KeyStringsSecondary.storeB));
      map.put((Integer)BitOps.hashKey(new Object[]{6}, 1232476270, -1232476269, 6), new KeyType(20, KeyStringsSecondary.storeB));
      map.put((Integer)BitOps.hashKey(new Object[]{7}, 1232476270, -1232476269, 7), new KeyType(10, KeyStringsSecondary.storeC));
      map.put((Integer)BitOps.hashKey(new Object[]{8}, 1232476270, -1232476269, 8), new KeyType(16, KeyStringsSecondary.storeC));
      map.put((Integer)BitOps.hashKey(new Object[]{9}, 1232476270, -1232476269, 9), new KeyType(20, KeyStringsSecondary.storeC));
      map.put((Integer)BitOps.hashKey(new Object[]{10}, 1232476270, -1232476269, 10), new KeyType(10, KeyStringsSecondary.storeD));
      map.put((Integer)BitOps.hashKey(new Object[]{11}, 1232476270, -1232476269, 11), new KeyType(16, KeyStringsSecondary.storeD));
      map.put((Integer)BitOps.hashKey(new Object[]{12}, 1232476270, -1232476269, 12), new KeyType(20, KeyStringsSecondary.storeD));
      // Wrapping the map keeps callers of of from changing the shared table.
      keyTypes = Collections.unmodifiableMap(map);
      int counter = flowCounterB + 95;
      flowCounterA = counter % 128;
   }

   // Routes to keyNameOf or keyStoreOf depending on the mixed selector arguments.
   public static Object dispatch(Object[] args, int selector, int mask, int salt) {
      // The arithmetic below reduces to selector + mask, computed with int wraparound: ~x equals
      // -x - 1, and the terms cancel to leave that sum. A sum other than 1 goes to keyNameOf, and
      // exactly 1 goes to keyStoreOf.
      int notMask = ~mask;
      int notSelector = ~selector;
      return selector * 630 + mask * -628 + notMask * -629 + ~(notMask | notSelector) * -629 + (notSelector | mask) * 629 != 1
              ? keyNameOf(args) : keyStoreOf(args);
   }

   // Decodes an obfuscated string into result[0].
   private static void decodeString(String charInput, String byteInput, int[] intInput, int offset, Object[] result) {
      // Every failure below, including failures in the reflected calls, ends in rethrow, so
      // checked exceptions leave this method without being declared.
      try {
         byte[] bytes = null;
         if (byteInput != null) {
            int counter = decodeCounterA + 55;
            decodeCounterB = counter % 128;
            if (counter % 2 != 0) {
               // ISO-8859-1 maps each char below 256 to exactly one byte, so bytes.length matches
               // the string length.
               bytes = byteInput.getBytes("ISO-8859-1");
            } else {
               bytes = byteInput.getBytes("ISO-8859-1");
               // deliberately throws ArithmeticException
               int trap = 52 / 0;
            }
         }
         char[] chars = charInput != null ? charInput.toCharArray() : null;
         CipherState state = new CipherState();
         // The alphabet is remapped one entry at a time through a reflected int-to-char method.
         // The Method is cached in ReflectionCache.methodCache under a fixed key, so the class
         // load and name decoding happen only on the first miss.
         char[] alphabet = cipherAlphabet;
         Throwable failure;
         // Any reflective failure breaks out of this block with failure set; the code after it
         // throws the failure's cause if it has one, otherwise the failure itself.
         decoding: {
            if (alphabet != null) {
               int length = alphabet.length;
               char[] mapped = new char[length];
               int index = 0;
               while (index < length) {
                  int counter = decodeCounterB + 117;
                  decodeCounterA = counter % 128;
                  if (counter % 2 != 0) {
                     char mappedChar;
                     try {
                        Object[] args = {(int) alphabet[index]};
                        Map methodCache = ReflectionCache.methodCache;
                        Object method = methodCache.get(437526885);
                        if (method == null) {
                           Class<?> type = (Class<?>) ReflectionCache.loadClass(51
                                   - (ViewConfiguration.getLongPressTimeout() >> 16),
                                   (char) (ExpandableListView.getPackedPositionType(0L) + 15254),
                                   424 - View.MeasureSpec.getSize(0));
                           Object[] name = new Object[1];
                           decodeMethodName(0, 0, 3, name);
                           method = type.getMethod((String) name[0], int.class);
                           methodCache.put(437526885, method);
                        }
                        mappedChar = (Character) ((Method) method).invoke(null, args);
                     } catch (Throwable thrown) {
                        failure = thrown;
                        break decoding;
                     }
                     mapped[index] = mappedChar;
                     index %= 1;
                     continue;
                  }
                  char mappedChar;
                  try {
                     Object[] args = {(int) alphabet[index]};
                     Map methodCache = ReflectionCache.methodCache;
                     Object method = methodCache.get(437526885);
                     if (method == null) {
                        Class<?> type = (Class<?>) ReflectionCache.loadClass(51
                                - ExpandableListView.getPackedPositionType(0L),
                                (char) (15254 - View.MeasureSpec.getSize(0)),
                                View.resolveSizeAndState(0, 0, 0) + 424);
                        Object[] name = new Object[1];
                        decodeMethodName(0, 0, 3, name);
                        method = type.getMethod((String) name[0], int.class);
                        methodCache.put(437526885, method);
                     }
                     mappedChar = (Character) ((Method) method).invoke(null, args);
                  } catch (Throwable thrown) {
                     failure = thrown;
                     break decoding;
                  }
                  mapped[index] = mappedChar;
                  index++;
               }
               alphabet = mapped;
            }
            int intKey;
            try {
               // cipherKey is turned into intKey by a second cached reflected method, and intKey
               // is then subtracted from every alphabet entry looked up below.
               Object[] args = {cipherKey};
               Map methodCache = ReflectionCache.methodCache;
               Object method = methodCache.get(-1505531103);
               if (method == null) {
                  Class<?> type = (Class<?>) ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0', 0, 0)
                          + 43, (char) (ImageFormat.getBitsPerPixel(0) + 1), -16776064 - Color.rgb(0, 0, 0));
                  Object[] name = new Object[1];
                  decodeMethodName(0, 0, 0, name);
                  method = type.getMethod((String) name[0], int.class);
                  methodCache.put(-1505531103, method);
               }
               intKey = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable thrown) {
               failure = thrown;
               break decoding;
            }
            // The bytes are read from the end backwards: at position p the source index is length
            // - 1 - p, and offset is added before indexing the alphabet. With 3 bytes, positions
            // 0, 1 and 2 read bytes 2, 1 and 0.
            if (useByteInput) {
               char[] decoded = new char[state.length = bytes.length];
               state.position = 0;
               while (true) {
                  int position = state.position;
                  int length = state.length;
                  if (position >= length) {
                     result[0] = new String(decoded);
                     return;
                  }
                  int counter = decodeCounterB + 7;
                  decodeCounterA = counter % 128;
                  length--;
                  decoded[position] = (char) (alphabet[bytes[length - position] + offset] - intKey);
                  // This loop never changes state.position itself, so it ends only if the
                  // reflected call, which is given state as both arguments, advances the position
                  // to state.length.
                  try {
                     Object[] args = new Object[2];
                     args[1] = state;
                     args[0] = state;
                     Map methodCache = ReflectionCache.methodCache;
                     Object method = methodCache.get(1644889849);
                     if (method == null) {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        Class<?> type = (Class<?>) ReflectionCache.loadClass(34
                                - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                                (char) (60900 - TextUtils.getOffsetAfter("", 0)),
                                1228 - TextUtils.indexOf("", "", 0, 0));
                        Object[] name = new Object[1];
                        decodeMethodName(0, 0, 2, name);
                        method = type.getMethod((String) name[0], Object.class, Object.class);
                        methodCache.put(1644889849, method);
                     }
                     ((Method) method).invoke(null, args);
                  } catch (Throwable thrown) {
                     failure = thrown;
                     break decoding;
                  }
               }
            }
            // Same reverse walk as the byte path, except that offset is subtracted from each char
            // rather than added.
            if (useCharInput) {
               char[] decoded = new char[state.length = chars.length];
               state.position = 0;
               while (true) {
                  int position = state.position;
                  int length = state.length;
                  if (position >= length) {
                     result[0] = new String(decoded);
                     return;
                  }
                  length--;
                  decoded[position] = (char) (alphabet[chars[length - position] - offset] - intKey);
                  try {
                     Object[] args = new Object[2];
                     args[1] = state;
                     args[0] = state;
                     Map methodCache = ReflectionCache.methodCache;
                     Object method = methodCache.get(1644889849);
                     if (method == null) {
                        int first = 32 - TextUtils.lastIndexOf("", '0', 0, 0);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        Class<?> type = (Class<?>) ReflectionCache.loadClass(first,
                                (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 60899),
                                (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 1228);
                        Object[] name = new Object[1];
                        decodeMethodName(0, 0, 2, name);
                        method = type.getMethod((String) name[0], Object.class, Object.class);
                        methodCache.put(1644889849, method);
                     }
                     ((Method) method).invoke(null, args);
                  } catch (Throwable thrown) {
                     failure = thrown;
                     break decoding;
                  }
               }
            }
            // Here position is advanced locally and written back to state each turn, so no
            // reflected call is needed; offset is subtracted and ints are read in reverse, as on
            // the char path.
            int position = 0;
            char[] decoded = new char[state.length = intInput.length];
            while (true) {
               state.position = position;
               position = state.position;
               int length = state.length;
               if (position >= length) {
                  break;
               }
               length--;
               decoded[position] = (char) (alphabet[intInput[length - position] - offset] - intKey);
               position++;
            }
            result[0] = new String(decoded);
            return;
         }
         // Reflected calls wrap the real exception in the Method.invoke wrapper, so its cause is
         // thrown in preference to the wrapper.
         Throwable cause = failure.getCause();
         if (cause != null) {
            throw cause;
         }
         throw failure;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Reached from dispatch when selector + mask is 1; it returns the keyStore field of the KeyType
    * in args[0].
    */
   private static Object keyStoreOf(Object[] args) {
      KeyType keyType = (KeyType) args[0];
      int counter = flowCounterA;
      int next = counter + 71;
      flowCounterB = next % 128;
      KeyStore2 keyStore = keyType.keyStore;
      next = counter + 85;
      flowCounterB = next % 128;
      // Both steps start from the same flowCounterA; when it is 0, 0 + 85 = 85 is odd, so the
      // store is returned on the first branch.
      if (next % 2 != 0) {
         return keyStore;
      }
      // deliberately throws ArithmeticException
      int trap = 95 / 0;
      return keyStore;
   }

   /**
    * Reached from dispatch for any selector + mask other than 1; it returns the keyName field of
    * the KeyType in args[0].
    */
   private static Object keyNameOf(Object[] args) {
      KeyType keyType = (KeyType) args[0];
      int counter = flowCounterB + 85;
      int next = counter % 128;
      flowCounterA = next;
      String keyName = keyType.keyName;
      // When flowCounterB is 1, counter is 86, which is even, so this branch is skipped; next then
      // becomes 86 + 31 = 117, which is odd, so keyName is returned.
      if (counter % 2 != 0) {
         // deliberately throws ArithmeticException
         int trap = 52 / 0;
      }
      next += 31;
      flowCounterB = next % 128;
      if (next % 2 != 0) {
         return keyName;
      }
      throw null;
   }

   /**
    * Sets the cipher key, alphabet and both input flags that decodeString reads; the static block
    * calls it after the counters are reset.
    */
   static void initCipherTable() {
      useCharInput = true;
      useByteInput = true;
      cipherKey = 1517327216;
      cipherAlphabet = new char[]{};
   }

   /**
    * Hashes id with the same constants the static block used; an id with no entry gives null from
    * the map.
    */
   public static KeyType of(int id) {
      int counter = flowCounterA + 17;
      flowCounterB = counter % 128;
      // The lookup is returned only when flowCounterA + 17 is odd; with flowCounterA at 0 that is
      // 17, so the first branch runs.
      if (counter % 2 != 0) {
         return keyTypes.get((Integer)BitOps.hashKey(new Object[]{id}, 1232476270, -1232476269, id));
      }
      KeyType keyType = keyTypes.get((Integer)BitOps.hashKey(new Object[]{id}, 1232476270, -1232476269, id));
      throw null;
   }

   final int getPaddingOffset() {
      int counter = flowCounterB;
      int next = counter + 77;
      flowCounterA = next % 128;
      // Both counter steps use the original flowCounterB, so flowCounterA ends at (flowCounterB +
      // 71) % 128, and the first step has no lasting effect.
      int paddingOffset = this.paddingOffset;
      next = counter + 71;
      flowCounterA = next % 128;
      return paddingOffset;
   }

   final Countable getCountable() {
      int counter = flowCounterB + 69;
      int next = flowCounterA = counter % 128;
      Countable countable = this.countable;
      next += 11;
      flowCounterB = next % 128;
      // This branch is taken when the updated counter plus 11 is even; an odd result returns the
      // same field without entering it.
      if (next % 2 == 0) {
         // deliberately throws ArithmeticException
         int trap = 63 / 0;
         return countable;
      }
      return countable;
   }

   final BlockCipher2 createCipher() {
      // Each call builds a new BlockCipher2, but all of them receive this KeyType's single
      // chunkDecoder.
      BlockCipher2 cipher = new BlockCipher2(this.chunkDecoder);
      int counter = flowCounterA + 63;
      flowCounterB = counter % 128;
      return cipher;
   }

   final int getCountValue() {
      int counter = flowCounterB + 9;
      flowCounterA = counter % 128;
      // The field is returned only when flowCounterB + 9 is even, that is, when flowCounterB is
      // odd.
      if (counter % 2 == 0) {
         return this.countValue;
      }
      throw null;
   }

   final int getChunkChecksum() {
      int counter = flowCounterA + 11;
      flowCounterB = counter % 128;
      if (counter % 2 != 0) {
         // The checksum is read again from chunkDecoder on each call rather than taken from a
         // field; the constructor read one earlier only to pass it to DecodedStringTable.create.
         int checksum = this.chunkDecoder.readChecksum();
         int next = flowCounterB + 79;
         flowCounterA = next % 128;
         return checksum;
      }
      this.chunkDecoder.readChecksum();
      throw null;
   }

   final String getKeyName() {
      // Here selector + mask is 1771327925 - 1771327925 = 0, which is not 1, so dispatch returns
      // keyNameOf's result.
      return (String)dispatch(new Object[]{this}, 1771327925, -1771327925, System.identityHashCode(this));
   }

   public final int getKeyLength() {
      int counter = flowCounterB + 31;
      int next = flowCounterA = counter % 128;
      int keyLength = this.keyLength;
      next += 123;
      flowCounterB = next % 128;
      // The updated counter plus 123 must be odd for the length to be returned; for example,
      // flowCounterB 1 gives 32, then 155, which is odd.
      if (next % 2 != 0) {
         return keyLength;
      }
      throw null;
   }

   public final KeyStore2 getKeyStore() {
      // Here selector + mask is 1492631209 - 1492631208 = 1, so dispatch returns keyStoreOf's
      // result.
      return (KeyStore2)dispatch(new Object[]{this}, 1492631209, -1492631208, System.identityHashCode(this));
   }

   public final int getHeaderValue() {
      int counter = flowCounterB + 95;
      int next = flowCounterA = counter % 128;
      int headerValue = this.headerValue;
      next += 49;
      flowCounterB = next % 128;
      // Returns the header read from chunkDecoder at construction, after advancing the flow
      // counters.
      return headerValue;
   }

   // First candidate (4 or 2) up to the key length that has the key length's parity.
   private int computePaddingOffset() {
      int counter = flowCounterB + 39;
      flowCounterA = counter % 128;
      int candidate = counter % 2 != 0 ? 4 : 2;

      // For keyLength 10 starting at 4, 10 - 4 = 6 is even, so 4 is returned; for keyLength 3
      // starting at 2, 1 is odd, so 3 is tried and returned.
      while (candidate <= this.keyLength) {
         if ((this.keyLength - candidate) % 2 == 0) {
            int next = flowCounterA + 97;
            flowCounterB = next % 128;
            return candidate;
         }

         ++candidate;
      }

      // The loop exits only when keyLength is below the starting candidate; since the constructor
      // rejects lengths under 2, that means a start of 4 with keyLength 2 or 3.
      int offset = (ViewConfiguration.getPressedStateDuration() >> 16) + 127;
      Object[] result = new Object[1];
      decodeString(null, "", null, offset, result);
      throw new IllegalStateException(((String)result[0]).intern());
   }

   public KeyType(int keyLength, KeyStore2 keyStore) {
      // Both argument checks run before any field is set or the store is read; the messages for
      // both exceptions come from decodeString.
      if (keyLength < 2) {
         float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
         int offset = 127 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1);
         Object[] result = new Object[1];
         decodeString(null, "", null, offset, result);
         String message = ((String)result[0]).intern();
         throw new IllegalArgumentException(message);
      } else if (keyStore == null) {
         long threadTime = SystemClock.currentThreadTimeMillis();
         int offset = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 126;
         Object[] result = new Object[1];
         decodeString(null, "", null, offset, result);
         String message = ((String)result[0]).intern();
         throw new NullPointerException(message);
      } else {
         // keyLength must be assigned first because computePaddingOffset reads it.
         this.keyLength = keyLength;
         this.paddingOffset = computePaddingOffset();
         // keyName is derived from the store before the decoder is built, and it is later passed
         // to DecodedStringTable.create.
         this.keyName = StringTable5.extractName(keyStore);
         this.keyStore = keyStore;
         this.chunkDecoder = new ChunkDecoder(keyStore);
         // The decoder is read in this order: header, count, then the checksum, which is evaluated
         // as an argument of create after keyName, headerValue and countValue.
         this.headerValue = this.chunkDecoder.readHeader();
         this.countValue = this.chunkDecoder.readCount();
         this.countable = DecodedStringTable.create(this.keyName, this.headerValue, this.countValue, this.chunkDecoder.readChecksum(), keyLength);
      }
   }

   public KeyType(int keyLength, ByteSink2 source) {
      // The sink's data becomes a KeyStore2 through StringTable5 and then passes the same checks;
      // a null source fails on getData before those checks run.
      this(keyLength, StringTable5.keyStoreFrom(source.getData()));
   }

   // Builds a reflective method name from the name byte table into result[0].
   private static void decodeMethodName(int start, int count, int shift, Object[] result) {
      // Output has count * 3 + 1 bytes. The first byte is 106 - shift, and each later byte adds
      // the next table byte to the previous value, with table reads starting at index 4 - start *
      // 4.
      int index = 3 - start * 4;
      byte[] table = nameBytes;
      int value = 106 - shift;
      int size = count * 3 + 1;
      byte[] out = new byte[size];
      int written;
      if (table == null) {
         written = 0;
         // With no table, the starting index is folded into the first value; the loop below still
         // indexes table once size exceeds 1.
         value = index + value;
      } else {
         written = 0;
      }
      while (true) {
         int nextWritten = written + 1;
         out[written] = (byte) value;
         index++;
         // With count 0, size is 1, so the method returns after writing the first byte and never
         // reads the table.
         if (nextWritten == size) {
            // The String(byte[], int) constructor sets each char's high byte to 0 and its low byte
            // from the array, giving one char per byte.
            result[0] = new String(out, 0);
            return;
         }
         byte step = table[index];
         written = nextWritten;
         value = step + value;
      }
   }

   static void initNameBytes() {
      // Runs first in the static block so that decodeMethodName has a table.
      nameBytes = new byte[]{};
      nameSeed = 66;
   }

   /**
    * The unchecked cast lets any Throwable, checked or not, leave a method that declares none, and
    * the RuntimeException return type lets callers write throw rethrow(e).
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
