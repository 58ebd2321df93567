/*
 * Turns a payload into a `StateHolder` whose count equals `minCount`. A holder that already has
 * that count gets one dispatched call and is returned as it is. Anything else, including null,
 * gets a fresh holder with that call applied and the count set. If the payload was a holder with
 * another count, four values are copied from it into the new one. `apply` routes through `invoke`
 * to `transform`, and shared static counters add parity checks mod 128.
 */
package com.nordarex.tsdk.crypto;

final class StringCipher3Transform implements Transform {

    /**
     * Shared by all instances, not per transform.
     */
    private static int stateCount = 1;
    private static int stateIndex = 0;
    /**
     * Set once in the constructor; when built by `StringCipher3.attach`, it lies between 5 and 16.
     */
    private int minCount;

    @Override
    public final Payload apply(Payload payload) {
        Object[] args = new Object[]{this, payload};
        return (Payload) invoke(args, -93379296, 93379296, System.identityHashCode(this));
    }

    /**
     * `tagA`, `tagB` and `hash` are not read.
     */
    public static Object invoke(Object[] args, int tagA, int tagB, int hash) {
        return transform(args);
    }

    // reuses the given holder if it already has the required count, else builds a new one
    private static Object transform(Object[] args) {
        // `args[0]` must be a `StringCipher3Transform` and `args[1]` a `Payload`, or the casts
        // throw.
        StringCipher3Transform instance = (StringCipher3Transform) args[0];
        Payload payload = (Payload) args[1];
        int index = stateIndex;
        int count = (index + 15) % 128;
        stateCount = count;
        StateHolder state;
        // `instanceof` is false for null, so a null payload takes the creation path.
        if (payload instanceof StateHolder) {
            stateCount = (index + 27) % 128;
            state = (StateHolder) payload;
        } else {
            stateIndex = (count + 95) % 128;
            state = null;
        }
        if (state != null) {
            int tick = stateIndex + 71;
            stateCount = tick % 128;
            // When the tick is even, the count is read and then the call throws.
            if (tick % 2 == 0) {
                ((Integer) StateHolder.dispatch(new Object[]{state}, 2012362639, -2012362635, System.identityHashCode(state))).intValue();
                throw new NullPointerException();
            }
            // Reuse needs an exact count match; any other count falls through and builds a new
            // holder.
            if (((Integer) StateHolder.dispatch(new Object[]{state}, 2012362639, -2012362635, System.identityHashCode(state))).intValue() == instance.minCount) {
                stateCount = (stateIndex + 67) % 128;
                // This is the same call applied to every fresh holder at creation, so a reused
                // holder gets matching treatment.
                StateHolder.dispatch(new Object[]{state}, -218864257, 218864265, System.identityHashCode(state));
                stateIndex = (stateCount + 13) % 128;
                return state;
            }
        }
        StateHolder created = new StateHolder();
        StateHolder.dispatch(new Object[]{created}, -218864257, 218864265, System.identityHashCode(created));
        int minimum = instance.minCount;
        // The count value itself is passed as the hash argument.
        StateHolder.dispatch(new Object[]{created, Integer.valueOf(minimum)}, -1716772503, 1716772508, minimum);
        // Copying happens only when the old payload was a holder with a different count. Two
        // `ViewNode` arrays, one `ViewNode` and one int move across, each through a matching
        // setter call.
        if (state != null) {
            int tick = stateCount + 35;
            stateIndex = tick % 128;
            // An odd tick copies the values and then throws; an even tick copies the same values
            // and returns the new holder.
            if (tick % 2 != 0) {
                StateHolder.dispatch(new Object[]{created, (ViewNode[]) StateHolder.dispatch(new Object[]{state}, -1253888261, 1253888264, System.identityHashCode(state))}, 1545983401, -1545983399, System.identityHashCode(created));
                StateHolder.dispatch(new Object[]{created, (ViewNode[]) StateHolder.dispatch(new Object[]{state}, -2008947813, 2008947814, System.identityHashCode(state))}, 1471434353, -1471434353, System.identityHashCode(created));
                StateHolder.dispatch(new Object[]{created, (ViewNode) StateHolder.dispatch(new Object[]{state}, -1498218696, 1498218703, System.identityHashCode(state))}, -590934381, 590934390, System.identityHashCode(created));
                int intValue = ((Integer) StateHolder.dispatch(new Object[]{state}, -1988814341, 1988814351, System.identityHashCode(state))).intValue();
                StateHolder.dispatch(new Object[]{created, Integer.valueOf(intValue)}, -41202243, 41202249, intValue);
                throw new NullPointerException();
            } else {
                StateHolder.dispatch(new Object[]{created, (ViewNode[]) StateHolder.dispatch(new Object[]{state}, -1253888261, 1253888264, System.identityHashCode(state))}, 1545983401, -1545983399, System.identityHashCode(created));
                StateHolder.dispatch(new Object[]{created, (ViewNode[]) StateHolder.dispatch(new Object[]{state}, -2008947813, 2008947814, System.identityHashCode(state))}, 1471434353, -1471434353, System.identityHashCode(created));
                StateHolder.dispatch(new Object[]{created, (ViewNode) StateHolder.dispatch(new Object[]{state}, -1498218696, 1498218703, System.identityHashCode(state))}, -590934381, 590934390, System.identityHashCode(created));
                int intValue = ((Integer) StateHolder.dispatch(new Object[]{state}, -1988814341, 1988814351, System.identityHashCode(state))).intValue();
                StateHolder.dispatch(new Object[]{created, Integer.valueOf(intValue)}, -41202243, 41202249, intValue);
            }
        }
        stateIndex = (stateCount + 105) % 128;
        return created;
    }

    StringCipher3Transform(int i) {
        minCount = i;
    }
}
