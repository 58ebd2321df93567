/*
 * Holds elliptic-curve domain data as a curve context over a prime field or a binary field, with
 * an optional seed byte array, and writes it back out as a DER sequence. The first constructor
 * builds the context from a field identifier and an ASN.1 sequence of coefficient bytes. The
 * second takes a ready context and classifies it through EcStringCodec checks to set the field
 * identifier. toPayloadWriter reads that identifier to choose what to emit. Static counters
 * stateA, stateB, cursorA and cursorB are shared by all instances, and several methods advance
 * them as a side effect.
 */
package com.nordarex.tsdk.i;

import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;
import com.nordarex.tsdk.crypto.*;

/**
 * Converts between an ASN.1 parameter form and a Context2; fieldIdentifier records which field
 * kind the context came from.
 */
public final class EcKeyHolder extends Asn1Encodable implements Asn1Convertible {
   /**
    * Set by either constructor, directly from the field id or through validateKey; toPayloadWriter
    * calls matches on it, so it has to be non-null before encoding.
    */
   private Key2 fieldIdentifier = null;
   private Context2 context;
   private byte[] encodedData;

   /**
    * Chooses the field kind from fieldId's key: TAG_ITEM builds a prime-field context, TAG_KEY
    * builds a binary-field context, and any other key throws IllegalArgumentException. Elements 0
    * and 1 of sequence are coefficient byte strings, and an optional element 2 is the seed.
    */
   public EcKeyHolder(RangeValue fieldId, BigInteger order, BigInteger cofactor, Asn1Sequence sequence) {
      this.fieldIdentifier = fieldId.getKey();
      if(!this.fieldIdentifier.matches(TAG_ITEM)) {
         if(this.fieldIdentifier.matches(TAG_KEY)) {
            Asn1Sequence parameters = Asn1Sequence.getInstance(fieldId.getParameters());
            // Binary-field parameters are laid out as degree at index 0, basis identifier at index
            // 1, and basis-specific terms at index 2.
            int degree = ((ByteNumber)parameters.getObjectAt(0)).intValue();
            PayloadWriter basis = (Key2)parameters.getObjectAt(1);
            int k1;
            int k2;
            int k3;
            // A TAG_SINGLE basis carries one exponent, so k2 and k3 are zero. A TAG_RANGE basis
            // carries a nested sequence of three exponents. Any other basis is rejected below.
            if(basis.matches(TAG_SINGLE)) {
               k1 = ByteNumber.getInstance(parameters.getObjectAt(2)).intValue();
               k2 = 0;
               k3 = 0;
            } else {
               if(!basis.matches(TAG_RANGE)) {
                  float scrollFriction = ViewConfiguration.getScrollFriction();
                  // The exception message comes from decodeString, with a seed that depends on the
                  // sign of the scroll friction.
                  int seed = 27734 - (scrollFriction > 0.0F?1:(scrollFriction == 0.0F?0:-1));
                  Object[] result = new Object[1];
                  decodeString("", seed, result);
                  String message = ((String)result[0]).intern();
                  throw new IllegalArgumentException(message);
               }

               Asn1Sequence terms = Asn1Sequence.getInstance(parameters.getObjectAt(2));
               k1 = ByteNumber.getInstance(terms.getObjectAt(0)).intValue();
               k2 = ByteNumber.getInstance(terms.getObjectAt(1)).intValue();
               k3 = ByteNumber.getInstance(terms.getObjectAt(2)).intValue();
            }

            ByteResource first = ByteResource.getInstance(sequence.getObjectAt(0));
            // BigInteger(1, bytes) reads the bytes as an unsigned magnitude, so the single byte
            // 0x80 yields 128 rather than -128.
            BigInteger a = new BigInteger(1, (byte[])ByteResource.loadConstant(new Object[]{first}, -1479481065, 1479481065, System.identityHashCode(first)));
            ByteResource second = ByteResource.getInstance(sequence.getObjectAt(1));
            // The binary-field context takes the degree, the three exponents, both coefficients,
            // the order and the cofactor, in that order.
            this.context = new Context2.BinaryField(degree, k1, k2, k3, a, new BigInteger(1, (byte[])ByteResource.loadConstant(new Object[]{second}, -1479481065, 1479481065, System.identityHashCode(second))), order, cofactor);
         } else {
            // Reached when the field key matches neither TAG_ITEM nor TAG_KEY; the message seed
            // here depends on the current thread id.
            int seed = 20849 - (android.os.Process.myTid() >> 22);
            Object[] result = new Object[1];
            decodeString("", seed, result);
            String message = ((String)result[0]).intern();
            throw new IllegalArgumentException(message);
         }
      } else {
         // For a prime field the parameters object itself is the integer prime, with no nested
         // sequence.
         BigInteger prime = ((ByteNumber)fieldId.getParameters()).getValue();
         ByteResource first = ByteResource.getInstance(sequence.getObjectAt(0));
         BigInteger a = new BigInteger(1, (byte[])ByteResource.loadConstant(new Object[]{first}, -1479481065, 1479481065, System.identityHashCode(first)));
         ByteResource second = ByteResource.getInstance(sequence.getObjectAt(1));
         this.context = new Context2.PrimeField(prime, a, new BigInteger(1, (byte[])ByteResource.loadConstant(new Object[]{second}, -1479481065, 1479481065, System.identityHashCode(second))), order, cofactor);
      }

      // The seed is read only when the sequence has exactly three elements; otherwise encodedData
      // stays null and toPayloadWriter leaves it out.
      if(sequence.size() == 3) {
         ObfuscatedStringDecoder seedBits = (ObfuscatedStringDecoder)sequence.getObjectAt(2);
         this.encodedData = seedBits.getBytes();
      }

   }

