package com.nordarex.tsdk.crypto;

/** A growable list of ASN.1 elements. */
public class Asn1EncodableVector {
    static final Asn1Element[] EMPTY_ELEMENTS = new Asn1Element[0];

    private Asn1Element[] elements;
    private int count;

    public Asn1EncodableVector() {
        this(10);
    }

    public Asn1EncodableVector(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity must not be negative");
        }
        elements = capacity == 0 ? EMPTY_ELEMENTS : new Asn1Element[capacity];
    }

    public void add(Asn1Element element) {
        if (element == null) {
            throw new NullPointerException("element cannot be null");
        }
        if (count == elements.length) {
            Asn1Element[] grown = new Asn1Element[Math.max(elements.length, 5) + (count >> 1) + 1];
            System.arraycopy(elements, 0, grown, 0, count);
            elements = grown;
        }
        elements[count++] = element;
    }

    public void addAll(Asn1Element[] others) {
        for (Asn1Element element : others) {
            add(element);
        }
    }

    public Asn1Element get(int index) {
        if (index >= count) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
        }
        return elements[index];
    }

    public int size() {
        return count;
    }

    Asn1Element[] copyElements() {
        if (count == 0) {
            return EMPTY_ELEMENTS;
        }
        Asn1Element[] copy = new Asn1Element[count];
        System.arraycopy(elements, 0, copy, 0, count);
        return copy;
    }

    static Asn1Element[] cloneElements(Asn1Element[] source) {
        return source.length < 1 ? EMPTY_ELEMENTS : source.clone();
    }

    /** Entry of the hidden method table; the table is not available here. */
    public static Object dispatch(Object[] args, int key, int negatedKey, int seed) {
        throw new UnsupportedOperationException();
    }
}
