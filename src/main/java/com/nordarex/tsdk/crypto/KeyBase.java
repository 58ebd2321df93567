/*
 * Stores an origin name with a flag for FlagHolder and gives subclasses a read-only getName.
 * During class loading, init sets the static flags, the magic value and an empty char array before
 * the counter step runs.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;

/**
 * Base class for key material labelled with its origin.
 */
public class KeyBase extends FlagHolder {
    private static boolean flagA;
    private static char[] chars;
    private static int stateA;
    private static boolean flagB;
    private static int magic;
    private static int stateB;

    /** Label of the key's origin. */
    private final String name;

    static {
        // stateA is never assigned in this class, so it stays 0 and the counter steps here and in
        // getName always give fixed values; this block sets stateB to 37.
        stateB = 1;
        init();
        Color.alpha(0);
        Color.red(0);
        int _m = stateA + 37;
        stateB = _m % 128;
        int parity = _m % 2;
    }

    static void init() {
        flagB = true;
        flagA = true;
        magic = 1517327288;
        chars = new char[]{};
    }

    public final String getName() {
        int a = stateA;
        int _m = a + 85;
        stateB = _m % 128;
        int parity = _m % 2;
        // The name is returned as stored, and the counter steps around it do not change it.
        String _ret = this.name;
        int _n = a + 87;
        stateB = _n % 128;
        int parity1 = _n % 2;
        return _ret;
    }

    /** Protected constructor for subclasses with a key name. */
    protected KeyBase(boolean securityEnabled, String name) {
        super(securityEnabled);
        this.name = name;
    }
}
