package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * Its state is either the unparsed bytes in data or the parsed elements, never both for long: data
 * stays non-null until ensureParsed succeeds, and after that it stays null.
 */
final class ByteEntryList extends Asn1Sequence
{
    private static int flagValue;
    // Opaque counters; they only steer branches that are never meant to run.
    private static int stateIndex;
    private static int stateBase;
    private static int navIndex;
    private static int navNext;
    private static char charA;
    private static char charB;
    private static char charC;
    private static char charD;
    
    static {
        // initStatics runs first so that scratch is non-null before decodeName can read it.
        initStatics();
        ByteEntryList.stateIndex = 0;
        ByteEntryList.stateBase = 1;
        ByteEntryList.navIndex = 0;
        ByteEntryList.navNext = 1;
        ByteEntryList.charA = '\u4066';
        ByteEntryList.charB = '\ub12d';
        ByteEntryList.charC = '\ubf64';
        ByteEntryList.charD = '\ub2bf';
    }
    
    /**
     * The constructor keeps this as the caller's array reference, so the caller must not change
     * the array afterwards. Reads and the reset to null happen inside synchronized methods.
     */
    private byte[] data;
    /**
     * This table holds the step values decodeName adds between bytes; initStatics sets it to an
     * empty array.
     */
    private static byte[] scratch;
    
    // Routes to the write helper or the iterator helper depending on the key pair.
    public static Object dispatch(final Object[] array, final int n, final int n2, final int n3) {
        final int notN3 = ~n3;
        final int notN2 = ~n2;
        // Reduced bit by bit, the expression equals n + n2, and n3 has no effect. For iterator(),
        // -1370027270 + 1370027271 = 1, so it gets iteratorHelper. For encode(), -1544766512 +
        // 1544766512 = 0, so it gets writeImpl. Changing a caller's pair can send it to a helper
        // whose array layout does not match.
        if (n * 165 + n2 * -163 + (~(notN3 | n2) | n) * -328 + (n | n3) * 164
                + (~(n | notN3 | n2) | (~(n3 | notN2) | ~(~n | notN2))) * 164 != 1) {
            return writeImpl(array);
        }
        return iteratorHelper(array);
    }
    
