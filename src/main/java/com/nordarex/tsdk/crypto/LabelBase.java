/*
 * Holds a label string alongside the flag state inherited from FlagHolder. getText reads the label
 * through the static dispatchText, which also updates two static counters.
 */
package com.nordarex.tsdk.crypto;

public class LabelBase extends FlagHolder {
    private static int altState = 1;
    private static int stateValue;
    private String text;

    public static Object dispatchText(Object[] params, int param, int magic, int callSite) {
        LabelBase wrapper = (LabelBase) params[0];
        int ret_s = altState;
        // The result equals altState + 77, since (a|b)*2 - (a^b) is a+b; with altState 1,
        // stateValue becomes 78.
        int counter = ((ret_s ^ 0x4d | ret_s & 0x4d) << 1)
                - (ret_s & ~0x4d | ~ret_s & 0x4d);
        stateValue = counter % 128;
        String ret = wrapper.text;
        int counter2 = (ret_s ^ 0x36) + ((ret_s & 0x36) << 1) - 1;
        stateValue = counter2 % 128;
        return ret;
    }

    public final String getText() {
        return (String) LabelBase.dispatchText(new Object[]{this}, -751085857, 751085857, System.identityHashCode(this));
    }

    public LabelBase(boolean entries, String text) {
        super(entries);
        this.text = text;
    }

}
