/*
 * Parses a value into a list of EncodedBytes2 entries. decode() first passes the bytes to
 * BaseDecoder.decode(), which fills getBuffer(). It then walks that buffer, building an entry at
 * each position and skipping ahead by the entry's length byte plus three until the position
 * reaches the end. getEntries() returns the list built by that walk. Both public methods go
 * through the static dispatch(), which also advances two static counters shared by every instance.
 */
package com.nordarex.tsdk.crypto;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EntryList extends BaseDecoder {

    /**
     * These counters are static, so every instance and thread updates the same pair. Each dispatch
     * branch rewrites them modulo 128, and neither branch reads them to build its result.
     */
    private static int primaryCounter = 1;
    private static int secondaryCounter;
    @NotNull
    private final List<EncodedBytes2> entries;

    public EntryList() {
        super(Tags.entryList().getValue());
        // The list starts empty, and only the decode branch of dispatch adds to it. Nothing clears
        // it, so decoding twice into one instance appends the second set of entries after the
        // first.
        this.entries = (List) (new ArrayList());
    }

    // The key arguments select the operation: decode the entries or return them.
    public static Object dispatch(Object[] args, int key, int mask, int hint) {
        int notMask = ~mask;
        Object result;
        if (key * -103 + mask * -103 + (~(~key | notMask) | ~(notMask | hint)) * 104 + ~(mask | (~hint | key)) * -104
                + (key | hint) * 104 != 1) {
            EntryList list = (EntryList) args[0];
            byte[] data = (byte[]) args[1];
            int offset = ((Number) args[2]).intValue();
            int counter = primaryCounter;
            // The bit expression reduces to counter + 53 (0x35). From the initial value 1 it gives
            // 54, so secondaryCounter becomes 54.
            int step = ((counter ^ 0x35 | counter & 0x35) << 1)
                    - ~-(~counter & 0x35 | counter & ~0x35) - 1;
            secondaryCounter = step % 128;
            int parity = step % 2;
            // This must run before the loop, because the base decode fills getBuffer(). Its return
            // value is also what decode() hands back to the caller.
            int decoded = list.superDecode(data, offset);
            int next = secondaryCounter + 36 - 1;
            primaryCounter = next % 128;
            int loopParity = next % 2;
            int position = 0;
            // An empty buffer adds no entries. The walk stops once position reaches or passes the
            // end, so a final length that overshoots just ends the loop.
            while (position < list.getBuffer().length) {
                EncodedBytes2 entry = new EncodedBytes2(list.getBuffer(), position);
                // The & 0xFF below reads the length byte as unsigned. A length of 5 puts the next
                // entry 8 bytes on, and 0xF0 skips 240 + 3 = 243 bytes instead of moving
                // backwards.
                byte entryLength = (Byte) EncodedBytes2.dispatch(new Object[]{entry}, 1718086773, -1718086770,
                        System.identityHashCode(entry));
                // advance past this entry: its length value plus 3
                position = position + (entryLength & 0xFF) + 3;
                list.entries.add(entry);
                int counterInLoop = primaryCounter;
                // These two lines reduce to counter + 27: sumInLoop is counter + 0x1c, and adding
                // (sumInLoop | -1) subtracts one.
                int sumInLoop = (counterInLoop & 0x1c) + (counterInLoop | 0x1c);
                int stepInLoop = (sumInLoop & ~0) + (sumInLoop | 0xffffffff);
                secondaryCounter = stepInLoop % 128;
                int parityInLoop = stepInLoop % 2;
            }
            int counterAfter = secondaryCounter;
            int common = counterAfter & 0x4d;
            int nextAfter = common + (counterAfter ^ 0x4d | common);
            primaryCounter = nextAfter % 128;
            int endParity = nextAfter % 2;
            result = decoded;
        } else {
            EntryList list = (EntryList) args[0];
            int counter = primaryCounter;
            int xorPart = counter ^ 0x1b;
            int step = ((counter & 0x1b | xorPart) << 1) - ~-xorPart - 1;
            int low = secondaryCounter = step % 128;
            int parity = step % 2;
            // This is the live field, not a copy, so a caller that modifies the returned list
            // changes this instance's entries.
            List<EncodedBytes2> entries = list.entries;
            int next = low + 6 - 1;
            primaryCounter = next % 128;
            int endParity = next % 2;
            result = entries;
        }
        return result;
    }

    @Override
    public final int decode(@Nullable byte[] data, int offset) {
        return ((Integer) dispatch(new Object[]{this, data, Integer.valueOf(offset)}, -1067539442, 1067539442,
                offset)).intValue();
    }

    @NotNull
    public final List<EncodedBytes2> getEntries() {
        return (List) dispatch(new Object[]{this}, 1856116073, -1856116072,
                System.identityHashCode(this));
    }

    /**
     * This lets the static dispatch reach BaseDecoder.decode instead of this class's override.
     * Calling decode() here would re-enter dispatch and never return.
     */
    private int superDecode(byte[] data, int offset) {
        return super.decode(data, offset);
    }
}
