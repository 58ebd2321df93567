/*
 * Models a constructed node built from up to three optional leading elements and one required
 * tagged element whose tag number (0, 1 or 2) picks how the content is parsed and wrapped. Nodes
 * come from the five-argument constructor, which validates and wraps the content, or from a
 * sequence, which is checked element by element in a fixed order. Encoding and encoded length both
 * go through the subclass's getSequence, and encode and getSize pass through the arithmetic
 * dispatch router. Error messages come from decodeString, which depends on the static tables set
 * up in the static initializer.
 */
package com.nordarex.tsdk.crypto;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class BaseNode
extends PayloadWriter {
    /**
     * Byte source read by decodeHelper, which steps forward through it and subtracts each byte
     * from a running value.
     */
    private static byte[] encodedBytes = null;
    /**
     * Only its low four bits (keyOffset & 0xf, 2 for the value set in initKeys) feed the
     * method-name arguments in decodeString.
     */
    private static int keyOffset;
    /**
     * Character table that decodeString maps through a reflective method before reading pairs from
     * it by row * gridSize + column.
     */
    private static char[] chars;
    /**
     * Source for gridSize, the row width decodeString uses for every table index.
     */
    private static char keyChar;
    Key2 key;
    ByteNumber number;
    PayloadWriter left;
    /**
     * Holds the chosen tag number, not a hash of the content; checkIndex keeps it in 0..2 and
     * getSize returns it.
     */
    int hash;
    /**
     * Content after wrap or parseNode has converted it to the form required by the tag number in
     * hash.
     */
    PayloadWriter right;

    static {
        // Both init methods must run before anything calls decodeString or decodeHelper, since
        // those read the fields they set.
        initKeys();
        initTables();
        // Anonymous ByteCodec for this class whose fromSequence turns a parsed sequence into a
        // node through toBaseNode.
        new ByteCodec(BaseNode.class, 8) {
            @Override
            final PayloadWriter fromSequence(Asn1Sequence sequence) {
                return sequence.toBaseNode();
            }
        };
    }

    BaseNode(Key2 key, ByteNumber number, PayloadWriter left, int n, PayloadWriter content) {
        this.key = key;
        this.number = number;
        this.left = left;
        // checkIndex runs before wrap, so wrap only ever sees 0, 1 or 2 here and any other value
        // throws before content is touched.
        this.hash = BaseNode.checkIndex(n);
        this.right = BaseNode.wrap(n, content);
    }

    BaseNode(Asn1Sequence sequence) {
        int n;
        // childAt throws if the sequence is empty, so at least one element is required.
        PayloadWriter element = BaseNode.childAt(sequence, 0);
        // Elements are matched in a fixed order (optional Key2, optional ByteNumber, optional
        // non-Source3 element, then the Source3), with n tracking the index of the current
        // element.
        if (element instanceof Key2) {
            this.key = (Key2)element;
            element = BaseNode.childAt(sequence, 1);
            n = 1;
        } else {
            n = 0;
        }
        if (element instanceof ByteNumber) {
            this.number = (ByteNumber)element;
            // For [Key2, ByteNumber, x, tagged], n goes 1, 2, 3 and the size check below passes
            // with 4 == 3 + 1; for [tagged] alone n stays 0 and 1 == 0 + 1.
            element = BaseNode.childAt(sequence, ++n);
        }
        if (!(element instanceof Source3)) {
            this.left = element;
            element = BaseNode.childAt(sequence, ++n);
        }
        // Rejects trailing elements after the one now held in element, so the tagged element has
        // to be last.
        if (sequence.size() != n + 1) {
            byte shift = (byte)(80 + TextUtils.getOffsetBefore("", (int)0));
            float complexValue = TypedValue.complexToFloat(0);
            int length = 24 - (complexValue > 0.0f ? 1 : complexValue == 0.0f ? 0 : -1);
            Object[] decoded = new Object[1];
            BaseNode.decodeString(shift, "", length, decoded);
            throw new IllegalArgumentException(((String)decoded[0]).intern());
        }
        // Only a Source3 in the final slot completes construction; anything else falls through to
        // the second exception below.
        if (element instanceof Source3) {
            Source3 tagged = (Source3)element;
            this.hash = BaseNode.checkIndex(tagged.getTag());
            this.right = BaseNode.parseNode(tagged);
            return;
        }
        byte shift = (byte)(15 + ExpandableListView.getPackedPositionChild((long)0L));
        long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
        int length = 80 + (timeout < 0L ? -1 : timeout == 0L ? 0 : 1);
        Object[] decoded = new Object[1];
        BaseNode.decodeString(shift, "", length, decoded);
        throw new IllegalArgumentException(((String)decoded[0]).intern());
    }

    private static PayloadWriter parseNode(Source3 tagged) {
        // The flags are the tag class and must equal 128; the tag number then picks one of three
        // parsers, and every other combination throws with both values in the message.
        int kind = tagged.getFlags();
        int index = tagged.getTag();
        if (128 != kind) {
            StringBuilder stringBuilder = new StringBuilder();
            byte shift = (byte)(97 - View.resolveSizeAndState((int)0, (int)0, (int)0));
            int length = 13 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
            Object[] decoded = new Object[1];
            BaseNode.decodeString(shift, "", length, decoded);
            String prefix = ((String)decoded[0]).intern();
            throw new IllegalArgumentException(stringBuilder.append(prefix).append(StringLookup.formatPair(kind, index)).toString());
        }
        switch (index) {
            case 0: {
                // Tag 0 goes through Source3.dispatch with the tagged object and converts the
                // returned encodable to a payload.
                return ((Asn1Encodable)Source3.dispatch(new Object[]{tagged}, 394404832, -394404832, System.identityHashCode(tagged))).toPayload();
            }
            case 1: {
                // Tag 1 passes false as the second argument to ByteResource.parse.
                return ByteResource.parse(tagged, false);
            }
            case 2: {
                return Asn1OctetString.getInstance(tagged);
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        byte shift = (byte)(96 + (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1));
        int length = 13 + (ViewConfiguration.getScrollDefaultDelay() >> 16);
        Object[] decoded = new Object[1];
        BaseNode.decodeString(shift, "", length, decoded);
        String prefix = ((String)decoded[0]).intern();
        throw new IllegalArgumentException(stringBuilder.append(prefix).append(StringLookup.formatPair(kind, index)).toString());
    }

    private static PayloadWriter childAt(Asn1Sequence sequence, int n) {
        // Checks the index against the size first so a short sequence fails with an
        // IllegalArgumentException and not through getObjectAt.
        if (sequence.size() <= n) {
            byte shift = (byte)(51 + TextUtils.indexOf((CharSequence)"", (CharSequence)"", (int)0, (int)0));
            int length = 32 - (int)ExpandableListView.getPackedPositionChild((long)0L);
            Object[] decoded = new Object[1];
            BaseNode.decodeString(shift, "", length, decoded);
            throw new IllegalArgumentException(((String)decoded[0]).intern());
        }
        return sequence.getObjectAt(n).toPayload();
    }

    private static int checkIndex(int n) {
        // Accepts 0, 1 and 2 only; for 3 the message is the decoded prefix followed by "3".
        if (n < 0 || n > 2) {
            StringBuilder stringBuilder = new StringBuilder();
            byte shift = (byte)(10 + (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
            int length = 24 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
            Object[] decoded = new Object[1];
            BaseNode.decodeString(shift, "", length, decoded);
            String prefix = ((String)decoded[0]).intern();
            throw new IllegalArgumentException(stringBuilder.append(prefix).append(n).toString());
        }
        return n;
    }

    private static PayloadWriter wrap(int n, PayloadWriter content) {
        // Tag 1 content is converted through ByteResource, tag 2 content is checked by the
        // Asn1OctetString codec, and tag 0 content is stored unchanged.
        switch (n) {
            case 1: {
                return ByteResource.getInstance(content);
            }
            case 2: {
                return Asn1OctetString.CODEC.validate(content);
            }
        }
        return content;
    }

    public final Key2 getKey() {
        return this.key;
    }

    public final ByteNumber getNumber() {
        return this.number;
    }

    public final PayloadWriter getLeft() {
        return this.left;
    }

    public final PayloadWriter getRight() {
        return this.right;
    }

    public final int getSize() {
        // x + y here is -543273067 + 543273068 = 1, so dispatch routes to readHash and the call
        // returns the tag number held in hash.
        return (Integer)BaseNode.dispatch(new Object[]{this}, -543273067, 543273068, System.identityHashCode(this));
    }

    // Routes to readHash when x + y equals 1, otherwise to writeInternal.
    public static Object dispatch(Object[] objectArray, int x, int y, int z) {
        // Per bit, the five terms add up to the x and y bits whatever the z bit is, so the whole
        // expression equals x + y (wrapping in int) and the identity hash passed as z never
        // changes the route.
        int notX = ~x;
        int notZ = ~z;
        int notY = ~y;
        int notXOrNotY = notX | notY;
        return x * 868 + y * 868 + (~(notX | notZ) | ~(notY | notZ)) * -867
                + (~notXOrNotY | ~(notX | z) | ~(notY | z)) * -1734
                + (~(x | notY | z) | (~(y | notX | z) | ~(notZ | notXOrNotY))) * 867 != 1
                ? BaseNode.writeInternal(objectArray) : BaseNode.readHash(objectArray);
    }

    private static Object readHash(Object[] objectArray) {
        BaseNode node = (BaseNode)objectArray[0];
        // Boxes the int so it fits the Object return type; getSize unboxes it again.
        Object object = node.hash;
        return object;
    }

    @Override
    final boolean contentEquals(PayloadWriter primitive) {
        if (this == primitive) {
            return true;
        }
        if (!(primitive instanceof BaseNode)) {
            return false;
        }
        BaseNode other = (BaseNode)primitive;
        // The three optional fields are compared through ReflectionDispatch and its Boolean result
        // is used; the first field that comes back false ends the comparison.
        if (!((Boolean)ReflectionDispatch.dispatch(new Object[]{this.key, other.key}, 1948748902, -1948748901, (int)System.currentTimeMillis())).booleanValue()) {
            return false;
        }
        if (!((Boolean)ReflectionDispatch.dispatch(new Object[]{this.number, other.number}, 1948748902, -1948748901, (int)System.currentTimeMillis())).booleanValue()) {
            return false;
        }
        if (!((Boolean)ReflectionDispatch.dispatch(new Object[]{this.left, other.left}, 1948748902, -1948748901, (int)System.currentTimeMillis())).booleanValue()) {
            return false;
        }
        // The tag numbers are compared first, and && keeps matches from running when they differ.
        return this.hash == other.hash && this.right.matches(other.right);
    }

    @Override
    final boolean isConstructed() {
        return true;
    }

    @Override
    public int hashCode() {
        // Each optional field's hash comes from ReflectionDispatch; the five values are combined
        // with XOR, so swapping equal hashes between fields gives the same result.
        int keyHash = (Integer)ReflectionDispatch.dispatch(new Object[]{this.key}, 1963493470, -1963493470, (int)System.currentTimeMillis());
        int numberHash = (Integer)ReflectionDispatch.dispatch(new Object[]{this.number}, 1963493470, -1963493470, (int)System.currentTimeMillis());
        int leftHash = (Integer)ReflectionDispatch.dispatch(new Object[]{this.left}, 1963493470, -1963493470, (int)System.currentTimeMillis());
        int hashValue = this.hash;
        int result = keyHash;
        // right.hashCode is called directly, so right must be non-null here.
        return result ^ numberHash ^ leftHash ^ hashValue ^ this.right.hashCode();
    }

    @Override
    PayloadWriter simplify() {
        // Copies all five fields unchanged into a HeaderedRequest.
        return new HeaderedRequest(this.key, this.number, this.left, this.hash, this.right);
    }

    @Override
    PayloadWriter normalize() {
        // Same copy as simplify, but into a ChunkBuilder.
        return new ChunkBuilder(this.key, this.number, this.left, this.hash, this.right);
    }

    private static Object writeInternal(Object[] objectArray) {
        try {
            BaseNode node = (BaseNode)objectArray[0];
            CodedOutputStream out = (CodedOutputStream)objectArray[1];
            boolean flag = (Boolean)objectArray[2];
            // Writes the tag with 40 and the caller's flag, then encodes the sequence body with
            // false so that no second tag is written.
            out.writeTag(flag, 40);
            node.getSequence().encode(out, false);
            return null;
        } catch (Throwable thrown) {
            // Rethrows the original Throwable unwrapped, including IOException from the stream,
            // even though this method declares none.
            throw BaseNode.sneakyThrow(thrown);
        }
    }

    @Override
    final void encode(CodedOutputStream out, boolean flag) throws IOException {
        // 1739301600 + -1739301600 = 0, which is not 1, so dispatch routes this call to
        // writeInternal.
        BaseNode.dispatch(new Object[]{this, out, Boolean.valueOf(flag)}, 1739301600, -1739301600, System.identityHashCode(this));
    }

    @Override
    final int encodedLength(boolean flag) throws IOException {
        // Length and encoding both come from getSequence, so a subclass must return the same
        // sequence for both or the length will not match the bytes written.
        return this.getSequence().encodedLength(flag);
    }

    /**
     * Supplies the sequence form of the node that encode and encodedLength both work from.
     */
    abstract Asn1Sequence getSequence();

    static void initKeys() {
        encodedBytes = new byte[]{};
        keyOffset = 66;
    }

    static void initTables() {
        chars = new char[]{};
        keyChar = '\u59cf';
    }

    // Decodes a pair-substituted string using the character table and a grid size resolved at runtime.
    private static void decodeString(byte shift, String string, int length, Object[] output) {
        // A null string leaves source null.
        char[] source = string != null ? string.toCharArray() : null;
        DecodeState mapping = new DecodeState();
        // Each table character is first mapped through a static int-to-char method loaded by
        // reflection; the Method is cached in ClassResolver.methodCache, so later calls skip
        // loadClass and getMethod.
        char[] table = chars;
        if (table != null) {
            char[] decodedTable = new char[table.length];
            for (int i = 0; i < decodedTable.length; ++i) {
                char tableChar = table[i];
                char decodedChar;
                try {
                    Object[] args = {(int)tableChar};
                    Map methodCache = ClassResolver.methodCache;
                    Object method = methodCache.get(-2089971396);
                    if (method == null) {
                        int classId = (KeyEvent.getMaxKeyCode() >> 16) + 38;
                        char classKey = (char)(58892 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        Class resolved = (Class)ClassResolver.loadClass(classId, classKey,
                                (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 2036);
                        // The method name comes from decodeHelper, with arguments derived from the
                        // low four bits of keyOffset.
                        byte first = (byte)(keyOffset & 0xf);
                        byte second = (byte)(first - 3);
                        Object[] name = new Object[1];
                        BaseNode.decodeHelper(first, second, (byte)(second + 1), name);
                        method = resolved.getMethod((String)name[0], int.class);
                        methodCache.put(-2089971396, method);
                    }
                    decodedChar = (Character)((Method)method).invoke(null, args);
                } catch (Throwable thrown) {
                    // Exceptions from invoke arrive wrapped, so the cause is rethrown when
                    // present, otherwise the Throwable itself.
                    Throwable cause = thrown.getCause();
                    throw BaseNode.sneakyThrow(cause != null ? cause : thrown);
                }
                decodedTable[i] = decodedChar;
            }
            table = decodedTable;
        }
        // keyChar goes through the same cached int-to-char method as the table; the result is used
        // as the row width of the table.
        char key = keyChar;
        char gridSize;
        try {
            Object[] args = {(int)key};
            Map methodCache = ClassResolver.methodCache;
            Object method = methodCache.get(-2089971396);
            if (method == null) {
                Class resolved = (Class)ClassResolver.loadClass((ViewConfiguration.getEdgeSlop() >> 16) + 38,
                        (char)((KeyEvent.getMaxKeyCode() >> 16) + 58892),
                        android.os.Process.getGidForName("") + 2038);
                byte first = (byte)(keyOffset & 0xf);
                byte second = (byte)(first - 3);
                Object[] name = new Object[1];
                BaseNode.decodeHelper(first, second, (byte)(second + 1), name);
                method = resolved.getMethod((String)name[0], int.class);
                methodCache.put(-2089971396, method);
            }
            gridSize = (Character)((Method)method).invoke(null, args);
        } catch (Throwable thrown) {
            Throwable cause = thrown.getCause();
            throw BaseNode.sneakyThrow(cause != null ? cause : thrown);
        }
        char[] decoded = new char[length];
        int limit;
        // With an odd length, the last char is decoded alone by subtracting shift and the pair
        // loop stops before it; for length 5, limit is 4 and pairs start at 0 and 2.
        if (length % 2 != 0) {
            limit = length - 1;
            decoded[limit] = (char)(source[limit] - shift);
        } else {
            limit = length;
        }
        if (limit > 1) {
            mapping.index = 0;
            while (mapping.index < limit) {
                mapping.firstChar = source[mapping.index];
                mapping.secondChar = source[mapping.index + 1];
                // A pair of identical chars is never looked up in the table; each char just has
                // shift subtracted.
                if (mapping.firstChar == mapping.secondChar) {
                    decoded[mapping.index] = (char)(mapping.firstChar - shift);
                    decoded[mapping.index + 1] = (char)(mapping.secondChar - shift);
                } else {
                    Map methodCache;
                    int position;
                    try {
                        // The argument list repeats the shared state object and gridSize to match
                        // the thirteen-parameter signature below; the branches after this call
                        // read rowA, rowB, colA and colB from that state.
                        Object[] args = {mapping, mapping, (int)gridSize, mapping, mapping, (int)gridSize, mapping, mapping, (int)gridSize, mapping, mapping, (int)gridSize, mapping};
                        methodCache = ClassResolver.methodCache;
                        Object method = methodCache.get(-2029485309);
                        if (method == null) {
                            int classId = (ViewConfiguration.getScrollBarSize() >> 8) + 48;
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            Class resolved = (Class)ClassResolver.loadClass(classId,
                                    (char)((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1),
                                    (ViewConfiguration.getFadingEdgeLength() >> 16) + 2728);
                            byte first = (byte)1;
                            byte second = (byte)-first;
                            Object[] name = new Object[1];
                            BaseNode.decodeHelper(first, second, (byte)(second + 1), name);
                            Class<Integer> intType = int.class;
                            method = resolved.getMethod((String)name[0], Object.class, Object.class, intType,
                                    Object.class, Object.class, intType, Object.class, Object.class, intType,
                                    Object.class, Object.class, intType, Object.class);
                            methodCache.put(-2029485309, method);
                        }
                        position = (Integer)((Method)method).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        throw BaseNode.sneakyThrow(cause != null ? cause : thrown);
                    }
                    // When the returned position equals colB, a second reflective method supplies
                    // the first index and the second comes from rowB and colB; with gridSize 5,
                    // rowB 2 and colB 3 that index is 2 * 5 + 3 = 13.
                    if (position == mapping.colB) {
                        int firstPosition;
                        try {
                            Object[] args = {mapping, mapping, (int)gridSize, (int)gridSize, mapping, mapping, (int)gridSize, (int)gridSize, mapping, (int)gridSize, mapping};
                            Object method = methodCache.get(1124461150);
                            if (method == null) {
                                Class resolved = (Class)ClassResolver.loadClass(TextUtils.indexOf("", "", 0, 0) + 53,
                                        (char)(-1 - TextUtils.lastIndexOf("", '0')),
                                        (android.os.Process.myPid() >> 22) + 1053);
                                byte first = (byte)0;
                                byte second = (byte)(first - 1);
                                Object[] name = new Object[1];
                                BaseNode.decodeHelper(first, second, (byte)(second + 1), name);
                                Class<Integer> intType = int.class;
                                method = resolved.getMethod((String)name[0], Object.class, Object.class, intType,
                                        intType, Object.class, Object.class, intType, intType, Object.class,
                                        intType, Object.class);
                                methodCache.put(1124461150, method);
                            }
                            firstPosition = (Integer)((Method)method).invoke(null, args);
                        } catch (Throwable thrown) {
                            Throwable cause = thrown.getCause();
                            throw BaseNode.sneakyThrow(cause != null ? cause : thrown);
                        }
                        int secondPosition = mapping.rowB * gridSize + mapping.colB;
                        decoded[mapping.index] = (char)table[firstPosition];
                        decoded[mapping.index + 1] = (char)table[secondPosition];
                    } else if (mapping.rowA == mapping.rowB) {
                        // In the same row each column moves one place left with wraparound; adding
                        // gridSize - 1 before the modulo keeps the value non-negative, so with
                        // gridSize 5 column 0 becomes (0 + 4) % 5 = 4.
                        mapping.colA = (mapping.colA + gridSize - 1) % gridSize;
                        mapping.colB = (mapping.colB + gridSize - 1) % gridSize;
                        int firstColumn = mapping.colA;
                        int secondColumn = mapping.colB;
                        decoded[mapping.index] = (char)table[mapping.rowA * gridSize + firstColumn];
                        decoded[mapping.index + 1] = (char)table[mapping.rowB * gridSize + secondColumn];
                    } else {
                        // Otherwise the columns are swapped: the first char comes from (rowA,
                        // colB) and the second from (rowB, colA).
                        int secondPosition = mapping.rowB * gridSize + mapping.colA;
                        decoded[mapping.index] = (char)table[mapping.rowA * gridSize + mapping.colB];
                        decoded[mapping.index + 1] = decoded[mapping.index + 1] = (char)table[secondPosition];
                    }
                }
                // Advances by a full pair.
                mapping.index += 2;
            }
        }
        // Runs over all length chars, including an odd last char, and applies the same fixed XOR
        // mask to each one.
        for (int i = 0; i < length; ++i) {
            int position = i;
            decoded[position] = (char)(decoded[position] ^ '\u359b' ^ 1);
        }
        // The result is returned through output[0]; each caller casts and interns it.
        output[0] = new String(decoded);
        return;
    }

    /**
     * Builds count * 2 + 1 bytes, starting from base * 2 + 112 and subtracting each following byte
     * of encodedBytes in turn.
     */
    private static void decodeHelper(byte base, byte offset, short count, Object[] output) {
        int position = offset + 4;
        int length = count * 2 + 1;
        byte[] source = encodedBytes;
        int value = base * 2 + 112;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int i = 0;
        // With no byte source, the start value becomes position minus the last index.
        if (source == null) {
            value = position + -last;
        }
        while (true) {
            bytes[i] = (byte)value;
            if (i == last) {
                // This String constructor takes each byte as the low eight bits of a char and sets
                // the high eight bits to 0.
                output[0] = new String(bytes, 0);
                return;
            }
            ++i;
            // position is incremented before it is read, so the first byte used is at offset + 5.
            value += -source[++position];
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T)thrown;
    }
}
