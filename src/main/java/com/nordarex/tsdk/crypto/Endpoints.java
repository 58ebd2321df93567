/*
 * Declares Key2 constants derived from one root by appending dotted suffixes. Helper methods
 * derive further children while the constants initialize. Interface fields initialize top to
 * bottom, so each constant may use only those declared above it.
 */
package com.nordarex.tsdk.crypto;

public interface Endpoints {

    /**
     * Every other constant derives from root, so it must stay first.
     */
    static Key2 root = new Key2("").derive("1");
    static Key2 firstGroup = buildFirstGroup();

    /**
     * The four derive results are discarded; only the 1.1.1 child is kept in a field.
     */
    static Key2 buildFirstGroup() {
        root.derive("1.2.2");
        root.derive("1.2.3");
        root.derive("1.4.1");
        root.derive("1.4.2");
        Key2 b = root.derive("1.1.1");
        return b;
    }

    static Key2 secondGroup = root.derive("1.1.2");
    static Key2 thirdGroup = buildThirdGroup();

    static Key2 buildThirdGroup() {
        root.derive("1.3.2");
        root.derive("1.3.3");
        return root.derive("1.6");
    }

    static Key2 fourthGroup = buildFourthGroup();

    static Key2 buildFourthGroup() {
        // Depends on thirdGroup already being set by the field declared just above.
        thirdGroup.derive("1");
        thirdGroup.derive("2");
        return root.derive("2.1.1").derive("1");
    }

    static Key2 fifth = root.derive("2.1.2");

    static Key2 sixthA = fifth.derive("1");
    static Key2 fifthB = fifth.derive("2");
    static Key2 fifthC = fifth.derive("3");

    static boolean initFlag = checkInit();

    /**
     * Derives one more key and returns true, so initFlag is true once initialization completes.
     */
    static boolean checkInit() {
        root.derive("2.5.1.1");
        return true;
    }
}
