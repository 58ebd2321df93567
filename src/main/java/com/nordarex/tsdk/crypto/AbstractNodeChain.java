/*
 * Keeps an ordered array of Asn1Element nodes and lazily builds a second array holding the same
 * nodes sorted by their encoded bytes. equality, normalize and a constructor all use that sorted
 * view. The static dispatch method routes calls through a computed selector, either copying the
 * nodes or sorting an array in place with sortImpl. Messages, separators and the encoding name
 * passed to getEncoded are not stored as literals; decodeString builds them from charTable through
 * helper methods looked up by reflection and cached in MethodCache.methods. Almost every method
 * reads one static counter and writes the other modulo 128, so the counters are shared mutable
 * state across all instances.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractNodeChain  extends PayloadWriter implements Chain3
{
    /**
     * Byte table read by decodeBytes when it builds helper method names; set by initKey in the
     * static initializer before any decoding can run.
     */
    private static byte[] keyBytes4;
    private static int keyOffset;
    /**
     * Passed unchanged as the third argument of the per-character helper in decodeString.
     */
    private static long seedValue;
    /**
     * Source characters for decodeString; each call reads the range from offset to offset plus
     * length.
     */
    private static char[] charTable;
    private static int decodeCounterA;
    private static int decodeCounterB;
    /**
     * Shared counters: methods add a constant to one and store the sum modulo 128 in the other, so
     * after any update each stays within 0..127; several methods pick a branch by the parity of
     * that sum.
     */
    private static int stateCounterA;
    private static int stateCounterB;
    private static ByteCodec codec;

    /**
     * Nodes in the order the constructor received them; normalize sorts a clone and leaves this
     * array as it is.
     */
    protected final Asn1Element nodes[];
    /**
     * Sorted view of nodes, or null until normalize first builds it; some constructors set it to
     * nodes itself when the array already counts as ordered.
     */
    protected Asn1Element cachedNodes[];

    /**
     * initKey and initConstants run before the codec is created, so keyBytes4, charTable and
     * seedValue are set before any method of the class can decode a string.
     */
    static
    {
        initKey();
        decodeCounterA = 0;
        decodeCounterB = 1;
        stateCounterA = 0;
        stateCounterB = 1;
        initConstants();

        // Codec bound to this class; its fromSequence override turns a parsed sequence into a
        // chain, and of and wrap send their input through it.
        codec = new ByteCodec(AbstractNodeChain.class, 17)
        {
            private static int seedA;
            private static int seedB = 1;

            // Reads the sequence from args[1] and returns its toNodeChain result; the seed
            // arithmetic only updates the codec's own counters and does not change what is
            // returned.
            public static Object dispatch(Object[] args, int first, int second, int third)
            {
                Asn1Sequence seq = (Asn1Sequence) args[1];
                int seed = seedB;
                int shared = seed & 0x77;
                int sum = ((seed | 0x77) & ~shared) + (shared << 1);
                seedA = sum % 128;
                AbstractNodeChain chain = seq.toNodeChain();
                int nextSeed = seedB;
                int nextSum = (nextSeed & 0x5d) + (nextSeed | 0x5d);
                seedA = nextSum % 128;
                return chain;
            }

            @Override
            final PayloadWriter fromSequence(Asn1Sequence seq)
            {
                // Packs the codec and the sequence into the argument array so that dispatch finds
                // the sequence at index 1.
                return (PayloadWriter) dispatch(new Object[] { this, seq }, 424223557, -424223557,
                        System.identityHashCode(this));
            }
        };

        int i = stateCounterB + 59;
        stateCounterA = i % 128;
        if (i % 2 != 0)
        {
            throw null;
        }
    }

    // The selector expression evaluates to first + second: 1 copies the nodes, anything else sorts args[0].
    public static Object dispatch(Object[] args, int first, int second, int third)
    {
        // Examples: sort passes 1575695930 and -1575695930, which sum to 0, so sortImpl runs;
        // toArray passes -1664319757 and 1664319758, which sum to 1, so the node copy is returned.
        // The third argument does not affect the sum.
        int notFirst = ~first;
        int notSecond = ~second;
        Object result;

        if (first * 491 + second * -489 + (notFirst | notSecond | ~third) * -490
                + (~(first | notSecond) | ~(notSecond | third)) * 490 + notFirst * 490 != 1)
        {
            // sortImpl sorts args[0] in place and returns null, so callers use the array they
            // passed in, not the result.
            result = sortImpl(args);
        }
        else
        {
            // In the copy branch args[0] must be a chain; the result comes from
            // Asn1EncodableVector.cloneElements applied to its nodes.
            AbstractNodeChain chain = (AbstractNodeChain) args[0];
            int i = stateCounterB + 63;
            stateCounterA = i % 128;
            result = Asn1EncodableVector.cloneElements(chain.nodes);
            int j = stateCounterB + 111;
            stateCounterA = j % 128;
        }

        return result;
    }

    // Decodes an encoded string from charTable through reflectively loaded helper methods.
    private static void decodeString(int length, int offset, char key, Object[] result)
    {
        // Works in two passes: the first turns each source char into a long through two reflective
        // helpers, and the second narrows each long to a char. The loops read cursor.position
        // again after every step call, so they end only because that step call moves the cursor
        // forward. Any failure leaves the loop with the exception saved in failure.
        try
        {
            DecodeCursor cursor = new DecodeCursor();
            long[] values = new long[length];
            // The cursor starts at 0 for the first pass and is reset to 0 before the second.
            cursor.position = 0;
            int counter = decodeCounterA + 23;
            decodeCounterB = counter % 128;
            Throwable failure;

            while (true)
            {
                int position = cursor.position;

                if (position >= length)
                {
                    char[] chars = new char[length];
                    cursor.position = 0;

                    while (true)
                    {
                        int index = cursor.position;

                        if (index >= length)
                        {
                            // Result is returned through result[0] instead of a return value;
                            // callers pass a one-element array and read it back.
                            result[0] = new String(chars);
                            return;
                        }

                        chars[index] = (char) (int) values[index];

                        try
                        {
                            Object[] stepArgs = new Object[2];
                            stepArgs[1] = cursor;
                            stepArgs[0] = cursor;
                            Map methods = MethodCache.methods;
                            // Each helper is looked up once and cached in MethodCache.methods
                            // under a fixed integer key; the second pass and the first pass share
                            // the step helper cached under -9173745.
                            Object method = methods.get(-9173745);

                            if (method == null)
                            {
                                Class owner = (Class) MethodCache.loadClass((ViewConfiguration.getMaximumFlingVelocity()
                                                >> 16) + 38, (char) (ViewConfiguration.getEdgeSlop() >> 16),
                                        KeyEvent.keyCodeFromString("") + 896);
                                byte zero = (byte) 0;
                                Object[] name = new Object[1];
                                decodeBytes(zero, zero, zero, name);
                                // The method name comes from decodeBytes, and the helper is
                                // fetched by that name with two Object parameters, matching the
                                // two-element argument array.
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(-9173745, method);
                            }

                            ((Method) method).invoke(null, stepArgs);
                        }
                        catch (Throwable e)
                        {
                            failure = e;
                            break;
                        }
                    }

                    break;
                }

                counter = decodeCounterB + 115;
                decodeCounterA = counter % 128;
                // Source char for this position is charTable at offset plus the current cursor
                // position.
                char encoded = charTable[offset + position];
                Map methods;
                long mixed;

                try
                {
                    Object[] mixArgs = {(int) encoded};
                    methods = MethodCache.methods;
                    Object method = methods.get(1073987954);

                    if (method == null)
                    {
                        Class owner = (Class) MethodCache.loadClass(Color.red(0) + 35,
                                (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 54922),
                                2741 - AndroidCharacter.getMirror('0'));
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        decodeBytes(zero, zero, (byte) (zero + 1), name);
                        method = owner.getMethod((String) name[0], int.class);
                        methods.put(1073987954, method);
                    }

                    // First helper maps the char, widened to int, to a long.
                    mixed = (Long) ((Method) method).invoke(null, mixArgs);
                }
                catch (Throwable e)
                {
                    failure = e;
                    break;
                }

                long index = cursor.position;
                long seed = seedValue;
                long decoded;

                try
                {
                    // Second helper receives the mapped value, the cursor position, seedValue and
                    // the key char as an int, in that order, and returns the decoded long stored
                    // in values.
                    Object[] decodeArgs = new Object[4];
                    decodeArgs[3] = (int) key;
                    decodeArgs[2] = seed;
                    decodeArgs[1] = index;
                    decodeArgs[0] = mixed;
                    Object method = methods.get(1625422853);

                    if (method == null)
                    {
                        Class owner = (Class) MethodCache.loadClass(TextUtils.getOffsetAfter("", 0) + 47,
                                (char) (60672 - TextUtils.indexOf("", "", 0)),
                                android.os.Process.getGidForName("") + 2432);
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        decodeBytes(zero, zero, (byte) (zero + 2), name);
                        method = owner.getMethod((String) name[0], new Class[] { long.class, long.class, long.class, int.class });
                        methods.put(1625422853, method);
                    }

                    decoded = (Long) ((Method) method).invoke(null, decodeArgs);
                }
                catch (Throwable e)
                {
                    failure = e;
                    break;
                }

                values[position] = decoded;

                try
                {
                    Object[] stepArgs = new Object[2];
                    stepArgs[1] = cursor;
                    stepArgs[0] = cursor;
                    Object method = methods.get(-9173745);

                    if (method == null)
                    {
                        int classIndex = 37 - TextUtils.indexOf("", '0', 0, 0);
                        long packed = ExpandableListView.getPackedPositionForGroup(0);
                        Class owner = (Class) MethodCache.loadClass(classIndex,
                                (char) (packed < 0L ? -1 : packed == 0L ? 0 : 1),
                                896 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        decodeBytes(zero, zero, zero, name);
                        method = owner.getMethod((String) name[0], Object.class, Object.class);
                        methods.put(-9173745, method);
                    }

                    ((Method) method).invoke(null, stepArgs);
                    continue;
                }
                catch (Throwable e)
                {
                    failure = e;
                }

                break;
            }

            // Reflective calls wrap the target's exception; the cause is rethrown when present, so
            // callers see the helper's own exception rather than the reflection wrapper.
            Throwable cause = failure.getCause();
            if (cause != null)
            {
                throw cause;
            }
            throw failure;
        }
        catch (Throwable thrown)
        {
            // sneakyThrow lets checked throwables leave this method without being declared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sorts args[0] in ascending order of encoded bytes, in place. The two largest nodes seen so
     * far stay in the locals first and second, with first not above second, and each write goes
     * into the slot freed two places back. Arrays with fewer than two nodes are left unchanged.
     */
    private static Object sortImpl(Object[] args)
    {
        Asn1Element[] values = (Asn1Element[]) args[0];
        int count = values.length;

        if (count < 2)
        {
            return null;
        }

        Asn1Element first = values[0];
        Asn1Element second = values[1];
        // Each node is encoded once per pass through the loop; the bytes of first and second are
        // kept alongside them so they are not encoded again.
        byte[] firstBytes = nodeBytes(first);
        byte[] secondBytes = nodeBytes(second);

        // Ensures first is not greater than second before the main loop begins.
        if (lessThan(secondBytes, firstBytes))
        {
            int i = stateCounterA + 75;
            stateCounterB = i % 128;
            if (i % 2 == 0)
            {
                throw null;
            }

            Asn1Element tmp = second;
            second = first;
            first = tmp;
            byte[] tmpBytes = secondBytes;
            secondBytes = firstBytes;
            firstBytes = tmpBytes;
        }

        // Example, on the comparison branch that masks with 0xdf: leading bytes 0x31, 0x02, 0x04
        // mask to 0x11, 0x02, 0x04. The first two swap, giving first=0x02 and second=0x31. At i=2,
        // 0x04 is above first but not above second, so 0x02 goes to slot 0 and first becomes 0x04.
        // The final writes give 0x02, 0x04, 0x31.
        for (int i = 2; i < count; i++)
        {
            Asn1Element current = values[i];
            byte[] currentBytes = nodeBytes(current);

            // A new largest node pushes first out into the sorted prefix and shifts second down
            // into first.
            if (lessThan(secondBytes, currentBytes))
            {
                values[i - 2] = first;
                first = second;
                firstBytes = secondBytes;
                second = current;
                secondBytes = currentBytes;
            }

            else if (lessThan(firstBytes, currentBytes))
            {
                values[i - 2] = first;
                first = current;
                firstBytes = currentBytes;
            }

            else
            {
                // The node is smaller than both held nodes, so it is inserted into the sorted
                // prefix values[0..i-3]. The loop shifts larger entries up into the free slot at
                // i-2, and it stops at index 0 without reading values[-1].
                int j = i - 1;

                while (--j > 0)
                {
                    Asn1Element comp = values[j - 1];

                    if (lessThan(nodeBytes(comp), currentBytes))
                    {
                        break;
                    }

                    int k = stateCounterA + 103;
                    stateCounterB = k % 128;
                    values[j] = comp;
                }

                values[j] = current;
            }
        }

        // The two held nodes are the largest, so they fill the last two slots.
        values[count - 2] = first;
        values[count - 1] = second;

        return null;
    }

    static void initConstants()
    {
        seedValue = 9100886692003912977L;
        charTable = new char[]{};
    }

    private static void sort(Asn1Element values[]) {

        // The selector arguments sum to 0, which routes dispatch to sortImpl; the time value only
        // fills the third argument.
        dispatch(new Object[] { values }, 1575695930, -1575695930, (int) System.currentTimeMillis());
    }

    /**
     * Returns true when a orders before or equal to b. Leading bytes are compared first, then the
     * bytes between position 1 and the last shared index as unsigned values. The last shared byte
     * is compared with <=, so two identical encodings count as in order.
     */
    private static boolean lessThan(byte[] a, byte[] b) {
        int i = stateCounterB + 23;
        stateCounterA = i % 128;
        int first;
        int second;

        if (i % 2 == 0)
        {
            // Masking with 0xdf clears bit 0x20 and keeps the result within 0..255, so the leading
            // byte is compared unsigned whatever its sign.
            first = a[0] & 0xdf;
            second = b[0] & 0xdf;
        }
        else
        {
            first = a[0] & 0x4853;
            second = b[1] & 0x17e2;
        }

        if (first != second)
        {
            return first < second;
        }

        // min is the last index both arrays share; for one-byte arrays it is 0, the loop is
        // skipped and only the final comparison runs.
        int min = Math.min(a.length, b.length) - 1;
        for (int k = 1; k < min; k++) {
            if (a[k] != b[k]) {
                int j = stateCounterB + 71;
                stateCounterA = j % 128;
                return (a[k] & 0xFF) < (b[k] & 0xFF);
            }
        }

        return (a[min] & 0xFF) <= (b[min] & 0xFF);
    }

    /**
     * Encodes a node's payload with an encoding name produced by decodeString and returns the
     * bytes used for sorting. An IOException becomes an IllegalArgumentException whose message is
     * also decoded.
     */
    private static byte[] nodeBytes(Asn1Element o)
    {
        int i = stateCounterA + 29;
        stateCounterB = i % 128;
        int parity = i % 2 == 0 ? 0 : 1;

        try
        {
            PayloadWriter primitive;
            String encoding;

            if (parity != 1)
            {
                primitive = o.toPayloadWriter();
                int length = 5 / Color.green(1);
                float distance = PointF.length(0.0F, 2.0F);
                int offset = (distance > 1.0F ? 1 : distance == 1.0F ? 0 : -1) + 44;
                char key = (char) (55961 >> (ViewConfiguration.getMaximumFlingVelocity() << 106));
                Object[] result = new Object[1];
                decodeString(length, offset, key, result);
                encoding = (String) result[0];
            }
            else
            {
                primitive = o.toPayloadWriter();
                int length = 3 - Color.green(0);
                float distance = PointF.length(0.0F, 0.0F);
                int offset = 102 - (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1);
                char key = (char) (55961 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                Object[] result = new Object[1];
                decodeString(length, offset, key, result);
                encoding = (String) result[0];
            }

            // The decoded name is interned before it is passed to getEncoded.
            return primitive.getEncoded(encoding.intern());

        } catch (IOException e) {
            long packed = ExpandableListView.getPackedPositionForChild(0, 0);
            int length = (packed < 0L ? -1 : packed == 0L ? 0 : 1) + 34;
            int offset = 105 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
            long uptime = SystemClock.uptimeMillis();
            char key = (char) (1 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1));
            Object[] result = new Object[1];
            decodeString(length, offset, key, result);
            throw new IllegalArgumentException(((String) result[0]).intern());
        }
    }

    @Override
    public Iterator<Asn1Element> iterator()
    {
        // The cursor iterates over the result of toArray, which dispatch produces with
        // cloneElements from nodes.
        ByteArrays.Cursor<Asn1Element> cursor = new ByteArrays.Cursor<>(toArray());
        int i = stateCounterB + 37;
        stateCounterA = i % 128;
        return cursor;
    }

    @Override
    public String toString() {
        int i = stateCounterA + 79;
        stateCounterB = i % 128;

        // An empty chain skips the loop and returns a decoded string instead of brackets.
        int count = size();

        if (count != 0) {
            StringBuffer sBuffer = new StringBuffer();

            sBuffer.append('[');

            int index = 0;
            while (true) {
                // Elements are appended with their own toString, and a decoded separator goes
                // between neighbours but not after the last one.
                sBuffer.append(nodes[index]);

                if (++index >= count) {
                    return sBuffer.append(']').toString();
                }

                int length = (ViewConfiguration.getScrollBarSize() >> 8) + 2;
                long elapsed = SystemClock.elapsedRealtimeNanos();
                int offset = 101 - (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1);
                float friction = ViewConfiguration.getScrollFriction();
                char key = (char) (1 - (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1));
                Object[] result = new Object[1];
                decodeString(length, offset, key, result);
                sBuffer.append(((String) result[0]).intern());
            }
        }

        int j = stateCounterB + 9;
        stateCounterA = j % 128;

        if (j % 2 != 0) {
            int length = 2 >>> ViewConfiguration.getFadingEdgeLength() - 55;
            int offset = View.getDefaultSize(0, 0) * 36;
            char key = (char) (ViewConfiguration.getScrollDefaultDelay() - 89);
            Object[] result = new Object[1];
            decodeString(length, offset, key, result);
            return ((String) result[0]).intern();
        }

        int length = 2 - (ViewConfiguration.getFadingEdgeLength() >> 16);
        int offset = 98 - View.getDefaultSize(0, 0);
        char key = (char) (ViewConfiguration.getScrollDefaultDelay() >> 16);
        Object[] result = new Object[1];
        decodeString(length, offset, key, result);
        return ((String) result[0]).intern();
    }

    @Override
    final  boolean isConstructed()
    {
        // A chain always reports itself as constructed.
        int i = stateCounterB + 83;
        stateCounterA = i % 128;
        return true;
    }

    @Override
    final boolean contentEquals(PayloadWriter asn1Encodable_) {
        // Chains are equal only to other chains with the same size whose sorted views match
        // element by element.
        if (!(asn1Encodable_ instanceof AbstractNodeChain))
        {
            int i = stateCounterB + 75;
            stateCounterA = i % 128;
            return false;
        }


        AbstractNodeChain sequence = (AbstractNodeChain) asn1Encodable_;
        final int count = size();

        if (sequence.size() != count)
        {
            return false;
        }

        // Comparison runs on normalize results, so two chains holding the same nodes in a
        // different stored order compare equal.
        AbstractNodeChain s1 = (ChildGroup) normalize();
        AbstractNodeChain s2 = (ChildGroup) sequence.normalize();

        for (int i = 0; i < count; i ++ )
        {
            int j = stateCounterA + 65;
            stateCounterB = j % 128;

            PayloadWriter p1 = s1.nodes[i].toPayloadWriter();
            PayloadWriter p2 = s2.nodes[i].toPayloadWriter();

            if (j % 2 == 0)
            {
                // always throws ArithmeticException on this branch
                int trap = 60 / 0;
            }

            // The identity check skips contentEquals when both payloads are the same object.
            if (p1 != p2 && !p1.contentEquals(p2))
            {
                int k = stateCounterA + 1;
                stateCounterB = k % 128;
                return false;
            }
        }
        return true;
    }

    @Override
    PayloadWriter simplify()
    {
        // Wraps the current nodes and cached sorted view, even when that view is still null.
        PinpadTask task = new PinpadTask(nodes, cachedNodes);
        int i = stateCounterB + 67;
        stateCounterA = i % 128;

        if (i % 2 == 0)
        {
            return task;
        }

        throw null;
    }

    @Override
    PayloadWriter normalize()
    {
        int i = stateCounterB + 43;
        stateCounterA = i % 128;

        if (i % 2 == 0)
        {
            // The sorted view is built at most once: a clone of nodes is stored in cachedNodes and
            // then sorted in place, so later calls reuse it and nodes keeps its stored order.
            if (cachedNodes == null)
            {
                dispatch(new Object[] { cachedNodes = (Asn1Element[]) nodes.clone() }, 1575695930, -1575695930,
                        (int) System.currentTimeMillis());
                int j = stateCounterB + 35;
                stateCounterA = j % 128;
            }

            // A new ChildGroup is created on each call around the same cached array.
            return new ChildGroup(cachedNodes);
        }

        throw null;
    }

    @Override
    public int hashCode()
    {
        int i = stateCounterB + 53;
        stateCounterA = i % 128;
        int index;
        int hash;

        if (i % 2 == 0)
        {
            // The hash starts at the node count plus one, then the payload hash of each node is
            // added, walking from the last node to the first.
            index = nodes.length;
            hash = index + 1;
        }
        else
        {
            index = nodes.length;
            hash = index / 0;
        }

        while (--index >= 0)
        {
            int j = stateCounterA + 85;
            stateCounterB = j % 128;

            if (j % 2 != 0)
            {
                hash += nodes[index].toPayloadWriter().hashCode();
                continue;
            }

            hash >>= nodes[index].toPayloadWriter().hashCode();
        }

        int k = stateCounterA + 33;
        stateCounterB = k % 128;
        return hash;
    }

    private Asn1Element[] toArray()
    {
        // The selector arguments sum to 1, which makes dispatch return the copy of nodes.
        return (Asn1Element[]) dispatch(new Object[] { this }, -1664319757, 1664319758, System.identityHashCode(this));
    }

    public final int size()
    {
        int i = stateCounterB + 77;
        stateCounterA = i % 128;

        if (i % 2 == 0)
        {
            return nodes.length;
        }

        int length = nodes.length;
        throw null;
    }

    public final Asn1Element nodeAt(int i)
    {
        int counter = stateCounterB;
        int next = counter + 31;
        stateCounterA = next % 128;
        Asn1Element node;

        if (next % 2 == 0)
        {
            node = nodes[i];
        }
        else
        {
            node = nodes[i];
            // always throws ArithmeticException on this branch
            int trap = 11 / 0;
        }

        counter += 107;
        stateCounterA = counter % 128;
        return node;
    }

    /**
     * Takes both arrays as given without sorting; callers must pass nodes already in the order
     * they want and a matching cached view or null.
     */
    AbstractNodeChain(Asn1Element alreadyInSortedOrder[], Asn1Element cached[])
    {
        nodes = alreadyInSortedOrder;
        this.cachedNodes = cached;
    }

    AbstractNodeChain(boolean performCaching, Asn1Element elements[])
    {
        nodes = elements;
        // cachedNodes shares the elements array when the flag is true or when there are fewer than
        // two elements, since such an array counts as already in order; otherwise it stays null
        // until normalize.
        cachedNodes = (!performCaching) && elements.length >= 2 ? null : elements;
    }

    protected AbstractNodeChain(Asn1EncodableVector v, boolean isNew)
    {

        if (v != null)
        {
            Asn1Element[] tmp;

            // With isNew and at least two elements, a copy of the vector's elements is sorted in
            // place, so nodes and cachedNodes end up as the same sorted array.
            if (isNew && v.size() >= 2)
            {
                tmp = v.copyElements();
                dispatch(new Object[] { tmp }, 1575695930, -1575695930, (int) System.currentTimeMillis());
            }
            else
            {
                // Otherwise the vector's own dispatch supplies the array in its existing order.
                tmp = (Asn1Element[]) Asn1EncodableVector.dispatch(new Object[] { v }, 350195542, -350195542,
                        System.identityHashCode(v));
            }

            nodes = tmp;
            // cachedNodes is null only when isNew is false and there are at least two nodes;
            // normalize fills it later.
            cachedNodes = ((!isNew && nodes.length >= 2) ? null : tmp) ;
            return;
        }

        // A null vector is rejected with a NullPointerException carrying a decoded message.
        long packed = ExpandableListView.getPackedPositionForChild(0, 0);
        int length = 29 - (packed < 0L ? -1 : packed == 0L ? 0 : 1);
        int offset = 68 - View.MeasureSpec.getSize(0);
        char key = (char) (29593 - View.getDefaultSize(0, 0));
        Object[] result = new Object[1];
        decodeString(length, offset, key, result);
        throw new NullPointerException(((String) result[0]).intern());
    }

    protected AbstractNodeChain()
    {
        // Empty chain: nodes and the sorted view share the same empty array, so normalize never
        // needs to sort.
        nodes = Asn1EncodableVector.EMPTY_ELEMENTS;
        cachedNodes = nodes;
    }

    public static AbstractNodeChain of(Source3 obj)
    {
        int i = stateCounterB + 97;
        stateCounterA = i % 128;
        // Parsing is delegated to the codec; the boolean passed to open is chosen by the parity of
        // the shared counter.
        return (AbstractNodeChain) (i % 2 != 0 ? codec.open(obj, true) : codec.open(
                obj, false));
    }

    /**
     * Get an <blockquote>AbstractNodeChain</blockquote> object from the given object.
     * <p>
     * Accepted inputs:
     * <ul>
     * <li> null  </li>
     * <li> an object that is already a <blockquote>AbstractNodeChain</blockquote> </li>
     * <li> a <blockquote>Asn1Element</blockquote> object that holds a <blockquote>AbstractNodeChain</blockquote></li>
     * <li> an encoded byte array of a <blockquote>AbstractNodeChain</blockquote> object</li>
     * </ul>
     * @param obj
     *            the object we want converted.
     *
     * @throws IllegalArgumentException
     */
    public static AbstractNodeChain wrap(Object obj)
    {
        // Null input falls through to the final cast and comes back as null.
        int i = stateCounterB + 51;
        int counter = i % 128;
        stateCounterA = counter;

        if (obj != null)
        {
            counter += 9;
            stateCounterB = counter % 128;

            if (!(obj instanceof AbstractNodeChain))
            {
                if (obj instanceof Asn1Element)
                {
                    // An element is accepted only when its payload is itself a chain; any other
                    // element falls through to the final IllegalArgumentException.
                    PayloadWriter p = ((Asn1Element) obj).toPayloadWriter();

                    if (p  instanceof AbstractNodeChain)
                    {
                        int j = stateCounterA + 123;
                        stateCounterB = j % 128;
                        AbstractNodeChain chain = (AbstractNodeChain) p;

                        if (j % 2 != 0)
                        {
                            return chain;
                        }

                        throw null;
                    }
                }

                else if (obj instanceof byte[])
                {

                    try
                    {
                        // Byte arrays are parsed by the codec; a parse failure becomes an
                        // IllegalArgumentException whose message is a decoded prefix followed by
                        // the IOException message.
                        return (AbstractNodeChain) codec.fromBytes((byte[]) obj);

                    } catch (IOException e)
                    {
                        StringBuilder builder = new StringBuilder();
                        int length = 36 - TextUtils.lastIndexOf("", '0', 0);
                        int offset = View.MeasureSpec.getMode(0);
                        long packed = ExpandableListView.getPackedPositionForGroup(0);
                        char key = (char) (packed < 0L ? -1 : packed == 0L ? 0 : 1);
                        Object[] result = new Object[1];
                        decodeString(length, offset, key, result);
                        throw new IllegalArgumentException(builder.append(((String) result[0]).intern()).append(e.getMessage()).toString());
                    }

                }

                // Any other type reaches this throw, with a decoded prefix followed by the input's
                // class name.
                StringBuilder builder = new StringBuilder();
                float friction = ViewConfiguration.getScrollFriction();
                int length = (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1) + 30;
                int offset = 37 - (ViewConfiguration.getEdgeSlop() >> 16);
                char key = (char) (-1 - MotionEvent.axisFromString(""));
                Object[] result = new Object[1];
                decodeString(length, offset, key, result);
                throw new IllegalArgumentException(builder.append(((String) result[0]).intern()).append(obj.getClass().getName()).toString());
            }
        }

        return (AbstractNodeChain) obj;
    }

    // Builds a string from keyBytes4, each byte derived from the previous one.
    private static void decodeBytes(short first, int second, byte third, Object[] result)
    {
        // Sizes the output from first: with first 0 the array holds one byte, so the loop writes
        // data[0] and returns before it reads key. With longer outputs, each later byte is the
        // previous byte minus the next key entry.
        int index = 3 - second * 3;
        int value = 101 - third;
        int length = 1 - first * 3;
        byte[] key = keyBytes4;
        byte[] data = new byte[length];
        int last = length - 1;
        int position;

        if (key == null)
        {
            position = 0;
            value = last + -index;
        }
        else
        {
            position = 0;
        }

        while (true)
        {
            index++;
            data[position] = (byte) value;

            if (position == last)
            {
                // The String(byte[], int) constructor makes each char from one byte, with 0 as its
                // high byte.
                result[0] = new String(data, 0);
                return;
            }

            position++;
            value += -key[index];
        }
    }

    static void initKey() {
        // Runs first in the static initializer so keyBytes4 is non-null before decodeBytes can
        // read it.
        keyBytes4 = new byte[]{};
        keyOffset = 186;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast to T hides the checked exception type. The RuntimeException return
        // type lets callers write throw sneakyThrow(...), but the method always throws and never
        // returns.
        throw (T) thrown;
    }
}
