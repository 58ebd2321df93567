/*
 * Holds a set of key parameters: a context, a key pair checked against that context, a modulus, an
 * exponent and an optional byte form, exposed through getters, equals and hashCode. The
 * constructors require a non-null context and modulus, then pass the supplied key pair through
 * createKeyPair, which combines it with the context, normalizes it and rejects results that are at
 * infinity or fail KeyPair2.checkValid. Exception messages are built at run time by decodeString,
 * which maps a char table through a method found by reflection, decodes input chars two at a time
 * by row and column lookups, and XORs every output char with a fixed mask. Most methods also
 * advance the static counters flowCounter and flowState modulo 128 and branch on their parity.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public class KeyParams2
  implements StateCodes
{
  /**
   * Byte source read by decodeChars; the static initializer sets it through initStrings before any
   * method can run.
   */
  private static byte[] encodedStrings;
  private static int stringSeed;
  /**
   * Updated only inside decodeString, where counterB takes counterA plus a constant modulo 128 and
   * the parity picks a branch.
   */
  private static int counterA = 0;
  private static int counterB = 1;
  // Counters driving the opaque branch checks below
  private static int flowCounter = 0;
  /**
   * Paired with flowCounter: methods read one, add a constant and store the result modulo 128 into
   * the other, so both always stay in 0..127.
   */
  private static int flowState = 1;
  /**
   * Passed through the same reflective char-mapping method as encodedTable; the mapped value is
   * the row width used for every table lookup in decodeString.
   */
  private static char encodedWidth = '\u59cd';
  /**
   * Lookup table for decodeString, read row by row; the entry at row r and column c sits at r *
   * width + c.
   */
  private static char[] encodedTable = {};
  /**
   * Optional byte form; it goes through ByteArrays.copy when stored and again when returned by
   * getEncoded.
   */
  private final byte[] encoded;
  private final BigInteger exponent;
  private final BigInteger modulus;
  private BigInteger cachedValue = null;
  private final Context2 context;
  private final KeyPair2 keyPair;
  
  /**
   * Runs initStrings when the class is loaded, so encodedStrings is set before decodeChars can
   * read it.
   */
  static
  {
    initStrings();
  }
  
  /**
   * Ignores the three int arguments and hands the array to contextOf, so element 0 must hold a
   * KeyParams2.
   */
  public static Object readContext(Object[] paramArrayOfObject, int paramInt1, int paramInt2, int paramInt3)
  {
    return contextOf(paramArrayOfObject);
  }
  
  // Decodes an obfuscated string of paramInt chars into paramArrayOfObject[0]
  private static void decodeString(byte paramByte, String paramString, int paramInt, Object[] paramArrayOfObject)
  {
    try
    {
      Object source;
      // With a null paramString the char source stays null; otherwise counterB is updated and
      // parity picks the branch.
      if (paramString != null)
      {
        int i = counterA + 35;
        counterB = i % 128;
        if (i % 2 == 0)
        {
          paramString.toCharArray();
          try
          {
            throw null;
          }
          finally {}
        }
        source = paramString.toCharArray();
        int j = counterA + 67;
        counterB = j % 128;
        int k = j % 2;
      }
      else
      {
        source = paramString;
      }
      char[] arrayOfChar = (char[])source;
      DecodeState state = new DecodeState();
      char[] table = encodedTable;
      Throwable failure;
      decode:
      {
        // Each table char is mapped through a one-int-argument static method cached in
        // ReflectionCache.methods; on first use the class comes from ReflectionCache.loadClass and
        // the method name from decodeChars, and later calls reuse the cached Method.
        if (table != null)
        {
          int length = table.length;
          char[] decodedTable = new char[length];
          for (int i = 0; i < length; i++)
          {
            char c = table[i];
            char decoded;
            try
            {
              Object[] args = { (int)c };
              Map methods = ReflectionCache.methods;
              Object method = methods.get(-2089971396);
              if (method == null)
              {
                Class type = (Class)ReflectionCache.loadClass(38 - (ViewConfiguration.getScrollBarSize() >> 8),
                    (char)(58940 - AndroidCharacter.getMirror('0')),
                    (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 2037);
                byte b1 = (byte)0;
                byte b2 = (byte)(b1 + 2);
                Object[] name = new Object[1];
                decodeChars(b1, b2, (byte)(b2 - 2), name);
                method = type.getMethod((String)name[0], int.class);
                methods.put(-2089971396, method);
              }
              decoded = (Character)((Method)method).invoke(null, args);
            }
            catch (Throwable e)
            {
              // Any failure in the reflective lookup or call is kept and the labelled block is
              // left, which jumps to the unwrapping and rethrow after it.
              failure = e;
              break decode;
            }
            decodedTable[i] = decoded;
          }
          table = decodedTable;
        }
        // The width is mapped the same way as the table chars, through the same cached method key.
        char widthKey = encodedWidth;
        char width;
        try
        {
          Object[] args = { (int)widthKey };
          Map methods = ReflectionCache.methods;
          Object method = methods.get(-2089971396);
          if (method == null)
          {
            float scrollFriction = ViewConfiguration.getScrollFriction();
            Class type = (Class)ReflectionCache.loadClass((scrollFriction > 0.0F ? 1
                : scrollFriction == 0.0F ? 0 : -1) + 37,
                (char)((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 58892),
                View.MeasureSpec.getMode(0) + 2037);
            byte b1 = (byte)0;
            byte b2 = (byte)(b1 + 2);
            Object[] name = new Object[1];
            decodeChars(b1, b2, (byte)(b2 - 2), name);
            method = type.getMethod((String)name[0], int.class);
            methods.put(-2089971396, method);
          }
          width = (Character)((Method)method).invoke(null, args);
        }
        catch (Throwable e)
        {
          failure = e;
          break decode;
        }
        // For an odd length the last char has no partner and is decoded alone by subtracting
        // paramByte; for paramInt 5, limit becomes 4, result[4] is set here and the loop handles
        // pairs (0,1) and (2,3).
        char[] result = new char[paramInt];
        int limit;
        if (paramInt % 2 != 0)
        {
          limit = paramInt - 1;
          result[limit] = (char)(arrayOfChar[limit] - paramByte);
        }
        else
        {
          limit = paramInt;
        }
        if (limit > 1)
        {
          state.index = 0;
          for (;;)
          {
            int index = state.index;
            if (index >= limit) {
              break;
            }
            char first = arrayOfChar[index];
            state.first = first;
            char second = arrayOfChar[index + 1];
            state.second = second;
            // A pair of identical chars skips the table and each char is decoded by subtracting
            // paramByte.
            if (first == second)
            {
              result[index] = (char)(first - paramByte);
              index++;
              result[index] = (char)(second - paramByte);
            }
            else
            {
              Map methods;
              int column;
              try
              {
                // The 13-argument reflective call receives the shared state and the width; its
                // result is compared with state.secondColumn, and the row and column fields read
                // after it are only ever filled through state in these reflective calls.
                Object[] args = new Object[13];
                args[12] = state;
                args[11] = (int)width;
                args[10] = state;
                args[9] = state;
                args[8] = (int)width;
                args[7] = state;
                args[6] = state;
                args[5] = (int)width;
                args[4] = state;
                args[3] = state;
                args[2] = (int)width;
                args[1] = state;
                args[0] = state;
                methods = ReflectionCache.methods;
                Object method = methods.get(-2029485309);
                if (method == null)
                {
                  int classKey = TextUtils.getOffsetAfter("", 0) + 48;
                  char classChar = (char)(TextUtils.lastIndexOf("", '0', 0, 0) + 1);
                  float pointLength = PointF.length(0.0F, 0.0F);
                  Class type = (Class)ReflectionCache.loadClass(classKey, classChar,
                      2728 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1));
                  byte b1 = (byte)0;
                  byte b2 = (byte)(b1 + 1);
                  Object[] name = new Object[1];
                  decodeChars(b1, b2, (byte)(b2 - 1), name);
                  String methodName = (String)name[0];
                  Class[] parameterTypes = new Class[13];
                  parameterTypes[0] = Object.class;
                  parameterTypes[1] = Object.class;
                  Class<Integer> intType = int.class;
                  parameterTypes[2] = intType;
                  parameterTypes[3] = Object.class;
                  parameterTypes[4] = Object.class;
                  parameterTypes[5] = intType;
                  parameterTypes[6] = Object.class;
                  parameterTypes[7] = Object.class;
                  parameterTypes[8] = intType;
                  parameterTypes[9] = Object.class;
                  parameterTypes[10] = Object.class;
                  parameterTypes[11] = intType;
                  parameterTypes[12] = Object.class;
                  method = type.getMethod(methodName, parameterTypes);
                  methods.put(-2029485309, method);
                }
                column = (Integer)((Method)method).invoke(null, args);
              }
              catch (Throwable e)
              {
                failure = e;
                break decode;
              }
              int secondColumn = state.secondColumn;
              // When both chars share a column, a second reflective call gives the table index for
              // the first output char, and the second is read straight from its row and column.
              if (column == secondColumn)
              {
                int tableIndex;
                try
                {
                  Object[] args = new Object[11];
                  args[10] = state;
                  args[9] = (int)width;
                  args[8] = state;
                  args[7] = (int)width;
                  args[6] = (int)width;
                  args[5] = state;
                  args[4] = state;
                  args[3] = (int)width;
                  args[2] = (int)width;
                  args[1] = state;
                  args[0] = state;
                  Object method = methods.get(1124461150);
                  if (method == null)
                  {
                    Class type = (Class)ReflectionCache.loadClass(53 - (KeyEvent.getMaxKeyCode() >> 16),
                        (char)(MotionEvent.axisFromString("") + 1),
                        1053 - (ViewConfiguration.getLongPressTimeout() >> 16));
                    byte b1 = (byte)0;
                    byte b2 = (byte)b1;
                    Object[] name = new Object[1];
                    decodeChars(b1, b2, (byte)b2, name);
                    String methodName = (String)name[0];
                    Class[] parameterTypes = new Class[11];
                    parameterTypes[0] = Object.class;
                    parameterTypes[1] = Object.class;
                    Class<Integer> intType = int.class;
                    parameterTypes[2] = intType;
                    parameterTypes[3] = intType;
                    parameterTypes[4] = Object.class;
                    parameterTypes[5] = Object.class;
                    parameterTypes[6] = intType;
                    parameterTypes[7] = intType;
                    parameterTypes[8] = Object.class;
                    parameterTypes[9] = intType;
                    parameterTypes[10] = Object.class;
                    method = type.getMethod(methodName, parameterTypes);
                    methods.put(1124461150, method);
                  }
                  tableIndex = (Integer)((Method)method).invoke(null, args);
                }
                catch (Throwable e)
                {
                  failure = e;
                  break decode;
                }
                int k = state.secondRow * width + state.secondColumn;
                int pos = state.index;
                result[pos] = table[tableIndex];
                result[(pos + 1)] = table[k];
              }
              else
              {
                int firstRow = state.firstRow;
                int secondRow = state.secondRow;
                // When both chars share a row, each column moves one to the left with wrap-around:
                // with width 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes 2. The
                // shifted columns are also written back into state.
                if (firstRow == secondRow)
                {
                  int k = state.firstColumn = (state.firstColumn + width - 1) % width;
                  int m = state.secondColumn = (secondColumn + width - 1) % width;
                  int pos = state.index;
                  result[pos] = table[(firstRow * width + k)];
                  result[(pos + 1)] = table[(secondRow * width + m)];
                }
                else
                {
                  // Otherwise each char takes the other's column in its own row: with width 5,
                  // first at (1,2) and second at (3,4), the outputs are table[1*5+4] = table[9]
                  // and table[3*5+2] = table[17].
                  int k = secondRow * width + state.firstColumn;
                  int pos = state.index;
                  result[pos] = table[(firstRow * width + secondColumn)];
                  result[(pos + 1)] = table[k];
                }
              }
            }
            // The pair step is two; the index++ in the identical-pair branch only changes a local
            // copy, so state.index is the only loop position.
            state.index += 2;
          }
        }
        // The XOR runs over all paramInt chars after the pair stage, including an odd trailing
        // char set before the loop.
        for (int i = 0; i < paramInt; i++) {
          result[i] ^= 0x359A;
        }
        paramArrayOfObject[0] = new String(result);
        return;
      }
      // A failure from Method.invoke comes wrapped, so its cause is thrown when present so callers
      // see the exception the invoked method raised.
      Throwable cause = failure.getCause();
      if (cause != null) {
        throw cause;
      }
      throw failure;
    }
    catch (Throwable thrown)
    {
      // rethrow lets any throwable, checked or not, leave this method without a throws clause.
      throw rethrow(thrown);
    }
  }
  
  /**
   * Returns the context of the KeyParams2 in element 0, after storing flowState + 5 modulo 128
   * into flowCounter and choosing a branch by its parity.
   */
  private static Object contextOf(Object[] paramArrayOfObject)
  {
    KeyParams2 localKeyParams2 = (KeyParams2)paramArrayOfObject[0];
    int i = flowState + 5;
    int j = i % 128;
    flowCounter = j;
    int k = i % 2 == 0 ? 1 : 0;
    Context2 localContext2 = localKeyParams2.context;
    if (k == 1)
    {
      j += 89;
      flowState = j % 128;
      int m = j % 2;
      return localContext2;
    }
    try
    {
      throw null;
    }
    finally {}
  }
  
  /**
   * A null key pair gives NullPointerException; otherwise the pair is combined with the context
   * through EcStringCodec.combine and normalized, and the normalized value is returned only if it
   * is not at infinity and KeyPair2.checkValid accepts it. Each rejection throws with an interned
   * message produced by decodeString.
   */
  private static KeyPair2 createKeyPair(Context2 paramContext2, KeyPair2 paramKeyPair2)
  {
    int i = flowState + 123;
    flowCounter = i % 128;
    int j = i % 2;
    if (paramKeyPair2 != null)
    {
      KeyPair2 localKeyPair2 = EcStringCodec.combine(paramContext2, paramKeyPair2).normalize();
      if (!localKeyPair2.isInfinity())
      {
        // checkValid gets the candidate in a one-element array along with two fixed ints and its
        // identity hash, and its Boolean result decides between returning and throwing.
        if ((Boolean)KeyPair2.checkValid(new Object[] { localKeyPair2 }, 377468934, -377468933,
            System.identityHashCode(localKeyPair2)))
        {
          int k = flowCounter + 23;
          flowState = k % 128;
          int m = k % 2;
          return localKeyPair2;
        }
        byte b = (byte)((android.os.Process.myPid() >> 22) + 84);
        int k = Color.red(0) + 18;
        Object[] arrayOfObject = new Object[1];
        decodeString(b, "", k, arrayOfObject);
        String str = ((String)arrayOfObject[0]).intern();
        throw new IllegalArgumentException(str);
      }
      // Reached when the normalized value is at infinity, which is reported as
      // IllegalArgumentException rather than returned.
      byte b = (byte)((ViewConfiguration.getJumpTapTimeout() >> 16) + 117);
      int k = 16 - ImageFormat.getBitsPerPixel(0);
      Object[] arrayOfObject = new Object[1];
      decodeString(b, "", k, arrayOfObject);
      String str = ((String)arrayOfObject[0]).intern();
      throw new IllegalArgumentException(str);
    }
    long elapsedRealtime = SystemClock.elapsedRealtime();
    byte b = (byte)((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 6);
    int k = 20 - View.MeasureSpec.makeMeasureSpec(0, 0);
    Object[] arrayOfObject = new Object[1];
    decodeString(b, "", k, arrayOfObject);
    String str = ((String)arrayOfObject[0]).intern();
    throw new NullPointerException(str);
  }
  
  /**
   * Validates a caller's key pair against this instance's context with the same createKeyPair
   * checks the constructor applies, getting the context through readContext.
   */
  public final KeyPair2 resolveKeyPair(KeyPair2 paramKeyPair2)
  {
    int i = flowCounter + 115;
    flowState = i % 128;
    KeyPair2 localKeyPair2;
    if (i % 2 == 0)
    {
      localKeyPair2 = createKeyPair((Context2)readContext(new Object[] { this }, -646527104, 646527104,
          System.identityHashCode(this)), paramKeyPair2);
      int j = 56 / 0;
    }
    else
    {
      localKeyPair2 = createKeyPair((Context2)readContext(new Object[] { this }, -646527104, 646527104,
          System.identityHashCode(this)), paramKeyPair2);
    }
    return localKeyPair2;
  }
  
  @Override
  public int hashCode()
  {
    int i = flowCounter + 65;
    flowState = i % 128;
    int j = i % 2;
    // Mixes context, key pair and modulus by XOR and multiplication by 257; exponent and encoded
    // are left out, matching equals, so equal objects always share a hash code.
    int k = ((context.hashCode() ^ 0x404) * 257 ^ keyPair.hashCode()) * 257 ^ modulus.hashCode();
    int m = flowCounter + 91;
    flowState = m % 128;
    int n = m % 2;
    return k;
  }
  
  @Override
  public boolean equals(Object paramObject)
  {
    int i = flowCounter;
    int j = i + 3;
    flowState = j % 128;
    if (j % 2 != 0)
    {
      if (this == paramObject) {
        return true;
      }
      if (paramObject instanceof KeyParams2)
      {
        KeyParams2 localKeyParams2 = (KeyParams2)paramObject;
        if (context.matches(localKeyParams2.context))
        {
          int k = flowCounter + 117;
          flowState = k % 128;
          int m = k % 2;
          if (keyPair.equals(localKeyParams2.keyPair) && modulus.equals(localKeyParams2.modulus)) {
            return true;
          }
        }
        int k = flowCounter + 123;
        flowState = k % 128;
        if (k % 2 != 0) {
          return false;
        }
        try
        {
          throw null;
        }
        finally {}
      }
      i += 87;
      flowState = i % 128;
      int k = i % 2;
      return false;
    }
    try
    {
      throw null;
    }
    finally {}
  }
  
  /**
   * Returns the stored bytes through ByteArrays.copy, which gets null when an instance was built
   * without encoded bytes.
   */
  public final byte[] getEncoded()
  {
    int i = flowState + 109;
    flowCounter = i % 128;
    int j = i % 2;
    byte[] arrayOfByte = ByteArrays.copy(encoded);
    int k = flowCounter + 35;
    flowState = k % 128;
    if (k % 2 != 0) {
      return arrayOfByte;
    }
    int m = 11 / 0;
    return arrayOfByte;
  }
  
  /**
   * May be null when a null exponent was passed to the four- or five-argument constructor, which
   * stores it unchecked.
   */
  public final BigInteger getExponent()
  {
    int i = flowState;
    int j = i + 69;
    flowCounter = j % 128;
    int k = j % 2;
    BigInteger localBigInteger = exponent;
    int m = i + 107;
    flowCounter = m % 128;
    if (m % 2 == 0) {
      return localBigInteger;
    }
    try
    {
      throw null;
    }
    finally {}
  }
  
  public final BigInteger getModulus()
  {
    int i = flowCounter;
    int j = i + 81;
    flowState = j % 128;
    if (j % 2 != 0)
    {
      BigInteger localBigInteger = modulus;
      i += 31;
      flowState = i % 128;
      if (i % 2 != 0) {
        return localBigInteger;
      }
      try
      {
        throw null;
      }
      finally {}
    }
    try
    {
      throw null;
    }
    finally {}
  }
  
  public final KeyPair2 getKeyPair()
  {
    int i = flowState;
    int j = i + 13;
    flowCounter = j % 128;
    if (j % 2 == 0)
    {
      KeyPair2 localKeyPair2 = keyPair;
      i += 97;
      flowCounter = i % 128;
      int k = i % 2;
      return localKeyPair2;
    }
    try
    {
      throw null;
    }
    finally {}
  }
  
  public final Context2 getContext()
  {
    return (Context2)readContext(new Object[] { this }, -646527104, 646527104, System.identityHashCode(this));
  }
  
  /**
   * Uses StateCodes.STATE_1 as the exponent and no encoded bytes.
   */
  public KeyParams2(Context2 paramContext2, KeyPair2 paramKeyPair2, BigInteger paramBigInteger)
  {
    this(paramContext2, paramKeyPair2, paramBigInteger, StateCodes.STATE_1, null);
  }
  
  public KeyParams2(Context2 paramContext2, KeyPair2 paramKeyPair2, BigInteger paramBigInteger1, BigInteger paramBigInteger2)
  {
    this(paramContext2, paramKeyPair2, paramBigInteger1, paramBigInteger2, null);
  }
  
  /**
   * Context is checked first, then modulus, each giving NullPointerException with a decoded
   * message; createKeyPair may still throw after the context field is set, in which case no
   * instance is produced.
   */
  public KeyParams2(Context2 paramContext2, KeyPair2 paramKeyPair2, BigInteger paramBigInteger1, BigInteger paramBigInteger2, byte[] paramArrayOfByte)
  {
    if (paramContext2 != null)
    {
      if (paramBigInteger1 != null)
      {
        context = paramContext2;
        keyPair = createKeyPair(paramContext2, paramKeyPair2);
        modulus = paramBigInteger1;
        exponent = paramBigInteger2;
        encoded = ByteArrays.copy(paramArrayOfByte);
        return;
      }
      // Reached when the modulus is null.
      byte b = (byte)(TextUtils.lastIndexOf("", '0') + 21);
      long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
      int i = currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1;
      Object[] arrayOfObject = new Object[1];
      decodeString(b, "", i, arrayOfObject);
      String str = ((String)arrayOfObject[0]).intern();
      throw new NullPointerException(str);
    }
    // Reached when the context is null.
    byte b = (byte)(Color.argb(0, 0, 0, 0) + 31);
    int i = 5 - (ViewConfiguration.getWindowTouchSlop() >> 8);
    Object[] arrayOfObject = new Object[1];
    decodeString(b, "", i, arrayOfObject);
    String str = ((String)arrayOfObject[0]).intern();
    throw new NullPointerException(str);
  }
  
  /**
   * Takes all five values from the given PublicKeyInfo, so a null argument fails at its first
   * getter.
   */
  public KeyParams2(PublicKeyInfo paramKeyBundle)
  {
    this(paramKeyBundle.getContext(), paramKeyBundle.getKeyPair(), paramKeyBundle.getModulus(), paramKeyBundle.getExponent(), paramKeyBundle.getEncoded());
  }
  
  // Builds a short string from encodedStrings into paramArrayOfObject[0]
  private static void decodeChars(byte paramByte, int paramInt, short paramShort, Object[] paramArrayOfObject)
  {
    int i = paramInt * 2 + 112;
    byte[] arrayOfByte = encodedStrings;
    int j = 1 - paramByte * 2;
    int k = paramShort * 4 + 4;
    byte[] arrayOfByte1 = new byte[j];
    int m;
    if (arrayOfByte == null)
    {
      i += k;
      k++;
      m = 0;
    }
    else
    {
      m = 0;
    }
    for (;;)
    {
      int n = m + 1;
      arrayOfByte1[m] = ((byte)i);
      if (n == j)
      {
        // The String(byte[], int) constructor puts the given high byte above each byte, so with 0
        // each char equals its byte masked to 0..255.
        paramArrayOfObject[0] = new String(arrayOfByte1, 0);
        return;
      }
      i = arrayOfByte[k] + i;
      k++;
      m = n;
    }
  }
  
  /**
   * Sets the empty byte source and stringSeed; the static initializer calls it once at class load.
   */
  static void initStrings()
  {
    encodedStrings = new byte[0];
    stringSeed = 158;
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T
  {
    throw (T)paramThrowable;
  }
}
