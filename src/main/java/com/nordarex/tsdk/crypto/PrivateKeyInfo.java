/*
 * Represents a key structure as an ASN.1 sequence with a version number, a CipherProvider, a
 * ByteResource holding the key element, an optional tag-0 node chain and an optional tag-1 octet
 * string. Parsing enters through getInstance, which passes through dispatch and wrap into the
 * private sequence constructor; building uses the public constructors, and toPayloadWriter writes
 * the fields back as a DerSequence in the order parsing expects. Error messages are rebuilt at run
 * time by reconstructString, which runs int pairs through 16 cipher rounds using methods found by
 * reflection and cached in ReflectionCache.methodCache. The static counters are shared by all
 * instances and rewritten on many calls.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Map;

/**
 * Immutable after construction: no method here assigns an instance field outside the constructors,
 * and the getters return the stored references.
 */
public final class PrivateKeyInfo
    extends Asn1Encodable
{
    /**
     * Table read by decodeMethodName; its length also sets the length arguments that
     * reconstructString passes to decodeMethodName. It is filled by initKeyBytes from the static
     * initializer.
     */
    private static byte[] keyBytes = null;
    private static int keySeed;
    /**
     * stateIndex, stateNext, counterA and counterB are stepping counters; every assignment takes a
     * sum of non-negative values modulo 128, so each stays in 0 to 127.
     */
    private static int stateIndex;
    private static int stateNext;
    private static int counterA;
    private static int counterB;
    /**
     * Source for the cipher key schedule: reconstructString maps each entry through a reflectively
     * found int-to-int method before copying the results into the working key array.
     */
    private static int[] encodedKeys;

    /**
     * Holds 0 or 1 on the parsing path, because readVersion rejects anything else; the full public
     * constructor picks 1 exactly when a publicKey array is supplied.
     */
    private ByteNumber               version;
    private CipherProvider          cipherProvider;
    private ByteResource          keyResource;
    private AbstractNodeChain               nodeChain;
    /**
     * The tag-1 field: null unless the parsed sequence had a tag-1 element or the full constructor
     * received a non-null publicKey array.
     */
    private Asn1OctetString  privateKey;

    static {
        // Runs before the counters and encodedKeys are set, so keyBytes exists before any message
        // can be rebuilt.
        initKeyBytes();
        stateIndex = 0;
        stateNext = 1;
        counterA = 0;
        counterB = 1;
        encodedKeys = new int[]{};
    }

    /**
     * Accepts an existing instance, null, or anything Asn1Sequence.getInstance can turn into a
     * sequence; the object is wrapped in a one-element array because dispatch takes its arguments
     * that way.
     */
    public static PrivateKeyInfo getInstance(
        Object  obj)
    {
        return (PrivateKeyInfo)dispatch(new Object[] { obj }, 2071795853, -2071795853, (int) System.currentTimeMillis());
    }

    /**
     * Ignores callId, callCheck and nonce and hands the argument array straight to wrap.
     */
    public static Object dispatch(Object[] objArray, int callId, int callCheck, int nonce) {
        return wrap(objArray);
    }

    /**
     * Takes the single argument from objArray[0] and, on an odd step, returns it unchanged if it
     * is already a PrivateKeyInfo, null if it is null, and otherwise a newly parsed instance. Each
     * call also advances counterB from counterA; for example, with counterA at its initial 0 the
     * step is 57, so counterB becomes 57 and the odd branch runs.
     */
    private static Object wrap(Object[] objArray) {
        Object obj = objArray[0];
        int step = counterA + 57;
        int next = step % 128;
        counterB = next;
        if (step % 2 != 0) {
            if (!(obj instanceof PrivateKeyInfo)) {
                if (obj != null) {
                    return new PrivateKeyInfo(Asn1Sequence.getInstance(obj));
                }
                return null;
            }
            // Only the pass-through case writes counterA back; for example, next 57 plus 73 gives
            // 130, so counterA becomes 2.
            next += 73;
            counterA = next % 128;
            int parity = next % 2;
            return (PrivateKeyInfo)obj;
        }
        boolean bl = obj instanceof PrivateKeyInfo;
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Reads the first three elements in fixed order (version, cipher provider, key resource), so a
     * sequence with fewer than three elements makes Enumeration.nextElement throw
     * NoSuchElementException. Every remaining element is cast to Source3, which fails with
     * ClassCastException for untagged elements.
     */
    private PrivateKeyInfo(
        Asn1Sequence     seq)
    {
        Enumeration     e = seq.getObjects();

        this.version = ByteNumber.getInstance(e.nextElement());

        // The version is checked before the optional fields so that the tag-1 case below can rely
        // on v being 0 or 1.
        int    v = PrivateKeyInfo.readVersion(this.version);

        // The provider is parsed through its own dispatch entry, with a matched id and negated
        // check value and the current time as the nonce, the same calling pattern getInstance uses
        // here.
        this.cipherProvider = (CipherProvider)CipherProvider.dispatch(new Object[]{e.nextElement()}, -1223793265, 1223793265, (int)System.currentTimeMillis());
        this.keyResource = ByteResource.getInstance(e.nextElement());

        // Starting at -1 lets a first tag of 0 pass; because each tag must exceed the previous
        // one, duplicates and reordering are rejected, e.g. tags 1 then 0 fail since 0 is not
        // greater than 1.
        int    lastTag = -1;

        while (e.hasMoreElements())
        {
            Source3 o = (Source3)e.nextElement();
            int    tag = o.getTag();

            if (tag <= lastTag)
            {
                // The message is rebuilt by reconstructString; its second argument sets how many
                // recovered characters go into the returned string, and intern returns the pooled
                // copy.
                throw new IllegalArgumentException(reconstructString(new int[]{}, AndroidCharacter.getMirror('0') - 6, new Object[1]).intern());
            }

            lastTag = tag;

            // Only tags 0 and 1 are recognised, and with strictly rising tags each can appear at
            // most once.
            switch (tag)
            {
            case 0:
                this.nodeChain = AbstractNodeChain.of(o);
                break;
            case 1:
                // A tag-1 element needs version 1: readVersion leaves only 0 or 1, and 0 is
                // refused here.
                if (v <= 0)
                {
                    throw new IllegalArgumentException(reconstructString(new int[]{}, (ViewConfiguration.getEdgeSlop() >> 16) + 43, new Object[1]).intern());
                }
                this.privateKey = Asn1OctetString.getInstance(o);
                break;
            default:
                // Any tag other than 0 or 1, such as 2, is rejected even when it arrives in
                // ascending order.
                throw new IllegalArgumentException(reconstructString(new int[]{}, 42 - Color.red(0), new Object[1]).intern());
            }
        }
    }

    /**
     * Returns the integer value only when it lies in 0 to 1; a negative value or one above 1 skips
     * both checks and reaches the throw at the end. It also moves counterA and counterB forward
     * from counterB.
     */
    private static int readVersion(
        ByteNumber obj) {
        int v = obj.intValue();
        if (v >= 0) {
            int step = counterB + 117;
            int next = step % 128;
            counterA = next;
            int parity = step % 2;
            if (v <= 1) {
                next += 77;
                counterB = next % 128;
                if (next % 2 != 0) {
                    return v;
                }
                try {
                    int trap = 17 / 0;
                    return v;
                } catch (Throwable throwable) {
                    throw throwable;
                }
            }
        }

        throw new IllegalArgumentException(reconstructString(new int[]{}, 36 - (Process.getThreadPriority(0) + 20 >> 6), new Object[1]).intern());
    }

    /**
     * Builds a version-0 structure with no node chain and no tag-1 field by delegating to the full
     * constructor.
     */
    public PrivateKeyInfo(
            CipherProvider    cipherProvider,
            Asn1Element keyElement)
                    throws IOException
    {
        this(cipherProvider, keyElement, null, null);
    }

    /**
     * Same as the two-argument form but keeps the given node chain, which may be null.
     */
    public PrivateKeyInfo(
            CipherProvider    cipherProvider,
            Asn1Element keyElement,
            AbstractNodeChain         nodeChain)
                    throws IOException
    {
        this(cipherProvider, keyElement, nodeChain, null);
    }

    public PrivateKeyInfo(
            CipherProvider    cipherProvider,
            Asn1Element keyElement,
            AbstractNodeChain         nodeChain,
            byte[]               publicKey)
                    throws IOException
    {
        this.version = new ByteNumber(publicKey != null ? BigIntegerHelper.ONE : BigIntegerHelper.ZERO);
        this.cipherProvider = cipherProvider;
        this.keyResource = new ReflectiveCodec(keyElement);
        this.nodeChain = nodeChain;

        this.privateKey = null == publicKey ? null : new ObfuscatedStringDecoder(publicKey);
    }

    /**
     * Returns the stored cipher provider and advances counterB from counterA as a side effect.
     */
    public final CipherProvider getCipherProvider()
    {
        int current = counterA;
        int step = current + 35;
        counterB = step % 128;
        if (step % 2 != 0) {
            CipherProvider cipherProvider = this.cipherProvider;
            current += 31;
            counterB = current % 128;
            if (current % 2 != 0) {
                return cipherProvider;
            }
            try {
                throw null;
            } catch (Throwable throwable) {
                throw throwable;
            }
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Returns the tag-0 node chain, which is null when the instance was built or parsed without
     * one; counterB is updated on the way.
     */
    public final AbstractNodeChain getNodeChain()
    {
        int current = counterA;
        int step = current + 113;
        counterB = step % 128;
        AbstractNodeChain abstractNodeChain;
        if (step % 2 != 0) {
            abstractNodeChain = this.nodeChain;
        } else {
            abstractNodeChain = this.nodeChain;
            try {
                int trap = 79 / 0;
            } catch (Throwable throwable) {
                throw throwable;
            }
        }
        current += 15;
        counterB = current % 128;
        if (current % 2 != 0) {
            return abstractNodeChain;
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Does not return the stored object: it fetches the encoded bytes from keyResource through
     * ByteResource.dispatch, using the resource's identity hash as the nonce, and converts them
     * with PayloadWriter.fromBytes.
     */
    public final Asn1Element getKeyElement()
            throws IOException
    {
        int step = counterA + 53;
        counterB = step % 128;
        int parity = step % 2;
        ByteResource keyResource = this.keyResource;
        PayloadWriter a = PayloadWriter.fromBytes((byte[]) ByteResource.dispatch(new Object[]{keyResource}, -1479481065, 1479481065, System.identityHashCode(keyResource)));
        int step2 = counterA + 7;
        counterB = step2 % 128;
        int parity2 = step2 % 2;
        return a;
    }

    /**
     * Returns the tag-1 octet string or null; counterB and then counterA are advanced during the
     * call.
     */
    public final Asn1OctetString getPrivateKey()
    {
        int step = counterA + 11;
        int next = counterB = step % 128;
        int parity = step % 2;
        Asn1OctetString obj = this.privateKey;
        int step2 = next + 17;
        counterA = step2 % 128;
        if (step2 % 2 == 0) {
            return obj;
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Writes the fields in the same order the private constructor reads them. Capacity 5 covers
     * the three mandatory fields plus both optional ones.
     */
    @Override
    public final PayloadWriter toPayloadWriter()
    {
        Asn1EncodableVector v = new Asn1EncodableVector(5);
        v.add(this.version);
        v.add(this.cipherProvider);
        v.add(this.keyResource);
        // Optional fields are wrapped in DispatchNode with their tag, and tag 0 is added before
        // tag 1, so the output satisfies the parser's rising-tag rule.
        if (this.nodeChain != null)
        {
            v.add(new DispatchNode(false, 0, this.nodeChain));
        }
        if (this.privateKey != null)
        {
            v.add(new DispatchNode(false, 1, this.privateKey));
            int step = counterB + 43;
            counterA = step % 128;
            int parity = step % 2;
        }
        DerSequence a =  new DerSequence(v);
        int step = counterA + 113;
        counterB = step % 128;
        if (step % 2 != 0) {
            return a;
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /*
     * Decrypts an encoded message: the key table is decoded through reflectively
     * resolved helpers, then each pair of ints runs through 16 cipher rounds.
     */
    private static String reconstructString(int[] codedElements, int indexOffset, Object[] output) {
        try {
            // Carries the two cipher halves and the position in codedElements; the same object is
            // handed to the reflective round and advance methods, which take it as Object
            // parameters.
            CipherState workspace = new CipherState();
            char[] tempCharBuffer = new char[4];
            // Each input int yields two 16-bit chars, so the buffer holds twice as many chars as
            // there are elements.
            char[] recoveredChars = new char[codedElements.length * 2];
            int[] keyBuffer = PrivateKeyInfo.encodedKeys;
            // First pass over the key table: each entry is replaced by the value the reflective
            // decoder returns for it. The decoder method is looked up under key 2088758631 once
            // and then reused from the cache.
            if (keyBuffer != null) {
                int keyCount = keyBuffer.length;
                int[] decodedKeys = new int[keyCount];
                int keyIndex = 0;
                while (keyIndex < keyCount) {
                    int step = stateIndex + 47;
                    stateNext = step % 128;
                    if (step % 2 == 0) {
                        int encodedKey = keyBuffer[keyIndex];
                        int decodedKey;
                        try {
                            Object[] args = {encodedKey};
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(2088758631);
                            if (method == null) {
                                int classId = 34 - (ViewConfiguration.getEdgeSlop() >> 16);
                                char classKey = (char) (-1 - MotionEvent.axisFromString(""));
                                long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                                Class decoderClass = (Class) ReflectionCache.resolveClass(classId, classKey,
                                        (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)
                                        + 1195);
                                byte nameLength = (byte) keyBytes.length;
                                Object[] name = new Object[1];
                                decodeMethodName((byte) 0, nameLength, (byte) (nameLength - 5), name);
                                method = decoderClass.getMethod((String) name[0], int.class);
                                methodCache.put(2088758631, method);
                            }
                            decodedKey = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            // Method.invoke wraps exceptions from the called method in
                            // InvocationTargetException; unwrapping the cause makes callers see
                            // the decoder's own exception.
                            Throwable cause = thrown.getCause();
                            throw cause != null ? cause : thrown;
                        }
                        decodedKeys[keyIndex] = decodedKey;
                        keyIndex += 0;
                    } else {
                        int encodedKey = keyBuffer[keyIndex];
                        int decodedKey;
                        try {
                            Object[] args = {encodedKey};
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(2088758631);
                            if (method == null) {
                                Class decoderClass = (Class) ReflectionCache.resolveClass(AndroidCharacter.getMirror('0')
                                        - 14, (char) ExpandableListView.getPackedPositionGroup(0L),
                                        1194 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
                                byte nameLength = (byte) keyBytes.length;
                                Object[] name = new Object[1];
                                decodeMethodName((byte) 0, nameLength, (byte) (nameLength - 5), name);
                                method = decoderClass.getMethod((String) name[0], int.class);
                                methodCache.put(2088758631, method);
                            }
                            decodedKey = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            Throwable cause = thrown.getCause();
                            throw cause != null ? cause : thrown;
                        }
                        decodedKeys[keyIndex] = decodedKey;
                        keyIndex++;
                    }
                }
                keyBuffer = decodedKeys;
            }
            // The length comes from the first pass; the second pass below decodes the same
            // encodedKeys array again, so both have the same length and arraycopy copies every
            // decoded entry.
            int keyCount = keyBuffer.length;
            int[] keyCopy = new int[keyCount];
            int[] sourceKeys = PrivateKeyInfo.encodedKeys;
            if (sourceKeys != null) {
                int step = stateNext + 31;
                int next = stateIndex = step % 128;
                int parity = step % 2;
                int sourceCount = sourceKeys.length;
                int[] decodedSource = new int[sourceCount];
                int step2 = next + 121;
                stateNext = step2 % 128;
                int parity2 = step2 % 2;
                for (int sourceIndex = 0; sourceIndex < sourceCount; sourceIndex++) {
                    int encodedKey = sourceKeys[sourceIndex];
                    int decodedKey;
                    try {
                        Object[] args = {encodedKey};
                        Map methodCache = ReflectionCache.methodCache;
                        Object method = methodCache.get(2088758631);
                        if (method == null) {
                            int classId = ExpandableListView.getPackedPositionChild(0L) + 35;
                            char classKey = (char) (ViewConfiguration.getEdgeSlop() >> 16);
                            long uptimeMillis = SystemClock.uptimeMillis();
                            Class decoderClass = (Class) ReflectionCache.resolveClass(classId, classKey,
                                    (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 1193);
                            byte nameLength = (byte) keyBytes.length;
                            Object[] name = new Object[1];
                            decodeMethodName((byte) 0, nameLength, (byte) (nameLength - 5), name);
                            method = decoderClass.getMethod((String) name[0], int.class);
                            methodCache.put(2088758631, method);
                        }
                        decodedKey = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        throw cause != null ? cause : thrown;
                    }
                    decodedSource[sourceIndex] = decodedKey;
                }
                sourceKeys = decodedSource;
            }
            // keyCopy is the schedule the rounds index: entries 0 to 15 in the rounds and 16 and
            // 17 afterwards, so at least 18 entries are read for each block.
            System.arraycopy(sourceKeys, 0, keyCopy, 0, keyCount);
            workspace.index = 0;
            while (true) {
                int recoveredIndex = workspace.index;
                // Finishes once index reaches the number of elements; the result keeps the first
                // indexOffset chars, so indexOffset must not exceed twice the element count.
                if (recoveredIndex >= codedElements.length) {
                    output[0] = new String(recoveredChars, 0, indexOffset);
                    return (String) output[0];
                }
                // Each block uses the elements at index and index plus one, split into four
                // unsigned 16-bit chars and joined back into two halves. For example, 0x00010002
                // gives c0 0x0001 and c1 0x0002, and (c0 << 16) + c1 rebuilds 0x00010002 exactly,
                // negative values included.
                int firstElement = codedElements[recoveredIndex];
                char c0 = tempCharBuffer[0] = (char)(firstElement >> 16);
                char c1 = tempCharBuffer[1] = (char)firstElement;
                char c2 = tempCharBuffer[2] = (char)(codedElements[recoveredIndex + 1] >> 16);
                recoveredIndex++;
                char c3 = tempCharBuffer[3] = (char)codedElements[recoveredIndex];
                workspace.left = (c0 << 16) + c1;
                workspace.right = (c2 << 16) + c3;
                CipherState.expandKey(keyCopy);
                // Feistel-style rounds: the left half is XORed with the round key and transformed,
                // the reflective round method returns the new right half, and the old right half
                // becomes the left.
                for (int iteration3 = 0; iteration3 < 16; iteration3++) {
                    int transformed = CipherState.transform(workspace.left ^= keyCopy[iteration3]);
                    int roundResult;
                    try {
                        Object[] args = new Object[4];
                        args[3] = workspace;
                        args[2] = workspace;
                        args[1] = transformed;
                        args[0] = workspace;
                        Map methodCache = ReflectionCache.methodCache;
                        Object method = methodCache.get(-525720768);
                        if (method == null) {
                            // The round method is found once, under cache key -525720768, taking
                            // (Object, int, Object, Object); the same workspace fills all three
                            // object slots.
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            Class roundClass = (Class) ReflectionCache.resolveClass(52
                                    - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                                    (char) (KeyEvent.keyCodeFromString("") + 9557),
                                    3031 - Drawable.resolveOpacity(0, 0));
                            byte nameCount = (byte) 0;
                            byte nameStart = (byte) nameCount;
                            Object[] name = new Object[1];
                            decodeMethodName(nameCount, nameStart, (byte) (nameStart - 1), name);
                            method = roundClass.getMethod((String) name[0], Object.class, int.class, Object.class, Object.class);
                            methodCache.put(-525720768, method);
                        }
                        roundResult = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        throw cause != null ? cause : thrown;
                    }
                    workspace.left = workspace.right;
                    workspace.right = roundResult;
                }
                int left = workspace.left;
                int right = workspace.right;
                // Final key whitening with entries 16 and 17; assigning each XORed half to the
                // opposite side also reverses the swap made by the last round.
                int newRight = left ^ keyCopy[16];
                workspace.right = newRight;
                int newLeft = right ^ keyCopy[17];
                workspace.left = newLeft;
                tempCharBuffer[0] = (char)(newLeft >>> 16);
                tempCharBuffer[1] = (char)newLeft;
                tempCharBuffer[2] = (char)(newRight >>> 16);
                tempCharBuffer[3] = (char)newRight;
                CipherState.expandKey(keyCopy);
                // Writes four chars starting at twice the current index; if index advances by two
                // per block, index 2 writes chars 4 to 7 directly after index 0's chars 0 to 3.
                int outputIndex = workspace.index;
                recoveredChars[outputIndex * 2] = tempCharBuffer[0];
                recoveredChars[outputIndex * 2 + 1] = tempCharBuffer[1];
                recoveredChars[outputIndex * 2 + 2] = tempCharBuffer[2];
                recoveredChars[outputIndex * 2 + 3] = tempCharBuffer[3];
                // advances the workspace to the next element pair
                try {
                    // The advance method is looked up once under cache key -1688645334 and
                    // receives the workspace in both parameters.
                    Object[] args = new Object[2];
                    args[1] = workspace;
                    args[0] = workspace;
                    Map methodCache = ReflectionCache.methodCache;
                    Object method = methodCache.get(-1688645334);
                    if (method == null) {
                        Class advanceClass = (Class) ReflectionCache.resolveClass(TextUtils.lastIndexOf("", '0')
                                + 53, (char) (MotionEvent.axisFromString("") + 31655),
                                2113 - ExpandableListView.getPackedPositionGroup(0L));
                        byte nameCount = (byte) 0;
                        byte nameStart = (byte) (nameCount + 3);
                        Object[] name = new Object[1];
                        decodeMethodName(nameCount, nameStart, (byte) (nameStart - 4), name);
                        method = advanceClass.getMethod((String) name[0], Object.class, Object.class);
                        methodCache.put(-1688645334, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    throw cause != null ? cause : thrown;
                }
                int step = stateIndex + 25;
                stateNext = step % 128;
                int parity = step % 2;
            }
        } catch (Throwable thrown) {
            // Every failure, including checked exceptions from reflection, leaves through rethrow
            // without being wrapped.
            throw rethrow(thrown);
        }
    }

    // Builds a reflective method name from the keyBytes table.
    private static void decodeMethodName(short count, byte start, short offset, Object[] output) {
        // Produces count * 4 + 1 bytes: the first is start + 117 and each later byte subtracts a
        // table byte from the previous one, starting at table[offset + 5]. Each call in
        // reconstructString passes count 0, which yields a single byte and returns before table is
        // read.
        int value = start + 117;
        int position = offset + 4;
        int size = count * 4 + 1;
        byte[] table = keyBytes;
        byte[] result = new byte[size];
        int index = -1;
        int last = size - 1;
        // With no table, the starting value becomes position minus last instead of start + 117.
        if (table == null) {
            value = -last + position;
            index = -1;
        }
        while (true) {
            index++;
            position++;
            result[index] = (byte) value;
            if (index == last) {
                // The hibyte form of the String constructor makes each char the unsigned byte
                // value with a zero high byte.
                output[0] = new String(result, 0);
                return;
            }
            value = -table[position] + value;
        }
    }

    /**
     * Called only from the static initializer; it sets the table and the seed together.
     */
    static void initKeyBytes() {
        keyBytes = new byte[]{};
        keySeed = 159;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