    // Decodes an obfuscated string; the cipher rounds run through reflectively loaded methods.
    private static void decodeString(final String s, final int n, final Object[] array) {
        try {
            // A null s yields a null value, and the next line then fails with
            // NullPointerException.
            final char[] value = s != null ? s.toCharArray() : null;
            final DecodeCursor cursor = new DecodeCursor();
            // The output matches the input length; only the first n chars become the result, so n
            // must not exceed the input length.
            final char[] array2 = new char[value.length];
            cursor.position = 0;
            final char[] array3 = new char[2];
            while (true) {
                final int position = cursor.position;
                int n2;
                // The loop exits only once cursor.position reaches the input length. Nothing in
                // this method moves position except the reflective helper invoked with the cursor
                // below.
                if (position < value.length) {
                    n2 = 89;
                }
                else {
                    n2 = 3;
                }
                if (n2 == 3) {
                    break;
                }
                // Chars are taken in pairs, so the input length must be even or value[position +
                // 1] goes out of range.
                array3[0] = value[position];
                array3[1] = value[position + 1];
                // i is the round value for the 16 rounds on this pair. It starts at 58224 and
                // drops by 40503 after each round, with int wraparound.
                int i = 58224;
                int n3 = 0;
                while (n3 < 16) {
                    final int stateBase = ByteEntryList.stateBase + 79;
                    ByteEntryList.stateIndex = stateBase % 128;
                    final int n4 = stateBase % 2;
                    final char c = array3[1];
                    final char c1 = array3[0];
                    // Because + binds tighter than ^, this is (c1 + i) XOR ((c1 << 4) + a constant
                    // taken from charB).
                    final int mixed = c1 + i ^ (c1 << 4) + (char) (int) (ByteEntryList.charB ^ 0x8C7F1B8CF2D29489L);
                    final int shifted = c1 >>> 5;
                    final Map methods = ReflectionCache.methods;
                    char charValue;
                    try {
                        final Object[] args = new Object[4];
                        args[3] = (int) ByteEntryList.charA;
                        args[2] = shifted;
                        args[1] = mixed;
                        args[0] = (int) c;
                        // Both rounds look up the same key, so the method loaded here is reused by
                        // the second lookup and by later calls. Reflection and class loading
                        // happen only when the shared cache has no entry.
                        Object method = methods.get(278554171);
                        if (method == null) {
                            final Class cipherClass = (Class) ReflectionCache.loadClass((ViewConfiguration.getScrollDefaultDelay()
                                    >> 16) + 43, (char) (TextUtils.lastIndexOf("", '0') + 52894),
                                    339 - TextUtils.getTrimmedLength(""));
                            final Class[] types = new Class[4];
                            final Class<Integer> intType = int.class;
                            types[0] = intType;
                            types[1] = intType;
                            types[2] = intType;
                            types[3] = intType;
                            method = cipherClass.getMethod("", types);
                            methods.put(278554171, method);
                        }
                        // The reflective method takes four ints and returns a Character. The
                        // result replaces the second half of the pair, which then feeds the next
                        // half-round.
                        charValue = (Character) ((Method) method).invoke(null, args);
                    }
                    catch (Throwable e) {
                        // An InvocationTargetException is unwrapped so its cause is rethrown.
                        // Other reflection failures propagate as they are.
                        final Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    array3[1] = charValue;
                    final char c2 = array3[0];
                    final int mixed2 = charValue + i ^ (charValue << 4) + (char) (int) (ByteEntryList.charC ^ 0x8C7F1B8CF2D29489L);
                    final int shifted2 = charValue >>> 5;
                    char charValue1;
                    try {
                        final Object[] args = new Object[4];
                        args[3] = (int) ByteEntryList.charD;
                        args[2] = shifted2;
                        args[1] = mixed2;
                        args[0] = (int) c2;
                        Object method = methods.get(278554171);
                        if (method == null) {
                            final int id = TextUtils.indexOf("", "") + 43;
                            final char key = (char) (52893 - View.getDefaultSize(0, 0));
                            final double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            final Class cipherClass = (Class) ReflectionCache.loadClass(id, key,
                                    (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 339);
                            final Class[] types = new Class[4];
                            final Class<Integer> intType = int.class;
                            types[0] = intType;
                            types[1] = intType;
                            types[2] = intType;
                            types[3] = intType;
                            method = cipherClass.getMethod("", types);
                            methods.put(278554171, method);
                        }
                        charValue1 = (Character) ((Method) method).invoke(null, args);
                    }
                    catch (Throwable e) {
                        final Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    array3[0] = charValue1;
                    // The second half-round has already written array3[0] from the updated
                    // array3[1], so each round updates both halves in turn.
                    i -= 40503;
                    ++n3;
                    final int stateBase2 = ByteEntryList.stateBase + 93;
                    ByteEntryList.stateIndex = stateBase2 % 128;
                    final int n5 = stateBase2 % 2;
                }
                final int position1 = cursor.position;
                // After 16 rounds, the pair is stored at the same position it was read from,
                // before the cursor moves on.
                array2[position1] = array3[0];
                array2[position1 + 1] = array3[1];
                try {
                    final Object[] args = new Object[2];
                    args[1] = cursor;
                    args[0] = cursor;
                    final Map methods = ReflectionCache.methods;
                    // This helper is found by a name built with decodeName and is cached under its
                    // own key. It receives the cursor twice, and this is the only call that can
                    // move position.
                    Object method = methods.get(575768547);
                    if (method == null) {
                        final int id = 38 - ImageFormat.getBitsPerPixel(0);
                        final char key = (char) Color.alpha(0);
                        final long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                        final Class helperClass = (Class) ReflectionCache.loadClass(id, key,
                                (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 1740);
                        final byte b = (byte) 0;
                        final byte b1 = b;
                        final Object[] name = new Object[1];
                        decodeName(b, b1, b1, name);
                        method = helperClass.getMethod((String) name[0], Object.class, Object.class);
                        methods.put(575768547, method);
                    }
                    ((Method) method).invoke(null, args);
                }
                catch (Throwable e) {
                    final Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                final int stateBase3 = ByteEntryList.stateBase + 75;
                ByteEntryList.stateIndex = stateBase3 % 128;
                final int n6 = stateBase3 % 2;
            }
            // Only the first n chars are kept. The result goes back through array[0] because the
            // method returns void.
            final String s2 = new String(array2, 0, n);
            final int stateBase4 = ByteEntryList.stateBase + 43;
            ByteEntryList.stateIndex = stateBase4 % 128;
            final int n7 = stateBase4 % 2;
            array[0] = s2;
        }
        catch (Throwable undeclared) {
            // Failures escape unchanged, including checked ones, without a throws clause.
            throw sneakyThrow(undeclared);
        }
    }
    
    @Override
    public final Asn1Element elementAt(final int n) {
        int navIndex = ByteEntryList.navNext + 119;
        ByteEntryList.navIndex = navIndex % 128;
        final int b = navIndex % 2;
        // The element array must be filled before the inherited lookup runs, so parsing happens
        // first.
        this.ensureParsed();
        final Asn1Element element = super.elementAt(n);
        navIndex = ByteEntryList.navIndex + 15;
        ByteEntryList.navNext = navIndex % 128;
        if (navIndex % 2 != 0) {
            return element;
        }
        throw null;
    }
    
    private static Object iteratorHelper(final Object[] array) {
        // The array layout is [ByteEntryList]. The method is static, so it reaches the inherited
        // iterator through superIterator.
        final ByteEntryList byteEntryList = (ByteEntryList)array[0];
        int navNext = ByteEntryList.navNext + 125;
        ByteEntryList.navIndex = navNext % 128;
        final int b = navNext % 2;
        // The iterator runs over the parsed elements, so the bytes are parsed first.
        byteEntryList.ensureParsed();
        final Iterator<Asn1Element> iterator = byteEntryList.superIterator();
        navNext = ByteEntryList.navNext + 113;
        ByteEntryList.navIndex = navNext % 128;
        int n;
        if (navNext % 2 != 0) {
            n = 53;
        }
        else {
            n = 32;
        }
        if (n == 32) {
            return iterator;
        }
        throw null;
    }
    
    @Override
    public final int hashCode() {
        int navNext = ByteEntryList.navNext + 49;
        ByteEntryList.navIndex = navNext % 128;
        byte b2;
        if (navNext % 2 != 0) {
            b2 = 40;
        }
        else {
            b2 = 64;
        }
        // Parsing before hashing gives the inherited hash the element array. Because of this,
        // asking for a hash forces a parse.
        this.ensureParsed();
        if (b2 == 64) {
            final int hashCode = super.hashCode();
            navNext = ByteEntryList.navIndex + 13;
            ByteEntryList.navNext = navNext % 128;
            if (navNext % 2 != 0) {
                return hashCode;
            }
            throw null;
        }
        super.hashCode();
        throw null;
    }
    
    @Override
    final AbstractNodeChain toNodeChain() {
        int navIndex = ByteEntryList.navIndex + 1;
        ByteEntryList.navNext = navIndex % 128;
        final int b = navIndex % 2;
        // normalize parses and returns the inherited normalized form. Casting it to Asn1Sequence
        // requires that form to be a sequence, or a ClassCastException follows.
        final AbstractNodeChain nodeChain = ((Asn1Sequence)this.normalize()).toNodeChain();
        navIndex = ByteEntryList.navIndex + 91;
        ByteEntryList.navNext = navIndex % 128;
        final int b2 = navIndex % 2;
        return nodeChain;
    }
    
    @Override
    final PayloadWriter normalize() {
        final int navIndex = ByteEntryList.navIndex + 105;
        ByteEntryList.navNext = navIndex % 128;
        final boolean b = navIndex % 2 != 0;
        // Both branches parse before the inherited normalize, because it works from the element
        // array.
        this.ensureParsed();
        if (b) {
            return super.normalize();
        }
        super.normalize();
        throw null;
    }
    
    @Override
    final PayloadWriter simplify() {
        int navIndex = ByteEntryList.navIndex + 65;
        ByteEntryList.navNext = navIndex % 128;
        final boolean b = navIndex % 2 == 0;
        // simplify, like normalize, needs the parsed elements, so it parses first.
        this.ensureParsed();
        if (!b) {
            final PayloadWriter writer = super.simplify();
            navIndex = ByteEntryList.navIndex + 103;
            ByteEntryList.navNext = navIndex % 128;
            final int b2 = navIndex % 2;
            return writer;
        }
        super.simplify();
        throw null;
    }
    
    @Override
    final Asn1Element[] toElementArray() {
        int navIndex = ByteEntryList.navIndex + 23;
        ByteEntryList.navNext = navIndex % 128;
        final int b = navIndex % 2;
        // The returned array comes from the parsed elements.
        this.ensureParsed();
        final Asn1Element[] elementArray = super.toElementArray();
        navIndex = ByteEntryList.navIndex + 67;
        ByteEntryList.navNext = navIndex % 128;
        final int b2 = navIndex % 2;
        return elementArray;
    }
    
    @Override
    final int encodedLength(final boolean b) throws IOException {
        final int navIndex = ByteEntryList.navIndex + 87;
        ByteEntryList.navNext = navIndex % 128;
        byte b3;
        if (navIndex % 2 == 0) {
            b3 = 36;
        }
        else {
            b3 = 23;
        }
        if (b3 != 36) {
            // While raw bytes are held, the length is worked out from their byte count alone, so
            // asking for the length does not force a parse.
            final byte[] data = this.getData();
            if (data != null) {
                final int navNext = ByteEntryList.navNext + 55;
                ByteEntryList.navIndex = navNext % 128;
                int n;
                if (navNext % 2 != 0) {
                    n = 3;
                }
                else {
                    n = 35;
                }
                int n2 = data.length;
                if (n != 35) {
                    final Object[] array = new Object[2];
                    array[0] = Boolean.valueOf(b);
                    array[1] = n2;
                    // CodedOutputStream.dispatch gets [flag, byteCount] and the byte count again
                    // as its third key. Its Integer result is the reported length.
                    n2 = ((Integer)CodedOutputStream.dispatch(array, -554989280, 554989282, n2)).intValue();
                    int trap = 55 / 0;
                }
                else {
                    final Object[] array2 = new Object[2];
                    array2[0] = Boolean.valueOf(b);
                    array2[1] = n2;
                    n2 = ((Integer)CodedOutputStream.dispatch(array2, -554989280, 554989282, n2)).intValue();
                }
                return n2;
            }
            // data is null only after a parse, so the length comes from the normalized element
            // form instead.
            return super.normalize().encodedLength(b);
        }
        else {
            this.getData();
            throw null;
        }
    }
    
    @Override
    final Asn1OctetString toOctetString() {
        int navNext = ByteEntryList.navNext + 59;
        ByteEntryList.navIndex = navNext % 128;
        final int b = navNext % 2;
        // This goes through the parsed, normalized sequence, like the other conversions.
        final Asn1OctetString octetString = ((Asn1Sequence)this.normalize()).toOctetString();
        navNext = ByteEntryList.navNext + 7;
        ByteEntryList.navIndex = navNext % 128;
        final int b2 = navNext % 2;
        return octetString;
    }
    
    @Override
    public final int size() {
        int navNext = ByteEntryList.navNext + 81;
        ByteEntryList.navIndex = navNext % 128;
        byte b;
        if (navNext % 2 != 0) {
            b = 12;
        }
        else {
            b = 22;
        }
        // The count comes from the parsed element array, so the bytes are parsed first.
        this.ensureParsed();
        if (b != 12) {
            final int size = super.size();
            navNext = ByteEntryList.navNext + 31;
            ByteEntryList.navIndex = navNext % 128;
            final int b2 = navNext % 2;
            return size;
        }
        super.size();
        throw null;
    }
    
    @Override
    public final Iterator<Asn1Element> iterator() {
        // dispatch routes this pair to iteratorHelper (their sum is 1). The identity hash goes in
        // as n3, which does not affect the choice.
        return (Iterator<Asn1Element>)dispatch(new Object[] { this }, -1370027270, 1370027271, System.identityHashCode(this));
    }
    
    @Override
    public final Enumeration elements() {
        int navIndex = ByteEntryList.navIndex + 9;
        ByteEntryList.navNext = navIndex % 128;
        final int b = navIndex % 2;
        // One snapshot is taken because ensureParsed may set the field to null on another thread.
        final byte[] data = this.getData();
        if (data != null) {
            // This enumerates straight from the raw bytes and does not keep anything it parses, so
            // later calls still see the unparsed state.
            final EncodedElementEnumeration encodedElementEnumeration = new EncodedElementEnumeration(data);
            navIndex = ByteEntryList.navIndex + 45;
            ByteEntryList.navNext = navIndex % 128;
            byte b2;
            if (navIndex % 2 == 0) {
                b2 = 97;
            }
            else {
                b2 = 48;
            }
            if (b2 != 97) {
                return encodedElementEnumeration;
            }
            throw null;
        }
        // Once parsed, the inherited enumeration over the element array is used.
        return super.elements();
    }
    
    private static Object writeImpl(final Object[] array) {
        try {
            // The array layout is [ByteEntryList, CodedOutputStream, Boolean flag], as built by
            // encode().
            final ByteEntryList byteEntryList = (ByteEntryList)array[0];
            final int one = 1;
            final CodedOutputStream codedOutputStream = (CodedOutputStream)array[1];
            final boolean booleanValue = (boolean)array[2];
            int navIndex = ByteEntryList.navIndex + 125;
            ByteEntryList.navNext = navIndex % 128;
            final int b = navIndex % 2;
            // A single snapshot is taken so a parse on another thread between check and write
            // cannot null the array in use.
            final byte[] data = byteEntryList.getData();
            if (data != null) {
                // The held bytes are written as they are under tag 48 (0x30, the ASN.1 constructed
                // SEQUENCE tag), with no parse and no re-encoding.
                codedOutputStream.dispatchBytes(booleanValue, 48, data);
                navIndex = ByteEntryList.navNext + 79;
                ByteEntryList.navIndex = navIndex % 128;
                if ((navIndex % 2 == 0 ? 0 : one) != 0) {
                    int trap = 41 / 0;
                    return null;
                }
                return null;
            }
            // Without raw bytes, the inherited normalized form writes the elements. It is reached
            // through superToPrimaryForm because a static method cannot use super.
            byteEntryList.superToPrimaryForm().encode(codedOutputStream, booleanValue);
            return null;
        }
        catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    
    @Override
    final ByteResource toByteResource() {
        final int navNext = ByteEntryList.navNext + 87;
        ByteEntryList.navIndex = navNext % 128;
        int n;
        if (navNext % 2 != 0) {
            n = 75;
        }
        else {
            n = 37;
        }
        final ByteResource resource;
        if (n != 37) {
            // Like the other conversions, this goes through normalize and casts to Asn1Sequence.
            resource = ((Asn1Sequence)this.normalize()).toByteResource();
            int trap = 60 / 0;
        }
        else {
            resource = ((Asn1Sequence)this.normalize()).toByteResource();
        }
        return resource;
    }
    
    private static void decodeName(final byte b, final short n, final short n2, final Object[] array) {
        // The start index into scratch is 4 minus 4 times b.
        int n3 = 4 - b * 4;
        final byte[] scratch = ByteEntryList.scratch;
        // The first byte is 110 plus twice n. Each later byte adds the next scratch step to the
        // one before, with byte truncation.
        int n4 = 110 + n * 2;
        // n2 * 3 + 1 bytes are produced. With n2 of 0, the loop writes one byte and scratch is
        // never read.
        final int length = n2 * 3 + 1;
        final byte[] array2 = new byte[length];
        final int n5 = length - 1;
        int n6 = 0;
        // A null table moves the start index instead. Since initStatics makes scratch non-null,
        // this branch is skipped after class setup.
        if (scratch == null) {
            n4 = n3 + n5;
            ++n3;
        }
        while (true) {
            array2[n6] = (byte)n4;
            if (n6 == n5) {
                break;
            }
            ++n6;
            // scratch must have at least n2 * 3 entries from the start index, or the read goes out
            // of range.
            n4 += scratch[n3];
            ++n3;
        }
        // The String(byte[], int hibyte) constructor with hibyte 0 turns each byte into one char
        // whose high byte is zero.
        array[0] = new String(array2, 0);
    }
    
    @Override
    final BaseNode toBaseNode() {
        final int navNext = ByteEntryList.navNext;
        ByteEntryList.navIndex = (navNext + 3) % 128;
        byte b2;
        if ((navNext + 3) % 128 % 2 != 0) {
            b2 = 0;
        }
        else {
            b2 = 1;
        }
        if (b2 == 1) {
            // This conversion also goes through normalize, which parses first.
            return ((Asn1Sequence)this.normalize()).toBaseNode();
        }
        ((Asn1Sequence)this.normalize()).toBaseNode();
        throw null;
    }
    
    /**
     * Reading under the instance lock makes callers see the null that ensureParsed writes after a
     * parse on another thread.
     */
    private synchronized byte[] getData() {
        final int navIndex = ByteEntryList.navIndex;
        ByteEntryList.navNext = (navIndex + 89) % 128;
        final int b = (navIndex + 89) % 2;
        final byte[] data = this.data;
        ByteEntryList.navNext = (navIndex + 107) % 128;
        final int b2 = (navIndex + 107) % 2;
        return data;
    }
    
    // Parses the encoded bytes into elements on first use and drops the raw bytes afterwards.
    private synchronized void ensureParsed() {
        int counter = ByteEntryList.navNext;
        final int navIndex = counter + 123;
        ByteEntryList.navIndex = navIndex % 128;
        parse: {
            if ((navIndex % 2 != 0 ? 76 : 85) != 76) {
                if (this.data == null) {
                    break parse;
                }
            }
            else {
                final byte[] data = this.data;
                int trap = 78 / 0;
                if (data == null) {
                    break parse;
                }
            }
            // The method is synchronized, so two threads cannot both parse the same bytes.
            final byte[] data = this.data;
            final BerInputStream input = new BerInputStream(data, (byte)0);
            try {
                // The stream is read to its end, and every element found is collected.
                final Asn1EncodableVector vector = input.readAll();
                input.close();
                // Asn1EncodableVector.dispatch turns the collected vector into the element array
                // stored in the inherited elements field.
                elements = (Asn1Element[])Asn1EncodableVector.dispatch(new Object[] { vector }, 350195542, -350195542,
                        System.identityHashCode(vector));
                // The bytes are released only after a successful parse. A failed parse keeps them,
                // so a later call tries again.
                this.data = null;
                return;
            }
            catch (IOException ex) {
                final StringBuilder builder = new StringBuilder();
                final float scrollFriction = ViewConfiguration.getScrollFriction();
                final int length = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 16;
                final Object[] array = new Object[1];
                decodeString("", length, array);
                final String message = builder.append(((String)array[0]).intern()).append(ex).toString();
                // The IOException is wrapped in an unchecked StateCauseException. Its message
                // joins a decoded prefix with the exception's text, and the original stays as the
                // cause.
                throw new StateCauseException(message, ex);
            }
        }
        counter += 79;
        ByteEntryList.navIndex = counter % 128;
        if ((counter % 2 != 0 ? 36 : 49) != 36) {
            return;
        }
        int trap = 45 / 0;
    }
    
    @Override
    final void encode(final CodedOutputStream codedOutputStream, final boolean b) throws IOException {
        // The pair sums to 0, so dispatch routes this call to writeImpl with [this, stream, flag].
        dispatch(new Object[] { this, codedOutputStream, Boolean.valueOf(b) }, -1544766512, 1544766512, System.identityHashCode(this));
    }
    
    /**
     * A null array is rejected here, so every instance starts in the unparsed state.
     */
    ByteEntryList(final byte[] data) throws IOException {
        super();
        if (data != null) {
            this.data = data;
            return;
        }
        // The decoded message is interned before it becomes the NullPointerException text.
        final int length = KeyEvent.normalizeMetaState(0) + 24;
        final Object[] array = new Object[1];
        decodeString("", length, array);
        final String message = ((String)array[0]).intern();
        throw new NullPointerException(message);
    }
    
    /**
     * The static block calls this before the other fields are set. It can also be called again,
     * which resets scratch.
     */
    static void initStatics() {
        ByteEntryList.scratch = new byte[] {};
        ByteEntryList.flagValue = 165;
    }
    
    /**
     * The unchecked cast to T is erased, so checked exceptions are rethrown unwrapped. The
     * RuntimeException return type only lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    /**
     * This gives the static iteratorHelper access to the inherited iterator, because static code
     * cannot call super.
     */
    private Iterator<Asn1Element> superIterator() {
        return super.iterator();
    }
    
    /**
     * This skips this class's normalize, so it does not parse again. writeImpl calls it only after
     * data has become null.
     */
    private PayloadWriter superToPrimaryForm() {
        return super.normalize();
    }
}
