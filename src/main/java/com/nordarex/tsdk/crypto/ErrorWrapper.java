/*
 * Turns an arbitrary value into an Outcome. Records become a message built from an error code's
 * ordinal and a detail. UI targets become a ResultKind. Throwables become a message from their
 * stack trace or text, and anything else becomes an empty message. Text fragments between parts
 * are produced at run time by decodeString, which calls helper methods found by reflection and
 * cached in ReflectionCache.methods. decodeName builds those method names from keyBytes. Shared
 * static counters stateA and stateB are advanced modulo 128 on each path, and their parity chooses
 * between branches, so a result depends on the order of earlier calls.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import kotlin.ExceptionsKt;
import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;

public final class ErrorWrapper {
   /**
    * Source characters read by decodeString; each call reads the slice starting at its offset for
    * its length, so offset plus length must not exceed this array's size.
    */
   private static char[] chars;
   /**
    * Passed unchanged as the third argument to the reflective mixing helper for every decoded
    * character.
    */
   private static long seed;
   /**
    * Byte table that decodeName walks, subtracting one entry per output byte after the first.
    */
   private static byte[] keyBytes;
   private static int keyIndex;
   // Rolling counters driving the integrity branches below.
   private static int cursor;
   private static int cursorNext;
   /**
    * Both counters stay within 0..127 because every update stores a non-negative sum modulo 128.
    */
   private static int stateA;
   private static int stateB;

   static {
      // Runs before the counters are assigned, so the tables are set before any decode helper can
      // be reached.
      initTables();
      cursor = 0;
      cursorNext = 1;
      stateA = 0;
      stateB = 1;
      seed = 4427531808104992726L;
      chars = new char[]{};
   }

   /**
    * Ignores its three int arguments and hands only args to wrapAny; args must hold at least one
    * element or reading the first throws.
    */
   public static Object dispatch(Object[] args, int first, int second, int third) {
      return wrapAny(args);
   }

   /**
    * The order of checks matters: a value that is both a BaseRecord and a Target takes the record
    * path. Example from the static starting state stateA 0, stateB 1: a Throwable sets stateB to
    * 23 here. wrapThrowable then computes 0 + 7 = 7, which is odd, so it calls describe. describe
    * sees 7 + 119 = 126, which is even, so it goes on to build the text.
    */
   private static Object wrapAny(Object[] args) {
      Object value = args[0];
      if (value instanceof BaseRecord) {
         return wrapRecord((BaseRecord) value);
      }
      if (value instanceof Target) {
         Outcome outcome = classify((Target) value);
         int step = stateA + 77;
         stateB = step % 128;
         if (step % 2 == 0) {
            // Integrity trap: throws ArithmeticException.
            int trap = 78 / 0;
         }
         return outcome;
      }
      // A null value lands here, since instanceof is false for null, and takes the empty-message
      // path.
      if (!(value instanceof Throwable)) {
         Outcome outcome = Outcomes.ofMessage("");
         int step = stateB + 25;
         stateA = step % 128;
         if (step % 2 == 0) {
            return outcome;
         }
         throw null;
      }
      int step = stateA + 23;
      stateB = step % 128;
      return wrapThrowable((Throwable) value);
   }

   /**
    * Tests Target subtypes in a fixed order, so a target implementing more than one of these types
    * gets the first match; any other Target maps to KIND_TEN.
    */
   private static final Outcome classify(Target target) {
      int step = stateA + 93;
      stateB = step % 128;
      ResultKind kind;
      if (target instanceof KeyTarget) {
         kind = ResultKind.KIND_ELEVEN;
      } else if (target instanceof ButtonTarget) {
         kind = ResultKind.KIND_ONE;
      } else if (target instanceof TextTarget) {
         kind = ResultKind.KIND_TWO;
      } else if (target instanceof ImageTarget) {
         kind = ResultKind.KIND_THREE;
         int next = stateB + 45;
         stateA = next % 128;
      } else if (target instanceof ViewTarget) {
         kind = ResultKind.KIND_FOUR;
      } else if (target instanceof ListTarget) {
         kind = ResultKind.KIND_FIVE;
      } else if (target instanceof MenuTarget) {
         kind = ResultKind.KIND_SIX;
      } else if (target instanceof TabTarget) {
         int next = stateA + 11;
         stateB = next % 128;
         kind = ResultKind.KIND_SEVEN;
      } else if (target instanceof HoverTarget) {
         kind = ResultKind.KIND_EIGHT;
      } else if (target instanceof TouchTarget) {
         kind = ResultKind.KIND_NINE;
      } else {
         kind = ResultKind.KIND_TEN;
      }

      return Outcomes.ofKind(kind);
   }

   /**
    * Returns null only for a null throwable. Types that fall through return getMessage, which may
    * also be null; wrapThrowable turns both cases into an empty string.
    */
   private static final String describe(Throwable t) {
      int step = stateB + 119;
      int next = step % 128;
      stateA = next;
      if (step % 2 != 0) {
         throw null;
      }
      if (t == null) {
         return null;
      }
      next += 101;
      stateB = next % 128;
      // A DecodeFailure gets its full stack trace and its message joined by a comma.
      if (t instanceof DecodeFailure) {
         String text = new StringBuilder().append(ExceptionsKt.stackTraceToString(t)).append(',')
               .append(t.getMessage()).toString();
         int check = stateB + 71;
         stateA = check % 128;
         if (check % 2 == 0) {
            return text;
         }
         throw null;
      }
      // For an ExecutionException the wrapped cause is reported instead, with a decoded separator
      // between its stack trace and its message. An ExecutionException without a cause falls
      // through to its own message.
      if (t instanceof ExecutionException) {
         Throwable cause = t.getCause();
         if (cause != null) {
            StringBuilder builder = new StringBuilder().append(ExceptionsKt.stackTraceToString(cause));
            int length = 2 - TextUtils.getOffsetAfter("", 0);
            int offset = ViewConfiguration.getMinimumFlingVelocity() >> 16;
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            char key = (char) (7039 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1));
            Object[] decoded = new Object[1];
            decodeString(length, offset, key, decoded);
            return builder.append(((String) decoded[0]).intern()).append(cause.getMessage()).toString();
         }
      }
      return t.getMessage();
   }

   /**
    * Guarantees a non-null message: a null description is replaced with an empty string before
    * Outcomes.ofMessage.
    */
   private static final Outcome wrapThrowable(Throwable ex) {
      int step = stateA + 7;
      stateB = step % 128;
      if (step % 2 == 0) {
         describe(ex);
         throw null;
      }
      String text = describe(ex);
      if (text == null) {
         int next = stateB + 109;
         stateA = next % 128;
         text = "";
      }
      return Outcomes.ofMessage(text);
   }

   /**
    * Builds text as the ordinal of an ErrorCode, then a decoded separator, then a detail fetched
    * through the record type's own dispatch call. Only KeyRecord2, CellRecord and EncodedBlock3
    * are handled; any other BaseRecord throws NoWhenBranchMatchedException.
    */
   private static final Outcome wrapRecord(BaseRecord r) {
      int step = stateA + 19;
      stateB = step % 128;
      boolean isKey = r instanceof KeyRecord2;
      if (step % 2 == 0) {
         // Integrity trap: throws ArithmeticException.
         int trap = 35 / 0;
      }
      String text;
      // The key branch returns early, so it skips the counter update made on the CellRecord path.
      if (isKey) {
         StringBuilder builder = new StringBuilder().append(ErrorCode.CODE_A.ordinal());
         int length = (KeyEvent.getMaxKeyCode() >> 16) + 2;
         int offset = KeyEvent.keyCodeFromString("");
         char key = (char) (ExpandableListView.getPackedPositionType(0L) + 7039);
         Object[] decoded = new Object[1];
         decodeString(length, offset, key, decoded);
         StringBuilder prefixed = builder.append(((String) decoded[0]).intern());
         KeyRecord2 keyRecord = (KeyRecord2) r;
         text = prefixed.append(describeSerial((AbstractSerial) KeyRecord2.dispatch(new Object[]{keyRecord},
               -1321648456, 1321648460, System.identityHashCode(keyRecord)))).toString();
         return Outcomes.ofMessage(text);
      }
      if (r instanceof CellRecord) {
         StringBuilder builder = new StringBuilder().append(ErrorCode.CODE_B.ordinal());
         int length = (ViewConfiguration.getEdgeSlop() >> 16) + 2;
         int offset = TextUtils.lastIndexOf("", '0') + 1;
         char key = (char) (TextUtils.lastIndexOf("", '0') + 7040);
         Object[] decoded = new Object[1];
         decodeString(length, offset, key, decoded);
         StringBuilder prefixed = builder.append(((String) decoded[0]).intern());
         CellRecord cellRecord = (CellRecord) r;
         // The Region returned for the record is reduced to its ordinal, so the message carries a
         // number rather than a name.
         text = prefixed.append(((Region) CellRecord.dispatch(new Object[]{cellRecord}, -1834008696, 1834008697,
               System.identityHashCode(cellRecord))).ordinal()).toString();
         int next = stateA + 63;
         stateB = next % 128;
      } else {
         if (!(r instanceof EncodedBlock3)) {
            throw new NoWhenBranchMatchedException();
         }
         StringBuilder builder = new StringBuilder().append(ErrorCode.CODE_C.ordinal());
         float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
         int length = 2 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1);
         int offset = -1 - TextUtils.indexOf("", '0', 0);
         char key = (char) (7039 - (ViewConfiguration.getLongPressTimeout() >> 16));
         Object[] decoded = new Object[1];
         decodeString(length, offset, key, decoded);
         StringBuilder prefixed = builder.append(((String) decoded[0]).intern());
         EncodedBlock3 block = (EncodedBlock3) r;
         // An encoded block contributes two details, the CallContext ordinal and the
         // StringHolder2, separated by a second decoded fragment. The holder is appended through
         // String.valueOf, so its toString decides that part.
         StringBuilder withContext = prefixed.append(((CallContext) EncodedBlock3.dispatch(new Object[]{block},
               -1471541568, 1471541569, System.identityHashCode(block))).ordinal());
         int separatorLength = Gravity.getAbsoluteGravity(0, 0) + 2;
         int separatorOffset = ViewConfiguration.getLongPressTimeout() >> 16;
         char separatorKey = (char) (7039 - View.getDefaultSize(0, 0));
         Object[] separator = new Object[1];
         decodeString(separatorLength, separatorOffset, separatorKey, separator);
         text = withContext.append(((String) separator[0]).intern())
               .append((StringHolder2) EncodedBlock3.dispatch(new Object[]{block}, -1772318808, 1772318808,
                     System.identityHashCode(block)))
               .toString();
      }
      return Outcomes.ofMessage(text);
   }

   /**
    * Renders the serial carried by a KeyRecord2 as a decoded prefix followed by a detail.
    * DelegateWrapper and OptionalRoute are handled; any other subtype throws
    * NoWhenBranchMatchedException.
    */
   private static final String describeSerial(AbstractSerial serial) {
      if (serial instanceof DelegateWrapper) {
         StringBuilder builder = new StringBuilder();
         int length = ImageFormat.getBitsPerPixel(0) + 4;
         int offset = 1 - (byte) KeyEvent.getModifierMetaStateMask();
         char key = (char) KeyEvent.normalizeMetaState(0);
         Object[] decoded = new Object[1];
         decodeString(length, offset, key, decoded);
         StringBuilder prefixed = builder.append(((String) decoded[0]).intern());
         DelegateWrapper wrapper = (DelegateWrapper) serial;
         return prefixed.append(Outcomes.render((Delegate2) DelegateWrapper.dispatch(new Object[]{wrapper},
               2011189723, -2011189723, System.identityHashCode(wrapper)))).toString();
      }
      if (!(serial instanceof OptionalRoute)) {
         throw new NoWhenBranchMatchedException();
      }
      StringBuilder builder = new StringBuilder();
      int length = 4 - Drawable.resolveOpacity(0, 0);
      int offset = 5 - (ViewConfiguration.getEdgeSlop() >> 16);
      char key = (char) (36133 - (ViewConfiguration.getWindowTouchSlop() >> 8));
      Object[] decoded = new Object[1];
      decodeString(length, offset, key, decoded);
      StringBuilder prefixed = builder.append(((String) decoded[0]).intern());
      OptionalRoute route = (OptionalRoute) serial;
      ChunkBody chunk = (ChunkBody) OptionalRoute.dispatch(new Object[]{route}, -1631573246, 1631573247,
            System.identityHashCode(route));
      String tail;
      // A missing chunk leaves tail null, and StringBuilder.append of a null String writes the
      // text null, so the prefix is still followed by a tail.
      if (chunk == null) {
         int next = stateB + 27;
         stateA = next % 128;
         tail = null;
      } else {
         tail = Outcomes.wrap(chunk).toText();
         int next = stateA + 107;
         stateB = next % 128;
      }
      return prefixed.append(tail).toString();
   }

   // Decodes an obfuscated string from chars using reflectively loaded helpers.
   private static void decodeString(int length, int offset, char key, Object[] out) {
      // Two passes share holder.index as their cursor. The first fills values with one long per
      // source character; the second narrows each long to a char and stores the resulting String
      // in out[0]. Neither loop moves the index itself: it changes only through the reflective
      // call cached under -9173745, which is invoked with holder as both arguments.
      try {
         IndexHolder holder = new IndexHolder();
         long[] values = new long[length];
         holder.index = 0;
         Throwable failure;
         decode:
         {
            while (true) {
               int position = holder.index;
               if (position >= length) {
                  break;
               }
               int step = cursor + 19;
               cursorNext = step % 128;
               char source = chars[offset + position];
               Map methods;
               long mixed;
               try {
                  Object[] args = {(int) source};
                  methods = ReflectionCache.methods;
                  // Each helper Method is looked up once per cache key and stored in
                  // ReflectionCache.methods, so later characters and later calls reuse it without
                  // loading the class or rebuilding the name.
                  Object method = methods.get(1073987954);
                  if (method == null) {
                     Class type = (Class) ReflectionCache.loadClass(Color.alpha(0) + 35,
                           (char) (54922 - Color.argb(0, 0, 0, 0)),
                           (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 2693);
                     byte first = (byte) 0;
                     byte second = (byte) (first + 1);
                     Object[] name = new Object[1];
                     decodeName(first, second, (byte) (second - 1), name);
                     method = type.getMethod((String) name[0], int.class);
                     methods.put(1073987954, method);
                  }
                  // Maps the source character to a long, which the second helper combines with the
                  // position, the seed and the key.
                  mixed = (Long) ((Method) method).invoke(null, args);
               } catch (Throwable t) {
                  failure = t;
                  break decode;
               }
               long index = holder.index;
               long seedValue = seed;
               long result;
               try {
                  Object[] args = {mixed, index, seedValue, (int) key};
                  Object method = methods.get(1625422853);
                  if (method == null) {
                     Class type = (Class) ReflectionCache.loadClass(47 - KeyEvent.getDeadChar(0, 0),
                           (char) (60672 - TextUtils.getOffsetAfter("", 0)),
                           2431 - (android.os.Process.myPid() >> 22));
                     byte first = (byte) 0;
                     byte second = first;
                     Object[] name = new Object[1];
                     decodeName(first, second, second, name);
                     Class<Long> longType = long.class;
                     Class[] types = {longType, longType, longType, int.class};
                     method = type.getMethod((String) name[0], types);
                     methods.put(1625422853, method);
                  }
                  result = (Long) ((Method) method).invoke(null, args);
               } catch (Throwable t) {
                  failure = t;
                  break decode;
               }
               values[position] = result;
               try {
                  Object[] args = {holder, holder};
                  Object method = methods.get(-9173745);
                  if (method == null) {
                     float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                     int classId = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 38;
                     char classKey = (char) TextUtils.indexOf("", "");
                     long threadTime = SystemClock.currentThreadTimeMillis();
                     Class type = (Class) ReflectionCache.loadClass(classId, classKey,
                           897 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1));
                     byte first = (byte) 0;
                     byte second = (byte) (first + 2);
                     Object[] name = new Object[1];
                     decodeName(first, second, (byte) (second - 2), name);
                     method = type.getMethod((String) name[0], Object.class, Object.class);
                     methods.put(-9173745, method);
                  }
                  ((Method) method).invoke(null, args);
               } catch (Throwable t) {
                  failure = t;
                  break decode;
               }
               int nextStep = cursorNext + 53;
               cursor = nextStep % 128;
            }
            char[] text = new char[length];
            holder.index = 0;
            while (true) {
               int position = holder.index;
               if (position >= length) {
                  out[0] = new String(text);
                  return;
               }
               // Narrowing to char keeps only the low 16 bits of each long.
               text[position] = (char) (int) values[position];
               try {
                  Object[] args = {holder, holder};
                  Map methods = ReflectionCache.methods;
                  Object method = methods.get(-9173745);
                  if (method == null) {
                     Class type = (Class) ReflectionCache.loadClass(38
                           - (ViewConfiguration.getLongPressTimeout() >> 16),
                           (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                           896 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                     byte first = (byte) 0;
                     byte second = (byte) (first + 2);
                     Object[] name = new Object[1];
                     decodeName(first, second, (byte) (second - 2), name);
                     method = type.getMethod((String) name[0], Object.class, Object.class);
                     methods.put(-9173745, method);
                  }
                  ((Method) method).invoke(null, args);
               } catch (Throwable t) {
                  failure = t;
                  break decode;
               }
            }
         }
         // Any helper failure ends decoding. The failure's cause is thrown when present, which
         // unwraps an InvocationTargetException from Method.invoke to the helper's own exception;
         // otherwise the failure itself is thrown.
         Throwable cause = failure.getCause();
         if (cause != null) {
            throw cause;
         }
         throw failure;
      } catch (Throwable thrown) {
         // Every throwable, including an out-of-range read of chars, leaves through rethrow with
         // its type unchanged, so callers see the original exception without it being declared.
         throw rethrow(thrown);
      }
   }

   /**
    * Public entry point: wraps the value in a one-element array for dispatch, whose int arguments
    * are ignored. It casts the result, which every non-throwing path of wrapAny returns as an
    * Outcome.
    */
   @NotNull
   public static final <T> Outcome wrapValue(T r) {
      return (Outcome) dispatch(new Object[]{r}, 1962928427, -1962928427, (int) System.currentTimeMillis());
   }

   // Builds a reflective method name from keyBytes.
   private static void decodeName(byte shift, byte offset, short length, Object[] out) {
      // Produces length * 4 + 1 bytes. The first byte is derived from offset, and each later byte
      // subtracts the next keyBytes entry, reading from index 4 - 2 * shift upward. The bytes
      // become chars through the String(byte[], int) constructor with high byte 0, so each char
      // equals its byte masked to 0..255.
      int index = 3 - shift * 2;
      int size = length * 4 + 1;
      byte[] table = keyBytes;
      int value = offset + 99;
      byte[] result = new byte[size];
      int position = 0;
      // With no table, the start value is recomputed from index, and only a one-byte result can
      // finish without reading the table.
      if (table == null) {
         value = index + -value;
      }
      while (true) {
         int next = position + 1;
         result[position] = (byte) value;
         if (next == size) {
            out[0] = new String(result, 0);
            return;
         }
         index++;
         value += -table[index];
         position = next;
      }
   }

   /**
    * Called from the static initializer before the counters are set; assigns keyBytes and
    * keyIndex.
    */
   static void initTables() {
      keyBytes = new byte[]{};
      keyIndex = 191;
   }

   /**
    * Throws its argument unchanged through an unchecked generic cast, so checked throwables pass
    * without a throws clause. The RuntimeException return type only lets callers write throw
    * rethrow(x); no value is ever returned.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
