/*
 * Models a tagged ASN.1-style element. Each instance holds class flags, a tag number, the wrapped
 * element and a kind from 1 to 4, and kinds 1 and 3 make checkFlag report true. The public
 * accessors route through the static dispatch method, which picks one of three private
 * implementations from its numeric arguments. Most methods update the shared static counters
 * cursorA and cursorB modulo 128, and the parity of a counter picks which branch runs. Error
 * messages come from decodeString, which rebuilds text from the static character table. That step
 * resolves helper methods by reflection, using names built by readSeedString and caching them in
 * ReflectionCache.methods.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class Source3
        extends PayloadWriter
        implements Endpoint2
{
    /**
     * Class bits of the tag. The constructor accepts only nonzero values whose bits all lie inside
     * 0xc0, so 0x40, 0x80 and 0xc0 are the only values that pass.
     */
    final int flags;
    /**
     * Tag number. contentEquals compares it and hashCode mixes it in; it is stored without any
     * range check.
     */
    final int tag;
    /**
     * Wrapped element, never null once construction succeeds. Most operations turn it into a
     * PayloadWriter through toPayloadWriter.
     */
    final Asn1Element element;
    /**
     * Mode from 1 to 4. Kinds 1 and 3 make computeCheckFlag return true, 3 and 4 make
     * isSpecialKind true, and transform branches on it. The constructor replaces it with 1
     * whenever the element is a Decodable.
     */
    private int kind;

    /**
     * Byte deltas read by readSeedString to build reflective method names; initSeed assigns it.
     */
    private static byte[] seedBytes;
    private static int seedOffset;
    /**
     * Counters used only inside decodeString, kept in the range 0 to 127 by the modulo after each
     * step.
     */
    private static int stateA;
    private static int stateB;
    /**
     * Shared counters that almost every method advances modulo 128; several methods choose their
     * return path from the parity of these values.
     */
    private static int cursorA;
    private static int cursorB;
    /**
     * Character passed through the reflective char mapper in decodeString to get the grid width
     * used for row and column arithmetic.
     */
    private static char keyChar;
    /**
     * Grid of characters that decodeString indexes as row * width + column after mapping each
     * entry through the reflective char mapper.
     */
    private static char[] charTable;

    // Routes to one of the private implementations by a selector computed from the arguments.
    public static Object dispatch(Object[] args, int key, int salt, int noise)
    {
        // The selector reduces to key + salt no matter what noise is. The disjoint bitwise terms
        // collapse to 2(k&s) + (k&~s) + (~k&s), which equals k + s. For example, -2117213282 +
        // 2117213284 gives 2.
        int notKey = ~key;
        int mixed = ~(key | ~salt);
        int selector = key * -520 + salt * 522 + ~(notKey | salt | noise) * 521 + mixed * -1042
                + (mixed | ~(salt | (~noise | notKey))) * 521;
        // Selector 2 reaches computeCheckFlag and 1 reaches computeAsSource; every other value,
        // including the 0 produced by 394404832 and -394404832, reaches computeBase.
        return selector != 1 ? selector != 2 ? computeBase(args) : computeCheckFlag(args)
                : computeAsSource(args);
    }

    // Decodes an obfuscated string by character pairs against the character table.
    private static void decodeString(byte offset, String encoded, int length, Object[] out)
    {
        try
        {
            // Counter bookkeeping only; the parity values computed here are never read.
            int counter = stateA + 119;
            stateB = counter % 128;
            int parity = counter % 2;
            Object source;
            // A null input stays null. Otherwise the string is copied to a char array, which the
            // pair loop below reads by index.
            if ((encoded != null ? 10 : 93) != 10)
            {
                source = encoded;
            }
            else
            {
                source = encoded.toCharArray();
                int nextCounter = stateA + 73;
                stateB = nextCounter % 128;
                int nextParity = nextCounter % 2;
            }
            char[] input = (char[]) source;
            // CipherState carries the loop index, the current pair of characters and their row and
            // column positions between the reflective helpers and this loop.
            CipherState state = new CipherState();
            char[] table = Source3.charTable;
            Throwable failure;
            decode:
            {
                // Each table entry is passed through a reflective int-to-char method before use.
                // The mapped copy is local, so the static charTable keeps its original contents.
                if (table != null)
                {
                    int tableLength = table.length;
                    char[] mapped = new char[tableLength];
                    for (int position = 0; (position < tableLength ? 0 : 1) == 0; position++)
                    {
                        int loopCounter = stateB + 17;
                        stateA = loopCounter % 128;
                        int loopParity = loopCounter % 2;
                        char current = table[position];
                        char mappedChar;
                        try
                        {
                            Object[] callArgs = {(int) current};
                            Map cache = ReflectionCache.methods;
                            // The Method is looked up in the shared cache first, so the class
                            // resolution and name building below run only while the cache lacks
                            // this id.
                            Object method = cache.get(-2089971396);
                            if (method == null)
                            {
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                Class owner = (Class) ReflectionCache.resolveClass((elapsedRealtimeNanos < 0L
                                        ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 37,
                                        (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 58892),
                                        2036 - TextUtils.indexOf("", '0', 0));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] nameOut = new Object[1];
                                readSeedString(zero, zeroCopy, (byte) zeroCopy, nameOut);
                                // The method name comes from readSeedString with count 0; the
                                // method is looked up as a public method taking one int.
                                method = owner.getMethod((String) nameOut[0], int.class);
                                cache.put(-2089971396, method);
                            }
                            mappedChar = (Character) ((Method) method).invoke(null, callArgs);
                        }
                        catch (Throwable caught)
                        {
                            // Any reflective failure leaves the labelled block, skipping output
                            // building, and is rethrown after the block.
                            failure = caught;
                            break decode;
                        }
                        mapped[position] = mappedChar;
                    }
                    int afterCounter = stateA + 111;
                    stateB = afterCounter % 128;
                    int afterParity = afterCounter % 2;
                    table = mapped;
                }
                // The key character goes through the same cached mapper, and its result becomes
                // the grid width for all index arithmetic below.
                char key = Source3.keyChar;
                char width;
                try
                {
                    Object[] callArgs = {(int) key};
                    Map cache = ReflectionCache.methods;
                    Object method = cache.get(-2089971396);
                    if (method == null)
                    {
                        Class owner = (Class) ReflectionCache.resolveClass(TextUtils.indexOf("", "", 0, 0) + 38,
                                (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 58892),
                                TextUtils.lastIndexOf("", '0') + 2038);
                        byte zero = (byte) 0;
                        byte zeroCopy = (byte) zero;
                        Object[] nameOut = new Object[1];
                        readSeedString(zero, zeroCopy, (byte) zeroCopy, nameOut);
                        method = owner.getMethod((String) nameOut[0], int.class);
                        cache.put(-2089971396, method);
                    }
                    width = (Character) ((Method) method).invoke(null, callArgs);
                }
                catch (Throwable caught)
                {
                    failure = caught;
                    break decode;
                }
                char[] output = new char[length];
                int pairedLength;
                // For an odd length the last character is decoded alone by subtracting offset, and
                // only the even prefix goes through the pair loop. For example, length 5 pairs
                // indexes 0-1 and 2-3 and treats index 4 separately.
                if (length % 2 != 0)
                {
                    pairedLength = length - 1;
                    output[pairedLength] = (char) (input[pairedLength] - offset);
                }
                else
                {
                    pairedLength = length;
                }
                // The pair loop runs only when at least one full pair exists, that is, when
                // pairedLength is 2 or more.
                if ((pairedLength > 1 ? 84 : 45) != 45)
                {
                    state.index = 0;
                    while (true)
                    {
                        int index = state.index;
                        if ((index < pairedLength ? 18 : 44) == 44)
                        {
                            break;
                        }
                        char firstChar = input[index];
                        state.first = firstChar;
                        char secondChar = input[index + 1];
                        state.second = secondChar;
                        // Two identical characters bypass the grid, and each has offset subtracted
                        // directly.
                        if (firstChar == secondChar)
                        {
                            output[index] = (char) (firstChar - offset);
                            index++;
                            output[index] = (char) (secondChar - offset);
                        }
                        else
                        {
                            Map cache;
                            int lookup;
                            try
                            {
                                // A 13-argument reflective helper receives the state and width.
                                // Its int result is compared with state.secondColumn to choose
                                // which grid rule applies to this pair.
                                Object[] callArgs = new Object[13];
                                callArgs[12] = state;
                                callArgs[11] = (int) width;
                                callArgs[10] = state;
                                callArgs[9] = state;
                                callArgs[8] = (int) width;
                                callArgs[7] = state;
                                callArgs[6] = state;
                                callArgs[5] = (int) width;
                                callArgs[4] = state;
                                callArgs[3] = state;
                                callArgs[2] = (int) width;
                                callArgs[1] = state;
                                callArgs[0] = state;
                                cache = ReflectionCache.methods;
                                Object method = cache.get(-2029485309);
                                if (method == null)
                                {
                                    Class owner = (Class) ReflectionCache.resolveClass(48
                                            - View.combineMeasuredStates(0, 0), (char) Color.alpha(0),
                                            2728 - View.getDefaultSize(0, 0));
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] nameOut = new Object[1];
                                    readSeedString(zero, zeroCopy, (byte) (zeroCopy + 1), nameOut);
                                    String name = (String) nameOut[0];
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
                                    method = owner.getMethod(name, parameterTypes);
                                    cache.put(-2029485309, method);
                                }
                                lookup = (Integer) ((Method) method).invoke(null, callArgs);
                            }
                            catch (Throwable caught)
                            {
                                failure = caught;
                                break decode;
                            }
                            int secondColumn = state.secondColumn;
                            // When the helper result differs from secondColumn, the row comparison
                            // picks between a column shift and a column swap; when it matches, a
                            // second helper supplies the first index.
                            if ((lookup == secondColumn ? 0 : 1) != 0)
                            {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                if (firstRow == secondRow)
                                {
                                    // Same row: both columns move one place left and wrap around
                                    // the grid. With width 5, column 0 becomes (0 + 5 - 1) % 5 = 4
                                    // and column 3 becomes 2. The shifted columns are also written
                                    // back into state.
                                    int shiftedFirst = state.firstColumn = (state.firstColumn + width - 1)
                                            % width;
                                    int shiftedSecond = state.secondColumn = (secondColumn + width - 1)
                                            % width;
                                    int position = state.index;
                                    output[position] = table[firstRow * width + shiftedFirst];
                                    output[position + 1] = table[secondRow * width + shiftedSecond];
                                }
                                else
                                {
                                    // Different rows: each character takes the other one's column
                                    // while keeping its own row, so the pair maps to the opposite
                                    // corners of their rectangle.
                                    int secondIndex = secondRow * width + state.firstColumn;
                                    int position = state.index;
                                    output[position] = table[firstRow * width
                                            + secondColumn];
                                    output[position + 1] = table[secondIndex];
                                }
                            }
                            else
                            {
                                int column;
                                try
                                {
                                    // An 11-argument reflective helper returns a table index used
                                    // directly for the first character; the second stays at its
                                    // own row and column.
                                    Object[] callArgs = new Object[11];
                                    callArgs[10] = state;
                                    callArgs[9] = (int) width;
                                    callArgs[8] = state;
                                    callArgs[7] = (int) width;
                                    callArgs[6] = (int) width;
                                    callArgs[5] = state;
                                    callArgs[4] = state;
                                    callArgs[3] = (int) width;
                                    callArgs[2] = (int) width;
                                    callArgs[1] = state;
                                    callArgs[0] = state;
                                    Object method = cache.get(1124461150);
                                    if (method == null)
                                    {
                                        int classId = 53 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                                        char classKey = (char) View.getDefaultSize(0, 0);
                                        long uptimeMillis = SystemClock.uptimeMillis();
                                        Class owner = (Class) ReflectionCache.resolveClass(classId, classKey,
                                                (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 1052);
                                        byte zero = (byte) 0;
                                        byte zeroCopy = (byte) zero;
                                        Object[] nameOut = new Object[1];
                                        readSeedString(zero, zeroCopy, (byte) (zeroCopy + 2), nameOut);
                                        String name = (String) nameOut[0];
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
                                        method = owner.getMethod(name, parameterTypes);
                                        cache.put(1124461150, method);
                                    }
                                    column = (Integer) ((Method) method).invoke(null, callArgs);
                                }
                                catch (Throwable caught)
                                {
                                    failure = caught;
                                    break decode;
                                }
                                int secondIndex = state.secondRow * width + state.secondColumn;
                                int position = state.index;
                                output[position] = table[column];
                                output[position + 1] = table[secondIndex];
                            }
                        }
                        // Moves to the next pair; the loop ends once index reaches pairedLength.
                        state.index += 2;
                    }
                }
                // Every output character, including an odd trailing one, is XORed with 0x359a as
                // the last step.
                for (int position = 0; position < length; position++)
                {
                    int xorCounter = stateA + 7;
                    stateB = xorCounter % 128;
                    int xorParity = xorCounter % 2;
                    output[position] ^= 0x359a;
                }
                out[0] = new String(output);
                return;
            }
            // A reflective failure is usually an InvocationTargetException, so its cause is
            // rethrown when present, and the failure itself otherwise.
            Throwable cause = failure.getCause();
            if (cause != null)
            {
                throw cause;
            }
            throw failure;
        }
        catch (Throwable thrown)
        {
            // sneakyThrow lets checked throwables leave this method without declaring them.
            throw sneakyThrow(thrown);
        }
    }

    private static Object computeCheckFlag(Object[] args)
    {
        int none = 0;
        Source3 source = (Source3) args[0];
        int counter = Source3.cursorB;
        int next = counter + 83;
        cursorA = next % 128;
        int parity = next % 2;
        // Kinds 1 and 3 lead to TRUE and the other kinds to FALSE; which return is reached also
        // depends on the parity of the advanced cursorB value.
        int kind = source.kind;
        if (kind != 1 && kind != 3)
        {
            counter += 23;
            cursorA = counter % 128;
            if ((counter % 2 != 0 ? 77 : 93) != 77)
            {
                return Boolean.FALSE;
            }
            try
            {
                int junk = 87 / 0;
                return Boolean.FALSE;
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
        int check = counter + 87;
        cursorA = check % 128;
        if ((check % 2 == 0 ? 1 : none) != 0)
        {
            return Boolean.TRUE;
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
     * Selector 1 target. It requires checkFlag to be true, then converts the element's
     * PayloadWriter into a Source3 through toSource; otherwise it throws IllegalStateException.
     */
    private static Object computeAsSource(Object[] args)
    {
        Source3 source = (Source3) args[0];
        int counter = cursorB + 121;
        cursorA = counter % 128;
        checked:
        {
            // Both parity branches call dispatch with selector 2, which is computeCheckFlag.
            if ((counter % 2 != 0 ? 35 : 40) != 35)
            {
                if (!(Boolean) dispatch(new Object[] { source }, -2117213282, 2117213284,
                        System.identityHashCode(source)))
                {
                    break checked;
                }
            }
            else
            {
                boolean flag = (Boolean) dispatch(new Object[] { source }, -2117213282, 2117213284,
                        System.identityHashCode(source));
                try
                {
                    int junk = 14 / 0;
                }
                catch (Throwable e)
                {
                    throw e;
                }
                if (!flag)
                {
                    break checked;
                }
            }
            // toSource either casts the wrapped primitive or throws when it is not a Source3.
            Source3 result = toSource(source.element.toPayloadWriter());
            int next = cursorA + 13;
            cursorB = next % 128;
            int parity = next % 2;
            return result;
        }
        // Builds the error message through decodeString with an offset and length chosen for this
        // message, then interns it.
        byte offset = (byte) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 73);
        int length = Color.alpha(0) + 36;
        Object[] out = new Object[1];
        decodeString(offset, "",
                length, out);
        String message = ((String) out[0]).intern();
        throw new IllegalStateException(message);
    }

    /**
     * Selector 0 target. When checkFlag is true it returns the element itself if it is an
     * Asn1Encodable, or its PayloadWriter form otherwise; when checkFlag is false it throws
     * IllegalStateException.
     */
    private static Object computeBase(Object[] args)
    {
        Source3 source = (Source3) args[0];
        int counter = cursorB + 37;
        cursorA = counter % 128;
        if ((counter % 2 != 0 ? 44 : 28) == 28)
        {
            if ((Boolean) dispatch(new Object[] { source }, -2117213282, 2117213284,
                    System.identityHashCode(source)))
            {
                Asn1Element element = source.element;
                // An element that is already an Asn1Encodable is returned as is, skipping
                // toPayloadWriter.
                if ((element instanceof Asn1Encodable ? 62 : 22) != 62)
                {
                    PayloadWriter primitive = element.toPayloadWriter();
                    int next = cursorB + 111;
                    cursorA = next % 128;
                    int parity = next % 2;
                    return primitive;
                }
                return (Asn1Encodable) element;
            }
            byte offset = (byte) (73 - ExpandableListView.getPackedPositionType(0L));
            int length = KeyEvent.keyCodeFromString("") + 36;
            Object[] out = new Object[1];
            decodeString(offset, "",
                    length, out);
            String message = ((String) out[0]).intern();
            throw new IllegalStateException(message);
        }
        ((Boolean) dispatch(new Object[] { source }, -2117213282, 2117213284, System.identityHashCode(source)))
                .booleanValue();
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
     * Narrows a PayloadWriter to Source3. A non-Source3 value produces an IllegalStateException
     * whose message ends with that value's class name.
     */
    private static Source3 toSource(PayloadWriter primitive)
    {
        int counter = Source3.cursorB;
        int next = counter + 67;
        cursorA = next % 128;
        int parity = next % 2;
        if ((primitive instanceof Source3 ? 7 : 65) != 65)
        {
            counter += 77;
            cursorA = counter % 128;
            int marker = counter % 2 != 0 ? 96 : 58;
            Source3 source = (Source3) primitive;
            if (marker == 58)
            {
                return source;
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
        StringBuilder builder = new StringBuilder();
        byte offset = (byte) (View.resolveSizeAndState(0, 0, 0) + 118);
        int length = 18 - TextUtils.indexOf("", '0', 0, 0);
        Object[] out = new Object[1];
        decodeString(offset, "", length, out);
        String message = builder.append(((String) out[0]).intern()).append(primitive.getClass().getName()).toString();
        throw new IllegalStateException(message);
    }

    /**
     * Wraps raw content bytes in a ReflectiveCodec and builds a kind-4 SwitchingHandler with the
     * given flags and tag.
     */
    static PayloadWriter makeBytesNode(int flags, int tag, byte[] contents)
    {
        SwitchingHandler node = new SwitchingHandler(4, flags, tag, new ReflectiveCodec(contents));
        int counter = cursorB + 27;
        cursorA = counter % 128;
        if ((counter % 2 != 0 ? 46 : 68) == 68)
        {
            return node;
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
     * Builds a StreamCodec from an element vector: kind 3 around the single element, or kind 4
     * around a ProxyDispatcher built from the whole vector.
     */
    static PayloadWriter makeArgNode(int flags, int tag, Asn1EncodableVector vector)
    {
        int counter = cursorB + 11;
        cursorA = counter % 128;
        int parity = counter % 2;
        int single;
        if ((vector.size() == 1 ? 1 : 0) != 1)
        {
            int next = cursorB + 79;
            cursorA = next % 128;
            int nextParity = next % 2;
            single = 0;
        }
        else
        {
            // For a one-element vector, the single-element form is chosen only when this counter
            // is odd; an even counter falls through to the kind-4 sequence form.
            int next = cursorA + 89;
            cursorB = next % 128;
            if ((next % 2 == 0 ? 56 : 54) != 56)
            {
                single = 1;
            }
            else
            {
                single = 0;
            }
        }
        if (single != 0)
        {
            return new StreamCodec(3, flags, tag, vector.get(0));
        }
        // Reader2.dispatch with keys summing to 0 turns the vector into a ProxyDispatcher; the
        // time value passed last only fills the noise slot.
        return new StreamCodec(4, flags, tag,
                (ProxyDispatcher) Reader2.dispatch(new Object[] { vector }, -1182635379, 1182635379,
                (int) System.currentTimeMillis()));
    }

    /**
     * Same shape as makeArgNode but builds a SwitchingHandler. A one-element vector always yields
     * kind 3 here, with no parity condition.
     */
    static PayloadWriter makeNode(int flags, int tag, Asn1EncodableVector vector)
    {
        int counter = cursorA + 113;
        cursorB = counter % 128;
        int parity = counter % 2;
        int single;
        if ((vector.size() == 1 ? 1 : 0) != 1)
        {
            single = 0;
        }
        else
        {
            int next = cursorA + 81;
            cursorB = next % 128;
            int nextParity = next % 2;
            single = 1;
        }
        if (single != 0)
        {
            return new SwitchingHandler(3, flags, tag, vector.get(0));
        }
        // ProxyFactory.dispatch with keys summing to 0 turns the vector into a DerSequence for the
        // kind-4 node.
        return new SwitchingHandler(4, flags, tag,
                (DerSequence) ProxyFactory.dispatch(new Object[] { vector }, 1889493729, -1889493729,
                (int) System.currentTimeMillis()));
    }

    @Override
    public String toString()
    {
        // Text is the StringLookup.formatPair rendering of flags and tag, followed by the
        // element's own string form.
        String text = new StringBuilder().append(StringLookup.formatPair(this.flags, this.tag))
                .append(this.element).toString();
        int counter = cursorB + 71;
        cursorA = counter % 128;
        if ((counter % 2 != 0 ? 56 : 6) != 56)
        {
            return text;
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

    @Override
    PayloadWriter simplify()
    {
        // Rebuilds the same kind, flags, tag and element as a SwitchingHandler; the element object
        // is shared, not copied.
        SwitchingHandler handler = new SwitchingHandler(this.kind, this.flags, this.tag, this.element);
        int counter = cursorA + 83;
        cursorB = counter % 128;
        int parity = counter % 2;
        return handler;
    }

    @Override
    PayloadWriter normalize()
    {
        // Same fields rebuilt as a DispatchNode, again sharing the element object.
        DispatchNode node = new DispatchNode(this.kind, this.flags, this.tag, this.element);
        int counter = cursorA + 1;
        cursorB = counter % 128;
        if ((counter % 2 == 0 ? 0 : 1) != 0)
        {
            return node;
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
     * Returns this instance unchanged; only the counters are advanced.
     */
    @Override
    public final PayloadWriter getLoaded()
    {
        int counter = Source3.cursorB;
        int first = counter + 53;
        cursorA = first % 128;
        int firstParity = first % 2;
        int second = counter + 121;
        cursorA = second % 128;
        int secondParity = second % 2;
        return this;
    }

    /**
     * Converts the content through the codec. With requireFlag set, checkFlag must be true and the
     * primitive goes to codec.validate. Without it, kind 1 throws and kinds 2, 3 and 4 each take
     * their own conversion path.
     */
    final PayloadWriter transform(boolean requireFlag, ByteCodec codec)
    {
        int one = 1;
        if ((requireFlag ? 0 : 1) != 0)
        {
            // Kind 1 is rejected on the path without the flag requirement and reaches the
            // IllegalStateException below.
            if (1 != this.kind)
            {
                PayloadWriter primitive = this.element.toPayloadWriter();
                int kind = this.kind;
                // Kind 3 converts through the subclass's toSequence first; kind 2, and any kind
                // other than 3 or 4, goes straight to codec.validate.
                if (kind != 3)
                {
                    if (kind != 4)
                    {
                        return codec.validate(primitive);
                    }
                    // Kind 4 accepts either an Asn1Sequence or a ReflectiveCodec; anything else
                    // would fail the cast passed to fromReader.
                    if ((primitive instanceof Asn1Sequence ? 0 : one) != 0)
                    {
                        return codec.fromReader((ReflectiveCodec) primitive);
                    }
                    return codec.fromSequence((Asn1Sequence) primitive);
                }
                PayloadWriter converted = codec.fromSequence(toSequence(primitive));
                int counter = cursorB + 105;
                cursorA = counter % 128;
                int parity = counter % 2;
                return converted;
            }
            byte offset = (byte) (ExpandableListView.getPackedPositionGroup(0L) + 39);
            int length = 35 - (byte) KeyEvent.getModifierMetaStateMask();
            Object[] out = new Object[1];
            decodeString(offset, "",
                    length, out);
            String message = ((String) out[0]).intern();
            throw new IllegalStateException(message);
        }
        int counter = cursorB + 73;
        cursorA = counter % 128;
        int parity = counter % 2;
        // With requireFlag set, selector 2 (computeCheckFlag) must return true before the element
        // reaches codec.validate.
        if ((Boolean) dispatch(new Object[] { this }, -2117213282, 2117213284,
                System.identityHashCode(this)))
        {
            return codec.validate(this.element.toPayloadWriter());
        }
        byte offset = (byte) (TextUtils.getOffsetAfter("", 0) + 39);
        int length = 36 - TextUtils.getOffsetAfter("", 0);
        Object[] out = new Object[1];
        decodeString(offset, "",
                length, out);
        String message = ((String) out[0]).intern();
        throw new IllegalStateException(message);
    }

    /**
     * Selector 1, so this runs computeAsSource and throws unless checkFlag is true.
     */
    private Source3 resolveSource()
    {
        return (Source3)dispatch(new Object[] { this }, 821367344, -821367343, System.identityHashCode(this));
    }

    /**
     * Selector 0, so this runs computeBase with its checkFlag requirement.
     */
    public final Asn1Encodable asBase()
    {
        return (Asn1Encodable)dispatch(new Object[] { this }, 394404832, -394404832, System.identityHashCode(this));
    }

    /**
     * Same result as computeBase, but without the checkFlag requirement and without going through
     * dispatch.
     */
    public final Asn1Encodable baseElement()
    {
        int counter = cursorB + 43;
        cursorA = counter % 128;
        int parity = counter % 2;
        Asn1Element element = this.element;
        if ((element instanceof Asn1Encodable ? 74 : 47) != 47)
        {
            return (Asn1Encodable) element;
        }
        PayloadWriter primitive = element.toPayloadWriter();
        int next = cursorA + 11;
        cursorB = next % 128;
        int nextParity = next % 2;
        return primitive;
    }

    /**
     * True for kinds 3 and 4, false for kinds 1 and 2.
     */
    final boolean isSpecialKind()
    {
        int counter = Source3.cursorA;
        int next = counter + 73;
        cursorB = next % 128;
        if ((next % 2 == 0 ? 66 : 1) != 1)
        {
            int kind = this.kind;
            try
            {
                int junk = 97 / 0;
            }
            catch (Throwable e)
            {
                throw e;
            }
            if (kind != 3 && kind != 4)
            {
                return false;
            }
        }
        else
        {
            int kind = this.kind;
            if (kind != 3 && kind != 4)
            {
                return false;
            }
        }
        counter += 89;
        cursorB = counter % 128;
        int parity = counter % 2;
        return true;
    }

    /**
     * Selector 2 reaches computeCheckFlag, which is true for kinds 1 and 3.
     */
    public final boolean checkFlag()
    {
        return (Boolean) dispatch(new Object[] { this }, -2117213282, 2117213284, System.identityHashCode(this));
    }

    public final int getTag()
    {
        int counter = Source3.cursorA;
        int first = counter + 87;
        cursorB = first % 128;
        int firstParity = first % 2;
        int tag = this.tag;
        int second = counter + 53;
        cursorB = second % 128;
        int secondParity = second % 2;
        return tag;
    }

    /**
     * Returns flags as stored; the counter steps around it do not change the value.
     */
    public final int getFlags()
    {
        int counter = cursorB + 29;
        int next = cursorA = counter % 128;
        int parity = counter % 2;
        int flags = this.flags;
        int second = next + 27;
        cursorB = second % 128;
        if ((second % 2 == 0 ? 93 : 66) != 66)
        {
            try
            {
                int junk = 33 / 0;
                return flags;
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
        return flags;
    }

    /**
     * Combines the flags, the tag, a bit pattern chosen by checkFlag and the element's
     * PayloadWriter hash. The mixing formula for flags depends on counter parity.
     */
    @Override
    public int hashCode()
    {
        int counter = cursorA + 105;
        cursorB = counter % 128;
        int parity = counter % 2;
        int none = 0;
        int base;
        int flagBits;
        if ((parity == 0 ? 0 : 1) != 1)
        {
            // Even parity uses (flags + 10239) ^ tag because + binds tighter than ^. The odd
            // branch uses flags * 7919 ^ tag; for flags 128 and tag 3 that is 1013632 ^ 3 =
            // 1013635.
            base = this.flags + 10239 ^ this.tag;
            if ((((Boolean) dispatch(new Object[] { this }, -2117213282, 2117213284,
                    System.identityHashCode(this))).booleanValue() ? 51 : 74) != 51)
            {
                // flagBits is 15 when checkFlag is true and 240 when it is false, in both parity
                // branches.
                flagBits = 240;
            }
            else
            {
                flagBits = 15;
            }
        }
        else
        {
            base = this.flags * 7919 ^ this.tag;
            if ((!((Boolean) dispatch(new Object[] { this }, -2117213282, 2117213284,
                    System.identityHashCode(this))).booleanValue() ? 1 : none) == 1)
            {
                flagBits = 240;
            }
            else
            {
                flagBits = 15;
            }
        }
        // The element hash comes from its PayloadWriter form, so two elements wrapping equal
        // primitives contribute the same value.
        int hash = base ^ flagBits ^ this.element.toPayloadWriter().hashCode();
        int next = cursorB + 67;
        cursorA = next % 128;
        int nextParity = next % 2;
        return hash;
    }

    /**
     * On the odd-parity path, two Source3 values match when their tag and flags are equal and
     * their checkFlag results agree whenever their kinds differ. Their contents must then be
     * identical, byte-equal when checkFlag is false, or matching otherwise.
     */
    @Override
    final boolean contentEquals(PayloadWriter other)
    {
        int counter = cursorA + 77;
        int next = counter % 128;
        cursorB = next;
        if (counter % 2 != 0)
        {
            boolean isSource = other instanceof Source3;
            boolean fallback = true;
            if (!isSource)
            {
                // For an argument that is not a Source3, the result comes from the parity of the
                // advanced counter rather than from the argument.
                next += 67;
                cursorA = next % 128;
                return next % 2 == 0 ? false : fallback;
            }
            Source3 that = (Source3) other;
            if (this.tag == that.tag
                    && (this.flags != that.flags ? 59 : 9) != 59)
            {
                // Different kinds are tolerated only when both sides report the same checkFlag
                // result, for example kinds 1 and 3, which both give true.
                if (this.kind != that.kind)
                {
                    next += 87;
                    cursorA = next % 128;
                    int parity = next % 2;
                    if ((((Boolean) dispatch(new Object[] { this }, -2117213282, 2117213284,
                            System.identityHashCode(this))).booleanValue()
                            != ((Boolean) dispatch(new Object[] { that }, -2117213282, 2117213284,
                            System.identityHashCode(that))).booleanValue() ? 13 : 69) != 69)
                    {
                        return false;
                    }
                }
                PayloadWriter mine = this.element.toPayloadWriter();
                PayloadWriter theirs = that.element.toPayloadWriter();
                // The same primitive object on both sides is a match without further work.
                if (mine == theirs)
                {
                    return true;
                }
                // When checkFlag is false for this object, the full encodings are compared byte
                // for byte; an IOException from getEncoded counts as not equal.
                if (!(Boolean) dispatch(new Object[] { this }, -2117213282, 2117213284,
                        System.identityHashCode(this)))
                {
                    try
                    {
                        return ByteArrays.areEqual(getEncoded(), that.getEncoded());
                    }
                    catch (IOException e)
                    {
                        return false;
                    }
                }
                // When checkFlag is true, comparison is delegated to the primitive's matches
                // method.
                return mine.matches(theirs);
            }
            return false;
        }
        boolean isSource = other instanceof Source3;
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
     * Validates and stores the fields. A null element throws NullPointerException and bad flags
     * throw IllegalArgumentException, with messages built by decodeString.
     */
    Source3(int kind, int flags, int tag, Asn1Element element)
    {
        if (element != null)
        {
            // Flags must be nonzero and contain no bits outside 0xc0. For example, 0x80 passes,
            // while 0x20 fails because 0x20 & 0xc0 is 0, which differs from 0x20.
            if (flags != 0 && (flags & 0xc0) == flags)
            {
                // A Decodable element forces kind 1 whatever kind the caller passed.
                this.kind = element instanceof Decodable ? 1 : kind;
                this.flags = flags;
                this.tag = tag;
                this.element = element;
                return;
            }
            StringBuilder builder = new StringBuilder();
            float maxVolume = AudioTrack.getMaxVolume();
            byte offset = (byte) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 62);
            int length = TextUtils.getTrimmedLength("") + 19;
            Object[] out = new Object[1];
            decodeString(offset, "", length, out);
            // The flags value that was rejected is appended after the decoded message text.
            String message = builder.append(((String) out[0]).intern()).append(flags).toString();
            throw new IllegalArgumentException(message);
        }
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        byte offset = (byte) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 114);
        int length = (ViewConfiguration.getTouchSlop() >> 8) + 20;
        Object[] out = new Object[1];
        decodeString(offset, "", length, out);
        String message = ((String) out[0]).intern();
        throw new NullPointerException(message);
    }

    /**
     * Fixes flags to 128 and maps the boolean to kind 1 when true or kind 2 when false. The byte
     * parameter only gives this constructor a signature distinct from the protected one.
     */
    private Source3(boolean firstKind, int tag, Asn1Element element, byte marker)
    {
        this(firstKind ? 1 : 2, 128, tag, element);
    }

    protected Source3(boolean firstKind, int tag, Asn1Element element)
    {
        this(firstKind, tag, element, (byte) 0);
    }

    /**
     * Returns the computeAsSource result for a source whose getFlags equals the value chosen by
     * counter parity, 128 on the odd branch; otherwise throws IllegalStateException.
     */
    public static Source3 checkedSource(Source3 source)
    {
        int counter = cursorA + 57;
        cursorB = counter % 128;
        int parity = counter % 2;
        int none = 0;
        if ((parity == 0 ? 0 : 1) != 1 ? 18507 == source.getFlags() : 128 == source.getFlags())
        {
            // Selector 1 runs computeAsSource, which throws unless checkFlag is true for this
            // source.
            Source3 result = (Source3) dispatch(new Object[] { source }, 821367344, -821367343,
                    System.identityHashCode(source));
            int next = cursorB + 71;
            cursorA = next % 128;
            if ((next % 2 != 0 ? 1 : none) != 1)
            {
                return result;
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
        byte offset = (byte) (126 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
        int length = 48 - KeyEvent.getDeadChar(0, 0);
        Object[] out = new Object[1];
        decodeString(offset, "",
                length, out);
        String message = ((String) out[0]).intern();
        throw new IllegalStateException(message);
    }

    public static Source3 asSource(Object value)
    {
        // A null value or an existing Source3 is returned by a plain cast, so null input gives
        // null.
        if ((value != null ? 48 : 15) != 48 || (value instanceof Source3 ? 57 : 29) == 57)
        {
            return (Source3) value;
        }
        // An Asn1Element is accepted when its PayloadWriter form is a Source3; other inputs fall
        // through to the IllegalArgumentException.
        if ((value instanceof Asn1Element ? 98 : 95) == 98)
        {
            int counter = cursorA + 13;
            cursorB = counter % 128;
            if (counter % 2 == 0)
            {
                boolean isSource = ((Asn1Element) value).toPayloadWriter() instanceof Source3;
                try
                {
                    throw null;
                }
                catch (Throwable e)
                {
                    throw e;
                }
            }
            PayloadWriter primitive = ((Asn1Element) value).toPayloadWriter();
            if (primitive instanceof Source3)
            {
                Source3 source = (Source3) primitive;
                int next = cursorB + 117;
                cursorA = next % 128;
                int parity = next % 2;
                return source;
            }
        }
        StringBuilder builder = new StringBuilder();
        byte offset = (byte) (7 - View.MeasureSpec.makeMeasureSpec(0, 0));
        int length = android.os.Process.getGidForName("") + 32;
        Object[] out = new Object[1];
        decodeString(offset, "",
                length, out);
        // The message ends with the rejected value's class name; value is non-null here because
        // null returned earlier.
        String message = builder.append(((String) out[0]).intern()).append(value.getClass().getName()).toString();
        throw new IllegalArgumentException(message);
    }

    // Builds a reflection name from the seed bytes.
    private static void readSeedString(byte count, byte start, short base, Object[] out)
    {
        // Output holds count * 3 + 1 bytes, so count 0 gives one byte and count 2 gives seven. The
        // starting value and the seed position come from base and start.
        int length = count * 3 + 1;
        int value = 116 - base * 2;
        byte[] seed = seedBytes;
        int position = 3 - start * 2;
        byte[] result = new byte[length];
        int index;
        if (seed == null)
        {
            // Without seed bytes the starting value also gets the length added.
            value = length + value;
            index = 0;
        }
        else
        {
            index = 0;
        }
        while (true)
        {
            int nextIndex = index + 1;
            result[index] = (byte) value;
            // The loop stops right after writing the last byte, so a one-byte result never reads
            // seedBytes.
            if (nextIndex == length)
            {
                // The legacy String(byte[], int) constructor with high byte 0 turns each byte into
                // a char of the same low 8 bits.
                out[0] = new String(result, 0);
                return;
            }
            position++;
            // Each following byte is the previous value plus the next seed byte, so the name is a
            // running sum of the deltas in seedBytes.
            value += seed[position];
            index = nextIndex;
        }
    }

    /**
     * Assigns the seed array and offset. The static initializer calls it before any name is built.
     */
    static void initSeed()
    {
        seedBytes = new byte[]{};
        seedOffset = 197;
    }

    /**
     * Turns the primitive into a sequence for kind 3 in transform; each subclass supplies the
     * conversion.
     */
    abstract Asn1Sequence toSequence(PayloadWriter primitive);

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast to T is erased, so any Throwable leaves here undeclared; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    static
    {
        // Seeds and counters are set once when the class loads. cursorA starts at 0 and cursorB at
        // 1, and those first values fix the early branch parities.
        initSeed();
        stateA = 0;
        stateB = 1;
        cursorA = 0;
        cursorB = 1;
        keyChar = '\u59ce';
        charTable = new char[]{};
    }
}
