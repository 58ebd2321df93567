/*
 * Decodes its payload into ResultEntry items. getItems sends this object to collect, which reads
 * the payload and parses it with ResultEntry.Companion.parseAll in ResultEntry.DEFAULT_FORMAT. The
 * counter arithmetic around the parse only writes flowState and does not change the returned
 * value.
 */
package com.nordarex.tsdk.crypto;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ResultList extends BaseDecoder {
    // Opaque control-flow counters
    private static int flowState;
    private static int flowCounter = 1;

    public static Object collect(Object[] args, int key1, int key2, int key3) {
        PayloadSource source = (ResultList) args[0];
        int counter = ResultList.flowCounter;
        int overlap = counter & 0x35;
        int step = overlap + (counter ^ 0x35 | overlap);
        flowState = step % 128;
        int parity = step % 2;
        ParsedEntries parsed = ResultEntry.Companion.parseAll(ResultEntry.DEFAULT_FORMAT,
                source.getPayload());
        int nextStep = ResultList.flowCounter + 34 - 1;
        flowState = nextStep % 128;
        int nextParity = nextStep % 2;
        return parsed;
    }

    public ResultList() {
        // The base decoder gets the value of CodeLinkedList.INSTANCE's current entry at
        // construction time.
        super(CodeLinkedList.INSTANCE.current().getValue());
    }

    @NotNull
    public final List<ResultEntry> getItems() {
        // The parsed result from collect is cast to a raw List here, and the key arguments are
        // ignored.
        return (List) collect(new Object[]{this}, -1140526214, 1140526214, System.identityHashCode(this));
    }
}
