package com.nordarex.tsdk.crypto;

public interface OidTree {
    Key2 root = new Key2("1.3.36.3");
    Key2 arc2_1 = OidTree.root.branch("2.1");
    Key2 arc2_2 = OidTree.root.branch("2.2");
    Key2 arc2_3 = OidTree.root.branch("2.3");
    Key2 arc3_1 = OidTree.root.branch("3.1");
    /**
     * createArc3_2 reads arc3_1, so this field must stay below it; branches 2, 3 and 4 under
     * arc3_1 get no constant.
     */
    Key2 arc3_2 = createArc3_2();

    static Key2 createArc3_2() {
        arc3_1.branch("2");
        arc3_1.branch("3");
        arc3_1.branch("4");
        return root.branch("3.2");
    }

    /**
     * Declared after arc3_2 because its helper calls arc3_2.branch; the chained calls give the
     * path 3.2.8.1.1 under root.
     */
    Key2 arc3_2_8_1_1 = createArc3_2_8_1_1();

    static Key2 createArc3_2_8_1_1() {
        arc3_2.branch("1");
        arc3_2.branch("2");
        return root.branch("3.2.8").branch("1").branch("1");
    }

    // Branches 1 to 14 under arc3_2_8_1_1
    Key2 leaf1 = OidTree.arc3_2_8_1_1.branch("1");
    Key2 leaf2 = OidTree.arc3_2_8_1_1.branch("2");
    Key2 leaf3 = OidTree.arc3_2_8_1_1.branch("3");
    Key2 leaf4 = OidTree.arc3_2_8_1_1.branch("4");
    Key2 leaf5 = OidTree.arc3_2_8_1_1.branch("5");
    Key2 leaf6 = OidTree.arc3_2_8_1_1.branch("6");
    Key2 leaf7 = OidTree.arc3_2_8_1_1.branch("7");
    Key2 leaf8 = OidTree.arc3_2_8_1_1.branch("8");
    Key2 leaf9 = OidTree.arc3_2_8_1_1.branch("9");
    Key2 leaf10 = OidTree.arc3_2_8_1_1.branch("10");
    Key2 leaf11 = OidTree.arc3_2_8_1_1.branch("11");
    Key2 leaf12 = OidTree.arc3_2_8_1_1.branch("12");
    Key2 leaf13 = OidTree.arc3_2_8_1_1.branch("13");
    Key2 leaf14 = OidTree.arc3_2_8_1_1.branch("14");
}
