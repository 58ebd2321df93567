/*
 * Defines a binary-field curve, built with parameters 239, 158, 0, 0, coefficients 0 and 1,
 * cofactor 4 and coordinate system 6, whose order is read from a string that decryptString
 * produces during construction. Field elements are FixedBigInt values made through createElement,
 * and points are ValueChain objects that hold two such elements. decryptString runs a keyed
 * per-character loop whose index steps come from helper methods looked up reflectively, with
 * method names built by decodeName. Several methods update static counters, and the parity of each
 * counter picks which branch runs.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.PointF;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class StringDecryptor7 extends Context2.Binary {
   /**
    * Set by initKeys; decryptString XORs each of these with the same 64-bit mask before mixing it
    * into an output character.
    */
   private static char keyChar;
   private static long keyLong;
   private static int keyInt;
   /**
    * Shared point built with null coordinates and handed out by getInfinity.
    */
   private ValueChain decryptLayout = new ValueChain(this, null, null);
   /**
    * counterA and counterB drive decryptString's branches, and cursor and cursorNext drive the
    * curve methods; each step stores a sum mod 128, so all four stay within 0..127.
    */
   private static int counterA;
   private static int counterB;
   private static int cursor;
   private static int cursorNext;
   /**
    * Holds the byte steps read by decodeName; initDecodeTable sets it to an array, so it is
    * non-null after class initialisation.
    */
   private static byte[] decodeTable;
   private static int initMarker;

   /**
    * Writes its output to result[0] instead of returning it. The indexing sets the preconditions:
    * tail needs at least four characters for pfx[index % 4] and pfx[0], np needs at least three
    * for ctx[2], and the helper-supplied keyIndex and swapIndex must fall inside ctx and pfx. The
    * output has one character per prefix character.
    */
   private static void decryptString(char key, String prefix, String tail, String np, int rSize, Object[] result) {
      try {
         int index = counterB + 9;
         counterA = index % 128;
         int parity = index % 2;
         char[] npArr = (char[]) (np != null ? np.toCharArray() : np);
         char[] tailArr = (char[]) ((tail != null ? 42 : 29) != 29 ? tail.toCharArray() : tail);
         Object prefixChars;
         if (prefix != null) {
            int step = counterB + 35;
            counterA = step % 128;
            if ((step % 2 != 0 ? 1 : 0) != 1) {
               prefixChars = prefix.toCharArray();
            } else {
               prefixChars = prefix.toCharArray();
               try {
                  int trap = 97 / 0;
               } catch (Throwable e) {
                  throw e;
               }
            }
         } else {
            prefixChars = prefix;
         }
         char[] prefixArr = (char[]) prefixChars;
         CipherState state = new CipherState();
         int tailLength = tailArr.length;
         char[] pfx = new char[tailLength];
         int npLength = npArr.length;
         char[] ctx = new char[npLength];
         // The loop works on copies, so pfx and ctx can be rewritten every round while the
         // callers' strings stay untouched.
         System.arraycopy(tailArr, 0, pfx, 0, tailLength);
         System.arraycopy(npArr, 0, ctx, 0, npLength);
         // The key is folded into pfx[0] and rSize into ctx[2] before any round runs.
         pfx[0] ^= key;
         ctx[2] += (char) rSize;
         int resultLength = prefixArr.length;
         char[] resultChars = new char[resultLength];
         state.index = 0;
         // Runs one round per output character; state.index is the shared position, and the
         // helpers receive it through state.
         while ((state.index < resultLength ? 28 : 48) != 48) {
            Throwable failure;
            round: {
               // Helper methods are resolved reflectively once and cached by id.
               Map methodCache;
               int keyIndex;
               int swapIndex;
               try {
                  Object[] stateArgs = {state};
                  methodCache = ReflectCache.methods;
                  Object method = methodCache.get(353130590);
                  if (method == null) {
                     float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                     Class owner = (Class) ReflectCache.loadClass((fraction > 0.0F ? 1
                           : fraction == 0.0F ? 0 : -1) + 53, (char) View.MeasureSpec.getMode(0),
                           1053 - (ViewConfiguration.getTouchSlop() >> 8));
                     byte zero = (byte) 0;
                     Object[] name = new Object[1];
                     decodeName(zero, (byte) (zero | 0x35), (byte) -1, name);
                     method = owner.getMethod((String) name[0], Object.class);
                     methodCache.put(353130590, method);
                  }
                  // keyIndex selects the ctx character that is fed to the later helpers; swapIndex
                  // selects the pfx and ctx slot that this round rewrites.
                  keyIndex = (Integer) ((Method) method).invoke(null, stateArgs);
                  Object[] swapArgs = {state};
                  Object swapMethod = methodCache.get(-691465544);
                  if (swapMethod == null) {
                     float asFloat = TypedValue.complexToFloat(0);
                     int classId = (asFloat > 0.0F ? 1 : asFloat == 0.0F ? 0 : -1) + 52;
                     char salt = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 31655);
                     float minVolume = AudioTrack.getMinVolume();
                     Class owner = (Class) ReflectCache.loadClass(classId, salt,
                           (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 2113);
                     byte zero = (byte) 0;
                     Object[] name = new Object[1];
                     decodeName(zero, (byte) (zero | 0x34), (byte) -1, name);
                     swapMethod = owner.getMethod((String) name[0], Object.class);
                     methodCache.put(-691465544, swapMethod);
                  }
                  swapIndex = (Integer) ((Method) swapMethod).invoke(null, swapArgs);
               } catch (Throwable caught) {
                  failure = caught;
                  break round;
               }
               // One of the first four pfx characters, chosen cyclically by index % 4, is scaled
               // by 32718; the third helper then receives state, this product and ctx[keyIndex],
               // and its result is discarded.
               int mixed = pfx[state.index % 4] * 32718;
               char ctxChar = ctx[keyIndex];
               try {
                  Object[] args = new Object[3];
                  args[2] = (int) ctxChar;
                  args[1] = mixed;
                  args[0] = state;
                  Object method = methodCache.get(-661413683);
                  if (method == null) {
                     Class owner = (Class) ReflectCache.loadClass(KeyEvent.normalizeMetaState(0)
                           + 40, (char) (46272 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)),
                           (ViewConfiguration.getFadingEdgeLength() >> 16) + 1700);
                     byte zero = (byte) 0;
                     byte same = (byte) zero;
                     Object[] name = new Object[1];
                     decodeName(zero, same, (byte) (same - 1), name);
                     String methodName = (String) name[0];
                     Class[] paramTypes = new Class[3];
                     paramTypes[0] = Object.class;
                     paramTypes[2] = paramTypes[1] = int.class;
                     method = owner.getMethod(methodName, paramTypes);
                     methodCache.put(-661413683, method);
                  }
                  ((Method) method).invoke(null, args);
               } catch (Throwable caught) {
                  failure = caught;
                  break round;
               }
               // The fourth helper returns the char stored back into ctx[swapIndex], so later
               // rounds see an updated ctx.
               int swapMixed = pfx[swapIndex] * 32718;
               char swapChar = ctx[keyIndex];
               char combined;
               try {
                  Object[] args = new Object[2];
                  args[1] = (int) swapChar;
                  args[0] = swapMixed;
                  Object method = methodCache.get(902311227);
                  if (method == null) {
                     int classId = KeyEvent.keyCodeFromString("") + 49;
                     float asFloat = TypedValue.complexToFloat(0);
                     Class owner = (Class) ReflectCache.loadClass(classId,
                           (char) (asFloat > 0.0F ? 1 : asFloat == 0.0F ? 0 : -1),
                           TextUtils.indexOf("", "", 0, 0) + 2982);
                     byte zero = (byte) 0;
                     byte one = (byte) (zero + 1);
                     Object[] name = new Object[1];
                     decodeName(zero, one, (byte) -one, name);
                     String methodName = (String) name[0];
                     Class[] paramTypes = new Class[2];
                     paramTypes[1] = paramTypes[0] = int.class;
                     method = owner.getMethod(methodName, paramTypes);
                     methodCache.put(902311227, method);
                  }
                  combined = (Character) ((Method) method).invoke(null, args);
               } catch (Throwable caught) {
                  failure = caught;
                  break round;
               }
               ctx[swapIndex] = combined;
               // pfx[swapIndex] takes state.current, which feeds this round's value into later
               // rounds' index % 4 and swapIndex reads.
               char fresh = pfx[swapIndex] = state.current;
               int position = state.index;
               // Each output char is state.current XOR the prefix char XOR the three masked keys,
               // truncated to 16 bits; because XOR is self-inverse, applying the same stream again
               // restores the prefix character.
               resultChars[position] = (char) (int) (fresh ^ prefixArr[position] ^ (keyLong ^ 0x92f4e2a0773cbefeL)
                     ^ (int) (keyInt ^ 0x92f4e2a0773cbefeL)
                     ^ (char) (int) (keyChar ^ 0x92f4e2a0773cbefeL));
               state.index = position + 1;
               continue;
            }
            // Unwrap reflective invocation failures before propagating them.
            Throwable cause = failure.getCause();
            // When the wrapper carries no cause, the original failure is rethrown as it is.
            if (cause != null) {
               throw cause;
            }
            throw failure;
         }
         String decoded = new String(resultChars);
         int tailStep = counterB + 113;
         counterA = tailStep % 128;
         if (tailStep % 2 == 0) {
            result[0] = decoded;
            return;
         }
         try {
            throw null;
         } catch (Throwable e) {
            throw e;
         }
      } catch (Throwable thrown) {
         // rethrow lets checked exceptions from the reflective calls leave this method without a
         // throws clause.
         throw rethrow(thrown);
      }
   }

   /**
    * Reached through fromBigInteger with args {curve, value}; the three int arguments are ignored,
    * and the value is wrapped as a FixedBigInt.
    */
   public static Object createElement(Object[] args, int m, int p, int q) {
      StringDecryptor7 outer = (StringDecryptor7) args[0];
      BigInteger modulus = (BigInteger) args[1];
      FixedBigInt widActive = new FixedBigInt(modulus);
      int step = cursor + 5;
      cursorNext = step % 128;
      int parity = step % 2;
      return widActive;
   }

   // Key material mixed into every decrypted character.
   static void initKeys() {
      keyChar = '\ubefe';
      keyLong = -248574243112561028L;
      keyInt = 2000469758;
   }

   @Override
   public final KeyPair2 getInfinity() {
      int step = cursor + 45;
      cursorNext = step % 128;
      ValueChain dl;
      if ((step % 2 == 0 ? 1 : 0) != 0) {
         dl = this.decryptLayout;
         try {
            int trap = 49 / 0;
         } catch (Throwable e) {
            throw e;
         }
      } else {
         dl = this.decryptLayout;
      }
      return dl;
   }

   @Override
   public final KeyPair2 createPoint(AsnPublicKey xA, AsnPublicKey xB) {
      ValueChain dl = new ValueChain(this, xA, xB);
      int step = cursorNext + 51;
      cursor = step % 128;
      if ((step % 2 != 0 ? 15 : 34) != 15) {
         return dl;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   @Override
   public final AsnPublicKey fromBigInteger(BigInteger bn) {
      return (AsnPublicKey) createElement(new Object[]{this, bn}, -1770867609, 1770867609, System.identityHashCode(this));
   }

   @Override
   public final int getFieldSize() {
      int current = StringDecryptor7.cursor;
      int step = current + 91;
      cursorNext = step % 128;
      int size = (step % 2 == 0 ? 1 : 0) != 0 ? 12041 : 239;
      current += 5;
      cursorNext = current % 128;
      int parity = current % 2;
      return size;
   }

   @Override
   public final boolean supportsCoordinateSystem(int exponent) {
      int step = cursorNext + 87;
      int next = step % 128;
      cursor = next;
      int parity = step % 2;
      int zero = 0;
      if (exponent != 6) {
         return false;
      }
      next += 101;
      cursorNext = next % 128;
      if ((next % 2 == 0 ? 1 : zero) == 0) {
         return true;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   @Override
   public final Context2 cloneCurve() {
      StringDecryptor7 ds = new StringDecryptor7();
      int step = cursor + 39;
      cursorNext = step % 128;
      int parity = step % 2;
      return ds;
   }

   public StringDecryptor7() {
      super(239, 158, 0, 0);
      // The coefficients pass through fromBigInteger, so they are stored as FixedBigInt elements
      // of this curve rather than as raw BigIntegers.
      this.coefficientA = this.fromBigInteger(BigInteger.valueOf(0L));
      this.coefficientB = this.fromBigInteger(BigInteger.valueOf(1L));
      char keyChar = (char) (-1 - TextUtils.indexOf("", '0', 0));
      float fKey = PointF.length(0.0F, 0.0F);
      int sign = fKey > 0.0F ? 1 : fKey == 0.0F ? 0 : -1;
      Object[] m = new Object[1];
      // The decrypted string arrives in m[0]; it is interned and then decoded to bytes by
      // Codec.decode.
      decryptString(keyChar, "",
            "", "", sign, m);
      byte[] modulusBytes = Codec.decode(((String) m[0]).intern());
      // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading high bit cannot
      // make the order negative.
      this.order = new BigInteger(1, modulusBytes);
      this.cofactor = BigInteger.valueOf(4L);
      this.coordinateSystem = 6;
   }

   // Builds a name byte by byte, walking the decode table from the given offset.
   private static void decodeName(short totalBits, short modPrime, int requestedBits, Object[] result) {
      int value = modPrime + 66;
      int totalCount = 1 - totalBits * 4;
      byte[] asciiArray = decodeTable;
      int startPos = requestedBits + 4;
      byte[] n = new byte[totalCount];
      int count;
      // A null table folds the length into the start value; that branch is skipped once
      // initDecodeTable has run.
      if (asciiArray == null) {
         count = 0;
         value = totalCount + value;
      } else {
         count = 0;
      }
      while (true) {
         int next = count + 1;
         n[count] = (byte) value;
         startPos++;
         if (next == totalCount) {
            // The String(byte[], int) form uses 0 as the high byte of every char, so each byte
            // becomes one char in the range 0..255.
            result[0] = new String(n, 0);
            return;
         }
         byte b = asciiArray[startPos];
         count = next;
         value = b + value;
      }
   }

   static void initDecodeTable() {
      decodeTable = new byte[]{};
      initMarker = 28;
   }

   static {
      // Runs once when the class loads, before any constructor, so the table, the counters and the
      // keys are set before the constructor calls decryptString.
      initDecodeTable();
      counterA = 0;
      counterB = 1;
      cursor = 0;
      cursorNext = 1;
      initKeys();
      new FixedBigInt(StateCodes.STATE_1);
      int step = cursor + 93;
      cursorNext = step % 128;
      int parity = step % 2;
   }

   /**
    * The cast to T is unchecked, so the original Throwable, checked or not, is thrown as it is;
    * the RuntimeException return type only lets callers write throw rethrow(...) to end a path.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
