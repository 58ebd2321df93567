/*
 * Declares constant OID keys as interface fields, which Java initializes in textual order when the
 * interface is first initialized. Most are single-arc children of an empty-path root made with
 * Key2.branch, and two aliases point to keys held by Asn1Convertible. A second empty-path root,
 * altRoot, gets sixteen two-part branches through registerAltArcs, which runs only because
 * altArcsRegistered is initialized from its result.
 */
package com.nordarex.tsdk.crypto;

public interface OidRegistry {
    /**
     * The arcs are not contiguous: 11 to 14 and 18 to 21 have no constant here.
     */
    Key2 root = new Key2("");
    Key2 arc1 = OidRegistry.root.branch("1");
    Key2 arc2 = OidRegistry.root.branch("2");
    Key2 arc3 = OidRegistry.root.branch("3");
    Key2 arc4 = OidRegistry.root.branch("4");
    Key2 arc5 = OidRegistry.root.branch("5");
    Key2 arc6 = OidRegistry.root.branch("6");
    Key2 arc7 = OidRegistry.root.branch("7");
    Key2 arc8 = OidRegistry.root.branch("8");
    Key2 arc9 = OidRegistry.root.branch("9");
    Key2 arc10 = OidRegistry.root.branch("10");
    Key2 arc15 = OidRegistry.root.branch("15");
    Key2 arc16 = OidRegistry.root.branch("16");
    Key2 arc17 = OidRegistry.root.branch("17");
    Key2 arc22 = OidRegistry.root.branch("22");
    Key2 arc23 = OidRegistry.root.branch("23");
    Key2 arc24 = OidRegistry.root.branch("24");
    Key2 arc25 = OidRegistry.root.branch("25");
    Key2 arc26 = OidRegistry.root.branch("26");
    Key2 arc27 = OidRegistry.root.branch("27");
    Key2 arc28 = OidRegistry.root.branch("28");
    Key2 arc29 = OidRegistry.root.branch("29");
    Key2 arc30 = OidRegistry.root.branch("30");
    Key2 arc31 = OidRegistry.root.branch("31");
    Key2 arc32 = OidRegistry.root.branch("32");
    Key2 arc33 = OidRegistry.root.branch("33");
    Key2 arc34 = OidRegistry.root.branch("34");
    Key2 arc35 = OidRegistry.root.branch("35");
    Key2 arc36 = OidRegistry.root.branch("36");
    Key2 arc37 = OidRegistry.root.branch("37");
    Key2 arc38 = OidRegistry.root.branch("38");
    Key2 arc39 = OidRegistry.root.branch("39");
    Key2 primaryAlias = Asn1Convertible.primaryOid;
    Key2 secondaryAlias = Asn1Convertible.secondaryOid;
    /** Kept in the SDK's hidden string table; not decoded here. */
    Key2 defaultKey = hidden();
    Key2 altRoot = new Key2("");
    /**
     * Must stay below altRoot, since registerAltArcs reads it during initialization and would find
     * it null if declared earlier.
     */
    boolean altArcsRegistered = registerAltArcs();

    /**
     * Each branch result is discarded, so any lasting effect comes from Key2.branch itself; arcs
     * 11, 14, 15 and 16 each get children 0 to 3.
     */
    static boolean registerAltArcs() {
        altRoot.branch("11.0");
        altRoot.branch("11.1");
        altRoot.branch("11.2");
        altRoot.branch("11.3");
        altRoot.branch("14.0");
        altRoot.branch("14.1");
        altRoot.branch("14.2");
        altRoot.branch("14.3");
        altRoot.branch("15.0");
        altRoot.branch("15.1");
        altRoot.branch("15.2");
        altRoot.branch("15.3");
        altRoot.branch("16.0");
        altRoot.branch("16.1");
        altRoot.branch("16.2");
        altRoot.branch("16.3");
        return true;
    }

    private static Key2 hidden() {
        throw new UnsupportedOperationException("hidden string table");
    }
}
