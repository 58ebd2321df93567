/*
 * Keeps one enabled flag per instance and routes refresh, update and isEnabled through dispatch,
 * which picks a case from the sum of its two selectors: 0 for refresh, 2 for update and 1 for
 * isEnabled. update always sets the flag to true. refresh sets it from the parity of the static
 * counter stateB, so its result depends on earlier calls made on any Toggle.
 */
package com.nordarex.tsdk.crypto;

public final class Toggle implements TerminalCreationFailureCause.Refreshable {

    // Scratch counters updated on every call
    private static int stateA = 1;
    private static int stateB;

	private boolean enabled;

    public static Object dispatch(Object[] args, int selectorA, int selectorB, int hash) {
        int notA = ~selectorA;
        int either = selectorB | hash;
        // Resolves to selectorA + selectorB
        int selector = selectorA * -464 + selectorB * -929 + (~either | notA) * -465
                + (selectorB | ~(hash | notA)) * 930 + (notA | either) * 465;
        Boolean result;
        switch (selector) {
            case 1: {
                Toggle instance = (Toggle) args[0];
                int counter = Toggle.stateB;
                int masked = counter & 0x59;
                int next = masked + (counter ^ 0x59 | masked);
                Toggle.stateA = next % 128;
                int parity = next % 2;
                boolean value = instance.enabled;
                int next2 = (counter ^ 0x76) + ((counter & 0x76) << 1) - 1;
                Toggle.stateA = next2 % 128;
                int parity2 = next2 % 2;
                result = value;
                break;
            }
            case 2: {
                Toggle instance = (Toggle) args[0];
                int counter = Toggle.stateA;
                int masked = counter & 0x19;
                int joined = -(-(counter | 0x19));
                int next = (masked ^ joined) + ((joined & masked) << 1);
                // next works out to stateA + 25, because (x & m) + (x | m) equals x + m. This is
                // the only case that moves stateB, which refresh later reads.
                Toggle.stateB = next % 128;
                if (next % 2 != 0) {
                }
                instance.enabled = true;
                result = null;
                break;
            }
            // next equals stateB + 89. On a fresh class stateB is 0, so next is 89, which is odd,
            // and enabled becomes false. An odd stateB gives an even next and makes enabled true.
            default: {
                Toggle instance = (Toggle) args[0];
                int counter = Toggle.stateB;
                int next = (counter & 0x59) + (counter | 0x59);
                Toggle.stateA = next % 128;
                if ((next % 2 == 0 ? 1 : 0) != 1) {
                    instance.enabled = false;
                } else {
                    instance.enabled = true;
                }
                result = null;
                break;
            }
        }
        return result;
    }

	@Override
    public final void refresh() {
        dispatch(new Object[]{this}, 1608033499, -1608033499, System.identityHashCode(this));
    }

	public final void update() {
		dispatch(new Object[]{this}, -984879264, 984879266, System.identityHashCode(this));
	}

    public final boolean isEnabled() {
        // Case 1 always returns a Boolean built from the field, so the unboxing cast never meets
        // null.
        return (Boolean) dispatch(new Object[]{this}, 392679521, -392679520,
                System.identityHashCode(this));
    }
}
