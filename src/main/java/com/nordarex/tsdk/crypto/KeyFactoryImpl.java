/*
 * Turns two key wrapper classes, ProtectedPrivateKey and EncodedKey3, to and from their encoded
 * forms. Private keys are built from PrivateKeyInfo, public keys from DigestInfo, and both can be
 * returned as PKCS#8 or X.509 encoded specs. Each rejected key or spec class raises an exception
 * whose message text buildString assembles at runtime. buildString uses seeds and tables set in
 * the static initializer and helper methods found by reflection, which are cached in
 * ReflectionCache.methodCache. The static block must run initStringTable and initConstants before
 * any message is built. All state is static and shared by every instance, including step counters
 * that are updated modulo 128 on each call.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Final key factory whose accepted key types are the shared static set passed to the superclass.
 */
public final class KeyFactoryImpl extends AbstractKeyFactory {
   /**
    * Filled once in the static block with six KeyTypeConstants values; being a HashSet, equal
    * constants would collapse into one entry.
    */
   private static final Set<KeyTypeId> keyStoreTypes = new HashSet<>();
   /**
    * Byte source for buildStringTable; initStringTable replaces the initial null with an empty
    * array.
    */
   private static byte[] stringTable = null;
   private static int keyOffset = 0;
   /**
    * seedA, seedB and seedC are set only by initConstants; seedB and seedC are XORed with a 64-bit
    * constant before they serve as offsets or length adjustments.
    */
   private static int seedA;
   private static int seedB;
   private static int seedC;
   /**
    * Read in place of byteTable whenever byteTable is null.
    */
   private static short[] shortTable;
   /**
    * initConstants sets this to an empty array, so the byte branches see a non-null table of
    * length zero.
    */
   private static byte[] byteTable;
   /**
    * Step counters: each update adds a constant and keeps the sum modulo 128, and the parity of
    * the sum selects a branch in several methods.
    */
   private static int decodeCounter;
   private static int decodeState;
   private static int callCounter;
   private static int callState;

