/*
 * A ByteBufferBase holding the encoded default card schemes from SchemeDefaults. Each getSchemes
 * call re-parses that data with SchemeEntry.PARSER under SchemeEntry.SCHEME_TAG and returns the
 * resulting entries.
 */
package com.nordarex.tsdk.crypto;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SchemeRegistry extends ByteBufferBase {
    private static int stateA = 1;
    private static int stateB;

    public static Object dispatch(Object[] args, int key1, int key2, int stamp) {
        return resolveVersion(args);
    }

    public SchemeRegistry() {
        super(SchemeDefaults.CardScheme().encode());
    }

    private static Object resolveVersion(Object[] args) {
        // args[0] must be a SchemeRegistry; its data is the encoding passed to the superclass
        // constructor.
        DataElement element = (SchemeRegistry) args[0];
        int base = stateB;
        int xor = base & ~0x29 | ~base & 0x29;
        int carry = (base & 0x29) << 1;
        // The bit steps add 0x29 to base, so counter is stateB + 41.
        int counter = (xor & carry) + (carry | xor);
        stateA = counter % 128;
        int parity = counter % 2;
        // The list is built fresh on every call, so callers do not share one parsed list.
        SchemeList schemes = SchemeEntry.PARSER.parse(SchemeEntry.SCHEME_TAG, element.getData());
        int nextCounter = stateB + 85;
        stateA = nextCounter % 128;
        if (nextCounter % 2 == 0) {
            try {
                int trap = 28 / 0;
                return schemes;
            } catch (Throwable e) {
                throw e;
            }
        }
        return schemes;
    }

    @NotNull
    public final List<SchemeEntry> getSchemes() {
        // Casts the parsed SchemeList to a raw List, so the element type is not checked here.
        return (List) dispatch(new Object[]{this}, -27594350, 27594350, System.identityHashCode(this));
    }
}
