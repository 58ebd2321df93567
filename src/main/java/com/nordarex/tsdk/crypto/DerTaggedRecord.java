/*
 * Holds a parsed ASN.1 sequence of three to five elements: three required ByteNumber values, an
 * optional fourth ByteNumber and an optional trailing KeyStringTail. getInstance passes an
 * existing record through, turns any other non-null object into an Asn1Sequence for the private
 * constructor, and returns null for null. The getters convert each stored ByteNumber to a
 * BigInteger through ByteNumber.dispatch, and getFirstValue routes through this class's own
 * dispatch and resolveFirstValue. toPayloadWriter writes the elements back into a DerSequence in
 * the order the constructor read them. The static counters are shared by all instances and change
 * on every call.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Map;

public final class DerTaggedRecord
  extends Asn1Encodable
{
  /**
   * Byte source for decodeMethodName, filled by initStatics from the static initializer before any
   * method name is built.
   */
  private static byte[] stringTable;
  private static int tableMarker;
  /**
   * Trailing element, or null when the sequence ends after the ByteNumber elements.
   */
  private final KeyStringTail optional;
  /**
   * Passed as the second int argument to the per-character transform in decodeString.
   */
  private static int xorSeed = -952213073;
  private final ByteNumber second;
  private final ByteNumber first;
  private final ByteNumber third;
  /**
   * Optional fourth ByteNumber, null when the fourth element is absent or is not a ByteNumber.
   */
  private final ByteNumber tail;
  /**
   * These four counters are plain statics with no synchronization; each call updates them, and
   * their parity picks which branch a method takes.
   */
  private static int state = 0;
  private static int stateAlt = 1;
  private static int counterA = 0;
  private static int counterB = 1;

  static
  {
    initStatics();
  }

  /**
   * The int arguments are not read; every call resolves the first value of the record in args[0].
   */
  public static Object dispatch(Object[] args, int arg, int obj, int mode)
  {
    return resolveFirstValue(args);
  }

  // Decodes an obfuscated string into out[0].
  private static void decodeString(int shift, int offset, boolean reverse, String source, int length, Object[] out)
  {
    try
    {
      // Null source leaves the character array null, so the loop below reads from a null array
      // whenever length is positive.
      Object chars;
      if (source != null)
      {
        int step = stateAlt + 105;
        state = step % 128;
        int parity = step % 2;
        chars = source.toCharArray();
      }
      else
      {
        chars = source;
      }
      char[] input = (char[]) chars;
      CipherState cipher = new CipherState();
      // Output has exactly length characters regardless of the source length, so source must hold
      // at least length characters.
      char[] output = new char[length];
      cipher.index = 0;
      Throwable failure;
      decode: while (true)
      {
        int index = cipher.index;
        if (index < length)
        {
          // Each character is first shifted by offset, then replaced by the result of the
          // reflective call below.
          char shifted = output[index] = (char) (offset
              + (cipher.current = input[index]));
          int seed = DerTaggedRecord.xorSeed;
          Map cache;
          char decoded;
          try
          {
            Object[] callArgs = new Object[2];
            callArgs[1] = seed;
            callArgs[0] = (int) shifted;
            cache = MethodCache.cache;
            // Reflective methods are cached by int key in MethodCache.cache, so the class load and
            // name lookup happen only on the first call per key.
            Object method = cache.get(-1852852329);
            if (method == null)
            {
              Class owner = (Class) MethodCache.loadClass(44
                  - View.resolveSizeAndState(0, 0, 0),
                  (char) ((android.os.Process.myPid() >> 22) + 46746), 725 - Color.blue(0));
              byte zero = (byte) 0;
              byte low = (byte) zero;
              Object[] name = new Object[1];
              decodeMethodName(zero, low, (byte) (low + 1), name);
              String methodName = (String) name[0];
              Class[] paramTypes = new Class[2];
              paramTypes[1] = paramTypes[0] = int.class;
              method = owner.getMethod(methodName, paramTypes);
              cache.put(-1852852329, method);
            }
            // The target takes two ints (shifted character, seed) and returns a boxed Character.
            decoded = (Character) ((Method) method).invoke(null, callArgs);
          }
          catch (Throwable e)
          {
            failure = e;
            break;
          }
          output[index] = decoded;
          try
          {
            Object[] callArgs = new Object[2];
            // The same CipherState object is passed as both arguments; this second call is what
            // the loop relies on to move cipher.index forward.
            callArgs[1] = cipher;
            callArgs[0] = cipher;
            Object method = cache.get(1146700402);
            if (method == null)
            {
              Class owner = (Class) MethodCache.loadClass((ViewConfiguration.getScrollBarSize()
                  >> 8) + 40, (char) (ViewConfiguration.getFadingEdgeLength() >> 16),
                  (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 475);
              byte zero = (byte) 0;
              byte low = (byte) zero;
              Object[] name = new Object[1];
              decodeMethodName(zero, low, (byte) low, name);
              method = owner.getMethod((String) name[0], Object.class, Object.class);
              cache.put(1146700402, method);
            }
            ((Method) method).invoke(null, callArgs);
          }
          catch (Throwable e)
          {
            failure = e;
            break;
          }
          int step = state + 29;
          stateAlt = step % 128;
          int parity = step % 2;
          continue;
        }
        // Only a positive shift rotates the result left by shift places; for length 5, shift 2 and
        // "abcde", the last two slots get "ab" and the first three get "cde", giving "cdeab".
        if ((shift > 0 ? 65 : 30) == 65)
        {
          cipher.shift = shift;
          char[] copy = new char[length];
          System.arraycopy(output, 0, copy, 0, length);
          int rotation = cipher.shift;
          System.arraycopy(copy, 0, output, length - rotation, rotation);
          int rotationAgain = cipher.shift;
          System.arraycopy(copy, rotationAgain, output, 0, length - rotationAgain);
        }
        // Reversal runs after the rotation, so with both set "cdeab" becomes "baedc"; the index
        // again advances through the reflective call.
        if (reverse)
        {
          char[] reversed = new char[length];
          cipher.index = 0;
          while (true)
          {
            int position = cipher.index;
            if (position >= length)
            {
              break;
            }
            int step = state + 87;
            stateAlt = step % 128;
            int parity = step % 2;
            reversed[position] = output[length - position - 1];
            try
            {
              Object[] callArgs = new Object[2];
              callArgs[1] = cipher;
              callArgs[0] = cipher;
              Map cache = MethodCache.cache;
              Object method = cache.get(1146700402);
              if (method == null)
              {
                Class owner = (Class) MethodCache.loadClass((ViewConfiguration.getKeyRepeatTimeout()
                    >> 16) + 40, (char) (ExpandableListView.getPackedPositionChild(0L) + 1),
                    474 - (byte) KeyEvent.getModifierMetaStateMask());
                byte zero = (byte) 0;
                byte low = (byte) zero;
                Object[] name = new Object[1];
                decodeMethodName(zero, low, (byte) low, name);
                method = owner.getMethod((String) name[0], Object.class, Object.class);
                cache.put(1146700402, method);
              }
              ((Method) method).invoke(null, callArgs);
            }
            catch (Throwable e)
            {
              failure = e;
              break decode;
            }
            int next = stateAlt + 27;
            state = next % 128;
            int nextParity = next % 2;
          }
          output = reversed;
        }
        out[0] = new String(output);
        return;
      }
      // Reflective failures usually arrive wrapped, so the underlying cause is rethrown when
      // present, otherwise the wrapper itself.
      Throwable cause = failure.getCause();
      if (cause != null)
      {
        throw cause;
      }
      throw failure;
    }
    catch (Throwable undeclared)
    {
      // Lets any Throwable, including checked ones, leave this method without a throws clause.
      throw rethrow(undeclared);
    }
  }

  /**
   * Reads the first field of the record in args[0] and converts it with ByteNumber.dispatch; the
   * counter parity chooses between the two conversion paths.
   */
  private static Object resolveFirstValue(Object[] args)
  {
    DerTaggedRecord record = (DerTaggedRecord) args[0];
    int step = counterA + 121;
    counterB = step % 128;
    int branch = step % 2 == 0 ? 83 : 16;
    ByteNumber first = record.first;
    if (branch != 83)
    {
      BigInteger value = (BigInteger) ByteNumber.dispatch(new Object[]{first}, -1536735780, 1536735782,
          System.identityHashCode(first));
      int next = counterA + 93;
      counterB = next % 128;
      int parity = next % 2;
      return value;
    }
    BigInteger value = (BigInteger) ByteNumber.dispatch(new Object[]{first}, -1536735780, 1536735782,
        System.identityHashCode(first));
    try
    {
      throw null;
    }
    catch (Throwable e)
    {
      throw e;
    }
  }

  @Override
  public final PayloadWriter toPayloadWriter()
  {
    // Capacity 5 matches the largest sequence the constructor accepts.
    Asn1EncodableVector vector = new Asn1EncodableVector(5);
    // Order first, second, third, tail, optional mirrors the constructor, so parsing the result
    // again fills the same fields.
    vector.add(this.first);
    vector.add(this.second);
    vector.add(this.third);
    ByteNumber tail = this.tail;
    if ((tail != null ? 59 : 83) == 59)
    {
      int step = counterA + 111;
      counterB = step % 128;
      int parity = step % 2;
      vector.add(tail);
      if (parity == 0)
      {
        try
        {
          throw null;
        }
        catch (Throwable e)
        {
          throw e;
        }
      }
    }
    KeyStringTail optional = this.optional;
    if ((optional != null ? 1 : 0) == 1)
    {
      vector.add(optional);
      int step = counterB + 81;
      counterA = step % 128;
      int parity = step % 2;
    }
    return new DerSequence(vector);
  }

  /**
   * Returns the trailing element, or null when the parsed sequence had none.
   */
  public final KeyStringTail getOptional()
  {
    int step = counterA + 15;
    int low = step % 128;
    counterB = low;
    if ((step % 2 == 0 ? 1 : 0) != 1)
    {
      KeyStringTail optional = this.optional;
      low += 59;
      counterA = low % 128;
      int parity = low % 2;
      return optional;
    }
    try
    {
      throw null;
    }
    catch (Throwable e)
    {
      throw e;
    }
  }

  /**
   * Returns null when no fourth ByteNumber was present; otherwise converts it like the other
   * getters.
   */
  public final BigInteger getTailValue()
  {
    ByteNumber tail = this.tail;
    if (tail == null)
    {
      int step = counterB + 97;
      counterA = step % 128;
      if ((step % 2 != 0 ? 70 : 75) != 70)
      {
        return null;
      }
      try
      {
        int trap = 27 / 0;
        return null;
      }
      catch (Throwable e)
      {
        throw e;
      }
    }
    BigInteger value = (BigInteger) ByteNumber.dispatch(new Object[]{tail}, -1536735780, 1536735782,
        System.identityHashCode(tail));
    int step = counterA + 23;
    counterB = step % 128;
    if ((step % 2 == 0 ? 25 : 81) == 81)
    {
      return value;
    }
    try
    {
      throw null;
    }
    catch (Throwable e)
    {
      throw e;
    }
  }

  /**
   * Converts the third element to a BigInteger; unlike tail this field is always set by the
   * constructor.
   */
  public final BigInteger getThirdValue()
  {
    int step = counterB + 47;
    counterA = step % 128;
    int parity = step % 2;
    ByteNumber third = this.third;
    BigInteger value = (BigInteger) ByteNumber.dispatch(new Object[]{third}, -1536735780, 1536735782,
        System.identityHashCode(third));
    int next = counterA + 113;
    counterB = next % 128;
    int nextParity = next % 2;
    return value;
  }

  /**
   * Converts the second element to a BigInteger through ByteNumber.dispatch.
   */
  public final BigInteger getSecondValue()
  {
    int step = counterA + 83;
    counterB = step % 128;
    int parity = step % 2;
    ByteNumber second = this.second;
    BigInteger value = (BigInteger) ByteNumber.dispatch(new Object[]{second}, -1536735780,
        1536735782, System.identityHashCode(second));
    int next = counterA + 79;
    counterB = next % 128;
    int nextParity = next % 2;
    return value;
  }

  /**
   * Goes through dispatch with this record as the only array element; the int arguments are
   * ignored there.
   */
  public final BigInteger getFirstValue()
  {
    return (BigInteger) dispatch(new Object[]{this}, -1434592285, 1434592285,
        System.identityHashCode(this));
  }

  /**
   * Returns null instead of throwing when the enumeration is exhausted, which is how the
   * constructor detects missing optional elements.
   */
  private static Asn1Element nextElement(Enumeration elements)
  {
    int step = counterA + 115;
    counterB = step % 128;
    int parity = step % 2;
    if ((elements.hasMoreElements() ? 3 : 50) != 50)
    {
      Asn1Element element = (Asn1Element) elements.nextElement();
      int next = counterA + 103;
      counterB = next % 128;
      int nextParity = next % 2;
      return element;
    }
    return null;
  }

  private DerTaggedRecord(Asn1Sequence sequence)
  {
    // Sizes 3 to 5 are accepted; the first three reads need no end check because size is at least
    // 3.
    if (sequence.size() >= 3 && sequence.size() <= 5)
    {
      Enumeration elements = sequence.getObjects();
      this.first = ByteNumber.getInstance(elements.nextElement());
      this.second = ByteNumber.getInstance(elements.nextElement());
      this.third = ByteNumber.getInstance(elements.nextElement());
      Asn1Element next = nextElement(elements);
      // A fourth element counts as tail only if it is a ByteNumber; otherwise it is kept in next
      // and becomes the optional element, so a four-element sequence with a non-numeric last item
      // yields tail null and optional set.
      if (next != null && next instanceof ByteNumber)
      {
        this.tail = ByteNumber.getInstance(next);
        next = nextElement(elements);
      }
      else
      {
        this.tail = null;
      }
      if (next != null)
      {
        // The optional element is rebuilt from its encoded form through KeyStringTail.getInstance.
        this.optional = KeyStringTail.getInstance(next.toPayloadWriter());
        return;
      }
      this.optional = null;
      return;
    }
    // Any other size throws IllegalArgumentException whose message is the text from decodeString
    // followed by the actual element count.
    StringBuilder builder = new StringBuilder();
    int shift = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 4;
    int offset = MotionEvent.axisFromString("") + 192;
    int length = 18 - TextUtils.lastIndexOf("", '0', 0);
    Object[] result;
    Object[] holder = result = new Object[1];
    decodeString(shift, offset, true,
        "",
        length, result);
    String message = builder.append(((String) holder[0]).intern()).append(sequence.size()).toString();
    throw new IllegalArgumentException(message);
  }

  /**
   * A DerTaggedRecord is returned unchanged, any other non-null object is parsed as an
   * Asn1Sequence, and null yields null; the counter parity selects this path.
   */
  public static DerTaggedRecord getInstance(Object source)
  {
    int current = DerTaggedRecord.counterA;
    int step = current + 49;
    int low = step % 128;
    counterB = low;
    if ((step % 2 == 0 ? 1 : 0) == 0)
    {
      if (source instanceof DerTaggedRecord)
      {
        DerTaggedRecord record = (DerTaggedRecord) source;
        current += 49;
        counterB = current % 128;
        int parity = current % 2;
        return record;
      }
      if (source != null)
      {
        return new DerTaggedRecord(Asn1Sequence.getInstance(source));
      }
      low += 105;
      DerTaggedRecord.counterA = low % 128;
      int parity = low % 2;
      return null;
    }
    boolean isRecord = source instanceof DerTaggedRecord;
    try
    {
      throw null;
    }
    catch (Throwable e)
    {
      throw e;
    }
  }

  // Builds a reflective method name from the string table into out[0].
  private static void decodeMethodName(byte base, short start, short bias, Object[] out)
  {
    // Each output byte after the first is the previous byte minus the next table entry; for base 0
    // the size is 1, so only the starting value is written and the table is not read.
    int size = 1 - base * 3;
    byte[] table = stringTable;
    int position = 4 - start * 3;
    int value = 109 - bias;
    byte[] bytes = new byte[size];
    int last = size - 1;
    int index;
    if (table == null)
    {
      index = 0;
      value = position + -value;
      position++;
    }
    else
    {
      index = 0;
    }
    while (true)
    {
      bytes[index] = (byte) value;
      if (index == last)
      {
        // The high-byte String constructor maps each byte b to the char (b & 0xff).
        out[0] = new String(bytes, 0);
        return;
      }
      index++;
      value += -table[position];
      position++;
    }
  }

  /**
   * Called from the static initializer so stringTable is set before decodeString or
   * decodeMethodName can run.
   */
  static void initStatics()
  {
    stringTable = new byte[]{};
    tableMarker = 127;
  }

  /**
   * The unchecked cast to T makes the compiler accept throwing any Throwable; the RuntimeException
   * return type lets callers write throw rethrow(e).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
