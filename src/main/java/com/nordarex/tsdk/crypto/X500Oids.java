/*
 * Interns object identifiers as Key2 constants when the interface is initialized. Field
 * initializers run in declaration order, so arcBase exists before createExtensionsOid uses it, and
 * extensionsOid exists before registerExtensionBranches.
 */
package com.nordarex.tsdk.crypto;

public interface X500Oids {
    /**
     * Interns several X.520 attribute-type OIDs, and the result is the last one, 2.5.4.20.
     */
    static Key2 createCommonName() {
        new Key2("2.5.4.3").intern();
        new Key2("2.5.4.6").intern();
        new Key2("2.5.4.7").intern();
        new Key2("2.5.4.8").intern();
        new Key2("2.5.4.10").intern();
        new Key2("2.5.4.11").intern();
        return new Key2("2.5.4.20").intern();
    }

    static Key2 createRsaAlgorithm() {
        new Key2("").intern();
        new Key2("").intern();
        return new Key2("2.5.8.1.1").intern();
    }

    static Key2 createExtensionsOid() {
        // Derives child arcs from arcBase; only the arc for "48" is returned.
        arcBase.branch("6.30");
        arcBase.branch("6.31");
        arcBase.branch("6.32");
        arcBase.branch("6.33");
        arcBase.branch("1");
        new Key2("2.5.29");
        return arcBase.branch("48");
    }

    static boolean registerExtensionBranches() {
        extensionsOid.branch("2").intern();
        extensionsOid.branch("1").intern();
        new Key2("");
        return true;
    }

    Key2 commonName = createCommonName();

    Key2 name = new Key2("2.5.4.41").intern();

    Key2 organizationIdentifier = new Key2("2.5.4.97").intern();

    Key2 emptyOid = new Key2("").intern();

    Key2 rsaAlgorithm = createRsaAlgorithm();

    Key2 arcBase = new Key2("");

    Key2 extensionsOid = createExtensionsOid();

    /**
     * Evaluating this constant runs registerExtensionBranches, which interns two child arcs of
     * extensionsOid.
     */
    boolean initialized = registerExtensionBranches();
}
