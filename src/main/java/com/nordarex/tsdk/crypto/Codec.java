/*
 * Converts between hex strings and byte arrays, and from bytes to text, through one shared
 * HexCodec instance. Any failure is rethrown as CodecException or StateCauseException, with the
 * message built as a prefix from decryptString followed by the original exception's message, and
 * the original exception kept as the cause. decryptString gets its helper methods by reflection
 * through DynamicLoader and caches each one in DynamicLoader.methodCache under a fixed integer
 * key. decodeName builds those method names from initialKey. The static blocks must run before any
 * other method, because they set the tables and the modulo-128 counters that the methods read.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

public final class Codec
{
    /**
     * Runs before the block that assigns hexCodec, since static blocks run in textual order.
     * initInitialKey comes first so that initialKey is set before decodeName reads it, and
     * initPayload sets key, offset, salt and payload.
     */
    static 
    {
        initInitialKey();

        decodeTick = 0;
        decodeTock = 1;
        callTick = 0;
        callTock = 1;
        initPayload();
    }

    /**
     * Mixed into index and value arithmetic in decryptString, and passed as the second argument to
     * the reflected (int, int) method.
     */
    private static int key, offset;
    
    private static int salt;

    /**
     * Byte table read by decryptString; when it is null, decryptString reads shortTable instead.
     */
    private static byte[] payload;

    /**
     * Fallback table that decryptString reads only when payload is null.
     */
    private static short[] shortTable;

    /**
     * Delta table for decodeName: each output byte after the first is the previous byte minus the
     * next entry.
     */
    private static byte[] initialKey;

    private static int initialKeyLength;

    /**
     * Updated modulo 128 inside decryptString, so each value stays in 0..127; the parity of a sum
     * chooses between the two branches.
     */
    private static int decodeTick, decodeTock;

    /**
     * Same role as decodeTick and decodeTock, but for the public entry points.
     */
    private static int callTick, callTock;

    /**
     * Shared by every hex conversion in this class; it is final and assigned once during class
     * initialization.
     */
    private static final HexCodec hexCodec;

    static
    {
        hexCodec = new HexCodec();
        // With callTock set to 1 by the first static block, step is 12, so callTick becomes 12 and
        // step is even.
        int step = callTock + 11;
        callTick = step % 128;
        if (step % 2 != 0)
        {
            throw null;
        }
    }

    /**
     * Ignores code, inverse and stamp and forwards args unchanged, so args[0] must be the byte
     * array that toText(byte[]) wraps.
     */
    public static Object dispatch( Object[] args, int code, int inverse, int stamp )
    {
        return toTextFromArgs( args );
    }

    /**
     * Builds a string from the encoded tables and stores it in reference[0].
     */
    private static void decryptString(final byte salt,
            final int keyLenA,
            final int keyLenB,
            final int startOffset,
            final short defaultShort, final Object[] reference)
    {
        try
        {
            // Holds the read index, the current and previous character and the loop counter, and
            // is shared with the reflected four-argument method.
            final Position position = new Position();
            final StringBuilder builder = new StringBuilder();
            final int currentKey = Codec.key;
            Throwable failure;
            invoke:
            {
                int keyLength;
                try
                {
                    // Calls the cached (int, int) method with (keyLenA, key); a result of -1
                    // switches to the reverse-lookup path.
                    Object[] args = new Object[2];
                    args[1] = currentKey;
                    args[0] = keyLenA;
                    Map methodCache = DynamicLoader.methodCache;
                    Object method = methodCache.get(1450409688);
                    // Looked up once per process: the class comes from DynamicLoader.loadClass,
                    // the name from decodeName and the parameter types are (int, int). The result
                    // is then cached, so later calls skip reflection.
                    if (method == null)
                    {
                        Class type = (Class) DynamicLoader.loadClass(67 - TextUtils.indexOf("", "", 0),
                                (char) (38943 - TextUtils.lastIndexOf("", '0', 0)), 829 - Color.alpha(0));
                        byte first = 0;
                        byte second = first;
                        Object[] name = new Object[1];
                        decodeName(first, second, (byte) (second + 1), name);
                        String methodName = (String) name[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = type.getMethod(methodName, parameterTypes);
                        methodCache.put(1450409688, method);
                    }
                    keyLength = (Integer) ((Method) method).invoke(null, args);
                }
                catch (Throwable thrown)
                {
                    failure = thrown;
                    break invoke;
                }
                // Decides both how keyLength is recomputed and whether the start index below gets
                // an extra +1.
                final boolean reverseLookup = keyLength == -1;
                if (reverseLookup)
                {
                    int step = decodeTock + 29;
                    decodeTick = step % 128;
                    byte[] table;
                    prepare:
                    {
                        if (step % 2 != 0)
                        {
                            table = payload;
                            int trap = 2 / 0;
                            if (table == null)
                            {
                                break prepare;
                            }
                        }
                        else
                        {
                            table = payload;
                            if (table == null)
                            {
                                break prepare;
                            }
                        }
                        // Maps each payload byte through the reflected single-int method cached
                        // under 41066018 into a new array, leaving payload itself unchanged; only
                        // whether the result is null is used afterwards.
                        int count = table.length;
                        byte[] decoded = new byte[count];
                        int index = 0;
                        while (index < count)
                        {
                            byte value = table[index];
                            byte mapped;
                            try
                            {
                                Object[] args = { (int) value };
                                Map methodCache = DynamicLoader.methodCache;
                                Object method = methodCache.get(41066018);
                                if (method == null)
                                {
                                    Class type = (Class) DynamicLoader.loadClass(TextUtils.getTrimmedLength("") + 27,
                                            (char) (52538 - (android.os.Process.myTid() >> 22)),
                                            2165 - View.resolveSizeAndState(0, 0, 0));
                                    byte first = 0;
                                    byte second = first;
                                    Object[] name = new Object[1];
                                    decodeName(first, second, (byte) second, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    methodCache.put(41066018, method);
                                }
                                mapped = (Byte) ((Method) method).invoke(null, args);
                            }
                            catch (Throwable thrown)
                            {
                                failure = thrown;
                                break invoke;
                            }
                            decoded[index] = mapped;
                            index++;
                            int tick = decodeTock + 5;
                            decodeTick = tick % 128;
                        }
                        table = decoded;
                    }
                    // When a byte table exists, keyLength comes from the payload byte at the index
                    // returned by the reflected (startOffset, offset) call; otherwise it comes
                    // from shortTable.
                    if (table != null)
                    {
                        int next = decodeTick + 25;
                        decodeTock = next % 128;
                        int value;
                        if (next % 2 == 0)
                        {
                            byte[] source = payload;
                            int currentOffset = Codec.offset;
                            int lookup;
                            try
                            {
                                Object[] args = new Object[2];
                                args[1] = currentOffset;
                                args[0] = startOffset;
                                Map methodCache = DynamicLoader.methodCache;
                                // Reuses the same cache key as the first lookup, so whichever
                                // lookup runs first decides the cached method for all three.
                                Object method = methodCache.get(1450409688);
                                if (method == null)
                                {
                                    Class type = (Class) DynamicLoader.loadClass(67
                                            - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                            (char) (38944 - Color.argb(0, 0, 0, 0)),
                                            TextUtils.getOffsetBefore("", 0) + 829);
                                    byte first = 0;
                                    byte second = first;
                                    Object[] name = new Object[1];
                                    decodeName(first, second, (byte) (second + 1), name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = type.getMethod(methodName, parameterTypes);
                                    methodCache.put(1450409688, method);
                                }
                                lookup = (Integer) ((Method) method).invoke(null, args);
                            }
                            catch (Throwable thrown)
                            {
                                failure = thrown;
                                break invoke;
                            }
                            value = (byte) (int) (source[lookup] - -1106683041972352391L)
                                    >>> (int) (Codec.key / -1106683041972352391L);
                        }
                        else
                        {
                            byte[] source = payload;
                            int currentOffset = Codec.offset;
                            int lookup;
                            try
                            {
                                Object[] args = new Object[2];
                                args[1] = currentOffset;
                                args[0] = startOffset;
                                Map methodCache = DynamicLoader.methodCache;
                                Object method = methodCache.get(1450409688);
                                if (method == null)
                                {
                                    Class type = (Class) DynamicLoader.loadClass(TextUtils.indexOf("", "",
                                            0, 0) + 67, (char) (38944 - View.MeasureSpec.getSize(0)),
                                            TextUtils.getOffsetBefore("", 0) + 829);
                                    byte first = 0;
                                    byte second = first;
                                    Object[] name = new Object[1];
                                    decodeName(first, second, (byte) (second + 1), name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = type.getMethod(methodName, parameterTypes);
                                    methodCache.put(1450409688, method);
                                }
                                lookup = (Integer) ((Method) method).invoke(null, args);
                            }
                            catch (Throwable thrown)
                            {
                                failure = thrown;
                                break invoke;
                            }
                            value = (byte) (int) (source[lookup] ^ 0xf0a445a3044a0a79L)
                                    + (int) (Codec.key ^ 0xf0a445a3044a0a79L);
                        }
                        // Narrowing to byte keeps keyLength within -128..127 on this path.
                        keyLength = (byte) value;
                    }
                    else
                    {
                        // Indexes shortTable at startOffset plus the masked offset and adds the
                        // masked key; the cast to short bounds the result.
                        keyLength = (short) ((short) (int) (shortTable[startOffset
                                + (int) (Codec.offset ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                                + (int) (Codec.key ^ 0xf0a445a3044a0a79L));
                    }
                }

                // A keyLength of zero or less skips decoding, and reference[0] receives an empty
                // string.
                if (keyLength > 0)
                {
                    // Characters are read backwards from this index. For example, startOffset 10,
                    // keyLength 5 and a masked offset of 0 give baseIndex 13, and 14 on the
                    // reverse-lookup path.
                    final int baseIndex = startOffset + keyLength - 2
                            + (int) (Codec.offset ^ 0xf0a445a3044a0a79L);
                    final int extra;
                    if (reverseLookup)
                    {
                        int tick = decodeTick + 85;
                        decodeTock = tick % 128;
                        extra = 1;
                    }
                    else
                    {
                        extra = 0;
                    }
                    position.index = baseIndex + extra;
                    final int currentSalt = Codec.salt;
                    Object target;
                    try
                    {
                        // The cached method receives (position, keyLenB, salt, builder). Its
                        // return value is cast to StringBuilder and receives position.current, so
                        // it must return a StringBuilder and set the first character.
                        Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = currentSalt;
                        args[1] = keyLenB;
                        args[0] = position;
                        Map methodCache = DynamicLoader.methodCache;
                        Object method = methodCache.get(1865008631);
                        if (method == null)
                        {
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            int first = 41 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
                            char second = (char) View.getDefaultSize(0, 0);
                            long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                            Class type = (Class) DynamicLoader.loadClass(first, second,
                                    183 - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1));
                            Class[] parameterTypes = new Class[4];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            parameterTypes[3] = Object.class;
                            method = type.getMethod("", parameterTypes);
                            methodCache.put(1865008631, method);
                        }
                        target = ((Method) method).invoke(null, args);
                    }
                    catch (Throwable thrown)
                    {
                        failure = thrown;
                        break invoke;
                    }
                    ((StringBuilder) target).append(position.current);
                    // Every later character is the previous one plus a decoded delta, so previous
                    // must follow each append.
                    position.previous = position.current;
                    // This masked copy only sets useBytes; the loop below reads payload directly.
                    byte[] table = payload;
                    if (table != null)
                    {
                        int tick = decodeTick + 105;
                        decodeTock = tick % 128;
                        int count = table.length;
                        byte[] decoded = new byte[count];
                        for (int index = 0; index < count; index++)
                        {
                            decoded[index] = (byte) (int) (table[index] ^ 0xf0a445a3044a0a79L);
                        }
                        table = decoded;
                    }
                    final boolean useBytes = table != null;
                    // Starts at 1 because the first character is already appended, so the loop
                    // emits keyLength − 1 more characters and moves position.index down by one
                    // each time.
                    position.position = 1;
                    while (position.position < keyLength)
                    {
                        if (useBytes)
                        {
                            byte encoded = (byte) (int) (payload[position.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            // Here salt is the byte parameter, which shadows the field. Example:
                            // previous 'A' (65) and a masked delta of 1 give 'B'.
                            position.current =
                                    (char) (position.previous + ((byte) (encoded + defaultShort) ^ salt));
                        }
                        else
                        {
                            short encoded = (short) (int) (shortTable[position.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            position.current =
                                    (char) (position.previous + ((short) (encoded + defaultShort) ^ salt));
                        }
                        builder.append(position.current);
                        position.previous = position.current;
                        ++position.position;
                    }
                }

                // The result goes back through the caller's array because the method returns void.
                reference[0] = builder.toString();
                return;
            }
            // Reflection wraps target failures, so the original cause is rethrown when there is
            // one; sneakyThrow lets checked throwables escape undeclared.
            Throwable cause = failure.getCause();
            if (cause != null)
            {
                throw cause;
            }
            throw failure;
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    private static Object toTextFromArgs( final Object[] args )
    {
        // Throws ClassCastException unless args[0] is a byte[]. The counter's parity picks start
        // offset 0 or 1, and the full length is passed either way.
        byte[] data = (byte[]) args[0];
        int step = callTick + 77;
        callTock = step % 128;
        String text;
        if (step % 2 == 0)
        {
            text = toText( data, 1, data.length );
        }
        else
        {
            text = toText( data, 0, data.length );
        }
        int next = callTock + 83;
        callTick = next % 128;
        if (next % 2 != 0)
        {
            int trap = 67 / 0;
            return text;
        }
        return text;
    }

    /**
     * Called from the first static block after initInitialKey; decryptString reads these values on
     * every call.
     */
    static void initPayload()
    {
        offset = 1294414898;
        key = 71961148;
        salt = -1482823163;
        payload = new byte[]
           {
   	}
        ;
    }

    /**
     * Hex-decodes the first length characters. Any exception, including an out-of-range length
     * from substring, becomes a CodecException whose message is the decrypted prefix followed by
     * the original message.
     */
    public static byte[] decodeToBytes( final String data, final int length )
    {
        int step = callTick + 87;
        callTock = step % 128;
        byte[] result;
        try
        {
            result = hexDecode(data, 0, length);
        }
        catch( Exception e )
        {
            final StringBuilder sb = new StringBuilder();
            final Object[] st = new Object[1 ];
            final long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
            // Every argument is built from platform calls on fixed inputs, so each failure
            // produces the same message prefix; the string is interned before use.
            decryptString( (byte) (ViewConfiguration.getWindowTouchSlop() >> 8),
                    ImageFormat.getBitsPerPixel(0) - 69,
                    1546133482 - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1),
                    -1231896107 + android.os.Process.getGidForName(""),
                    (short) (-1 - TextUtils.indexOf("", '0', 0, 0)), st );
            sb.append( ((String) st[0]).intern() )
                    .append( e.getMessage() );
            throw new CodecException( sb.toString(), e );
        }
        int next = callTick + 59;
        callTock = next % 128;
        return result;
    }

    // Hex-decodes length characters of data from offset.
    private static byte[] hexDecode( final String data, final int offset, final int length ) throws java.io.IOException
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        hexCodec.write( data.substring( offset, offset + length ), out );
        return out.toByteArray();
    }

    public static byte[] decode( final String data )
    {
        // Same as decodeToBytes(data): it decodes the whole string.
        return decodeToBytes( data );
    }

    /**
     * Decodes all of data, with the same failure handling as the length-limited overload.
     */
    public static byte[] decodeToBytes( final String data )
    {
        int step = callTock + 33;
        callTick = step % 128;
        try
        {
            return hexDecode(data, 0, data.length());
        }
        catch( Exception e )
        {
            final StringBuilder sb = new StringBuilder();
            final Object[] st = new Object[1 ];
            final long actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            decryptString( (byte) (ViewConfiguration.getJumpTapTimeout() >> 16),
                    android.os.Process.getGidForName("") - 69,
                    1546133481 + Gravity.getAbsoluteGravity(0, 0),
                    -1231896109 - MotionEvent.axisFromString(""),
                    (short) ((actionTimeout < 0L ? -1 : actionTimeout == 0L ? 0 : 1) - 1), st );
            sb.append( ((String) st[0]).intern() )
                    .append( e.getMessage() );
            throw new CodecException( sb.toString(), e );
        }
    }

    /**
     * Hex-encodes length bytes starting at offset into a buffer; unlike the decode paths, failures
     * become a StateCauseException.
     */
    public static byte[] encodeBytes( byte[] data, int offset, int length )
    {
        final ByteArrayOutputStream byteArrayOutputStream =
                new ByteArrayOutputStream();
        try
        {
            hexCodec.write( data, offset, length, byteArrayOutputStream );
        }
        catch( Exception e )
        {
            final StringBuilder sb = new StringBuilder();
            final Object[] st = new Object[1 ];
            final float maxVolume = AudioTrack.getMaxVolume();
            decryptString( (byte) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                    (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 71,
                    1546133481 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                    -1231896139 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                    (short) TextUtils.indexOf("", "", 0), st );
            sb.append( ((String) st[0]).intern() )
                    .append( e.getMessage() );
            throw new StateCauseException( sb.toString(), e );
        }
        int step = callTick + 63;
        callTock = step % 128;
        byte[] result = byteArrayOutputStream.toByteArray();
        int next = callTick + 55;
        callTock = next % 128;
        return result;
    }

    public static byte[] encodeBytes( byte[] data )
    {
        // The counter's parity picks start offset 0 or 1 with the full array length.
        int step = callTick + 101;
        callTock = step % 128;
        byte[] result;
        if (step % 2 != 0)
        {
            result = encodeBytes(data, 0, data.length);
        }
        else
        {
            result = encodeBytes(data, 1, data.length);
        }
        int next = callTick + 31;
        callTock = next % 128;
        if (next % 2 == 0)
        {
            int trap = 54 / 0;
            return result;
        }
        return result;
    }

    public static String toText( byte[] data, int offset, int length )
    {
        int step = callTick + 57;
        callTock = step % 128;
        // Encodes the range to hex bytes first, then ByteStrings.decodeBytes turns those bytes
        // into the returned String.
        String text = ByteStrings.decodeBytes( encodeBytes( data, offset, length ) );
        int next = callTick + 25;
        callTock = next % 128;
        return text;
    }

    public static String toText( byte[] data )
    {
        // The current time is passed as stamp, which dispatch ignores.
        return (String) dispatch( new Object[] { data }, 1172244384, -1172244384,
                (int) System.currentTimeMillis() );
    }

    /**
     * Decodes a method name from the initial key table and stores it in result[0].
     */
    private static void decodeName( short start, short size, int base, Object[] result )
    {
        // Example: size 0 gives count = 0·4 + 1 = 1, so only the first byte, 105 − 3·base, is
        // written and the table is never read.
        int index = 4 - start * 2;
        int value = 105 - base * 3;
        int count = size * 4 + 1;
        byte[] table = initialKey;
        byte[] out = new byte[count];
        fill:
        {
            int delta;
            int written;
            if (table == null)
            {
                delta = count;
                written = 0;
                value = index;
            }
            else
            {
                int pos = 0;
                written = pos + 1;
                out[pos] = (byte) value;
                if (written == count)
                {
                    break fill;
                }
                // Each later byte is the previous value minus the next table entry, with index
                // moving forward one step per byte.
                delta = table[index];
            }
            while (true)
            {
                index++;
                int pos = written;
                value += -delta;
                written = pos + 1;
                out[pos] = (byte) value;
                if (written == count)
                {
                    break;
                }
                delta = table[index];
            }
        }
        // The deprecated hibyte constructor with 0 maps each byte b to the char (b & 0xff).
        result[0] = new String(out, 0);
    }

    static void initInitialKey()
    {
        initialKey = new byte[] {};
        initialKeyLength = 95;
    }

    /**
     * The cast to T is erased at run time, so the throwable is rethrown unchanged, even a checked
     * one. The RuntimeException return type lets callers write throw sneakyThrow(...) so the
     * compiler sees that the method ends there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        throw (T) thrown;
    }
}
