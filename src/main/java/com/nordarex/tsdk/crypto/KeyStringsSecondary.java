/*
 * Declares a second set of KeyStore2 constants, again built top to bottom while the interface
 * initializes. keyBase, a branch of rootKey, supplies branches "1" through "20". Helper methods
 * first run branch calls whose results no field keeps, then return the one value they store. Later
 * helpers read rootKeyOne and rootKeyThree, so those fields must stay declared above the helpers
 * that use them.
 */
package com.nordarex.tsdk.crypto;

public interface KeyStringsSecondary {
    KeyStore2 rootKey = new KeyStore2("");
    /**
     * Every field from keyOne through keyEighteen is a branch of this value, not of rootKey.
     */
    KeyStore2 keyBase = rootKey.branch("2");
    KeyStore2 keyOne = keyBase.branch("1");
    KeyStore2 keyTwo = keyBase.branch("2");
    KeyStore2 keyThree = keyBase.branch("3");
    KeyStore2 keyFour = keyBase.branch("4");
    KeyStore2 keyFive = keyBase.branch("5");
    KeyStore2 keySix = keyBase.branch("6");
    KeyStore2 keySeven = keyBase.branch("7");
    KeyStore2 keyEight = keyBase.branch("8");
    KeyStore2 keyNine = keyBase.branch("9");
    KeyStore2 keyTen = keyBase.branch("10");
    KeyStore2 keyEleven = keyBase.branch("11");
    KeyStore2 keyTwelve = keyBase.branch("12");
    KeyStore2 keyEighteen = initKeyEighteen();

    /**
     * Branches "13" through "17" are created and dropped so that they run before "18", whose
     * result is kept.
     */
    static KeyStore2 initKeyEighteen() {
        keyBase.branch("13");
        keyBase.branch("14");
        keyBase.branch("15");
        keyBase.branch("16");
        keyBase.branch("17");
        return keyBase.branch("18");
    }

    KeyStore2 rootKeyOne = initRootKeyOne();

    /**
     * Finishes keyBase with "19" and "20", then switches to rootKey for the branch it returns.
     */
    static KeyStore2 initRootKeyOne() {
        keyBase.branch("19");
        keyBase.branch("20");
        return rootKey.branch("1");
    }

    KeyStore2 rootKeyThree = initRootKeyThree();

    /**
     * Runs rootKeyOne branches 1–9, 21–29 and 41–49 in that order; the field keeps only
     * rootKey.branch("3").
     */
    static KeyStore2 initRootKeyThree() {
        rootKeyOne.branch("1");
        rootKeyOne.branch("2");
        rootKeyOne.branch("3");
        rootKeyOne.branch("4");
        rootKeyOne.branch("5");
        rootKeyOne.branch("6");
        rootKeyOne.branch("7");
        rootKeyOne.branch("8");
        rootKeyOne.branch("9");
        rootKeyOne.branch("21");
        rootKeyOne.branch("22");
        rootKeyOne.branch("23");
        rootKeyOne.branch("24");
        rootKeyOne.branch("25");
        rootKeyOne.branch("26");
        rootKeyOne.branch("27");
        rootKeyOne.branch("28");
        rootKeyOne.branch("29");
        rootKeyOne.branch("41");
        rootKeyOne.branch("42");
        rootKeyOne.branch("43");
        rootKeyOne.branch("44");
        rootKeyOne.branch("45");
        rootKeyOne.branch("46");
        rootKeyOne.branch("47");
        rootKeyOne.branch("48");
        rootKeyOne.branch("49");
        return rootKey.branch("3");
    }

    /**
     * Set to true after rootKeyThree gets branches "1" through "16"; the boolean carries no other
     * value.
     */
    boolean initialized = initRootKeyThreeBranches();

    static boolean initRootKeyThreeBranches() {
        rootKeyThree.branch("1");
        rootKeyThree.branch("2");
        rootKeyThree.branch("3");
        rootKeyThree.branch("4");
        rootKeyThree.branch("5");
        rootKeyThree.branch("6");
        rootKeyThree.branch("7");
        rootKeyThree.branch("8");
        rootKeyThree.branch("9");
        rootKeyThree.branch("10");
        rootKeyThree.branch("11");
        rootKeyThree.branch("12");
        rootKeyThree.branch("13");
        rootKeyThree.branch("14");
        rootKeyThree.branch("15");
        rootKeyThree.branch("16");
        return true;
    }
}