   // Decodes an obfuscated string and stores it in out[0].
   private static void buildString(byte mask, int lengthSeed, int charSeed, int offsetSeed, short delta, Object[] out) {
      // Every failure ends in sneakyThrow, so callers need no throws clause even for checked
      // reflective exceptions.
      try {
         // Carries index, counter, current and previous character between the reflected helper and
         // the append loop.
         DecodeState state = new DecodeState();
         StringBuilder builder = new StringBuilder();
         int seed = seedC;
         Throwable failure;
         // Any failing reflective step sets failure and breaks out here, skipping the normal
         // return so the exception is rethrown below.
         decode: {
            int length;
            try {
               Object[] args = new Object[2];
               args[1] = seed;
               args[0] = lengthSeed;
               Map cache = ReflectionCache.methodCache;
               // The Method is looked up once under key 1450409688 and reused; the lookup at the
               // table-index step uses the same key, so both sites share one two-int method.
               Object method = cache.get(1450409688);
               if (method == null) {
                  int classArg = 67 - KeyEvent.getDeadChar(0, 0);
                  float maxVolume = AudioTrack.getMaxVolume();
                  Class owner = (Class) ReflectionCache.resolveClass(classArg,
                        (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 38943),
                        829 - TextUtils.getOffsetBefore("", 0));
                  byte first = (byte) 0;
                  byte second = (byte) first;
                  Object[] name = new Object[1];
                  // The method name comes from buildStringTable with seeds 0, 0 and 1.
                  buildStringTable(first, second, (byte) (second + 1), name);
                  String methodName = (String) name[0];
                  Class[] types = new Class[2];
                  types[1] = types[0] = int.class;
                  method = owner.getMethod(methodName, types);
                  cache.put(1450409688, method);
               }
               // A result of -1 means the real length must be read from the tables instead.
               length = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable thrown) {
               failure = thrown;
               break decode;
            }
            int flag;
            // flag marks that the length came from the tables; it later adds 1 to the starting
            // index.
            if (length == -1) {
               flag = 1;
            } else {
               flag = 0;
            }
            if (flag != 0) {
               byte[] table = byteTable;
               // When byteTable exists, each byte is mapped through a second reflected method (key
               // 41066018) into a new array; only the local copy changes, and the static table
               // keeps its bytes.
               if ((table != null ? 0 : 1) == 0) {
                  int step = decodeState + 95;
                  decodeCounter = step % 128;
                  int parity = step % 2;
                  int tableLength = table.length;
                  byte[] decoded = new byte[tableLength];
                  for (int position = 0; position < tableLength; position++) {
                     byte value = table[position];
                     byte decodedValue;
                     try {
                        Object[] args = {(int) value};
                        Map cache = ReflectionCache.methodCache;
                        Object method = cache.get(41066018);
                        if (method == null) {
                           Class owner = (Class) ReflectionCache.resolveClass(KeyEvent.normalizeMetaState(0)
                                 + 27, (char) (Color.blue(0) + 52538),
                                 2165 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                           byte first = (byte) 0;
                           byte second = (byte) first;
                           Object[] name = new Object[1];
                           buildStringTable(first, second, (byte) second, name);
                           method = owner.getMethod((String) name[0], int.class);
                           cache.put(41066018, method);
                        }
                        decodedValue = (Byte) ((Method) method).invoke(null, args);
                     } catch (Throwable thrown) {
                        failure = thrown;
                        break decode;
                     }
                     decoded[position] = decodedValue;
                  }
                  table = decoded;
               }
               // With a byte table, the length is one entry at an index computed reflectively,
               // plus seedC; without one, it is a shortTable entry at offsetSeed plus the seedB
               // offset.
               if (table != null) {
                  byte[] currentTable = byteTable;
                  int indexSeed = seedB;
                  int tableIndex;
                  try {
                     Object[] args = new Object[2];
                     args[1] = indexSeed;
                     args[0] = offsetSeed;
                     Map cache = ReflectionCache.methodCache;
                     Object method = cache.get(1450409688);
                     if (method == null) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        Class owner = (Class) ReflectionCache.resolveClass((uptimeMillis < 0L ? -1
                              : uptimeMillis == 0L ? 0 : 1) + 66,
                              (char) (38944 - (KeyEvent.getMaxKeyCode() >> 16)),
                              828 - TextUtils.lastIndexOf("", '0', 0, 0));
                        byte first = (byte) 0;
                        byte second = (byte) first;
                        Object[] name = new Object[1];
                        buildStringTable(first, second, (byte) (second + 1), name);
                        String methodName = (String) name[0];
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = owner.getMethod(methodName, types);
                        cache.put(1450409688, method);
                     }
                     tableIndex = (Integer) ((Method) method).invoke(null, args);
                  } catch (Throwable thrown) {
                     failure = thrown;
                     break decode;
                  }
                  // The byte cast keeps only the low 8 bits of each XOR, so only the low bits of
                  // the long constant affect the result.
                  length = (byte) ((byte) (int) (currentTable[tableIndex] ^ 0xf0a445a3044a0a79L)
                        + (int) (seedC ^ 0xf0a445a3044a0a79L));
               } else {
                  length = (short) ((short) (int) (shortTable[offsetSeed
                        + (int) (seedB ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                        + (int) (seedC ^ 0xf0a445a3044a0a79L));
                  int step = decodeState + 109;
                  decodeCounter = step % 128;
                  int parity = step % 2;
               }
            }
            // A length of zero or less appends nothing, so out[0] receives an empty string.
            if (length > 0) {
               int step = decodeState + 57;
               decodeCounter = step % 128;
               int start;
               int adjust;
               // The parity of step picks one of two start formulas; the second is offsetSeed +
               // length - 2 + the seedB offset.
               if ((step % 2 != 0 ? 75 : 80) != 80) {
                  start = (offsetSeed << length) + 4 >>> (int) (seedB & 0xf0a445a3044a0a79L);
                  if ((flag != 0 ? 80 : 53) == 80) {
                     adjust = 1;
                  } else {
                     adjust = 0;
                  }
               } else {
                  start = offsetSeed + length - 2 + (int) (seedB ^ 0xf0a445a3044a0a79L);
                  if ((flag != 0 ? 0 : 1) == 0) {
                     adjust = 1;
                  } else {
                     adjust = 0;
                  }
               }
               // For example, offsetSeed 10, length 3, a seedB offset of 0 and flag 1 in the
               // second formula give index 10 + 3 - 2 + 0 + 1 = 12.
               state.index = start + adjust;
               int charKey = seedA;
               Object appendResult;
               try {
                  Object[] args = new Object[4];
                  args[3] = builder;
                  args[2] = charKey;
                  args[1] = charSeed;
                  args[0] = state;
                  Map cache = ReflectionCache.methodCache;
                  Object method = cache.get(1865008631);
                  if (method == null) {
                     Class owner = (Class) ReflectionCache.resolveClass(TextUtils.indexOf("", "", 0) + 41,
                           (char) View.MeasureSpec.makeMeasureSpec(0, 0), 182 - View.MeasureSpec.getSize(0));
                     Class[] types = new Class[4];
                     types[0] = Object.class;
                     types[2] = types[1] = int.class;
                     types[3] = Object.class;
                     method = owner.getMethod("", types);
                     cache.put(1865008631, method);
                  }
                  // The helper receives state, charSeed, seedA and the builder; its result is cast
                  // to StringBuilder and gets state.current appended, so the helper must set the
                  // first character.
                  appendResult = ((Method) method).invoke(null, args);
               } catch (Throwable thrown) {
                  failure = thrown;
                  break decode;
               }
               ((StringBuilder) appendResult).append(state.current);
               // Each later character is previous + ((entry + delta) ^ mask); for example,
               // previous 65, entry 2, delta 0 and mask 0 give 67.
               state.previous = state.current;
               // The XORed copy only settles useBytes; the loop below reads byteTable itself.
               byte[] table = byteTable;
               if ((table != null ? 1 : 0) == 1) {
                  int tableLength = table.length;
                  byte[] decoded = new byte[tableLength];
                  for (int position = 0; position < tableLength; position++) {
                     decoded[position] = (byte) (int) (table[position] ^ 0xf0a445a3044a0a79L);
                  }
                  table = decoded;
               }
               int useBytes;
               if (table != null) {
                  useBytes = 1;
               } else {
                  useBytes = 0;
               }
               // Counting starts at 1 because the first character is already appended, so the loop
               // adds length - 1 more while walking the index downward.
               state.counter = 1;
               while (state.counter < length) {
                  int loopStep = decodeCounter + 53;
                  decodeState = loopStep % 128;
                  byte byteValue;
                  short shortValue;
                  if (loopStep % 2 == 0) {
                     try {
                        int quotient = 26 / 0;
                     } catch (Throwable thrown) {
                        throw thrown;
                     }
                     // useBytes chooses between the short and the byte table; the byte path
                     // truncates before adding delta, so its sum wraps at 8 bits rather than 16.
                     if (useBytes == 0) {
                        shortValue = (short) (int) (shortTable[state.index--]
                              ^ 0xf0a445a3044a0a79L);
                        state.current = (char) (state.previous + ((short) (shortValue + delta) ^ mask));
                     } else {
                        byteValue = (byte) (int) (byteTable[state.index--] ^ 0xf0a445a3044a0a79L);
                        state.current = (char) (state.previous + ((byte) (byteValue + delta) ^ mask));
                     }
                  } else if (useBytes == 0) {
                     shortValue = (short) (int) (shortTable[state.index--] ^ 0xf0a445a3044a0a79L);
                     state.current = (char) (state.previous + ((short) (shortValue + delta) ^ mask));
                  } else {
                     byteValue = (byte) (int) (byteTable[state.index--] ^ 0xf0a445a3044a0a79L);
                     state.current = (char) (state.previous + ((byte) (byteValue + delta) ^ mask));
                  }
                  // The builder is only returned through out[0] once the loop ends, so a partial
                  // result is never published on failure.
                  builder.append(state.current);
                  state.previous = state.current;
                  state.counter++;
                  int tailStep = decodeCounter + 21;
                  decodeState = tailStep % 128;
                  int tailParity = tailStep % 2;
               }
            }
            out[0] = builder.toString();
            return;
         }
         // A reflective InvocationTargetException holds the real error as its cause, so the cause
         // is thrown in preference to the wrapper.
         Throwable cause = failure.getCause();
         if (cause != null) {
            throw cause;
         }
         throw failure;
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   // Builds a short string from the string table and stores it in out[0].
   private static void buildStringTable(short positionSeed, byte lengthSeed, byte valueSeed, Object[] out) {
      byte[] source = stringTable;
      // lengthSeed 0 gives a length of 1, so a single byte is written and source is never indexed;
      // positionSeed 0 gives a start position of 3, and valueSeed 1 gives a starting value of 102.
      int length = 1 - lengthSeed * 3;
      int position = 3 - positionSeed * 2;
      int value = 105 - valueSeed * 3;
      byte[] result = new byte[length];
      int index;
      // With no source, the first value becomes position minus length instead of the seeded value.
      if (source == null) {
         value = position + -length;
         index = 0;
      } else {
         index = 0;
      }
      // Writes the current value, then stops once length bytes exist; otherwise it subtracts the
      // next source byte, so each byte equals the previous one minus a source entry.
      while (true) {
         int next = index + 1;
         result[index] = (byte) value;
         position++;
         if (next == length) {
            // The hibyte constructor turns each byte into a char whose high 8 bits are zero,
            // ignoring any charset.
            out[0] = new String(result, 0);
            return;
         }
         value += -source[position];
         index = next;
      }
   }

   /**
    * Sets the three seeds and an empty byteTable; the static block calls it after initStringTable
    * and the counter setup.
    */
   static void initConstants() {
      seedC = 71961115;
      seedA = -1407664789;
      seedB = -1821297149;
      byteTable = new byte[0];
   }

   /**
    * Gives stringTable an empty array and keyOffset the value 49; runs first in the static
    * initializer.
    */
   static void initStringTable() {
      stringTable = new byte[]{};
      keyOffset = 49;
   }

   /**
    * Wraps the PrivateKeyInfo in a new ProtectedPrivateKey; the counter update does not affect the
    * returned key.
    */
   @Override
   public final PrivateKey translatePrivate(PrivateKeyInfo info) throws IOException {
      ProtectedPrivateKey privateKey = new ProtectedPrivateKey(info);
      int step = callCounter + 63;
      callState = step % 128;
      int parity = step % 2;
      return privateKey;
   }

   /**
    * Wraps the DigestInfo in a new EncodedKey3 to produce the public key.
    */
   @Override
   public final PublicKey translatePublic(DigestInfo info) throws IOException {
      EncodedKey3 publicKey = new EncodedKey3(info);
      int step = callCounter + 119;
      callState = step % 128;
      if ((step % 2 == 0 ? 1 : 0) == 0) {
         return publicKey;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Passes this factory's own key classes through unchanged and rejects other keys with an
    * InvalidKeyException.
    */
   @Override
   public final Key engineTranslateKey(Key key) throws InvalidKeyException {
      int step = callCounter + 91;
      int next = step % 128;
      callState = next;
      if ((step % 2 == 0 ? 0 : 1) != 0) {
         // True when the key is a ProtectedPrivateKey or an EncodedKey3.
         if ((!(key instanceof ProtectedPrivateKey) ? 1 : 0) != 1 || key instanceof EncodedKey3) {
            next += 25;
            callCounter = next % 128;
            if (next % 2 == 0) {
               return key;
            }
            try {
               throw null;
            } catch (Throwable e) {
               throw e;
            }
         }
         // The five seeds combine constants with platform calls before buildString runs; the
         // resulting message is interned.
         byte mask = (byte) TextUtils.indexOf("", "", 0);
         int lengthSeed = -99 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
         int charSeed = Color.green(0) + 1470974275;
         int offsetSeed = 1757725624 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
         short delta = (short) (MotionEvent.axisFromString("") + 1);
         Object[] result = new Object[1];
         buildString(mask, lengthSeed, charSeed, offsetSeed, delta, result);
         String message = ((String) result[0]).intern();
         throw new InvalidKeyException(message);
      }
      boolean isPrivateKey = key instanceof ProtectedPrivateKey;
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Maps a ProtectedPrivateKey to PKCS8EncodedKeySpec and an EncodedKey3 to X509EncodedKeySpec,
    * both built from getEncoded().
    */
   @Override
   public final KeySpec engineGetKeySpec(Key key, Class specClass) throws InvalidKeySpecException {
      int step = callState + 69;
      callCounter = step % 128;
      if ((step % 2 != 0 ? 1 : 0) != 1) {
         // 74 marks a ProtectedPrivateKey, which goes to the PKCS#8 branch.
         if ((key instanceof ProtectedPrivateKey ? 74 : 96) != 74) {
            if ((key instanceof EncodedKey3 ? 1 : 0) != 1) {
               // A key of any other class yields a message that puts the key's class between two
               // built text parts.
               StringBuilder builder = new StringBuilder();
               byte mask = (byte) View.combineMeasuredStates(0, 0);
               int lengthSeed = -100 - TextUtils.lastIndexOf("", '0', 0, 0);
               int charSeed = Gravity.getAbsoluteGravity(0, 0) + 1470974275;
               long childPosition = ExpandableListView.getPackedPositionForChild(0, 0);
               int offsetSeed = 1757725573 - (childPosition < 0L ? -1 : childPosition == 0L ? 0 : 1);
               short delta = (short) (TextUtils.lastIndexOf("", '0') + 1);
               Object[] prefix = new Object[1];
               buildString(mask, lengthSeed, charSeed, offsetSeed, delta, prefix);
               StringBuilder withClass = builder.append(((String) prefix[0]).intern()).append(key.getClass());
               byte suffixMask = (byte) TextUtils.getOffsetBefore("", 0);
               int suffixLengthSeed = TextUtils.indexOf("", "", 0, 0) - 99;
               int suffixCharSeed = 1470974236 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
               int suffixOffsetSeed = 1740948380 - Color.rgb(0, 0, 0);
               short suffixDelta = (short) (android.os.Process.getGidForName("") + 1);
               Object[] suffix = new Object[1];
               buildString(suffixMask, suffixLengthSeed, suffixCharSeed, suffixOffsetSeed, suffixDelta, suffix);
               String message = withClass.append(((String) suffix[0]).intern()).toString();
               throw new InvalidKeySpecException(message);
            }
            // isAssignableFrom is true only for X509EncodedKeySpec or a subclass of it, so asking
            // for the general KeySpec type is rejected.
            if (X509EncodedKeySpec.class.isAssignableFrom(specClass)) {
               byte[] encoded = key.getEncoded();
               return new X509EncodedKeySpec(encoded);
            }
         } else if (PKCS8EncodedKeySpec.class.isAssignableFrom(specClass)) {
            byte[] encoded = key.getEncoded();
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(encoded);
            int nextStep = callState + 47;
            callCounter = nextStep % 128;
            int parity = nextStep % 2;
            return spec;
         }
         // Reached when a supported key asks for a spec class that does not match its encoding,
         // such as an EncodedKey3 with PKCS8EncodedKeySpec; the message includes the requested
         // class.
         StringBuilder builder = new StringBuilder();
         byte mask = (byte) (-1 - TextUtils.indexOf("", '0', 0, 0));
         int lengthSeed = -99 - TextUtils.getTrimmedLength("");
         int charSeed = 1470974275 - KeyEvent.getDeadChar(0, 0);
         int offsetSeed = 1757725645 - AndroidCharacter.getMirror('0');
         short delta = (short) (ViewConfiguration.getDoubleTapTimeout() >> 16);
         Object[] prefix = new Object[1];
         buildString(mask, lengthSeed, charSeed, offsetSeed, delta, prefix);
         StringBuilder withClass = builder.append(((String) prefix[0]).intern()).append(specClass);
         byte suffixMask = (byte) (TextUtils.lastIndexOf("", '0') + 1);
         int suffixLengthSeed = Color.blue(0) - 99;
         int suffixCharSeed = Drawable.resolveOpacity(0, 0) + 1470974236;
         long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
         int suffixOffsetSeed = (groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1) + 1757725596;
         long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
         short suffixDelta = (short) (1 - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1));
         Object[] suffix = new Object[1];
         buildString(suffixMask, suffixLengthSeed, suffixCharSeed, suffixOffsetSeed, suffixDelta, suffix);
         String message = withClass.append(((String) suffix[0]).intern()).toString();
         throw new InvalidKeySpecException(message);
      }
      boolean isPrivateKey = key instanceof ProtectedPrivateKey;
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Every instance shares the single static set of key types.
    */
   public KeyFactoryImpl() {
      super(keyStoreTypes);
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable propagates unchanged and a
      // checked exception escapes without a declaration.
      throw (T) thrown;
   }

   static {
      // The order matters: the string table and counters come first, the seeds next, and the
      // key-type set last, before any instance can be made.
      initStringTable();
      int zero = 0;
      decodeCounter = 0;
      decodeState = 1;
      callCounter = 0;
      callState = 1;
      initConstants();
      // Six constants are added; if some of them are equal, the set holds fewer entries.
      keyStoreTypes.add(KeyTypeConstants.firstKeyType);
      keyStoreTypes.add(KeyTypeConstants.secondKeyType);
      keyStoreTypes.add(KeyTypeConstants.thirdKeyType);
      keyStoreTypes.add(KeyTypeConstants.fourthKeyType);
      keyStoreTypes.add(KeyTypeConstants.fifthKeyType);
      keyStoreTypes.add(KeyTypeConstants.sixthKeyType);
      int step = callState + 5;
      callCounter = step % 128;
      if ((step % 2 != 0 ? 1 : zero) == 1) {
         try {
            throw null;
         } catch (Throwable e) {
            throw e;
         }
      }
   }
}
