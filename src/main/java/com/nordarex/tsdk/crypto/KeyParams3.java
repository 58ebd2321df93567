/*
 * Holds a pair of ints fixed at construction. Primary and Secondary add only a distinct type, and
 * ReflectiveKeyTable gives each paired key table one of each with the same two values.
 */
package com.nordarex.tsdk.crypto;

abstract class KeyParams3 {

    private int first;
    private int second;

    public KeyParams3(int first, int second) {
        this.first = first;
        this.second = second;
    }

    static final class Primary extends KeyParams3 {
        public Primary(int i, int i1) {
            super(i, i1);
        }
    }

    static final class Secondary extends KeyParams3 {
        public Secondary(int i, int i1) {
            super(i, i1);
        }
    }

}
