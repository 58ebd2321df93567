/*
 * Reads an ASN.1 sequence into typed fields and writes them back out as a DER sequence. Callers
 * get an instance through of, which goes through dispatch to wrap and then to the private
 * constructor. The constructor reads an optional leading tagged number, six fixed elements, and
 * trailing tagged elements that must carry tag 1, 2 or 3, and it rejects combinations that the
 * leading number forbids. The accessors return the parsed fields, with getOctets routed back
 * through dispatch, and toPayloadWriter either returns the original sequence or rebuilds one in
 * the same field order, depending on two feature-flag lookups. Every accessor and both dispatch
 * handlers advance the static counters stateA and stateB, which all instances share; decodeString
 * keeps its own counters and builds each error and flag text from numeric keys with reflected
 * helpers cached in ReflectionCache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class ListItemHolder
    extends Asn1Encodable
{
    /**
     * The parsed input, kept so that toPayloadWriter can hand it back unchanged when either flag
     * check takes the early-return path.
     */
    private Asn1Sequence sequence;
    /**
     * Read from the optional leading tagged element, or 0 when that element is absent; the
     * constructor accepts only 0, 1 or 2.
     */
    private ByteNumber tagNumber;
    private ByteNumber valueNumber;
    private CipherProvider cipher;
    private Chain chainA;
    private X500Name nameA;
    private X500Name nameB;
    private Chain chainB;
    private DigestInfo digest;
    /**
     * Set only from a trailing element tagged 1; it stays null when there is none.
     */
    private Asn1OctetString octets;
    /**
     * Set only from a trailing element tagged 2; it stays null when there is none.
     */
    private Asn1OctetString octetsZ;
    /**
     * Set only from a trailing element tagged 3, which the constructor refuses when tagNumber is
     * 1.
     */
    private EntryRegistry registry;

    /**
     * Reads elements by fixed position relative to offset, so the input must list its fields in
     * exactly the order that toPayloadWriter writes them.
     */
    private ListItemHolder(Asn1Sequence seq)
    {
        this.sequence = seq;

        int offset;

        // A tagged first element shifts every later index by one. With the tag, valueNumber is
        // element 1 and digest is element 7; without it, offset is -1, so valueNumber is element 0
        // and digest is element 6.
        if (seq.elementAt(0) instanceof Source3)
        {
            this.tagNumber = ByteNumber.getInstance((Source3)seq.elementAt(0), true);
            offset = 0;
        }
        else
        {
            this.tagNumber = new ByteNumber(0L);
            offset = -1;
        }

        boolean valueIsOne;
        boolean valueIsZero;

        // Sorts the leading number into three accepted cases: 0 allows no trailing elements, 1
        // allows tags 1 and 2, and 2 allows all three tags.
        if (this.tagNumber.hasValue(0))
        {
            valueIsOne = false;
            valueIsZero = true;
        }
        else if (this.tagNumber.hasValue(1))
        {
            valueIsZero = false;
            valueIsOne = true;
        }
        else
        {
            // Any value other than 0, 1 or 2 ends parsing with an IllegalArgumentException whose
            // text decodeString builds from the keys below.
            if (!this.tagNumber.hasValue(2))
            {
                byte mask = (byte)((ViewConfiguration.getEdgeSlop() >> 16) - 71);
                int lengthKey = -55 - android.os.Process.getGidForName("");
                int startKey = 1019374875 - KeyEvent.normalizeMetaState(0);
                float length = PointF.length(0.0F, 0.0F);
                int indexKey = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) - 2146378790;
                short delta = (short)(ViewConfiguration.getScrollBarFadeDuration() >> 16);
                Object[] message = new Object[1];
                decodeString(mask, lengthKey, startKey, indexKey, delta, message);
                throw new IllegalArgumentException(((String)message[0]).intern());
            }
            valueIsZero = false;
            valueIsOne = false;
        }

        this.valueNumber = ByteNumber.getInstance(seq.elementAt(offset + 1));
        // The third argument is the current time truncated to int, so it differs on every call;
        // only the first two keys are fixed.
        this.cipher = (CipherProvider)CipherProvider.dispatch(new Object[] { seq.elementAt(offset + 2) }, -1223793265, 1223793265, (int)System.currentTimeMillis());
        this.chainA = Chain.getInstance(seq.elementAt(offset + 3));

        // Element offset+4 must itself be a sequence, and only its first two entries are read; any
        // further entries are ignored.
        Asn1Sequence names = (Asn1Sequence)seq.elementAt(offset + 4);

        this.nameA = X500Name.wrap(names.elementAt(0));
        this.nameB = X500Name.wrap(names.elementAt(1));

        this.chainB = Chain.getInstance(seq.elementAt(offset + 5));

        // pos indexes the digest, which is the last mandatory element; everything after it is
        // optional and tagged.
        int pos = offset + 6;

        this.digest = DigestInfo.wrap(seq.elementAt(pos));

        // Counts the elements after the digest. For a 10-element input with the leading tag, pos
        // is 7 and numRemaining is 10 - 7 - 1 = 2, so elements 9 and then 8 are visited.
        int numRemaining = seq.size() - pos - 1;
        // When the leading number is 0, any trailing element is an error, even one carrying a
        // valid tag.
        if (numRemaining != 0 && valueIsZero)
        {
            byte mask = (byte)(-92 - TextUtils.indexOf("", '0', 0, 0));
            int lengthKey = ExpandableListView.getPackedPositionGroup(0L) - 42;
            int startKey = 1019374876 - Long.signum(SystemClock.elapsedRealtimeNanos());
            int indexKey = Long.signum(ViewConfiguration.getZoomControlsTimeout()) - 2146378763;
            short delta = (short)Color.green(0);
            Object[] message = new Object[1];
            decodeString(mask, lengthKey, startKey, indexKey, delta, message);
            throw new IllegalArgumentException(((String)message[0]).intern());
        }

        // Walks from the last element back toward the digest. If two elements share a tag, the one
        // nearer the digest is processed last and its value overwrites the other.
        while (numRemaining > 0)
        {
            // Each trailing element must be a Source3; any other type fails this cast with a
            // ClassCastException, not an IllegalArgumentException.
            Source3 obj = (Source3)seq.elementAt(pos + numRemaining);

            switch (obj.getTag())
            {
            case 1:
                this.octets = Asn1OctetString.getInstance(obj);
                break;
            case 2:
                this.octetsZ = Asn1OctetString.getInstance(obj);
                break;
            case 3:
                // Tag 3 is refused when the leading number is 1, but it is accepted when the
                // number is 2.
                if (valueIsOne)
                {
                    byte mask = (byte)(-28 - Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()));
                    int lengthKey = -36 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                    int startKey = 1019374875 - View.combineMeasuredStates(0, 0);
                    int indexKey = -2146378722 - Color.green(0);
                    short delta = (short)TextUtils.indexOf("", "", 0);
                    Object[] message = new Object[1];
                    decodeString(mask, lengthKey, startKey, indexKey, delta, message);
                    throw new IllegalArgumentException(((String)message[0]).intern());
                }

                // The tagged element is first turned into a sequence through Asn1Sequence.dispatch
                // with the flag TRUE, and only then handed to EntryRegistry.of.
                this.registry = EntryRegistry.of((Asn1Sequence)Asn1Sequence.dispatch(new Object[] { obj, Boolean.TRUE }, 765067226, -765067226, (int)System.currentTimeMillis()));

                break;
            // An unknown tag aborts parsing; the message is the decoded text followed by the tag
            // number, for example the text plus "7" for tag 7.
            default:
                StringBuilder builder = new StringBuilder();
                byte mask = (byte)((ViewConfiguration.getScrollBarSize() >> 8) + 88);
                int lengthKey = -45 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                int startKey = TextUtils.indexOf("", "") + 1019374842;
                int indexKey = -2146378676 - Color.blue(0);
                short delta = (short)(ViewConfiguration.getScrollBarFadeDuration() >> 16);
                Object[] message = new Object[1];
                decodeString(mask, lengthKey, startKey, indexKey, delta, message);
                throw new IllegalArgumentException(builder.append(((String)message[0]).intern()).append(obj.getTag()).toString());
            }

            --numRemaining;
        }

        return;
    }

    /**
     * The keys sum to 0, so dispatch sends the argument to wrap; an existing instance comes back
     * as is, and null comes back as null.
     */
    public static ListItemHolder of(Object obj)
    {
        return (ListItemHolder)dispatch(new Object[] { obj }, 552355968, -552355968, (int)System.currentTimeMillis());
    }

    public final int countTags()
    {
        // The parity of stateB + 43 picks between one more and one less than tagNumber. With
        // stateB at 1, next is 44, which is even, so a tagNumber of 2 yields 3 and stateA becomes
        // 44.
        int next = stateB + 43;
        stateA = next % 128;
        return next % 2 == 0 ? tagNumber.intValue() + 1 : tagNumber.intValue() - 1;
    }

    public final ByteNumber getValueNumber()
    {
        int start = stateB;
        int next = start + 119;
        stateA = next % 128;
        // The value is returned only when both stateB + 119 and stateB + 152 are even. For
        // example, with stateB at 1 they are 120 and 152 (start becomes 34), so the field is
        // returned and stateA ends at 34.
        if (next % 2 == 0)
        {
            ByteNumber valueNumber = this.valueNumber;
            start += 33;
            stateA = start % 128;
            if (start % 2 == 0)
            {
                return valueNumber;
            }
        }
        try
        {
            throw null;
        }
        catch (Throwable t)
        {
            throw t;
        }
    }

    public final CipherProvider getCipher()
    {
        // Moves stateB to (stateA + 5) % 128 and stateA on by a further 101; the field is returned
        // only when that second sum is even.
        int next = stateA + 5;
        int rem = next % 128;
        stateB = rem;
        int parity = next % 2;
        CipherProvider cipher = this.cipher;
        next = rem + 101;
        stateA = next % 128;
        if (next % 2 == 0)
        {
            return cipher;
        }
        try
        {
            throw null;
        }
        catch (Throwable t)
        {
            throw t;
        }
    }

    public final Chain getChainA()
    {
        // Advances stateA and then stateB, but unlike most accessors it returns chainA whatever
        // their parity.
        int next = stateB + 35;
        int rem = next % 128;
        stateA = rem;
        int parity = next % 2;
        Chain chainA = this.chainA;
        next = rem + 109;
        stateB = next % 128;
        parity = next % 2;
        return chainA;
    }

    public final X500Name getNameA()
    {
        // Sets stateB from stateA + 77, and a return happens only when the first sum is odd and
        // the later sum with 63 added is even.
        int next = stateA + 77;
        int rem = next % 128;
        stateB = rem;
        X500Name nameA = this.nameA;
        if (next % 2 == 0)
        {
            try
            {
                int x = 91 / 0;
            }
            catch (Throwable t)
            {
                throw t;
            }
        }
        rem += 63;
        stateA = rem % 128;
        if (rem % 2 == 0)
        {
            return nameA;
        }
        try
        {
            throw null;
        }
        catch (Throwable t)
        {
            throw t;
        }
    }

    public final X500Name getNameB()
    {
        // Both counter updates start from the same saved stateA, so stateB ends at (stateA + 33) %
        // 128 and the earlier value at +19 is overwritten.
        int start = stateA;
        int next = start + 19;
        stateB = next % 128;
        int parity = next % 2;
        X500Name nameB = this.nameB;
        next = start + 33;
        stateB = next % 128;
        if (next % 2 != 0)
        {
            return nameB;
        }
        try
        {
            int x = 12 / 0;
            return nameB;
        }
        catch (Throwable t)
        {
            throw t;
        }
    }

    public final Chain getChainB()
    {
        // Moves stateB to (stateA + 3) % 128 and then stateA on by 39; chainB is returned when
        // that last sum is even.
        int next = stateA + 3;
        int rem = next % 128;
        stateB = rem;
        int parity = next % 2;
        Chain chainB = this.chainB;
        next = rem + 39;
        stateA = next % 128;
        if (next % 2 == 0)
        {
            return chainB;
        }
        try
        {
            throw null;
        }
        catch (Throwable t)
        {
            throw t;
        }
    }

    public final DigestInfo getDigest()
    {
        // Only stateB changes here; an odd stateA + 9 lets the digest be returned directly.
        int next = stateA + 9;
        stateB = next % 128;
        DigestInfo digest = this.digest;
        if (next % 2 == 0)
        {
            try
            {
                int x = 46 / 0;
            }
            catch (Throwable t)
            {
                throw t;
            }
        }
        return digest;
    }

    public final Asn1OctetString getOctets()
    {
        // The keys sum to 1, so dispatch routes to unwrapOctets, which reads the field from the
        // instance passed in; the result is null when no element tagged 1 was parsed.
        return (Asn1OctetString)dispatch(new Object[] { this }, 979393833, -979393832, System.identityHashCode(this));
    }

    public final Asn1OctetString getOctetsZ()
    {
        // The field is read only on the branch where stateA + 65 is odd, and stateA then moves on
        // by a further 5.
        int next = stateA + 65;
        int rem = next % 128;
        stateB = rem;
        if (next % 2 != 0)
        {
            Asn1OctetString octetsZ = this.octetsZ;
            rem += 5;
            stateA = rem % 128;
            int parity = rem % 2;
            return octetsZ;
        }
        try
        {
            throw null;
        }
        catch (Throwable t)
        {
            throw t;
        }
    }

    public final EntryRegistry getRegistry()
    {
        // As in getNameB, both updates start from the saved stateA, so stateB ends at (stateA +
        // 91) % 128; registry is null unless a tag 3 element was parsed.
        int start = stateA;
        int next = start + 69;
        stateB = next % 128;
        int parity = next % 2;
        EntryRegistry registry = this.registry;
        next = start + 91;
        stateB = next % 128;
        parity = next % 2;
        return registry;
    }

    @Override
    public final PayloadWriter toPayloadWriter()
    {
        // Builds the name of the first flag; when FeatureFlags.getValue has no value for it, the
        // original parsed sequence is returned and nothing is rebuilt.
        byte mask = (byte)(Gravity.getAbsoluteGravity(0, 0) + 98);
        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int lengthKey = (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) - 40;
        int startKey = 1019374869 - Long.signum(SystemClock.elapsedRealtime());
        int indexKey = -2146378639 - (ViewConfiguration.getPressedStateDuration() >> 16);
        short delta = (short)(Color.rgb(0, 0, 0) + 16777216);
        Object[] flagName = new Object[1];
        decodeString(mask, lengthKey, startKey, indexKey, delta, flagName);
        if (FeatureFlags.getValue(((String)flagName[0]).intern()) == null)
        {
            return sequence;
        }

        // A second flag name is decoded; if that flag is set, the original sequence is also
        // returned, after the counter update below.
        mask = (byte)(98 - TextUtils.getCapsMode("", 0, 0));
        lengthKey = (ViewConfiguration.getLongPressTimeout() >> 16) - 40;
        startKey = 1019374868 - KeyEvent.getDeadChar(0, 0);
        indexKey = -2146378639 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
        delta = (short)(ViewConfiguration.getDoubleTapTimeout() >> 16);
        Object[] overrideName = new Object[1];
        decodeString(mask, lengthKey, startKey, indexKey, delta, overrideName);
        if (FeatureFlags.isSet(((String)overrideName[0]).intern()))
        {
            int next = stateB + 67;
            stateA = next % 128;
            if (next % 2 != 0)
            {
                try
                {
                    int x = 20 / 0;
                }
                catch (Throwable t)
                {
                    throw t;
                }
            }
            return sequence;
        }

        // Rebuilds the sequence in the constructor's reading order, so reparsing the output finds
        // every field at the index the constructor expects.
        Asn1EncodableVector numStructItems = new Asn1EncodableVector();
        // A leading number of 0 is omitted instead of written, which matches the constructor
        // treating a missing leading element as 0.
        if (!tagNumber.hasValue(0))
        {
            numStructItems.add(new DispatchNode(true, 0, tagNumber));
        }

        numStructItems.add(valueNumber);
        numStructItems.add(cipher);
        numStructItems.add(chainA);
        // The two names go back into their own two-element sequence, mirroring the nested sequence
        // read at offset + 4.
        Asn1EncodableVector names = new Asn1EncodableVector(2);
        names.add(nameA);
        names.add(nameB);
        numStructItems.add(new DerSequence(names));
        Chain chainB = this.chainB;
        // A null chainB is written as an empty sequence, so the digest still lands at the same
        // index.
        if (chainB != null)
        {
            int next = stateB + 3;
            stateA = next % 128;
            int parity = next % 2;
            numStructItems.add(chainB);
            if (parity != 0)
            {
                try
                {
                    throw null;
                }
                catch (Throwable t)
                {
                    throw t;
                }
            }
        }
        else
        {
            numStructItems.add(new DerSequence());
        }
        numStructItems.add(digest);
        // Optional items are written in ascending tag order (1, 2, 3), whatever order they had in
        // the input. Tag 3 is wrapped with true like the leading number, while tags 1 and 2 use
        // false.
        if (octets != null)
        {
            numStructItems.add(new DispatchNode(false, 1, octets));
        }
        if (octetsZ != null)
        {
            numStructItems.add(new DispatchNode(false, 2, octetsZ));
        }
        if (registry != null)
        {
            numStructItems.add(new DispatchNode(true, 3, registry));
        }
        return new DerSequence(numStructItems);
    }

    // Decodes an obfuscated string into result[0].
    private static void decodeString(byte mask, int lengthKey, int startKey, int indexKey, short delta, Object[] result)
    {
        try
        {
            DecodeState state = new DecodeState();
            StringBuilder sb = new StringBuilder();
            // The length is computed from lengthKey and mixKey by a static two-int method that
            // ReflectionCache resolves; the Method is looked up once and then reused under the key
            // 1450409688.
            int base = ListItemHolder.mixKey;
            Throwable th;
            decode:
            {
                int count;
                try
                {
                    Object[] args = new Object[2];
                    args[1] = base;
                    args[0] = lengthKey;
                    Map cache = ReflectionCache.cache;
                    Object method = cache.get(1450409688);
                    if (method == null)
                    {
                        Class type = (Class)ReflectionCache.resolveClass(67 - View.getDefaultSize(0, 0),
                                (char)(38992 - AndroidCharacter.getMirror('0')),
                                829 - ExpandableListView.getPackedPositionType(0L));
                        byte first = (byte)(seed & 5);
                        byte second = (byte)(first - 1);
                        Object[] methodName = new Object[1];
                        decodeSeed(first, second, second, methodName);
                        method = type.getMethod((String)methodName[0], int.class, int.class);
                        // The same cache key is used again below for the index lookup, so both
                        // call sites share one resolved Method after whichever of them runs first.
                        cache.put(1450409688, method);
                    }
                    count = (Integer)((Method)method).invoke(null, args);
                }
                catch (Throwable t)
                {
                    th = t;
                    break decode;
                }

                int flag;
                // A length of -1 leads to recomputing it from the tables only when the counterB
                // parity check also passes; in every other case flag stays 0 and count is used as
                // returned.
                if (count == -1)
                {
                    int next = counterB + 81;
                    counterA = next % 128;
                    flag = next % 2 != 0 ? 0 : 1;
                }
                else
                {
                    flag = 0;
                }

                if (flag != 0)
                {
                    int before = counterA;
                    int next = before + 61;
                    counterB = next % 128;
                    int parity = next % 2;
                    byte[] data = ListItemHolder.dataBytes;
                    if (data != null)
                    {
                        before += 113;
                        counterB = before % 128;
                        int length = data.length;
                        byte[] converted = new byte[length];
                        // Each byte is mapped through a one-argument static method, resolved once
                        // and cached under 41066018. The mapped copy only decides that the byte
                        // branch is taken, because the lookup below reads the raw dataBytes.
                        for (int i = 0; i < length; i++)
                        {
                            byte converted1;
                            try
                            {
                                Object[] args = { (int)data[i] };
                                Map cache = ReflectionCache.cache;
                                Object method = cache.get(41066018);
                                if (method == null)
                                {
                                    Class type = (Class)ReflectionCache.resolveClass(27 - (ViewConfiguration.getTouchSlop() >> 8),
                                            (char)(52538 - (android.os.Process.getThreadPriority(0) + 20 >> 6)),
                                            (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 2165);
                                    byte zero = (byte)0;
                                    Object[] methodName = new Object[1];
                                    decodeSeed(zero, zero, zero, methodName);
                                    method = type.getMethod((String)methodName[0], int.class);
                                    cache.put(41066018, method);
                                }
                                converted1 = (Byte)((Method)method).invoke(null, args);
                            }
                            catch (Throwable t)
                            {
                                th = t;
                                break decode;
                            }
                            converted[i] = converted1;
                        }
                        data = converted;
                    }

                    if (data != null)
                    {
                        byte[] dba = ListItemHolder.dataBytes;
                        int key = ListItemHolder.keyValue;
                        int res;
                        try
                        {
                            Object[] args = new Object[2];
                            args[1] = key;
                            args[0] = indexKey;
                            Map cache = ReflectionCache.cache;
                            Object method = cache.get(1450409688);
                            if (method == null)
                            {
                                int classKey = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 67;
                                long packed = ExpandableListView.getPackedPositionForChild(0, 0);
                                Class type = (Class)ReflectionCache.resolveClass(classKey,
                                        (char)(38943 - Long.signum(packed)),
                                        (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 829);
                                byte first = (byte)(seed & 5);
                                byte second = (byte)(first - 1);
                                Object[] methodName = new Object[1];
                                decodeSeed(first, second, second, methodName);
                                method = type.getMethod((String)methodName[0], int.class, int.class);
                                cache.put(1450409688, method);
                            }
                            res = (Integer)((Method)method).invoke(null, args);
                        }
                        catch (Throwable t)
                        {
                            th = t;
                            break decode;
                        }
                        // The new length adds the unmasked mixKey to a table entry that the second
                        // reflected call selects from indexKey and keyValue.
                        count = (byte)((byte)(int)(dba[res] ^ 0xf0a445a3044a0a79L)
                                + (int)(mixKey ^ 0xf0a445a3044a0a79L));
                    }
                    else
                    {
                        count = (short)((short)(int)(shortTable[indexKey + (int)(ListItemHolder.keyValue ^ 0xf0a445a3044a0a79L)]
                                ^ 0xf0a445a3044a0a79L) + (int)(mixKey ^ 0xf0a445a3044a0a79L));
                    }
                }

                // A length of zero or less skips character building, so result[0] receives an
                // empty string.
                if (count > 0)
                {
                    // The starting table index is derived from indexKey, the length and keyValue,
                    // and it is one higher when the length came from the tables.
                    state.index = indexKey + count - 2
                            + (int)(ListItemHolder.keyValue ^ 0xf0a445a3044a0a79L) + (flag != 0 ? 1 : 0);
                    int key = ListItemHolder.nameKey;
                    Object retObj;
                    try
                    {
                        // The first character comes from a four-argument reflected method cached
                        // under 1865008631. That method gets the shared state and the builder, and
                        // the state.current it leaves is appended and becomes the previous
                        // character.
                        Object[] args = new Object[4];
                        args[3] = sb;
                        args[2] = key;
                        args[1] = startKey;
                        args[0] = state;
                        Map cache = ReflectionCache.cache;
                        Object method = cache.get(1865008631);
                        if (method == null)
                        {
                            int classKey = (android.os.Process.myPid() >> 22) + 41;
                            char classChar = (char)(TextUtils.indexOf("", '0', 0, 0) + 1);
                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            Class type = (Class)ReflectionCache.resolveClass(classKey, classChar,
                                    (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 182);
                            method = type.getMethod("", Object.class, int.class, int.class, Object.class);
                            cache.put(1865008631, method);
                        }
                        retObj = ((Method)method).invoke(null, args);
                    }
                    catch (Throwable t)
                    {
                        th = t;
                        break decode;
                    }
                    ((StringBuilder)retObj).append(state.current);
                    state.prev = state.current;

                    // A masked copy of dataBytes is made only to decide whether the byte table or
                    // shortTable supplies the remaining characters.
                    byte[] dataBytes = ListItemHolder.dataBytes;
                    if (dataBytes != null)
                    {
                        int length = dataBytes.length;
                        byte[] dba = new byte[length];
                        for (int i3 = 0; i3 < length; i3++)
                        {
                            int idx = counterA + 41;
                            counterB = idx % 128;
                            int parity = idx % 2;
                            dba[i3] = (byte)(int)(dataBytes[i3] ^ 0xf0a445a3044a0a79L);
                        }
                        dataBytes = dba;
                    }

                    int useBytes;
                    if (dataBytes != null)
                    {
                        int idx = counterA + 109;
                        counterB = idx % 128;
                        int parity = idx % 2;
                        useBytes = 1;
                    }
                    else
                    {
                        useBytes = 0;
                    }

                    // Starting at 1 accounts for the first character already appended, so the loop
                    // adds count - 1 more.
                    state.pos = 1;
                    while (state.pos < count)
                    {
                        int before = counterB;
                        int next = before + 45;
                        counterA = next % 128;
                        if (next % 2 != 0)
                        {
                            try
                            {
                                throw null;
                            }
                            catch (Throwable t)
                            {
                                throw t;
                            }
                        }

                        if (useBytes != 0)
                        {
                            before += 121;
                            counterA = before % 128;
                            char prev;
                            int value;
                            if (before % 2 != 0)
                            {
                                byte[] table = ListItemHolder.dataBytes;
                                int idx = state.index;
                                state.index = idx >>> 0;
                                byte rcA = (byte)(int)(table[idx] - -1106683041972352391L);
                                prev = state.prev;
                                value = rcA % delta;
                            }
                            else
                            {
                                byte rcA = (byte)(int)(ListItemHolder.dataBytes[state.index--] ^ 0xf0a445a3044a0a79L);
                                prev = state.prev;
                                value = rcA + delta;
                            }
                            // Each character is the previous one plus the masked table-derived
                            // value, so every character depends on all the ones before it; the
                            // table index moves downward as it is read.
                            state.current = (char)(prev + ((byte)value ^ mask));
                        }
                        else
                        {
                            short entry = (short)(int)(shortTable[state.index--] ^ 0xf0a445a3044a0a79L);
                            state.current = (char)(state.prev + ((short)(entry + delta) ^ mask));
                        }

                        sb.append(state.current);
                        state.prev = state.current;
                        state.pos++;
                    }
                }

                // The text is returned through the array slot, because the method itself returns
                // nothing.
                result[0] = sb.toString();
                return;
            }

            // Reflected calls wrap whatever the target throws, so the cause is rethrown when
            // present to surface the original exception to callers.
            Throwable thCause = th.getCause();
            if (thCause != null)
            {
                throw thCause;
            }
            throw th;
        }
        catch (Throwable t)
        {
            // sneakyThrow lets any throwable, checked ones included, leave this method without
            // being declared or wrapped.
            throw sneakyThrow(t);
        }
    }

    /**
     * Counters used only by decodeString, independent of the accessor counters below.
     */
    private static int counterA = 0;
    private static int counterB = 1;
    /**
     * Shared by every instance's accessors and by unwrapOctets and wrap; each call moves them, so
     * results that depend on their parity depend on the order of earlier calls.
     */
    private static int stateA = 0;
    private static int stateB = 1;
    private static int keyValue = 2074422879;
    private static int mixKey = 71961130;
    private static int nameKey = -948463326;
    /**
     * Replaced with 195 by initKeys, so decodeString passes 195 & 5 = 1 and 0 to decodeSeed.
     */
    private static int seed = 0;
    private static byte[] keyBytes = null;
    private static byte[] dataBytes = new byte[]{};

    /**
     * The bitwise terms reduce to p1 + p2, and p3 has no effect. A sum of 1 selects unwrapOctets
     * and any other sum selects wrap; for example, 979393833 + -979393832 = 1.
     */
    public static Object dispatch(Object[] args, int p1, int p2, int p3)
    {
        int notP2 = ~p2;
        int neitherP1P3 = ~(p1 | p3);
        int notP1 = ~p1;
        int p1NotP2 = ~(notP1 | p2);
        // Opaque predicate choosing the handler for the given keys
        if (p1 * -813 + p2 * 408 + (~(notP2 | p1) | neitherP1P3) * -814
                + (~(notP2 | ~p3) | p1NotP2 | neitherP1P3) * 407
                + (~(notP1 | p3) | p1NotP2 | ~(p2 | p3)) * 407 != 1)
        {
            return wrap(args);
        }
        else
        {
            return unwrapOctets(args);
        }
    }

    /**
     * Expects args[0] to be an instance and returns its octets field; it is reached from
     * getOctets.
     */
    private static Object unwrapOctets(Object[] args)
    {
        ListItemHolder instance = (ListItemHolder) args[0];

        ListItemHolder.stateB = (stateA + 41) % 128;
        if ((ListItemHolder.stateA + 41) % 2 == 0)
        {
            try
            {
                throw null;
            }
            catch (Throwable t)
            {
                throw t;
            }
        }
        return instance.octets;
    }

    /**
     * Accepts an instance, null, or anything Asn1Sequence.getInstance can turn into a sequence,
     * and parses only in the last case.
     */
    private static Object wrap(Object[] args)
    {
        Object instance = args[0];

        int next = stateA + 3;
        int rem = next % 128;
        ListItemHolder.stateB = rem;
        if (next % 2 == 0)
        {
            try
            {
                int x = 40 / 0;
            }
            catch (Throwable t)
            {
                throw t;
            }
        }

        if (instance instanceof ListItemHolder)
        {
            ListItemHolder holder = (ListItemHolder) instance;
            rem += 107;
            ListItemHolder.stateA = rem % 128;
            int parity = rem % 2;
            return holder;
        }

        // Null input yields null without parsing; other input is converted to a sequence, and the
        // constructor validates it.
        return instance != null
                ? new ListItemHolder(Asn1Sequence.getInstance(instance))
                : null;
    }

    /**
     * Fills lengthSeed * 4 + 1 bytes; the first is h0, and each later byte subtracts the next
     * keyBytes entry, read from index h2 onward.
     */
    private static void decodeSeed(int base, byte lengthSeed, byte offsetSeed, Object[] result)
    {
        int h0 = 105 - base * 3;
        int h1 = lengthSeed * 4 + 1;
        int h2 = 4 - offsetSeed * 4;
        byte[] keys = ListItemHolder.keyBytes;

        byte[] out = new byte[h1];
        int count = h1 - 1;

        int i = -1;

        // The key-read loop below only runs when count is above zero, so a lengthSeed of 0 writes
        // the single byte h0 and never touches keyBytes.
        if (keys == null)
        {
            h0 = count + -h2;
            h2++;
        }

        while (true)
        {
            ++i;
            out[i] = (byte) h0;
            if (i == count)
            {
                break;
            }

            byte k = keys[h2];
            ++h2;

            h0 += -k;
        }

        // The hibyte constructor with 0 maps each byte b to the char b & 0xff.
        result[0] = new String(out, 0);
    }

    /**
     * Sets the key bytes to an empty array and the seed to 195, replacing the field initializers.
     */
    static void initKeys()
    {
        keyBytes = new byte[0];
        ListItemHolder.seed = 195;
    }

    private static short[] shortTable;

    /**
     * Static initializers run in textual order, so this block runs after the field initializers
     * above. If it came first, those initializers would reset keyBytes to null and seed to 0.
     */
    static
    {
        initKeys();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
