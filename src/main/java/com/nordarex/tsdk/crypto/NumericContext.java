/*
 * Defines a curve context whose getFieldSize reports 571, and it supplies field elements, points
 * and the shared point from getInfinity. The class initializer fills the lookup tables. It then
 * decodes a string into bytes and a BigInteger, which becomes the element ONE and, through its
 * square root, ZERO_X_Y. Each constructor call decodes a second string into the order and sets
 * cofactor 2 and coordinate system 6. String decoding runs through reflectively loaded, cached
 * methods, and many methods also step the shared static counters branchState and branchSeed modulo
 * 128.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class NumericContext extends Context2.Builder {
   /**
    * Delta table read by decodeName; the low bits of nameSeed choose the base and count passed to
    * it.
    */
   private static byte[] nameBytes = null;
   private static int nameSeed;
   /**
    * Source characters and key read by decodeString; initDecodeData must set both before the first
    * decode.
    */
   private static char[] encodedChars;
   private static long charKey;
   /**
    * Counter pair stepped by decodeString; each update takes the remainder by 128, so values stay
    * in 0 to 127.
    */
   private static int decodeState;
   private static int decodeSeed;
   /**
    * Counter pair stepped by the public methods, each writing one counter from the other plus a
    * constant, modulo 128.
    */
   private static int branchState;
   private static int branchSeed;
   private static FieldElement571 ONE;
   static final FieldElement571 ZERO_X_Y;
   /**
    * Shared point with both coordinates null, handed out by getInfinity; each context instance has
    * one.
    */
   private ExprNode5 node = new ExprNode5(this, null, null);

   /**
    * Ignores the three int arguments and forwards the array to fieldSizeOf, whose result
    * getFieldSize unboxes.
    */
   public static Object dispatch(Object[] args, int first, int second, int hash) {
      return fieldSizeOf(args);
   }

   // Rebuilds a string from encodedChars; each step goes through reflectively loaded helpers.
   private static void decodeString(int offset, char key, int length, Object[] result) {
      try {
         // The cursor carries the index for both passes; only the reflective call at the end of
         // each step changes cursor.position, so the loops rely on that call to advance.
         Cursor cursor = new Cursor();
         long[] values = new long[length];
         cursor.position = 0;
         Throwable failure;
         while (true) {
            int index = cursor.position;
            // The first pass ends once every index holds a decoded long; the second pass then
            // narrows each one to a char.
            if ((index < length ? 0 : 1) != 0) {
               char[] chars = new char[length];
               cursor.position = 0;
               int step = decodeState + 97;
               decodeSeed = step % 128;
               int parity = step % 2;
               while (true) {
                  int charIndex = cursor.position;
                  if ((charIndex < length ? 1 : 0) == 0) {
                     // The finished text goes back through result[0], which callers cast to
                     // String.
                     result[0] = new String(chars);
                     return;
                  }
                  // The cast keeps only the low 16 bits of each decoded value.
                  chars[charIndex] = (char) (int) values[charIndex];
                  try {
                     Object[] args = new Object[2];
                     args[1] = cursor;
                     args[0] = cursor;
                     // Each reflective method is looked up once, stored in
                     // DynamicClasses.methodCache under a fixed integer key, and reused by later
                     // calls.
                     Map methods = DynamicClasses.methodCache;
                     Object method = methods.get(-9173745);
                     if (method == null) {
                        int classIndex = 38 - (ViewConfiguration.getLongPressTimeout() >> 16);
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        Class loaded = (Class) DynamicClasses.load(classIndex,
                                (char) (1
                                - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)),
                                896 - (ViewConfiguration.getLongPressTimeout() >> 16));
                        byte base = (byte) (nameSeed & 2);
                        byte count = (byte) (base - 2);
                        Object[] name = new Object[1];
                        decodeName(base, count, (byte) count, name);
                        method = loaded.getMethod((String) name[0], Object.class, Object.class);
                        methods.put(-9173745, method);
                     }
                     ((Method) method).invoke(null, args);
                  } catch (Throwable e) {
                     // Any failure leaves both loops and reaches the unwrapping step after them.
                     failure = e;
                     break;
                  }
                  int nextStep = decodeSeed + 19;
                  decodeState = nextStep % 128;
                  int nextParity = nextStep % 2;
               }
               break;
            }
            int step = decodeState + 17;
            decodeSeed = step % 128;
            int parity = step % 2;
            // Reads encodedChars from offset onward, so offset plus length must stay within the
            // array.
            char source = encodedChars[offset + index];
            Map methods;
            long charValue;
            try {
               Object[] args = {(int) source};
               methods = DynamicClasses.methodCache;
               Object method = methods.get(1073987954);
               if (method == null) {
                  float minVolume = AudioTrack.getMinVolume();
                  long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                  float distance = PointF.length(0.0F, 0.0F);
                  Class loaded = (Class) DynamicClasses.load(35
                          - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                          (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 54921),
                          (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1) + 2693);
                  byte base = (byte) (nameSeed & 1);
                  byte count = (byte) (base - 1);
                  Object[] name = new Object[1];
                  decodeName(base, count, (byte) count, name);
                  method = loaded.getMethod((String) name[0], int.class);
                  methods.put(1073987954, method);
               }
               // This helper's long result feeds the keyed transform below, together with the
               // cursor position, charKey and key.
               charValue = (Long) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
               failure = e;
               break;
            }
            long position = cursor.position;
            long keyValue = NumericContext.charKey;
            long decoded;
            try {
               Object[] args = new Object[4];
               args[3] = (int) key;
               args[2] = keyValue;
               args[1] = position;
               args[0] = charValue;
               // Reuses the cache map fetched in the previous step.
               Object method = methods.get(1625422853);
               if (method == null) {
                  int classIndex = -16777169 - Color.rgb(0, 0, 0);
                  char classKey = (char) (60672 - (KeyEvent.getMaxKeyCode() >> 16));
                  long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                  Class loaded = (Class) DynamicClasses.load(classIndex, classKey,
                          2432 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1));
                  byte base = (byte) 0;
                  byte count = (byte) base;
                  Object[] name = new Object[1];
                  decodeName(base, count, (byte) count, name);
                  String methodName = (String) name[0];
                  Class[] parameterTypes = new Class[4];
                  Class<Long> longType = long.class;
                  parameterTypes[0] = longType;
                  parameterTypes[1] = longType;
                  parameterTypes[2] = longType;
                  parameterTypes[3] = int.class;
                  method = loaded.getMethod(methodName, parameterTypes);
                  methods.put(1625422853, method);
               }
               decoded = (Long) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
               failure = e;
               break;
            }
            values[index] = decoded;
            try {
               Object[] args = new Object[2];
               args[1] = cursor;
               args[0] = cursor;
               Object method = methods.get(-9173745);
               if (method == null) {
                  long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                  long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                  Class loaded = (Class) DynamicClasses.load(39
                          - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                          (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) - 1),
                          896 - (ViewConfiguration.getEdgeSlop() >> 16));
                  byte base = (byte) (nameSeed & 2);
                  byte count = (byte) (base - 2);
                  Object[] name = new Object[1];
                  decodeName(base, count, (byte) count, name);
                  method = loaded.getMethod((String) name[0], Object.class, Object.class);
                  methods.put(-9173745, method);
               }
               ((Method) method).invoke(null, args);
               continue;
            } catch (Throwable e) {
               failure = e;
            }
            break;
         }
         // Method.invoke wraps exceptions thrown by the helper, so the cause is rethrown when
         // present, which brings out the helper's own exception.
         Throwable cause = failure.getCause();
         if (cause != null) {
            throw cause;
         }
         throw failure;
      } catch (Throwable thrown) {
         // sneakyThrow rethrows checked throwables unchanged without needing a throws clause.
         throw sneakyThrow(thrown);
      }
   }

   private static Object fieldSizeOf(Object[] args) {
      NumericContext context = (NumericContext) args[0];
      int seed = NumericContext.branchSeed;
      // Worked example: with branchSeed 1, nextStep is 78, which is even, so branchState becomes
      // 78 and 571 is returned.
      int step = seed + 39;
      branchState = step % 128;
      int parity = step % 2;
      int nextStep = seed + 77;
      branchState = nextStep % 128;
      if ((nextStep % 2 != 0 ? 72 : 40) != 72) {
         return 571;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Called from the static initializer before any decodeName call reads nameBytes.
    */
   static void initNameData() {
      nameBytes = new byte[]{};
      nameSeed = 79;
   }

   /**
    * Must run before decodeString, which reads encodedChars and charKey.
    */
   static void initDecodeData() {
      charKey = 7187597183412519713L;
      encodedChars = new char[]{};
   }

   public NumericContext() {
      // Passes the field size 571 and three further integer parameters to the builder base.
      super(571, 2, 5, 10);
      // coefficientA is built from BigInteger.ONE through fromBigInteger, while coefficientB
      // reuses the static element from the class initializer, which the JVM finishes before any
      // constructor runs.
      this.coefficientA = this.fromBigInteger(BigInteger.ONE);
      this.coefficientB = ONE;
      int offset = ExpandableListView.getPackedPositionType(0L);
      char key = (char) (TextUtils.lastIndexOf("", '0', 0) + 7076);
      int length = (android.os.Process.myPid() >> 22) + 144;
      Object[] result = new Object[1];
      // The string is decoded for each instance, so cloneCurve repeats this work instead of
      // copying the order.
      decodeString(offset, key, length, result);
      byte[] bytes = Codec.decode(((String) result[0]).intern());
      // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading high bit never
      // makes the order negative.
      this.order = new BigInteger(1, bytes);
      this.cofactor = new BigInteger("2");
      // Matches the only mode for which supportsCoordinateSystem can answer true.
      this.coordinateSystem = 6;
   }

   static {
      // Counters and tables are set first because the decodeString call below reads encodedChars,
      // charKey and the decode counters.
      nameSeed = 0;
      initNameData();
      decodeState = 0;
      decodeSeed = 1;
      branchState = 0;
      branchSeed = 1;
      initDecodeData();
      BigInteger defaultValue = StateCodes.STATE_1;
      new FieldElement571(defaultValue);
      int offset = TextUtils.indexOf("", "", 0) + 144;
      char key = (char) (43070 - TextUtils.indexOf("", '0', 0));
      int length = 144 - TextUtils.getTrimmedLength("");
      Object[] result = new Object[1];
      // Reads a window of encodedChars starting at the offset computed above.
      decodeString(offset, key, length, result);
      byte[] bytes = Codec.decode(((String) result[0]).intern());
      BigInteger value = new BigInteger(1, bytes);
      ONE = new FieldElement571(value);
      // The square root is taken once at class load and shared by all instances.
      ZERO_X_Y = (FieldElement571) ONE.sqrt();
      int step = branchSeed + 51;
      branchState = step % 128;
      int parity = step % 2;
   }

   /**
    * Returns the node field, so repeated calls on one context give the same object.
    */
   @Override
   public final KeyPair2 getInfinity() {
      int step = branchSeed + 23;
      int state = step % 128;
      branchState = state;
      int parity = step % 2;
      int zero = 0;
      ExprNode5 current;
      if ((parity != 0 ? 0 : 1) != 1) {
         current = this.node;
         try {
            int trap = 33 / 0;
         } catch (Throwable e) {
            throw e;
         }
      } else {
         current = this.node;
      }
      state += 91;
      branchSeed = state % 128;
      if ((state % 2 != 0 ? 1 : zero) != 0) {
         return current;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Builds a new point on each call, binding the two coordinates to this context.
    */
   @Override
   public final KeyPair2 createPoint(AsnPublicKey first, AsnPublicKey second) {
      ExprNode5 created = new ExprNode5(this, first, second);
      int step = branchState + 65;
      branchSeed = step % 128;
      if ((step % 2 == 0 ? 0 : 1) == 1) {
         return created;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Wraps the value in a FieldElement571 and advances branchSeed; this method itself applies no
    * range check or reduction.
    */
   @Override
   public final AsnPublicKey fromBigInteger(BigInteger value) {
      FieldElement571 leaf = new FieldElement571(value);
      int step = branchState + 3;
      branchSeed = step % 128;
      int parity = step % 2;
      return leaf;
   }

   /**
    * Routes through dispatch and fieldSizeOf, which supplies the value 571.
    */
   @Override
   public final int getFieldSize() {
      return ((Integer) dispatch(new Object[]{this}, 247684175, -247684175, System.identityHashCode(this))).intValue();
   }

   /**
    * Only mode 6, the value the constructor stores, can give true; any other mode that reaches the
    * check gives false.
    */
   @Override
   public final boolean supportsCoordinateSystem(int mode) {
      int step = branchState + 85;
      int seed = step % 128;
      branchSeed = seed;
      if ((step % 2 == 0 ? 1 : 0) == 0) {
         if (mode != 6) {
            return false;
         }
         seed += 13;
         branchState = seed % 128;
         if ((seed % 2 != 0 ? 64 : 98) != 64) {
            return true;
         }
         try {
            int trap = 22 / 0;
            return true;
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

   /**
    * Builds a fresh context through the public constructor, which decodes the order again; no
    * state is copied from this instance.
    */
   @Override
   public final Context2 cloneCurve() {
      NumericContext created = new NumericContext();
      int step = branchSeed + 123;
      branchState = step % 128;
      if ((step % 2 != 0 ? 73 : 61) != 73) {
         return created;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   // Builds a method name from nameBytes as running sums of byte deltas.
   private static void decodeName(short base, byte count, int start, Object[] result) {
      // Worked example: count -1 and start -1 give size 5 and a starting position of 7, so the
      // loop writes five bytes and reads deltas from table[8] to table[11]; count 0 gives one byte
      // and reads no table entry.
      int size = 1 - count * 4;
      int current = base + 99;
      byte[] table = nameBytes;
      int position = 3 - start * 4;
      byte[] bytes = new byte[size];
      int last = size - 1;
      int index;
      if (table == null) {
         current = last + position;
         index = 0;
      } else {
         index = 0;
      }
      while (true) {
         // Byte arithmetic wraps, so each running sum keeps only its low 8 bits.
         bytes[index] = (byte) current;
         position++;
         if (index == last) {
            // The hibyte constructor with 0 turns each byte into a char with a zero high byte,
            // giving values 0 to 255.
            result[0] = new String(bytes, 0);
            return;
         }
         byte delta = table[position];
         index++;
         current = delta + current;
      }
   }

   /**
    * The unchecked cast to the inferred type variable lets any throwable escape without a throws
    * clause; the declared return type exists only so callers can write throw sneakyThrow(...).
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
