/*
 * Builds KeyStore2 values while the interface initializes, when each constant field runs its
 * initializer once, in declaration order. Static helper methods let several branch calls run
 * between two fields, and only the value a helper returns is stored. Each helper reads only fields
 * declared above it, because a field read before its own initializer has run would still be null.
 */
package com.nordarex.tsdk.crypto;

public interface KeyStringsPrimary {
    KeyStore2 rootKey = new KeyStore2("");
    KeyStore2 rootBranch1 = rootKey.branch("1");
    KeyStore2 rootBranch3 = initRootBranch3();

    /**
     * Calls branch("2") on rootKey and discards the result, so that call runs before branch("3"),
     * whose result becomes rootBranch3.
     */
    static KeyStore2 initRootBranch3() {
        rootKey.branch("2");
        return rootKey.branch("3");
    }

    KeyStore2 secondRoot = initSecondRoot();

    static KeyStore2 initSecondRoot() {
        rootKey.branch("4");
        rootKey.branch("7");
        rootKey.branch("8");
        rootKey.branch("12");
        rootKey.branch("13");
        // The returned KeyStore2 is a fresh one, not derived from rootKey or any of its branches.
        return new KeyStore2("");
    }

    KeyStore2 secondRootBranch6Dot3 = secondRoot.branch("6.3");
    KeyStore2 thirdRoot = initThirdRoot();

    static KeyStore2 initThirdRoot() {
        secondRoot.branch("6.9");
        secondRoot.branch("6.11");
        secondRoot.branch("6.13");
        secondRoot.branch("6.15");
        secondRoot.branch("8.1");
        // Branches a throwaway KeyStore2 that no field keeps.
        new KeyStore2("").branch("1.9.4.1");
        return new KeyStore2("");
    }

    KeyStore2 fourthRootBranch1 = initFourthRootBranch1();

    static KeyStore2 initFourthRootBranch1() {
        thirdRoot.branch("65.0");
        thirdRoot.branch("66.10");
        new KeyStore2("");
        new KeyStore2("");
        return new KeyStore2("").branch("1");
    }

    KeyStore2 fifthRoot = initFifthRoot();

    static KeyStore2 initFifthRoot() {
        fourthRootBranch1.branch("1.1");
        fourthRootBranch1.branch("1.2");
        fourthRootBranch1.branch("1.3");
        fourthRootBranch1.branch("1.4");
        return new KeyStore2("");
    }

    KeyStore2 fifthRootBranch3Dot8 = initFifthRootBranch3Dot8();

    static KeyStore2 initFifthRootBranch3Dot8() {
        fifthRoot.branch("1.5");
        fifthRoot.branch("1.8");
        fifthRoot.branch("1.12");
        fifthRoot.branch("1.16");
        fifthRoot.branch("2.4");
        fifthRoot.branch("2.5");
        fifthRoot.branch("2.7");
        fifthRoot.branch("2.8");
        // Chains two branch calls, so the stored value comes from the KeyStore2 that
        // fifthRoot.branch("3") returns.
        return fifthRoot.branch("3").branch("8");
    }

    KeyStore2 sixthRoot = initSixthRoot();

    static KeyStore2 initSixthRoot() {
        new KeyStore2("");
        return new KeyStore2("");
    }

    /**
     * Holds true once initTrailingKeys has run during interface initialization.
     */
    boolean initialized = initTrailingKeys();

    static boolean initTrailingKeys() {
        new KeyStore2("");
        new KeyStore2("");
        return true;
    }
}
