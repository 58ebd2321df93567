/*
 * Keeps a flag in FlagHolder plus a FrameSpec and its size; getSpec returns the spec through
 * readSpec, which also advances static counters shared by all instances.
 */
package com.nordarex.tsdk.crypto;

public class SettingsHolder extends FlagHolder
{

    public SettingsHolder(boolean flag, FrameSpec frameSpec)
    {
        super(flag);
        spec = frameSpec;
        size = frameSpec.getSize();
    }

    public final FrameSpec getSpec()
    {
        return (FrameSpec)readSpec(new Object[] {
            this
        }, 947609576, -947609576, System.identityHashCode(this));
    }

    public static Object readSpec(Object s[], int arg, int arg1, int arg2)
    {
        SettingsHolder setting_holder = (SettingsHolder)s[0];
        int index;
        int state_index;
        FrameSpec frame_spec;
        int state_index_next = setting_holder.opSeed;
        // 2*(a|b) - (a^b) equals a + b, and ~s + 2s equals s - 1, so opState becomes (opSeed + 95)
        // % 128 and opSeed becomes (opState + 101) % 128; from 1 that gives 96, then 69.
        int sum = 2 * (state_index_next | 0x60) - (state_index_next ^ 0x60);
        state_index = ~sum + (sum << 1);
        index = state_index % 128;
        setting_holder.opState = index;
        frame_spec = setting_holder.spec;

        index = 2 * (index | 0x65) - (index ^ 0x65);
        setting_holder.opSeed = index % 128;
        return frame_spec;
    }

    static
    {
        opSeed = 1;
    }

    private final FrameSpec spec;
    private final int size;
    private static int opSeed;
    private static int opState;
}
