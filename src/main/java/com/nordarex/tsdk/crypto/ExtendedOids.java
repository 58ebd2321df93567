/*
 * Builds a second KeyStore2 tree during interface initialization, through helper methods called
 * from static field initializers. Java runs these in textual order: buildGroupA, then buildGroupB,
 * then emptyNode, then buildGroupC, and last initExtended. buildGroupC extends the node held by
 * groupB, and initExtended extends the node held by groupC. Each helper returns the node from its
 * final child call and discards the rest.
 */
package com.nordarex.tsdk.crypto;

public interface ExtendedOids {
    // Root tree node
    public static final KeyStore2 root = new KeyStore2("");

    public static final KeyStore2 groupA = buildGroupA();
    public static final KeyStore2 groupB = buildGroupB();
    public static final KeyStore2 emptyNode = root.child("");
    public static final KeyStore2 groupC = buildGroupC();

    // Creates the remaining branches while the interface is initialized
    public static final boolean initialized = initExtended();

    static KeyStore2 buildGroupA() {
        root.child("101.1");
        root.child("101.2");
        root.child("101.3");
        root.child("101.4");
        root.child("102.1");
        root.child("102.2");
        root.child("102.3");
        root.child("102.4");
        root.child("102.5");
        root.child("102.6");
        root.child("103.1");
        root.child("103.2");
        root.child("103.3");
        root.child("103.4");
        root.child("103.5");
        root.child("103.6");
        root.child("104.1");
        root.child("104.2");
        root.child("104.3");
        root.child("104.4");
        root.child("104.5");
        root.child("104.6");
        root.child("104.7");
        root.child("104.8");
        root.child("104.9");
        root.child("104.10");
        root.child("104.11");
        root.child("104.12");
        // The same empty label that emptyNode passes to child.
        root.child("");
        root.child("201");
        return root.child("301");
    }

    static KeyStore2 buildGroupB() {
        root.child("301.1");
        root.child("301.2");
        return root.child("301.3");
    }

    /**
     * Calls child on groupB, so groupB must already be assigned; its field comes before groupC,
     * which guarantees that.
     */
    static KeyStore2 buildGroupC() {
        groupB.child("1");
        groupB.child("2");
        groupB.child("2.1");
        groupB.child("2.2");
        groupB.child("2.3");
        groupB.child("2.4");
        groupB.child("2.5");
        groupB.child("2.6");
        groupB.child("2.7");
        groupB.child("2.8");
        groupB.child("2.9");
        groupB.child("2.10");
        groupB.child("2.11");
        root.child("302");
        root.child("302.1");
        root.child("302.2");
        root.child("302.3");
        return root.child("401");
    }

    /**
     * Depends on groupC, which is assigned just before initialized in declaration order.
     */
    static boolean initExtended() {
        groupC.child("2");
        root.child("501");
        root.child("502");
        root.child("503");
        root.child("504");
        root.child("505");
        root.child("506");
        root.child("507");
        root.child("520");
        root.child("521");
        root.child("522");
        return true;
    }
}
