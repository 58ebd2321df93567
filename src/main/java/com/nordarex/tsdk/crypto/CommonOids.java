/*
 * Builds a tree of KeyStore2 nodes under one empty-labelled root while the interface is
 * initialized, by calling root.child with one label string after another. Java runs static
 * initializers in textual order, so root must be declared before anything that calls child on it.
 * The helper methods run only as side effects of the field initializers that call them. Most child
 * results are discarded; only node9, groupA, groupB and the four 35.x/36.x nodes are kept in
 * fields.
 */
package com.nordarex.tsdk.crypto;

public interface CommonOids {
    public static final KeyStore2 root   = new KeyStore2("");
    public static final KeyStore2 node9  = root.child("9");

    /**
     * Holds only the node from the last child call in buildGroupA; the earlier calls are made for
     * their effect alone.
     */
    public static final KeyStore2 groupA = buildGroupA();

    static KeyStore2 buildGroupA() {
        root.child("10");
        root.child("13.0");
        root.child("13.1");
        root.child("21");
        root.child("31.0");
        root.child("31.1");
        root.child("31.2");
        root.child("31.3");
        root.child("31.4");
        root.child("20");
        return root.child("19");
    }

    /**
     * Like groupA, this keeps just the node returned by the final call of its builder.
     */
    public static final KeyStore2 groupB = buildGroupB();

    static KeyStore2 buildGroupB() {
        root.child("4");
        root.child("3");
        root.child("30.1");
        root.child("32.2");
        root.child("32.3");
        root.child("32.4");
        root.child("32.5");
        root.child("33.1");
        root.child("33.2");
        root.child("33.3");
        return root.child("35.1");
    }

    public static final KeyStore2 node35_2 = root.child("35.2");
    public static final KeyStore2 node35_3 = root.child("35.3");
    public static final KeyStore2 node36_0 = root.child("36.0");
    public static final KeyStore2 node36_1 = root.child("36.1");

    // Creates the remaining branches while the interface is initialized
    public static final boolean initialized = initialize();

    /**
     * Runs after every field above it has been assigned, because initialized is declared last.
     */
    static boolean initialize() {
        root.child("96");
        root.child("98");
        return true;
    }
}