   /**
    * The context has to be assigned before validateKey runs, because validateKey inspects
    * this.context to decide fieldIdentifier.
    */
   public EcKeyHolder(Context2 context, byte[] data) {
      this.context = context;
      this.encodedData = ByteArrays.copy(data);
      validateKey();
   }

   @Override
   public final PayloadWriter toPayloadWriter() {
      Asn1EncodableVector elements = new Asn1EncodableVector(3);
      if(this.fieldIdentifier.matches(TAG_ITEM)) {
         StreamOpener firstElement = new StreamOpener(this.context.getCoefficientA());
         PayloadWriter firstEncoded = firstElement.toPayloadWriter();
         elements.add(firstEncoded);
         StreamOpener secondElement = new StreamOpener((AsnPublicKey)Context2.instCtx(new Object[]{this.context}, -1253589665, 1253589666, System.identityHashCode(this.context)));
         PayloadWriter secondEncoded = secondElement.toPayloadWriter();
         elements.add(secondEncoded);
         // Advances the shared counters; this has no effect on the elements collected.
         int counter = stateA + 21;
         stateB = counter % 128;
         int parity = counter % 2;
      } else if(this.fieldIdentifier.matches(TAG_KEY)) {
         StreamOpener firstElement = new StreamOpener(this.context.getCoefficientA());
         PayloadWriter firstEncoded = firstElement.toPayloadWriter();
         elements.add(firstEncoded);
         StreamOpener secondElement = new StreamOpener((AsnPublicKey)Context2.instCtx(new Object[]{this.context}, -1253589665, 1253589666, System.identityHashCode(this.context)));
         PayloadWriter secondEncoded = secondElement.toPayloadWriter();
         elements.add(secondEncoded);
      }

      // A null encodedData, from a two-element input sequence, produces a two-element DER
      // sequence.
      if(this.encodedData != null) {
         ObfuscatedStringDecoder seedBits = new ObfuscatedStringDecoder(this.encodedData);
         elements.add(seedBits);
      }

      DerSequence result = new DerSequence(elements);
      int counter = stateA + 71;
      stateB = counter % 128;
      int parity = counter % 2;
      return result;
   }

   /**
    * The value handed back is the result of ByteArrays.copy on encodedData, which can be null for
    * a holder built from a two-element sequence. The branch taken depends on the parity of the
    * shared counters, which this call also advances.
    */
   public final byte[] getEncodedData() {
      int counter = stateA + 45;
      stateB = counter % 128;
      if((counter % 2 == 0 ? 0 : 1) == 1) {
         byte[] copy = ByteArrays.copy(this.encodedData);
         int next = stateB + 5;
         stateA = next % 128;
         if((next % 2 != 0 ? 57 : 72) != 57) {
            return copy;
         }

         try {
            throw null;
         } catch(Throwable e) {
            throw e;
         }
      }

      ByteArrays.copy(this.encodedData);
      try {
         throw null;
      } catch(Throwable e) {
         throw e;
      }
   }

   /**
    * Returns the stored context. The path taken depends on the parity of the shared counters, and
    * each call updates both stateA and stateB.
    */
   public final Context2 getContext() {
      int counter = stateA + 21;
      int next = counter % 128;
      stateB = next;
      Context2 current;
      if((counter % 2 == 0 ? 1 : 0) != 0) {
         current = this.context;
         try {
            int trap = 3 / 0;
         } catch(Throwable e) {
            throw e;
         }
      } else {
         current = this.context;
      }

      next += 55;
      stateA = next % 128;
      if((next % 2 != 0 ? 28 : 85) == 85) {
         return current;
      }

      try {
         throw null;
      } catch(Throwable e) {
         throw e;
      }
   }

   static {
      // Fills decodeTable and decodeSeed once, when the class loads, before any call to
      // decodeConstant.
      initDecodeTable();
   }

