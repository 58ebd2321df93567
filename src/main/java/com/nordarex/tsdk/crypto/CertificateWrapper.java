/*
 * Wraps a CrlSource as a CertificateBase: at construction it reads a string, a byte array and a
 * flag from the source, and later it lazily builds one CertInfo that backs hashing, equality and
 * the encoded form. The constructor runs readString, readBytes and dispatchFlag in that order on
 * the same source, and each turns a failure into an exception whose message text comes from
 * decodeString. decodeString and buildName reach helper methods by reflection through the shared
 * CallResolver.methods cache, keyed by fixed integer ids, so each method is looked up only on a
 * cache miss. The static step counters are shared by every instance and thread, and several
 * branches test their parity.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.cert.CRLException;
import java.util.Map;

final class CertificateWrapper extends CertificateBase {
  /**
   * Set in the static initialiser through initTables and read by buildName and decodeString; they
   * are never reassigned afterwards in this class.
   */
  private static byte[] stringTable;
  private static int stringTableSeed;
  private static short[] shortTable;
  /**
   * Step counters updated as (counter + constant) % 128; they start at 0 or 1 and the sums stay
   * non-negative, so each stored value stays within 0 to 127.
   */
  private static int decodeSeed;
  private static int decodeStep;
  private static int flowSeed;
  private static int flowStep;
  /**
   * Keys combined in decodeString with a fixed long mask to give table offsets and count
   * adjustments; only the low 32 bits of the mask matter once the result is narrowed to int.
   */
  private static int keyA;
  private static int keyB;
  private static int keyC;
  private static byte[] byteTable;

  /**
   * Written only inside getInfo while holding lock, and only when it is still null, so once set it
   * is never replaced.
   */
  private CertInfo cachedInfo;
  /**
   * hashValue is written before hashed, and both are volatile, so a thread that sees hashed as
   * true also sees the stored hash; two threads computing it at once store the same value because
   * getInfo returns one shared CertInfo.
   */
  private volatile boolean hashed;
  private volatile int hashValue;
  /**
   * Private monitor for cachedInfo, so outside code that locks on the wrapper cannot block
   * getInfo.
   */
  private final Object lock = new Object();

  static {
    initTables();
    decodeSeed = 0;
    decodeStep = 1;
    flowSeed = 0;
    flowStep = 1;
    keyA = 2110432935;
    keyB = 71961206;
    keyC = -1627254619;
    byteTable = new byte[]{};
  }

  /**
   * Only args is forwarded; args[0] must be the CrlSource, and the result is a Boolean.
   */
  public static Object dispatchFlag(Object[] args, int __, int ___, int ____) {
    return dispatchFlagImpl(args);
  }

  // Decodes an obfuscated string and stores it in results[0].
  private static void decodeString(int offset, int xorKey, int len, byte modulo, short baseChar, Object[] results) {
    // The first reflective call maps offset to count, the number of characters; a count of -1 sets
    // useTable, and count is then derived again from byteTable or shortTable. If count ends up
    // zero or negative, results[0] receives an empty string.
    try {
      DecoderState helper = new DecoderState();
      StringBuilder builder = new StringBuilder();
      int keyBValue = keyB;
      Throwable failure;
      decode: {
        int count;
        int marker;
        try {
          Object[] args = new Object[2];
          args[1] = keyBValue;
          args[0] = offset;
          // Resolved Method objects are cached in CallResolver.methods under fixed ids; on a miss
          // the class is resolved, the method is looked up by name and stored, so later calls skip
          // the lookup.
          Map methods = CallResolver.methods;
          Object method = methods.get(1450409688);
          if (method == null) {
            int classId = TextUtils.getOffsetBefore("", 0) + 67;
            long uptimeMillis = SystemClock.uptimeMillis();
            Class type = (Class) CallResolver.resolve(classId,
                (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 38943),
                829 - TextUtils.getOffsetAfter("", 0));
            byte first = (byte) 0;
            byte second = (byte) first;
            Object[] name = new Object[1];
            buildName(first, second, (byte) second, name);
            String methodName = (String) name[0];
            Class[] parameterTypes = new Class[2];
            parameterTypes[1] = parameterTypes[0] = int.class;
            method = type.getMethod(methodName, parameterTypes);
            methods.put(1450409688, method);
          }
          // A null return would fail when unboxed; that exception is caught below and reported
          // through failure like any other.
          count = (Integer) ((Method) method).invoke(null, args);
          marker = count == -1 ? 77 : 53;
        } catch (Throwable e) {
          failure = e;
          break decode;
        }
        int useTable;
        if (marker != 53) {
          useTable = 1;
        } else {
          useTable = 0;
        }
        if ((useTable != 0 ? 85 : 92) == 85) {
          // Each byte of byteTable goes through the method cached under id 41066018, which fills a
          // new array; the static array itself is left as it was.
          byte[] bytes = byteTable;
          if (bytes != null) {
            int length = bytes.length;
            byte[] decodedBytes = new byte[length];
            for (int j = 0; j < length; j++) {
              int step = decodeSeed + 75;
              decodeStep = step % 128;
              int parity = step % 2;
              byte value = bytes[j];
              byte decodedValue;
              try {
                Object[] args = {(int) value};
                Map methods = CallResolver.methods;
                Object method = methods.get(41066018);
                if (method == null) {
                  Class type = (Class) CallResolver.resolve(27
                      - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                      (char) (52538 - (ViewConfiguration.getTapTimeout() >> 16)),
                      MotionEvent.axisFromString("") + 2166);
                  byte first = (byte) 0;
                  byte second = (byte) first;
                  Object[] name = new Object[1];
                  buildName(first, second, (byte) (second + 1), name);
                  method = type.getMethod((String) name[0], int.class);
                  methods.put(41066018, method);
                }
                decodedValue = (Byte) ((Method) method).invoke(null, args);
              } catch (Throwable e) {
                failure = e;
                break decode;
              }
              decodedBytes[j] = decodedValue;
            }
            bytes = decodedBytes;
          }
          // With a byte table, count comes from the entry at an index that a reflective call
          // returns; otherwise it comes from shortTable at xorKey plus the masked keyA.
          if (bytes != null) {
            byte[] table = byteTable;
            int keyAValue = keyA;
            int index;
            try {
              Object[] args = new Object[2];
              args[1] = keyAValue;
              args[0] = xorKey;
              Map methods = CallResolver.methods;
              Object method = methods.get(1450409688);
              if (method == null) {
                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                Class type = (Class) CallResolver.resolve((fraction > 0.0F ? 1
                    : fraction == 0.0F ? 0 : -1) + 67,
                    (char) (View.combineMeasuredStates(0, 0) + 38944), Color.alpha(0) + 829);
                byte first = (byte) 0;
                byte second = (byte) first;
                Object[] name = new Object[1];
                buildName(first, second, (byte) second, name);
                String methodName = (String) name[0];
                Class[] parameterTypes = new Class[2];
                parameterTypes[1] = parameterTypes[0] = int.class;
                method = type.getMethod(methodName, parameterTypes);
                methods.put(1450409688, method);
              }
              index = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
              failure = e;
              break decode;
            }
            // The outer byte cast keeps count within -128 to 127, so this path yields at most 127
            // characters; the short path below allows up to 32767.
            count = (byte) ((byte) (int) (table[index] ^ 0xf0a445a3044a0a79L)
                + (int) (keyB ^ 0xf0a445a3044a0a79L));
          } else {
            count = (short) ((short) (int) (shortTable[xorKey
                + (int) (keyA ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                + (int) (keyB ^ 0xf0a445a3044a0a79L));
          }
        }
        // Runs only for a positive count; the reflective call receives helper, len, keyC and
        // builder, and the object it returns is treated as the builder that takes the first
        // character.
        if ((count > 0 ? 0 : 1) != 1) {
          int step = decodeStep + 69;
          int next = step % 128;
          decodeSeed = next;
          int parity = step % 2;
          int start = xorKey + count - 2 + (int) (keyA ^ 0xf0a445a3044a0a79L);
          int adjust;
          if ((useTable != 0 ? 70 : 82) != 82) {
            next += 111;
            decodeStep = next % 128;
            int nextParity = next % 2;
            adjust = 1;
          } else {
            adjust = 0;
          }
          // helper.index starts near the end of the run and walks backwards, because each loop
          // step reads table[helper.index--]; useTable shifts the start by one.
          helper.index = start + adjust;
          int keyCValue = keyC;
          Object appended;
          try {
            Object[] args = new Object[4];
            args[3] = builder;
            args[2] = keyCValue;
            args[1] = len;
            args[0] = helper;
            Map methods = CallResolver.methods;
            Object method = methods.get(1865008631);
            if (method == null) {
              long threadTimeMillis = SystemClock.currentThreadTimeMillis();
              Class type = (Class) CallResolver.resolve((threadTimeMillis < -1L ? -1
                  : threadTimeMillis == -1L ? 0 : 1) + 40,
                  (char) (ViewConfiguration.getFadingEdgeLength() >> 16),
                  (ViewConfiguration.getScrollBarSize() >> 8) + 182);
              Class[] parameterTypes = new Class[4];
              parameterTypes[0] = Object.class;
              parameterTypes[2] = parameterTypes[1] = int.class;
              parameterTypes[3] = Object.class;
              method = type.getMethod("", parameterTypes);
              methods.put(1865008631, method);
            }
            appended = ((Method) method).invoke(null, args);
          } catch (Throwable e) {
            failure = e;
            break decode;
          }
          ((StringBuilder) appended).append(helper.current);
          helper.previous = helper.current;
          byte[] bytes = byteTable;
          if (bytes != null) {
            int tableStep = decodeStep + 63;
            decodeSeed = tableStep % 128;
            int length;
            byte[] decodedBytes;
            if (tableStep % 2 != 0) {
              length = bytes.length;
              decodedBytes = new byte[length];
            } else {
              length = bytes.length;
              decodedBytes = new byte[length];
            }
            for (int j = 0; j < length; j++) {
              int byteStep = decodeSeed + 13;
              decodeStep = byteStep % 128;
              int byteParity = byteStep % 2;
              decodedBytes[j] = (byte) (int) (bytes[j] ^ 0xf0a445a3044a0a79L);
            }
            bytes = decodedBytes;
          }
          int hasBytes = bytes != null ? 1 : 0;
          // Position starts at 1 because the first character has already been appended, so the
          // loop adds count - 1 more.
          helper.position = 1;
          // Each character is the previous one plus ((entry + baseChar) ^ modulo), so the output
          // is a running sum. Example on the short path: previous 65, entry 3, baseChar 0 and
          // modulo 0 give 65 + 3 = 68. When bytes is non-null, the entries are read from byteTable
          // rather than from the decoded copy.
          while ((helper.position < count ? 0 : 1) != 1) {
            if ((hasBytes != 0 ? 0 : 1) != 0) {
              short value = (short) (int) (shortTable[helper.index--]
                  ^ 0xf0a445a3044a0a79L);
              helper.current = (char) (helper.previous + ((short) (value + baseChar) ^ modulo));
            } else {
              int charStep = decodeStep + 53;
              decodeSeed = charStep % 128;
              int charParity = charStep % 2;
              byte value = (byte) (int) (byteTable[helper.index--]
                  ^ 0xf0a445a3044a0a79L);
              helper.current = (char) (helper.previous + ((byte) (value + baseChar) ^ modulo));
            }
            builder.append(helper.current);
            helper.previous = helper.current;
            helper.position++;
          }
        }
        results[0] = builder.toString();
        return;
      }
      // Method.invoke wraps errors thrown by the target, so the cause is rethrown when present;
      // otherwise the caught throwable itself propagates, via sneakyThrow, without a throws
      // clause.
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
   * When bytes are stored under the flag key's name, they are parsed as a TagRecord and
   * TagRecord.check returns the result. Any Exception while loading, parsing or checking becomes a
   * CertLoadException with a decoded message and the original exception as its cause.
   */
  private static Object dispatchFlagImpl(Object[] args) {
    try {
      final CrlSource decoder = (CrlSource) args[0];
      int flag = 1;
      missing: {
        boolean result;
        try {
          KeyReference flagKey = KeyReferences.flagKey;
          byte[] bytes = CertificateBase.loadBytes(decoder,
              (String) KeyReference.getName(new Object[]{flagKey}, -1125961844, 1125961845,
                  System.identityHashCode(flagKey)));
          // A missing entry leaves the try block through the missing label, skipping the parse.
          if ((bytes == null ? 1 : 0) == 1) {
            break missing;
          }
          TagRecord record = TagRecord.parse(bytes);
          result = (Boolean) TagRecord.check(new Object[]{record}, -1376053265,
              1376053265, System.identityHashCode(record));
        } catch (Exception e) {
          int offset = (android.os.Process.getThreadPriority(0) + 20 >> 6) - 16;
          int xorKey = -2038475973 + (android.os.Process.myPid() >> 22);
          double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
          int len = 1689773417
              - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
          byte modulo = (byte) (175 - AndroidCharacter.getMirror('0'));
          short baseChar = (short) (-1 - TextUtils.indexOf("", '0', 0, 0));
          Object[] decoded = new Object[1];
          decodeString(offset, xorKey, len, modulo, baseChar, decoded);
          // The decoded text is interned before it becomes the exception message.
          String message = ((String) decoded[0]).intern();
          throw new CertLoadException(message, e);
        }
        int step = flowSeed + 57;
        flowStep = step % 128;
        int parity = step % 2;
        return result;
      }
      int seed = flowSeed;
      int step = seed + 85;
      flowStep = step % 128;
      int parity = step % 2;
      int nextStep = seed + 113;
      flowStep = nextStep % 128;
      if ((nextStep % 2 != 0 ? 0 : flag) != 0) {
        try {
          int zero = 82 / 0;
          return Boolean.FALSE;
        } catch (Throwable e) {
          throw e;
        }
      }
      return Boolean.FALSE;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Unboxes the Boolean that dispatchFlag returns for a single decoder.
   */
  private static boolean readFlag(CrlSource decoder) throws CRLException {
    return (boolean) dispatchFlag(new Object[]{decoder}, -1865460005, 1865460005,
        (int) System.currentTimeMillis());
  }

  /**
   * On the branch where the step is even, a null value holder makes the method return null;
   * otherwise the holder's EncodedValue is passed to EncodingHelper.encode together with a decoded
   * string. An Exception in these steps ends in a CRLException.
   */
  private static byte[] readBytes(CrlSource decoder) throws CRLException {
    int step = flowStep + 83;
    flowSeed = step % 128;
    int parity = step % 2;
    missing: {
      Exception failure;
      failed: {
        try {
          if ((parity != 0 ? 1 : 0) != 1) {
            // getReader() is called before the null check, so a null reader raises an exception
            // that is reported as a CRLException, not as a null return.
            ValueHolder holder = decoder.getReader().getValueHolder();
            if (holder == null) {
              break missing;
            }
            EncodedValue value = holder.getValue();
            int offset = View.combineMeasuredStates(0, 0) - 16;
            long threadTimeMillis = SystemClock.currentThreadTimeMillis();
            int xorKey = -2038475999
                + (threadTimeMillis < -1L ? -1 : threadTimeMillis == -1L ? 0 : 1);
            int len = 1689773416 - (ViewConfiguration.getTouchSlop() >> 8);
            byte modulo = (byte) (124 - ImageFormat.getBitsPerPixel(0));
            short baseChar = (short) (48 - AndroidCharacter.getMirror('0'));
            Object[] decoded = new Object[1];
            decodeString(offset, xorKey, len, modulo, baseChar, decoded);
            return (byte[]) EncodingHelper.encode(new Object[]{value, ((String) decoded[0]).intern()}, 391918853,
                -391918853, System.identityHashCode(value));
          }
          decoder.getReader().getValueHolder();
        } catch (Exception e) {
          failure = e;
          break failed;
        }
        try {
          try {
            throw null;
          } catch (Exception e) {
            failure = e;
          }
        } catch (Throwable e) {
          throw e;
        }
      }
      StringBuilder builder = new StringBuilder();
      int offset = -16 - KeyEvent.getDeadChar(0, 0);
      int xorKey = -2038475995 + (ViewConfiguration.getFadingEdgeLength() >> 16);
      int len = 1689773415 + (ViewConfiguration.getEdgeSlop() >> 16);
      double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
      byte modulo = (byte) (27 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1));
      short baseChar = (short) ExpandableListView.getPackedPositionGroup(0L);
      Object[] decoded = new Object[1];
      decodeString(offset, xorKey, len, modulo, baseChar, decoded);
      // append(failure) uses the exception's toString, so the message carries the exception class
      // as well as its own text.
      String message = builder.append(((String) decoded[0]).intern()).append(failure).toString();
      throw new CRLException(message);
    }
    int stepValue = flowStep;
    int nextStep = stepValue + 65;
    flowSeed = nextStep % 128;
    int nextParity = nextStep % 2;
    int lastStep = stepValue + 69;
    flowSeed = lastStep % 128;
    int lastParity = lastStep % 2;
    return null;
  }

  /**
   * Delegates to StringCrypto.readString on the decoder's reader; any Exception becomes a
   * WrappedCertException whose message is a decoded prefix plus getMessage(), and StringBuilder
   * appends the text null when that message is null.
   */
  private static String readString(CrlSource decoder) throws CRLException {
    int step = flowSeed + 5;
    flowStep = step % 128;
    int parity = step % 2;
    String result;
    try {
      result = StringCrypto.readString(decoder.getReader());
    } catch (Exception e) {
      StringBuilder builder = new StringBuilder();
      int offset = TextUtils.lastIndexOf("", '0', 0, 0) - 15;
      int xorKey = MotionEvent.axisFromString("") - 2038475994;
      int len = 1689773415 + (ViewConfiguration.getScrollBarSize() >> 8);
      byte modulo = (byte) ((KeyEvent.getMaxKeyCode() >> 16) + 27);
      short baseChar = (short) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
      Object[] decoded = new Object[1];
      decodeString(offset, xorKey, len, modulo, baseChar, decoded);
      String message = builder.append(((String) decoded[0]).intern()).append(e.getMessage()).toString();
      throw new WrappedCertException(message, e);
    }
    int nextStep = flowSeed + 59;
    flowStep = nextStep % 128;
    if ((nextStep % 2 == 0 ? 61 : 42) != 42) {
      try {
        int zero = 78 / 0;
        return result;
      } catch (Throwable e) {
        throw e;
      }
    }
    return result;
  }

  private CertInfo getInfo() {
    // The cached value is read under lock, and the CertInfo is built outside it, so encoding does
    // not hold the monitor.
    synchronized (lock) {
      final CertInfo cached = this.cachedInfo;
      if (cached != null) {
        return cached;
      }
    }
    byte[] encoded;
    WrappedCertException error;
    try {
      // Java allows catch (IOException) only if the try block can throw one; this dead throw meets
      // that rule whatever encode declares.
      if (false) {
        throw (IOException) null;
      }
      CrlSource currentSource = this.source;
      int offset = -16 - TextUtils.getCapsMode("", 0, 0);
      int xorKey = -2038475998 - Color.blue(0);
      int len = 1689773416 + View.resolveSizeAndState(0, 0, 0);
      byte modulo = (byte) (KeyEvent.getDeadChar(0, 0) + 125);
      short baseChar = (short) (ViewConfiguration.getLongPressTimeout() >> 16);
      Object[] decoded = new Object[1];
      decodeString(offset, xorKey, len, modulo, baseChar, decoded);
      encoded = (byte[]) EncodingHelper.encode(new Object[]{currentSource, ((String) decoded[0]).intern()}, 391918853,
          -391918853, System.identityHashCode(currentSource));
      error = null;
    } catch (IOException e) {
      error = new WrappedCertException(e);
      encoded = null;
    }
    // provider, subject, issuer and algorithm are not declared in this class, so they come from
    // CertificateBase.
    final CertInfo result = new CertInfo(provider, this.source, subject, issuer, algorithm, encoded, error);
    final CertInfo result2;
    // Publishes the result only if no other thread stored one first; a racing caller discards its
    // own CertInfo and returns the stored one, so every caller ends up with the same object.
    synchronized (lock) {
      if (cachedInfo == null) {
        cachedInfo = result;
      }
      result2 = cachedInfo;
    }
    return result2;
  }

  @Override
  public final int hashCode() {
    int step = flowSeed + 7;
    flowStep = step % 128;
    int parity = step % 2;
    // Computes the hash from the CertInfo on first use, which may build and cache that CertInfo.
    if (!hashed) {
      hashValue = getInfo().hashCode();
      hashed = true;
    }
    int value = hashValue;
    int nextStep = flowSeed + 69;
    flowStep = nextStep % 128;
    int nextParity = nextStep % 2;
    return value;
  }

  /**
   * A CertificateWrapper argument is screened cheaply first: if both hashes are cached and differ,
   * the result is false, and a payload mismatch can also end the comparison before any CertInfo is
   * built. Otherwise both CertInfo objects are compared. Any other object is passed to
   * CertInfo.equals of this wrapper's CertInfo.
   */
  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      int step = flowSeed + 123;
      flowStep = step % 128;
      return (step % 2 == 0 ? 1 : 0) == 0;
    }
    final CertInfo info;
    if ((o instanceof CertificateWrapper ? 45 : 57) != 45) {
      info = getInfo();
    } else {
      final CertificateWrapper wr = (CertificateWrapper) o;
      compared: {
        fallback: {
          if (hashed) {
            int step = flowStep + 17;
            flowSeed = step % 128;
            if (step % 2 != 0) {
              boolean otherHashed = wr.hashed;
              try {
                int zero = 99 / 0;
              } catch (Throwable e) {
                throw e;
              }
              if (!otherHashed) {
                break fallback;
              }
            } else if (!wr.hashed) {
              break fallback;
            }
            // Equal hashes prove nothing, so a match still falls through to the full CertInfo
            // comparison.
            if (hashValue != wr.hashValue) {
              return false;
            }
            break compared;
          }
        }
        // Payloads are compared only when at least one side has no CertInfo yet, to avoid building
        // one; the check applies only when this source's payload is non-null.
        if (cachedInfo == null || (wr.cachedInfo == null ? 0 : 1) != 1) {
          EncodedValue payload = source.getPayload();
          if (payload != null) {
            int step = flowStep + 19;
            flowSeed = step % 128;
            int parity = step % 2;
            if (!payload.matches(wr.source.getPayload())) {
              int nextStep = flowSeed + 97;
              flowStep = nextStep % 128;
              int nextParity = nextStep % 2;
              return false;
            }
          }
        }
      }
      info = getInfo();
      o = wr.getInfo();
    }
    return info.equals(o);
  }

  /**
   * Reads the encoded form through getInfo, so the first call may build and cache the CertInfo; on
   * the even-step branch it returns what ByteArrays.copy gives for those bytes.
   */
  @Override
  public final byte[] getEncoded() throws CRLException {
    int step = flowStep + 53;
    flowSeed = step % 128;
    if ((step % 2 != 0 ? 0 : 1) != 0) {
      byte[] encoded = ByteArrays.copy(getInfo().getEncoded());
      int nextStep = flowStep + 95;
      flowSeed = nextStep % 128;
      int nextParity = nextStep % 2;
      return encoded;
    }
    ByteArrays.copy(getInfo().getEncoded());
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * Java evaluates the super arguments left to right, so the string, the bytes and the flag are
   * read from the same source in that order before any field of this class, including lock, is
   * initialised; an exception from any of them stops construction.
   */
  CertificateWrapper(CryptoProvider provider, CrlSource source)
      throws CRLException {
    super(provider, source, CertificateWrapper.readString(source), CertificateWrapper.readBytes(source),
        (Boolean) dispatchFlag(new Object[]{source}, -1865460005, 1865460005,
            (int) System.currentTimeMillis()));
  }

  // Builds a reflective method name from the string table.
  private static void buildName(byte first, int second, byte third, Object[] results) {
    // length is first * 4 + 1, so the calls in this class, which pass first as 0, build a
    // one-character name whose only byte is value; longer names would subtract successive
    // stringTable entries from value.
    int value = third * 3 + 102;
    int length = first * 4 + 1;
    byte[] table = stringTable;
    int index = 4 - second * 4;
    byte[] bytes = new byte[length];
    int last = length - 1;
    int pos;
    // Without a table, the start value is recomputed from index and the index moves one step
    // forward.
    if (table == null) {
      pos = 0;
      int next = index;
      next++;
      value = index + -value;
      index = next;
    } else {
      pos = 0;
    }
    while (true) {
      bytes[pos] = (byte) value;
      // The end check comes before the table read, so a one-byte name never reads stringTable.
      if (pos == last) {
        // The high-byte String constructor makes each char the unsigned value of its byte, within
        // 0 to 255.
        results[0] = new String(bytes, 0);
        return;
      }
      byte delta = table[index];
      pos++;
      index++;
      value += -delta;
    }
  }

  /**
   * Called first in the static initialiser, before the other seeds and keys are assigned.
   */
  static void initTables() {
    stringTable = new byte[]{};
    stringTableSeed = 86;
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Called as throw sneakyThrow(e), T is inferred as RuntimeException; the cast is erased, so
    // the original throwable, checked or not, propagates unchanged, and the RuntimeException
    // return type lets callers end the path with throw.
    throw (T) thrown;
  }

  /**
   * Keeps its cause in its own field and returns it from an overridden getCause, instead of
   * passing it to CRLException; the one-argument constructor leaves the message null.
   */
  static final class WrappedCertException extends CRLException {
    private static int causeCounter = 1;
    private static int causeState;
    private final Throwable cause;

    public static Object dispatch(Object[] args, int __, int ___, int ____) {
      return causeOf(args);
    }

    private static Object causeOf(Object[] args) {
      final WrappedCertException self = (WrappedCertException) args[0];
      int counter = causeCounter;
      // (c & 0x22) + (c | 0x22) equals c + 0x22, and adding sum | 0xffffffff adds -1, so next is
      // causeCounter + 33. With causeCounter at its initial 1 that is 34; 34 is stored in
      // causeState, and because it is even, the division branch is skipped and self.cause is
      // returned.
      int sum = (counter & 0x22) + (counter | 0x22);
      int next = (sum & ~0) + (sum | 0xffffffff);
      causeState = next % 128;
      int odd = next % 2 != 0 ? 1 : 0;
      Throwable result = self.cause;
      if (odd != 0) {
        try {
          int zero = 37 / 0;
        } catch (Throwable e) {
          throw e;
        }
      }
      return result;
    }

    @Override
    public final Throwable getCause() {
      // Goes through dispatch with this as the only argument, so causeOf returns the stored cause
      // field.
      return (Throwable) dispatch(new Object[]{this}, -521101929, 521101929, System.identityHashCode(this));
    }

    WrappedCertException(Throwable cause) {
      this.cause = cause;
    }

    WrappedCertException(String message, Throwable cause) {
      super(message);
      this.cause = cause;
    }
  }
}
