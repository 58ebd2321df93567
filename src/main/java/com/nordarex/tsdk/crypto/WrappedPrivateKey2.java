/*
 * Holds a private key rebuilt from a PrivateKeyInfo and exposes it through the PrivateKey
 * interface. The constructor and deserialization both go through loadKey, which fills the three
 * transient fields from one PrivateKeyInfo. getEncoded rebuilds the encoded form from the payload
 * and node chain, and serialization writes that encoding so readObject can parse it back and
 * reload the fields. The algorithm and format names come from decryptString, which reads a slice
 * of encodedChars and passes each character through helper methods found by reflection and cached
 * in ReflectionCache.methods. Most methods also update the static counter pairs, whose parity
 * picks between branches.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.util.Map;

public final class WrappedPrivateKey2 implements SecurePrivateKey, PrivateKey {
   /**
    * Key material obtained through the KeyedIndex dispatch in loadKey; compared in equals and
    * hashed in hashCode.
    */
   private transient Key2 keyStore;
   /**
    * Node chain taken from the PrivateKeyInfo; paired with payload when getEncoded rebuilds the
    * encoding.
    */
   private transient AbstractNodeChain encodedData;
   /**
    * Payload parsed from the same PrivateKeyInfo; its bytes take part in equals and hashCode.
    */
   private transient SealedPayload3 payload;
   /**
    * Filled by initTables; decodeName subtracts its entries one by one to build method names.
    */
   private static byte[] stringKeyBytes = null;
   /**
    * Masked with 0xb to seed decodeName for the advance helper; with the 182 set by initTables,
    * 182 & 0xb is 2, so seed is 2 and shift is -1.
    */
   private static int stringKeyOffset = 0;
   /**
    * cursorA and cursorB are touched only by decryptString; the % 128 keeps them in 0..127.
    */
   private static int cursorA = 0;
   private static int cursorB = 1;
   /**
    * stateA and stateB play the same role for the instance and entry methods, also kept in 0..127.
    */
   private static int stateA = 0;
   private static int stateB = 1;
   /**
    * Passed unchanged as the third argument of the combine helper for every character.
    */
   private static long seedValue = 7387227684066949100L;
   /**
    * Source characters; decryptString reads the ones at offset plus position.
    */
   private static char[] encodedChars = new char[]{};

   // Decodes length characters of encodedChars from offset through reflectively resolved helper methods.
   private static void decryptString(int length, int offset, char key, Object[] result) {
      // Works in two passes: the first fills decoded with one long per input character, the second
      // narrows each long to a char and builds the String put in result[0]. Position moves forward
      // only through the reflective advance helper.
      try {
         // The holder is passed by reference to the advance helper, so the loops must re-read
         // cursor.index after each call rather than keeping a local counter.
         IndexHolder cursor = new IndexHolder();
         long[] decoded = new long[length];
         cursor.index = 0;
         cursorA = (cursorB + 103) % 128;
         while (true) {
            int position = cursor.index;
            Throwable failure;
            decode: {
               // 21 and 50 only select a branch; reaching length ends the first pass and starts
               // the second.
               if ((position < length ? 21 : 50) == 50) {
                  // Second pass: cursor is reset to 0 so the same advance helper walks the output
                  // array.
                  char[] chars = new char[length];
                  cursor.index = 0;
                  while (true) {
                     int charIndex = cursor.index;
                     // Once every slot is copied, the chars become the result string.
                     if (charIndex >= length) {
                        String text = new String(chars);
                        cursorB = (cursorA + 117) % 128;
                        if (((cursorA + 117) % 2 == 0 ? 30 : 44) != 30) {
                           result[0] = text;
                           return;
                        }
                        try {
                           throw null;
                        } catch (Throwable thrown) {
                           throw thrown;
                        }
                     }
                     cursorB = (cursorA + 51) % 128;
                     if ((cursorA + 51) % 2 == 0) {
                        chars[charIndex] = (char) (int) decoded[charIndex];
                        try {
                           Object[] advanceArgs = new Object[2];
                           advanceArgs[1] = cursor;
                           advanceArgs[0] = cursor;
                           // Each helper Method is looked up once per integer key and then reused
                           // from the shared cache, so later calls skip loadClass and getMethod.
                           Map methodCache = ReflectionCache.methods;
                           Object advance = methodCache.get(-9173745);
                           if (advance == null) {
                              Class helper = (Class) ReflectionCache.loadClass((android.os.Process.getThreadPriority(0)
                                    + 20 >> 6) + 38, (char) TextUtils.getCapsMode("", 0, 0),
                                    (ViewConfiguration.getLongPressTimeout() >> 16) + 896);
                              // The method name is rebuilt from stringKeyBytes each time the cache
                              // misses; it must match a public static method taking two Object
                              // parameters.
                              byte seed = (byte) (stringKeyOffset & 0xb);
                              byte shift = (byte) (seed - 3);
                              Object[] name = new Object[1];
                              decodeName(seed, shift, (byte) (shift + 1), name);
                              advance = helper.getMethod((String) name[0], Object.class, Object.class);
                              methodCache.put(-9173745, advance);
                           }
                           ((Method) advance).invoke(null, advanceArgs);
                        } catch (Throwable thrown) {
                           // Keeping the throwable and breaking out of the loop sends control to
                           // the unwrapping step below.
                           failure = thrown;
                           break;
                        }
                        try {
                           throw null;
                        } catch (Throwable thrown) {
                           throw thrown;
                        }
                     }
                     chars[charIndex] = (char) (int) decoded[charIndex];
                     try {
                        Object[] advanceArgs = new Object[2];
                        advanceArgs[1] = cursor;
                        advanceArgs[0] = cursor;
                        Map methodCache = ReflectionCache.methods;
                        Object advance = methodCache.get(-9173745);
                        if (advance == null) {
                           Class helper = (Class) ReflectionCache.loadClass(38
                                 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                 (char) KeyEvent.keyCodeFromString(""),
                                 ExpandableListView.getPackedPositionGroup(0L) + 896);
                           byte seed = (byte) (stringKeyOffset & 0xb);
                           byte shift = (byte) (seed - 3);
                           Object[] name = new Object[1];
                           decodeName(seed, shift, (byte) (shift + 1), name);
                           advance = helper.getMethod((String) name[0], Object.class, Object.class);
                           methodCache.put(-9173745, advance);
                        }
                        ((Method) advance).invoke(null, advanceArgs);
                     } catch (Throwable thrown) {
                        failure = thrown;
                        break;
                     }
                  }
               } else {
                  // offset plus length must not exceed encodedChars.length; an out-of-range index
                  // throws and is rethrown by the outer catch.
                  char encoded = encodedChars[offset + position];
                  Map methodCache;
                  long mixed;
                  try {
                     // The char is widened to int and boxed to match the helper's single int
                     // parameter.
                     Object[] mixArgs = {(int) encoded};
                     methodCache = ReflectionCache.methods;
                     Object mix = methodCache.get(1073987954);
                     if (mix == null) {
                        Class helper = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", "", 0)
                              + 35, (char) ((ViewConfiguration.getTouchSlop() >> 8) + 54922),
                              2693 - (ViewConfiguration.getTapTimeout() >> 16));
                        byte seed = (byte) 1;
                        byte shift = (byte) -seed;
                        Object[] name = new Object[1];
                        decodeName(seed, shift, (byte) (shift + 1), name);
                        mix = helper.getMethod((String) name[0], int.class);
                        methodCache.put(1073987954, mix);
                     }
                     // The helper must return a long; the boxed Long is unboxed here.
                     mixed = (Long) ((Method) mix).invoke(null, mixArgs);
                  } catch (Throwable thrown) {
                     failure = thrown;
                     break decode;
                  }
                  // Each character's value depends on its position, the static seed and the
                  // caller's key, in that argument order.
                  long step = cursor.index;
                  long seedCopy = seedValue;
                  long value;
                  try {
                     Object[] keyArgs = new Object[4];
                     keyArgs[3] = (int) key;
                     keyArgs[2] = seedCopy;
                     keyArgs[1] = step;
                     keyArgs[0] = mixed;
                     // Reuses the cache reference taken in the previous step.
                     Object combine = methodCache.get(1625422853);
                     if (combine == null) {
                        Class helper = (Class) ReflectionCache.loadClass(47
                              - ExpandableListView.getPackedPositionGroup(0L),
                              (char) (60672 - (ViewConfiguration.getFadingEdgeLength() >> 16)),
                              2431 - View.MeasureSpec.getSize(0));
                        byte seed = (byte) 0;
                        byte shift = (byte) (seed - 1);
                        Object[] name = new Object[1];
                        decodeName(seed, shift, (byte) (shift + 1), name);
                        String methodName = (String) name[0];
                        // getMethod matches (long, long, long, int) exactly; any other signature
                        // throws NoSuchMethodException, which is caught and rethrown.
                        Class[] parameterTypes = new Class[4];
                        Class<Long> longType = long.class;
                        parameterTypes[0] = longType;
                        parameterTypes[1] = longType;
                        parameterTypes[2] = longType;
                        parameterTypes[3] = int.class;
                        combine = helper.getMethod(methodName, parameterTypes);
                        methodCache.put(1625422853, combine);
                     }
                     value = (Long) ((Method) combine).invoke(null, keyArgs);
                  } catch (Throwable thrown) {
                     failure = thrown;
                     break decode;
                  }
                  // Stored at the position read before the advance call, so the advance helper
                  // cannot shift where this value lands.
                  decoded[position] = value;
                  try {
                     Object[] advanceArgs = new Object[2];
                     advanceArgs[1] = cursor;
                     advanceArgs[0] = cursor;
                     Object advance = methodCache.get(-9173745);
                     if (advance == null) {
                        int classId = 38 - TextUtils.indexOf("", "", 0);
                        char classKey = (char) (KeyEvent.getMaxKeyCode() >> 16);
                        float maxVolume = AudioTrack.getMaxVolume();
                        Class helper = (Class) ReflectionCache.loadClass(classId, classKey,
                              (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 895);
                        byte seed = (byte) (stringKeyOffset & 0xb);
                        byte shift = (byte) (seed - 3);
                        Object[] name = new Object[1];
                        decodeName(seed, shift, (byte) (shift + 1), name);
                        advance = helper.getMethod((String) name[0], Object.class, Object.class);
                        methodCache.put(-9173745, advance);
                     }
                     ((Method) advance).invoke(null, advanceArgs);
                     // Returns to the top of the outer loop, where the updated cursor.index is
                     // read again.
                     continue;
                  } catch (Throwable thrown) {
                     failure = thrown;
                  }
               }
            }
            // Method.invoke wraps the helper's own exception in InvocationTargetException;
            // unwrapping lets the helper's exception surface instead of the wrapper.
            Throwable cause = failure.getCause();
            if (cause != null) {
               throw cause;
            }
            throw failure;
         }
      } catch (Throwable undeclared) {
         // Lets checked throwables leave this method, which declares none.
         throw sneakyThrow(undeclared);
      }
   }

   // Static entry point backing getAlgorithm().
   public static Object decodeAlgorithm(Object[] args, int selector, int complement, int hash) {
      // args[0] must be a WrappedPrivateKey2 or the cast throws ClassCastException.
      WrappedPrivateKey2 self = (WrappedPrivateKey2) args[0];
      stateB = (stateA + 99) % 128;
      Object[] result = new Object[1];
      // Length, offset and key are derived from platform calls rather than written as literals.
      decryptString((ViewConfiguration.getJumpTapTimeout() >> 16) + 4, TextUtils.indexOf("", ""), (char) (-1 - TextUtils.indexOf("", '0', 0)), result);
      // Interning makes repeated calls return the same String instance.
      String algorithm = ((String) result[0]).intern();
      stateB = (stateA + 15) % 128;
      return algorithm;
   }

   private void writeObject(ObjectOutputStream stream) throws IOException {
      stateB = (stateA + 117) % 128;
      // Every instance field is transient, so the default data carries none of the key state; the
      // encoding written next is what lets readObject restore it.
      stream.defaultWriteObject();
      // readObject reads this array right after the default data, so the two methods must keep the
      // same order.
      stream.writeObject(this.getEncoded());
      stateA = (stateB + 1) % 128;
   }

   private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      stateB = (stateA + 91) % 128;
      stream.defaultReadObject();
      // The bytes are parsed back into a PrivateKeyInfo and loaded exactly as the constructor
      // does, refilling all three transient fields.
      this.loadKey((PrivateKeyInfo) PrivateKeyInfo.dispatch(new Object[]{(byte[]) stream.readObject()}, 2071795853, -2071795853, (int) System.currentTimeMillis()));
      stateB = (stateA + 33) % 128;
   }

   @Override
   public final int hashCode() {
      stateA = (stateB + 9) % 128;
      // Combines the key material's hash with a hash of the payload bytes; the formula depends on
      // the parity of the counter.
      return (stateB + 9) % 2 != 0 ? this.keyStore.hashCode() * (ByteArrays.hash(this.payload.getBytes()) * 82) : this.keyStore.hashCode() + ByteArrays.hash(this.payload.getBytes()) * 37;
   }

   @Override
   public final boolean equals(Object o) {
      stateB = (stateA + 109) % 128;
      // Identity short-cut before any field comparison.
      if (o == this) {
         return true;
      }
      // instanceof also rejects null.
      if (!(o instanceof WrappedPrivateKey2)) {
         return false;
      }
      stateA = (stateB + 61) % 128;
      WrappedPrivateKey2 other = (WrappedPrivateKey2) o;
      // Payload bytes are compared only after the key material matches.
      if (this.keyStore.isEqualTo((KeyMaterial) other.keyStore)) {
         stateB = (stateA + 85) % 128;
         if ((stateA + 85) % 2 == 0) {
            boolean same = ByteArrays.areEqual(this.payload.getBytes(), other.payload.getBytes());
            try {
               int crash = 39 / 0;
            } catch (Throwable e) {
               throw e;
            }
            if (!same) {
               return false;
            }
         } else if (!ByteArrays.areEqual(this.payload.getBytes(), other.payload.getBytes())) {
            return false;
         }
         return true;
      }
      return false;
   }

   @Override
   public final byte[] getEncoded() {
      stateB = (stateA + 79) % 128;
      try {
         if ((stateA + 79) % 2 != 0) {
            // The encoding is rebuilt on each call from payload and node chain; an IOException
            // from that step makes getEncoded return null rather than throw.
            return BlockCodec.readBlock(this.payload, this.encodedData).getEncoded();
         }
         BlockCodec.readBlock(this.payload, this.encodedData).getEncoded();
      } catch (IOException e) {
         return null;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   @Override
   public final String getFormat() {
      stateA = (stateB + 71) % 128;
      float length = PointF.length(0.0F, 0.0F);
      // PointF.length(0, 0) is 0, so the sign term is 0 and formatLength is 6.
      int formatLength = 6 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
      Object[] result = new Object[1];
      // Color.blue(0) is 0, so the slice starts at offset 4 and spans 6 characters.
      decryptString(formatLength, 4 - Color.blue(0), (char) (30088 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)), result);
      // Interned for the same reason as the algorithm name.
      String format = ((String) result[0]).intern();
      stateA = (stateB + 35) % 128;
      return format;
   }

   @Override
   public final String getAlgorithm() {
      // Goes through the static entry point with this as its sole array element.
      return (String) decodeAlgorithm(new Object[]{this}, 1233780717, -1233780717, System.identityHashCode(this));
   }

   /**
    * Fills the fields in order: node chain, then key material decoded from the private key octets,
    * then payload. An IOException from parsing leaves the fields set before it in place.
    */
   private void loadKey(PrivateKeyInfo info) throws IOException {
      stateB = (stateA + 97) % 128;
      if ((stateA + 97) % 2 == 0) {
         this.encodedData = info.getNodeChain();
         KeyedIndex decoder = (KeyedIndex) KeyedIndex.dispatch(new Object[]{info.getPrivateKey().getOctets()}, 842497912, -842497912, (int) System.currentTimeMillis());
         this.keyStore = ((CipherProvider) KeyedIndex.dispatch(new Object[]{decoder}, 2045585397, -2045585394, System.identityHashCode(decoder))).getKey();
         this.payload = (SealedPayload3) KeyInfoParser.parse(info);
         try {
            throw null;
         } catch (Throwable e) {
            throw e;
         }
      } else {
         this.encodedData = info.getNodeChain();
         KeyedIndex decoder = (KeyedIndex) KeyedIndex.dispatch(new Object[]{info.getPrivateKey().getOctets()}, 842497912, -842497912, (int) System.currentTimeMillis());
         this.keyStore = ((CipherProvider) KeyedIndex.dispatch(new Object[]{decoder}, 2045585397, -2045585394, System.identityHashCode(decoder))).getKey();
         this.payload = (SealedPayload3) KeyInfoParser.parse(info);
         stateA = (stateB + 5) % 128;
      }
   }

   /**
    * Throws IOException when the PrivateKeyInfo cannot be loaded.
    */
   public WrappedPrivateKey2(PrivateKeyInfo info) throws IOException {
      this.loadKey(info);
   }

   // Builds a reflective method name from stringKeyBytes.
   private static void decodeName(short base, byte start, byte lengthFactor, Object[] result) {
      byte[] keyBytes = stringKeyBytes;
      int keyIndex = start + 4;
      int size = 1 - lengthFactor * 3;
      int current = base + 99;
      byte[] nameBytes = new byte[size];
      int last = size - 1;
      int index;
      if (keyBytes == null) {
         current = keyIndex + -last;
         index = 0;
      } else {
         index = 0;
      }
      while (true) {
         nameBytes[index] = (byte) current;
         keyIndex++;
         if (index == last) {
            // The String(byte[], int) constructor sets each char's high byte to 0, so every byte
            // maps to a char from 0 to 255.
            result[0] = new String(nameBytes, 0);
            return;
         }
         index++;
         // Each later byte is the previous one minus the next key byte, kept in a byte by the
         // narrowing cast.
         current += -keyBytes[keyIndex];
      }
   }

   static {
      // Runs initTables when the class is initialized, before any static method can read
      // stringKeyBytes.
      initTables();
   }

   static void initTables() {
      stringKeyBytes = new byte[]{};
      stringKeyOffset = 182;
   }

   // Rethrows a checked throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked because of erasure, so the compiler accepts the checked throw;
      // the RuntimeException return type lets callers write throw sneakyThrow(...).
      throw (T) thrown;
   }
}
