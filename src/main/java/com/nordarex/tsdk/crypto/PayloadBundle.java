/*
 * Parses, stores, serialises and compares a bundle made of an int count, two longs, a boolean
 * flag, a list of Entry records, a list of SecureBlob records and an attached TaggedPayload.
 * fromBytes passes two byte arrays through createWithPayload: the first becomes the bundle via
 * parse, and the second is read into the TaggedPayload. parse accepts a bundle, a DataInputStream,
 * a byte array or an InputStream, and every non-bundle input ends up in the DataInputStream
 * branch. toBytes writes the fields in the order that branch reads them, which is what lets copyOf
 * and clone copy by round-tripping through bytes. All methods share the static counters
 * cursorIndex, cursorStep, cursorPos and cursorLast, each advanced modulo 128, and several
 * branches depend on their parity.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PayloadBundle extends BaseBlob {
    /**
     * Number of entries read from the stream; parse reads one fewer SecureBlob than this, so a
     * count of 3 means 3 entries and 2 blobs.
     */
    private final int count;
    /**
     * Wrapped unmodifiable by the constructor, so parse's list can't be changed through this
     * field.
     */
    private List<Entry> entries;
    private List<SecureBlob> blobs;
    private final long secondLong;
    private long firstLong = 0L;
    /**
     * Set only by createWithPayload; it is left out of equals, hashCode and toBytes, so copies
     * lose it.
     */
    private TaggedPayload payload;
    private final boolean flag;

    /**
     * Both arrays travel in one Object array; an IOException from parsing still escapes, because
     * createWithPayload rethrows every Throwable unchecked.
     */
    public static PayloadBundle fromBytes(byte[] bArr, byte[] bArr2) throws IOException {
        return (PayloadBundle) createWithPayload(new Object[]{bArr, bArr2}, 640136264, -640136264,
                (int) System.currentTimeMillis());
    }

    private PayloadBundle(int i, List<Entry> list, List<SecureBlob> list2, long j, long j2, boolean z) {
        super(true);
        this.count = i;
        this.entries = Collections.unmodifiableList(list);
        this.blobs = Collections.unmodifiableList(list2);
        this.firstLong = j;
        this.secondLong = j2;
        this.flag = z;
    }

    /**
     * Element 0 must be the bundle bytes and element 1 the payload bytes; a wrong element type
     * fails the cast and is rethrown as is.
     */
    public static Object createWithPayload(Object[] objArr, int i, int i2, int i3) {
        try {
            byte[] bArr = (byte[]) objArr[0];
            byte[] bArr2 = (byte[]) objArr[1];
            int i4 = cursorPos + 103;
            cursorLast = i4 % 128;
            int i5 = i4 % 2;
            // A byte array goes through parse's byte[] branch, which wraps it in a DataInputStream
            // and closes it afterwards.
            PayloadBundle parse = PayloadBundle.parse(bArr);
            Object[] args = {bArr2};
            int timestamp = (int) System.currentTimeMillis();
            Object result = TaggedPayload.readPayload(args, 1199939683, -1199939683, timestamp);
            parse.payload = (TaggedPayload) result;
            int i6 = cursorLast + 111;
            cursorPos = i6 % 128;
            int i7 = i6 % 2;
            return parse;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns the count only when the advanced counter is even. For example, with cursorPos 0, i
     * is 49, cursorLast becomes 49 and next is 148, which is even, so 148 % 128 = 20 is stored and
     * the count is returned; an odd value reaches throw null instead.
     */
    public final int count() {
        int i = cursorPos + 49;
        int i1 = cursorLast = i % 128;
        int i2 = i % 2;
        int i3 = this.count;
        int next = i1 + 99;
        cursorPos = next % 128;
        if (next % 2 == 0) {
            return i3;
        }
        throw null;
    }

    /**
     * Chooses one entry by counter parity, has Entry.create turn it into an EncryptedBlob2, and
     * pairs that with the count in a new TaggedPayload. Synchronisation is per instance, while the
     * counters it touches are static.
     */
    public final synchronized TaggedPayload buildPayload() {
        int count = this.count;
        Entry entry = pickEntry();
        Object[] entryArgs = new Object[]{entry};
        EncryptedBlob2 encryptedBlob = (EncryptedBlob2) Entry.create(entryArgs, 1072260895, -1072260894,
                System.identityHashCode(entry));
        TaggedPayload taggedPayload = new TaggedPayload(count, encryptedBlob);
        int step = cursorPos + 21;
        cursorLast = step % 128;
        int parity = step % 2;
        return taggedPayload;
    }

    /**
     * The inputs are checked in the order bundle, DataInputStream, byte array, InputStream; any
     * other type fails.
     */
    public static PayloadBundle parse(Object obj) throws IOException {
        if (!(obj instanceof PayloadBundle)) {
            if (obj instanceof DataInputStream) {
                int step = cursorLast + 123;
                cursorPos = step % 128;
                int parity = step % 2;
                DataInputStream dis = (DataInputStream) obj;
                // The leading int must be 0, which is the value toBytes writes first; any other
                // value stops parsing before the other fields are read.
                int version = dis.readInt();
                if (version != 0) {
                    Object[] message = new Object[1];
                    decodeString("", 34 - TextUtils.lastIndexOf("", '0', 0, 0), message);
                    throw new IllegalStateException(((String) message[0]).intern());
                }
                // A zero or negative count makes both read loops skip, which yields a bundle with
                // empty lists.
                int parsed = dis.readInt();
                long l1 = dis.readLong();
                long l2 = dis.readLong();
                boolean b = dis.readBoolean();
                List<Entry> list = new ArrayList<>();
                List<SecureBlob> blobs = new ArrayList<>();
                int listStep = cursorLast + 21;
                cursorPos = listStep % 128;
                int listParity = listStep % 2;
                int i = 0;
                // On the odd-step branch each pass reads one Entry in stream order and advances i
                // by one, so exactly the counted number of entries is read.
                while (i < parsed) {
                    int entryStep = cursorPos + 41;
                    cursorLast = entryStep % 128;
                    if (entryStep % 2 == 0) {
                        list.add(Entry.read(obj));
                        i += 80;
                        continue;
                    }
                    list.add(Entry.read(obj));
                    i++;
                }
                int motion = 0;
                // Reads count minus one blobs after all entries, so a count of 1 or less reads
                // none.
                while (motion < parsed - 1) {
                    int blobStep = cursorLast + 31;
                    cursorPos = blobStep % 128;
                    int blobParity = blobStep % 2;
                    blobs.add(SecureBlob.fromInput(obj));
                    motion++;
                }
                // l1 is passed as firstLong and l2 as secondLong, which matches toBytes writing
                // firstLong before secondLong.
                return new PayloadBundle(parsed, list, blobs, l1, l2, b);
            } else if (obj instanceof byte[]) {
                byte[] bytes = (byte[]) obj;
                // The finally block closes the wrapping stream even when parsing throws; the
                // recursive call takes the DataInputStream branch.
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));
                try {
                    return parse(stream);
                } finally { stream.close(); }
            } else if (obj instanceof InputStream) {
                // StreamUtils.dispatch turns the stream into a byte array, which is then parsed as
                // bytes; the given stream is not closed here.
                return parse((byte[]) StreamUtils.dispatch(new Object[]{(InputStream) obj}, 1259270158, -1259270155, (int) System.currentTimeMillis()));
            } else {
                // Null also lands here, since it matches no instanceof test, and append(obj) then
                // adds the text "null" after the decoded prefix.
                StringBuilder builder = new StringBuilder();
                float complexToFloat = TypedValue.complexToFloat(0);
                Object[] message = new Object[1];
                decodeString("", 13 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1), message);
                throw new IllegalArgumentException(builder.append(((String) message[0]).intern()).append(obj).toString());
            }
        }
        int step = cursorLast + 63;
        cursorPos = step % 128;
        int parity = step % 2;
        // An existing bundle is returned as the same object, not copied.
        return (PayloadBundle) obj;
    }

    /**
     * Even step picks index 1 and odd step index 0. With cursorPos 0 the step is 71, which is odd,
     * so entry 0 is used; with cursorPos 1 the step is 72, so entry 1 is used, and that needs at
     * least two entries or get throws IndexOutOfBoundsException.
     */
    private Entry pickEntry() {
        int step = cursorPos + 71;
        cursorLast = step % 128;
        if (step % 2 == 0) {
            return entries.get(1);
        }
        return entries.get(0);
    }

    /**
     * Mixes the same fields that equals compares, using multiplier 31 and leaving payload out, so
     * equal bundles hash alike. For example, count 2 with flag true starts at 2 * 31 + 1 = 63;
     * each long is folded by XOR-ing its high and low 32 bits.
     */
    @Override
    public final int hashCode() {
        int i = cursorPos + 79;
        cursorLast = i % 128;
        int j = i % 2;
        int hash = count * 31;
        if (flag) {
            int flagStep = cursorPos + 11;
            cursorLast = flagStep % 128;
            int flagParity = flagStep % 2;
            hash += 1;
        }
        hash = hash * 31 + entries.hashCode();
        hash = hash * 31 + blobs.hashCode();
        hash = (int) (secondLong ^ (secondLong >>> 32)) + hash * 31;
        hash = (int) (firstLong ^ (firstLong >>> 32)) + hash * 31;
        cursorLast = (cursorPos + 45) % 128;
        if ((cursorPos + 45) % 2 != 0) {
            return hash;
        }
        throw null;
    }

    /**
     * Writes int 0, count, firstLong, secondLong, flag, every entry and then every blob, and the
     * last dispatch returns the bytes. No list sizes are written, so parse reads the lists back
     * correctly only when there are count entries and count minus one blobs.
     */
    @Override
    public final synchronized byte[] toBytes() throws IOException {
        int step = cursorLast + 25;
        cursorPos = step % 128;
        int parity = step % 2;
        ByteSink3 sink = (ByteSink3) ByteSink3.dispatch(new Object[0], 1164691696, -1164691693, (int) System.currentTimeMillis());
        ByteSink3 s1 = (ByteSink3) ByteSink3.dispatch(new Object[]{sink, Integer.valueOf(0)}, -2000105770, 2000105777, 0);
        int countValue = this.count;
        ByteSink3 s2 = (ByteSink3) ByteSink3.dispatch(new Object[]{s1, Integer.valueOf(countValue)}, -2000105770, 2000105777, countValue);
        ByteSink3 s3 = (ByteSink3) ByteSink3.dispatch(new Object[]{s2, Long.valueOf(firstLong)}, -2104666381, 2104666381, System.identityHashCode(s2));
        ByteSink3 s4 = (ByteSink3) ByteSink3.dispatch(new Object[]{s3, Long.valueOf(secondLong)}, -2104666381, 2104666381, System.identityHashCode(s3));
        ByteSink3 s5 = (ByteSink3) ByteSink3.dispatch(new Object[]{s4, Boolean.valueOf(flag)}, 741707755, -741707751, System.identityHashCode(s4));
        Iterator<Entry> itEntries = entries.iterator();
        while (itEntries.hasNext()) {
            int cL = cursorPos + 71;
            cursorLast = cL % 128;
            int cLParity = cL % 2;
            ByteSink3.dispatch(new Object[]{s5, itEntries.next()}, 1965437814, -1965437808, System.identityHashCode(s5));
        }
        Iterator<SecureBlob> itBlobs = blobs.iterator();
        while (itBlobs.hasNext()) {
            int cP = cursorLast + 93;
            cursorPos = cP % 128;
            int cPParity = cP % 2;
            ByteSink3.dispatch(new Object[]{s5, itBlobs.next()}, 1965437814, -1965437808, System.identityHashCode(s5));
        }
        byte[] result = (byte[]) ByteSink3.dispatch(new Object[]{s5}, 567195956, -567195955, System.identityHashCode(s5));
        return result;
    }

    /**
     * Compares class, count, flag, both longs and then both lists element by element; the attached
     * payload does not take part.
     */
    @Override
    public final boolean equals(Object obj) {
        int step = cursorPos + 85;
        cursorLast = step % 128;
        if (step % 2 == 0) {
            // always throws ArithmeticException
            int trap = 9 / 0;
            if (this == obj) return true;
        } else if (this == obj) {
            return true;
        }
        if (obj != null) {
            // The class must match exactly rather than through instanceof; since the class is
            // final, only other PayloadBundle objects can pass.
            if ((PayloadBundle.class == obj.getClass())) {
                PayloadBundle other = (PayloadBundle) obj;
                if (this.count != other.count) return false;
                if (this.flag != other.flag) return false;
                if ((this.secondLong != other.secondLong)) return false;
                if (this.firstLong != other.firstLong) {
                    int mismatchStep = cursorPos + 107;
                    cursorLast = mismatchStep % 128;
                    int mismatchParity = mismatchStep % 2;
                    return false;
                }
                if (!entries.equals(other.entries)) return false;
                return blobs.equals(other.blobs);
            }
        }
        return false;
    }

    /**
     * Makes a deep copy by serialising with toBytes and parsing the result, so the copy shares no
     * list objects but has no payload. Checked failures are wrapped in RuntimeException with the
     * original message and cause.
     */
    private static PayloadBundle copyOf(PayloadBundle bundle) {
        int step = cursorLast + 43;
        cursorPos = step % 128;
        int parity = step % 2;
        PayloadBundle parsed;
        try {
            parsed = parse(bundle.toBytes());
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        cursorPos = (cursorLast + 61) % 128;
        if ((cursorLast + 61) % 2 == 0) return parsed;
        // always throws ArithmeticException
        int trap = 97 / 0;
        return parsed;
    }

    /**
     * Copies through copyOf rather than super.clone, so no Cloneable interface is needed.
     */
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        cursorLast = (cursorPos + 93) % 128;
        PayloadBundle result = copyOf(this);
        cursorPos = (cursorLast + 121) % 128;
        if ((cursorLast + 121) % 2 != 1) return result;
        // always throws ArithmeticException
        int trap = 33 / 0;
        return result;
    }

    /**
     * These four chars are the per-round keys that decodeString feeds into its pair transforms.
     */
    private static char keyZ, keyTitle, keyNav, keyLong;
    private static int decodeSeed;
    /**
     * Filled by initStatics and read by decodeChunk.
     */
    private static byte[] decodeTable;
    // control-flow counters
    private static int cursorIndex, cursorStep, cursorPos, cursorLast;

    static {
        // Runs before the counters and keys are assigned, so decodeTable and decodeSeed are set
        // first.
        initStatics();
        cursorIndex = 0;
        cursorStep = 1;
        cursorPos  = 0;
        cursorLast = 1;
        keyZ = '\ued1a';
        keyTitle = '\u67a1';
        keyNav = '\ue850';
        keyLong = '\u809f';
    }

    /**
     * Fills a buffer of length * 4 + 1 bytes: the first byte is the starting key, and each later
     * byte is the previous one plus the next table byte. The buffer becomes a String with a high
     * byte of 0, so each char is one byte read as 0 to 255. With length 0 only one byte is
     * written, and the table is never read.
     */
    private static void decodeChunk(short length, short offset, int seed, Object[] sink) {
        int key = 110 - seed * 2;
        int j = length * 4 + 1;
        byte[] table = decodeTable;
        int idx = offset * 4 + 4;
        byte[] buffer = new byte[j];
        int i;
        if (table == null) {
            int start = idx;
            idx++;
            i = 0;
            key = j + start;
        } else {
            i = 0;
        }
        while (true) {
            int next = i + 1;
            buffer[i] = (byte) key;
            if (next == j) {
                sink[0] = new String(buffer, 0);
                return;
            }
            byte item = table[idx];
            idx++;
            i = next;
            key += item;
        }
    }

    // Decodes an encoded string pair by pair through reflective rounds.
    private static void decodeString(String raw, int count, Object[] out) {
        // A null raw string leaves source null, so source.length throws; like any failure here, it
        // is rethrown unchecked.
        try {
            char[] source;
            if (raw != null) {
                source = raw.toCharArray();
                int step = cursorStep + 41;
                cursorIndex = step % 128;
                int parity = step % 2;
            } else {
                source = null;
            }
            DecodeState state = new DecodeState();
            char[] result = new char[source.length];
            state.pos = 0;
            char[] pair = new char[2];
            // Chars are taken two at a time, so an odd-length source reads past the end on the
            // second char of the last pair.
            while (state.pos < source.length) {
                int pos = state.pos;
                pair[0] = source[pos];
                pos++;
                pair[1] = source[pos];
                int step = cursorStep + 75;
                cursorIndex = step % 128;
                int parity = step % 2;
                int mask = 58224;
                // Runs sixteen rounds per pair: each round updates the second char from the first,
                // then the first from the updated second, and the mask drops by 40503 each round.
                for (int i4 = 0; i4 < 16; i4++) {
                    int roundStep = cursorStep + 47;
                    cursorIndex = roundStep % 128;
                    int roundParity = roundStep % 2;
                    char low = pair[1];
                    char high = pair[0];
                    // Because + binds tighter than ^, this is (high + mask) XOR ((high << 4) + the
                    // key XOR-ed with the constant and cut to a char).
                    int mixed = high + mask ^ (high << 4) + (char) (int) (keyTitle ^ 0x8c7f1b8cf2d29489L);
                    int shifted = high >>> 5;
                    Map<Integer, Object> cache = Reflector.cache;
                    char updated;
                    try {
                        // Both lookups use the same cache key, so whichever finds the method first
                        // stores it, and later rounds and pairs reuse that Method.
                        Object m1 = cache.get(278554171);
                        if (m1 == null) {
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            Class cl0 = (Class) Reflector.lookup((degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 43,
                                    (char) (Drawable.resolveOpacity(0, 0) + 52893), 339 - Color.red(0));
                            m1 = cl0.getMethod("", int.class, int.class, int.class, int.class);
                            cache.put(278554171, m1);
                        }
                        updated = (Character) ((Method) m1).invoke(null, (int) low, mixed, shifted, (int) keyZ);
                    } catch (Throwable t) {
                        // Reflective calls wrap exceptions in InvocationTargetException, so the
                        // cause is rethrown when present.
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    pair[1] = updated;
                    char first = pair[0];
                    // Mirrors the earlier mix, but uses the just-updated second char and keyNav.
                    int mixedBack = updated + mask ^ (updated << 4) + (char) (int) (keyNav ^ 0x8c7f1b8cf2d29489L);
                    int shiftedBack = updated >>> 5;
                    char restored;
                    try {
                        Object m2 = cache.get(278554171);
                        if (m2 == null) {
                            long packed = ExpandableListView.getPackedPositionForGroup(0);
                            int site = (packed < 0L ? -1 : packed == 0L ? 0 : 1) + 43;
                            char site2 = (char) (52893 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
                            long timeout = ViewConfiguration.getZoomControlsTimeout();
                            Class cl1 = (Class) Reflector.lookup(site, site2,
                                    340 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1));
                            m2 = cl1.getMethod("", int.class, int.class, int.class, int.class);
                            cache.put(278554171, m2);
                        }
                        restored = (Character) ((Method) m2).invoke(null, (int) first, mixedBack, shiftedBack, (int) keyLong);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    pair[0] = restored;
                    mask -= 40503;
                }
                int idx = state.pos;
                result[idx] = pair[0];
                result[idx + 1] = pair[1];
                try {
                    Map<Integer, Object> cache = Reflector.cache;
                    Object m3 = cache.get(575768547);
                    if (m3 == null) {
                        Class cl2 = (Class) Reflector.lookup(KeyEvent.normalizeMetaState(0) + 39,
                                (char) View.resolveSizeAndState(0, 0, 0), ImageFormat.getBitsPerPixel(0) + 1741);
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        decodeChunk(zero, zero, zero, name);
                        // The method name comes from decodeChunk called with all-zero arguments,
                        // and the Method is cached under its own key.
                        m3 = cl2.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(575768547, m3);
                    }
                    ((Method) m3).invoke(null, state, state);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            // Keeps the first count chars, so count must lie between 0 and the source length or
            // the String constructor throws.
            String built = new String(result, 0, count);
            out[0] = built;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    static void initStatics() {
        decodeTable = new byte[] {};
        decodeSeed = 98;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so checked throwables leave without being declared; returning
        // RuntimeException lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
