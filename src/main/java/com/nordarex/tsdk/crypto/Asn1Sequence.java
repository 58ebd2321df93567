package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** An ASN.1 SEQUENCE: an ordered list of elements. */
public abstract class Asn1Sequence extends PayloadWriter implements Iterable<Asn1Element> {
    Asn1Element[] elements;

    protected Asn1Sequence() {
        this.elements = Asn1EncodableVector.EMPTY_ELEMENTS;
    }

    protected Asn1Sequence(Asn1Element element) {
        if (element == null) {
            throw new NullPointerException("'element' cannot be null");
        }
        this.elements = new Asn1Element[]{element};
    }

    protected Asn1Sequence(Asn1EncodableVector vector) {
        if (vector == null) {
            throw new NullPointerException("'vector' cannot be null");
        }
        this.elements = vector.copyElements();
    }

    Asn1Sequence(Asn1Element[] elements, boolean clone) {
        this.elements = clone ? Asn1EncodableVector.cloneElements(elements) : elements;
    }

    public static Asn1Sequence getInstance(Object obj) {
        if (obj == null || obj instanceof Asn1Sequence) {
            return (Asn1Sequence) obj;
        }
        if (obj instanceof Asn1Element) {
            PayloadWriter primitive = ((Asn1Element) obj).toPayloadWriter();
            if (primitive instanceof Asn1Sequence) {
                return (Asn1Sequence) primitive;
            }
        } else if (obj instanceof byte[]) {
            try {
                return getInstance(PayloadWriter.fromBytes((byte[]) obj));
            } catch (IOException e) {
                throw new IllegalArgumentException("failed to construct sequence from byte[]: " + e.getMessage());
            }
        }
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public static Asn1Sequence from(Object obj) {
        return getInstance(obj);
    }

    public static Asn1Sequence of(Object obj) {
        return getInstance(obj);
    }

    public static Asn1Sequence fromObject(Object obj) {
        return getInstance(obj);
    }

    public static Asn1Sequence getSequence(Object obj) {
        return getInstance(obj);
    }

    /** The sequence inside a tagged object; only explicit tagging is read here. */
    public static Asn1Sequence fromSource(Source3 tagged, boolean explicit) {
        if (!explicit) {
            throw new UnsupportedOperationException("implicitly tagged sequence");
        }
        return getInstance(tagged.baseElement());
    }

    /** Entry of the hidden method table; the table is not available here. */
    public static Object dispatch(Object[] args, int key, int negatedKey, int seed) {
        throw new UnsupportedOperationException();
    }

    public Asn1Element elementAt(int index) {
        return elements[index];
    }

    public Asn1Element getObjectAt(int index) {
        return elementAt(index);
    }

    public Asn1Element get(int index) {
        return elementAt(index);
    }

    public Asn1Element getElement(int index) {
        return elementAt(index);
    }

    public Asn1Element element(int index) {
        return elementAt(index);
    }

    public Asn1Element getItem(int index) {
        return elementAt(index);
    }

    public int count() {
        return size();
    }

    public int size() {
        return elements.length;
    }

    public Enumeration elements() {
        return new Enumeration() {
            private int pos;

            public boolean hasMoreElements() {
                return pos < elements.length;
            }

            public Object nextElement() {
                if (pos < elements.length) {
                    return elements[pos++];
                }
                throw new NoSuchElementException();
            }
        };
    }

    public Enumeration getObjects() {
        return elements();
    }

    @Override
    public Iterator<Asn1Element> iterator() {
        return new Iterator<Asn1Element>() {
            private int pos;

            public boolean hasNext() {
                return pos < elements.length;
            }

            public Asn1Element next() {
                if (pos < elements.length) {
                    return elements[pos++];
                }
                throw new NoSuchElementException();
            }
        };
    }

    Asn1Element[] toElementArray() {
        return Asn1EncodableVector.cloneElements(elements);
    }

    /** The elements themselves, not a copy, for the SET built from them. */
    Asn1Element[] createTask() {
        return elements;
    }

    /** The elements as BIT STRINGs, for the constructed BIT STRING built from them. */
    Asn1OctetString[] getBytes() {
        int count = elements.length;
        Asn1OctetString[] parts = new Asn1OctetString[count];
        for (int i = 0; i < count; ++i) {
            parts[i] = Asn1OctetString.getInstance(elements[i]);
        }
        return parts;
    }

    /** The elements as OCTET STRINGs, for the constructed OCTET STRING built from them. */
    ByteResource[] getValue() {
        int count = elements.length;
        ByteResource[] parts = new ByteResource[count];
        for (int i = 0; i < count; ++i) {
            parts[i] = ByteResource.getInstance(elements[i]);
        }
        return parts;
    }

    abstract AbstractNodeChain toNodeChain();

    abstract ByteResource toByteResource();

    abstract BaseNode toBaseNode();

    abstract Asn1OctetString toOctetString();

    @Override
    public int hashCode() {
        int i = elements.length;
        int hc = i + 1;
        while (--i >= 0) {
            hc *= 257;
            hc ^= elements[i].toPayloadWriter().hashCode();
        }
        return hc;
    }

    @Override
    boolean contentEquals(PayloadWriter other) {
        if (!(other instanceof Asn1Sequence)) {
            return false;
        }
        Asn1Sequence that = (Asn1Sequence) other;
        int count = size();
        if (that.size() != count) {
            return false;
        }
        for (int i = 0; i < count; ++i) {
            PayloadWriter p1 = elements[i].toPayloadWriter();
            PayloadWriter p2 = that.elements[i].toPayloadWriter();
            if (p1 != p2 && !p1.contentEquals(p2)) {
                return false;
            }
        }
        return true;
    }

    @Override
    boolean isConstructed() {
        return true;
    }

    @Override
    PayloadWriter normalize() {
        return new DerSequence(elements);
    }

    @Override
    PayloadWriter simplify() {
        Asn1EncodableVector vector = new Asn1EncodableVector(elements.length);
        vector.addAll(elements);
        return new ProxyDispatcher(vector);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < elements.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(elements[i]);
        }
        return sb.append(']').toString();
    }
}
