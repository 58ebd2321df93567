/*
 * Holds a named entry with a byte payload and a read-only item list; the public constructor always
 * supplies an empty list, and the entry acts as its own Handle.
 */
package com.nordarex.tsdk.crypto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Entry2 implements Handle {
    /**
     * One shared empty list is reused by every instance built through the public constructor.
     */
    private static final List EMPTY = Collections.unmodifiableList(new ArrayList());
    private String name;
    private List items;
    private byte[] data;

    public final byte[] getData() {
        return this.data;
    }

    public Entry2(String str, byte[] bytes) {
        this(str, EMPTY, bytes);
    }

    private Entry2(String str, List list, byte[] bytes) {
        this.name = str;
        this.items = Collections.unmodifiableList(list);
        this.data = bytes;
    }

    public final List getItems() {
        return this.items;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Returns this same instance, so resolving the Handle needs no lookup and this body throws
     * nothing.
     */
    @Override // com.nordarex.tsdk.crypto.Handle
    public final Entry2 getEntry() throws HexDecodeException {
        return this;
    }
}