   /**
    * Builds a string one byte at a time. The first byte is 98 minus base, and each later byte is
    * the previous one minus the table entry at a running position that starts at 4 minus three
    * times offset. The length is 1 minus four times lengthFactor, so a lengthFactor of 0 writes
    * one byte and returns without reading the table.
    */
   private static void decodeConstant(int offset, short lengthFactor, short base, Object[] out) {
      int value = 98 - base;
      int length = 1 - lengthFactor * 4;
      byte[] table = decodeTable;
      int position = 4 - offset * 3;
      byte[] bytes = new byte[length];
      int written;
      // With no table, the position skips one entry and the start value is shifted down by the old
      // position.
      if(table == null) {
         int next = position;
         next++;
         written = 0;
         value = -position + value;
         position = next;
      } else {
         written = 0;
      }

      while(true) {
         int count = written + 1;
         bytes[written] = (byte)value;
         if(count == length) {
            // The String(byte[], int) constructor with hibyte 0 maps each byte b to the char b &
            // 0xff.
            out[0] = new String(bytes, 0);
            return;
         }

         byte delta = table[position];
         position++;
         written = count;
         value = -delta + value;
      }
   }

   /**
    * Assigns the static table and seed that decodeConstant and other static code read.
    */
   static void initDecodeTable() {
      decodeTable = new byte[]{};
      decodeSeed = 135;
   }

