/*
 * Base holder that keeps one StringTable4 and returns it from getTable through the static
 * resolveTable, which reads the holder from args[0]; the constructor passes true to the FlagHolder
 * constructor.
 */
package com.nordarex.tsdk.crypto;

public class ConfigHolder extends FlagHolder {
    private static int flowState = 1;
    private static int flowSeed;
    private StringTable4 table;
    /** Plain holder of the dependency source a container factory hands on. */
    public static Object keyC;

    public static Object resolveTable(Object[] args, int token, int tokenCheck, int identity) {
        ConfigHolder holder = (ConfigHolder) args[0];
        int seed = ConfigHolder.flowSeed;
        // These bit steps add 0x47, since (a|b)*2 - (a^b) equals a + b, so flowSeed 0 gives next
        // 71 and flowState 71; the step below likewise adds 0x5f, so flowSeed becomes (71 + 95) %
        // 128 = 38.
        int common = seed & 0x47;
        int differing = seed ^ 0x47 | common;
        int next = ((common | differing) << 1) - (differing ^ common);
        int state = next % 128;
        flowState = state;
        int parity = next % 2;
        StringTable4 table = holder.table;
        int after = (state ^ 0x5f) + ((state & 0x5f) << 1);
        ConfigHolder.flowSeed = after % 128;
        int parityAfter = after % 2;
        return table;
    }

    public final StringTable4 getTable() {
        return (StringTable4) resolveTable(new Object[]{this}, -727129447, 727129447, System.identityHashCode(this));
    }

    public ConfigHolder(StringTable4 table) {
        super(true);
        this.table = table;
    }
}
