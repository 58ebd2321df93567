/*
 * Builds object-identifier keys by appending dotted arcs to one fixed root key. The interface's
 * static field initializers run once, top to bottom, when the interface is first initialized. ROOT
 * is created first, then the two branches, then REGISTERED through buildOids. verifyOids runs last
 * and extends REGISTERED further.
 */
package com.nordarex.tsdk.crypto;

public interface OidRegistry2 {
    Key2 ROOT = new Key2("1.2.804.2.1.1.1");
    Key2 BRANCH_1_3_1_1 = ROOT.append("1.3.1.1");
    Key2 BRANCH_1_3_1_1_1_1 = ROOT.append("1.3.1.1.1.1");
    /**
     * Interface fields initialize in textual order, so buildOids sees ROOT already set. If this
     * field moved above ROOT, buildOids would read ROOT as null and initialization would fail.
     */
    Key2 REGISTERED = buildOids();
    /**
     * verifyOids reads REGISTERED, so this field must stay below it. The value is true whenever
     * initialization completes without throwing.
     */
    boolean verified = verifyOids();

    static Key2 buildOids() {
        ROOT.append("1.2.2.1");
        ROOT.append("1.2.2.2");
        ROOT.append("1.2.2.3");
        ROOT.append("1.2.2.4");
        ROOT.append("1.2.2.5");
        ROOT.append("1.2.2.6");
        ROOT.append("1.1.3.1.1");
        ROOT.append("1.1.3.1.2");
        ROOT.append("1.1.3.1.3");
        ROOT.append("1.1.3.2.1");
        ROOT.append("1.1.3.2.2");
        ROOT.append("1.1.3.2.3");
        ROOT.append("1.1.3.3.1");
        ROOT.append("1.1.3.3.2");
        ROOT.append("1.1.3.3.3");
        ROOT.append("1.1.3.4.1");
        ROOT.append("1.1.3.4.2");
        ROOT.append("1.1.3.4.3");
        ROOT.append("1.1.3.5.1");
        ROOT.append("1.1.3.5.2");
        ROOT.append("1.1.3.5.3");
        ROOT.append("1.1.3.6.1");
        ROOT.append("1.1.3.6.2");
        ROOT.append("1.1.3.6.3");
        ROOT.append("1.1.3.7.1");
        ROOT.append("1.1.3.7.2");
        ROOT.append("1.1.3.7.3");
        ROOT.append("1.1.3.8.1");
        ROOT.append("1.1.3.8.2");
        ROOT.append("1.1.3.8.3");
        ROOT.append("1.1.3.9.1");
        ROOT.append("1.1.3.9.2");
        ROOT.append("1.1.3.9.3");
        ROOT.append("1.1.3.10.1");
        ROOT.append("1.1.3.10.2");
        ROOT.append("1.1.3.10.3");
        // Only this last append is kept and returned; it becomes REGISTERED, and verifyOids
        // appends further arcs to it.
        Key2 registered = ROOT.append("1");
        return registered;
    }

    static boolean verifyOids() {
        REGISTERED.append("1").append("2");
        REGISTERED.append("2").append("1");
        return true;
    }
}