   // Each character is mixed through reflectively resolved helpers, then the state is advanced per position.
   private static void decodeString(String encoded, int seed, Object[] out) {
      // First pass: each char code goes through a reflectively resolved three-argument helper, and
      // the result is masked and stored in mixed. Second pass: the low 16 bits of each mixed value
      // become the output chars. In both passes a two-argument helper advances state between
      // positions. Resolved methods are cached in ReflectionCache.methodCache under fixed integer
      // keys, so class loading and lookup happen only on first use.
      try {
         // A null input leaves chars null, so chars.length throws NullPointerException, which the
         // outer catch rethrows.
         char[] chars = (char[])(encoded != null ? encoded.toCharArray() : encoded);
         DecodeState state = new DecodeState();
         state.seed = seed;
         int length = chars.length;
         long[] mixed = new long[length];
         state.index = 0;
         int counter = cursorA + 117;
         cursorB = counter % 128;
         int parity = counter % 2;

         while(true) {
            // The loop index lives in state.index and nothing in this method increments it, so the
            // helper invoked after each position has to advance it or the loop cannot finish.
            int index = state.index;
            Throwable failure;
            decode: {
               if(index >= chars.length) {
                  char[] decoded = new char[length];
                  state.index = 0;

                  while(true) {
                     int position = state.index;
                     if((position < chars.length ? 48 : 77) == 77) {
                        out[0] = new String(decoded);
                        return;
                     }

                     int step = cursorB + 35;
                     cursorA = step % 128;
                     if(step % 2 != 0) {
                        // The (char)(int) cast keeps only the low 16 bits of the mixed long.
                        decoded[position] = (char)(int)mixed[position];
                        try {
                           Object[] arguments = new Object[2];
                           arguments[1] = state;
                           arguments[0] = state;
                           Map methodCache = ReflectionCache.methodCache;
                           // A cache miss resolves the owner class through
                           // ReflectionCache.loadClass, gets the method name from decodeConstant,
                           // and stores the Method for later calls.
                           Object method = methodCache.get(-1317872680);
                           if(method == null) {
                              int first = (ViewConfiguration.getPressedStateDuration() >> 16) + 46;
                              char second = (char)(43184 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                              long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
                              Class owner = (Class)ReflectionCache.loadClass(first, second,
                                      1107 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1));
                              byte zero = 0;
                              Object[] name = new Object[1];
                              decodeConstant(zero, zero, zero, name);
                              method = owner.getMethod((String)name[0], Object.class, Object.class);
                              methodCache.put(-1317872680, method);
                           }

                           ((Method)method).invoke(null, arguments);
                        } catch(Throwable e) {
                           failure = e;
                           break;
                        }

                        try {
                           throw null;
                        } catch(Throwable e) {
                           throw e;
                        }
                     }

                     decoded[position] = (char)(int)mixed[position];
                     try {
                        Object[] arguments = new Object[2];
                        arguments[1] = state;
                        arguments[0] = state;
                        Map methodCache = ReflectionCache.methodCache;
                        Object method = methodCache.get(-1317872680);
                        if(method == null) {
                           Class owner = (Class)ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0) + 47,
                                   (char)(TextUtils.getOffsetBefore("", 0) + 43184),
                                   View.MeasureSpec.makeMeasureSpec(0, 0) + 1106);
                           byte zero = 0;
                           Object[] name = new Object[1];
                           decodeConstant(zero, zero, zero, name);
                           method = owner.getMethod((String)name[0], Object.class, Object.class);
                           methodCache.put(-1317872680, method);
                        }

                        ((Method)method).invoke(null, arguments);
                     } catch(Throwable e) {
                        failure = e;
                        break;
                     }
                  }
               } else {
                  char current = chars[index];
                  Map methodCache;
                  long value;
                  try {
                     Object[] arguments = new Object[3];
                     arguments[2] = state;
                     arguments[1] = state;
                     arguments[0] = (int)current;
                     methodCache = ReflectionCache.methodCache;
                     Object method = methodCache.get(-948056705);
                     if(method == null) {
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        long uptime = SystemClock.elapsedRealtime();
                        Class owner = (Class)ReflectionCache.loadClass((degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 69,
                                (char)((uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 32225),
                                934 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                        byte zero = 0;
                        Object[] name = new Object[1];
                        decodeConstant(zero, zero, (byte)(zero + 1), name);
                        method = owner.getMethod((String)name[0], int.class, Object.class, Object.class);
                        methodCache.put(-948056705, method);
                     }

                     // The helper's boxed Long result is unboxed here; a null or non-Long return
                     // would fail the cast and be handled as a failure.
                     value = (Long)((Method)method).invoke(null, arguments);
                  } catch(Throwable e) {
                     failure = e;
                     break decode;
                  }

                  // The mask is keyConstant XORed with a fixed literal, so changing keyConstant
                  // changes every stored value.
                  mixed[index] = value ^ (keyConstant ^ 0x34278295192ff578L);
                  try {
                     Object[] arguments = new Object[2];
                     arguments[1] = state;
                     arguments[0] = state;
                     Object method = methodCache.get(-1317872680);
                     if(method == null) {
                        Class owner = (Class)ReflectionCache.loadClass(ExpandableListView.getPackedPositionType(0L) + 46,
                                (char)(43184 - Color.alpha(0)), View.combineMeasuredStates(0, 0) + 1106);
                        byte zero = 0;
                        Object[] name = new Object[1];
                        decodeConstant(zero, zero, zero, name);
                        method = owner.getMethod((String)name[0], Object.class, Object.class);
                        methodCache.put(-1317872680, method);
                     }

                     ((Method)method).invoke(null, arguments);
                     // Restarts the outer loop, which rereads state.index as advanced by the
                     // helper just invoked.
                     continue;
                  } catch(Throwable e) {
                     failure = e;
                  }
               }
            }

            // Method.invoke wraps helper exceptions in InvocationTargetException, so the cause is
            // rethrown when present to surface the helper's own exception.
            Throwable cause = failure.getCause();
            if(cause != null) {
               throw cause;
            }

            throw failure;
         }
      } catch(Throwable undeclared) {
         // Lets checked throwables out of a method with no throws clause.
         throw rethrowUnchecked(undeclared);
      }
   }

   /**
    * Sets fieldIdentifier from the context: a context that EcStringCodec.isValid accepts becomes
    * TAG_ITEM, one that checkSpecial accepts becomes TAG_KEY, and any other context throws
    * IllegalArgumentException.
    */
   private void validateKey() {
      // The ternary yields 0 when isValid is true, so the comparison against 1 selects the valid
      // case.
      if((EcStringCodec.isValid(this.context) ? 0 : 1) != 1) {
         int counter = stateB;
         int next = counter + 105;
         stateA = next % 128;
         int parity = next % 2;
         this.fieldIdentifier = TAG_ITEM;
         int after = counter + 91;
         stateA = after % 128;
         int afterParity = after % 2;
         return;
      }

      // Yields 38 when checkSpecial is true, so the comparison against 15 selects that case.
      if((EcStringCodec.checkSpecial(this.context) ? 38 : 15) != 15) {
         this.fieldIdentifier = TAG_KEY;
         return;
      }

      int seed = View.MeasureSpec.getSize(0) + 20849;
      Object[] result = new Object[1];
      decodeString("", seed, result);
      String message = ((String)result[0]).intern();
      throw new IllegalArgumentException(message);
   }

   /**
    * The unchecked cast to T is erased at runtime, so the original throwable is thrown unchanged.
    * The RuntimeException return type only lets callers write throw in front of the call.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Static and shared; read by every decodeString call as part of the XOR mask.
    */
   private static long keyConstant = 4511695092019203151L;
   /**
    * Each update reduces these counters modulo 128 after adding a positive step to a value already
    * in that range, so they stay within 0 to 127.
    */
   private static int cursorA = 0;
   private static int cursorB = 1;
   private static int stateA = 0;
   private static int stateB = 1;

   /**
    * Filled by the static initializer and read only by decodeConstant.
    */
   private static byte[] decodeTable;
   private static int decodeSeed;
}
