/*
 * Parses a value made of consecutive blocks, expands every block into per-value flagged entries,
 * and re-encodes the blocks into one buffer. encode, decode, isValid and getEntries all call
 * dispatch, and the sum of their two key numbers picks the implementation. decode fills blocks,
 * entries and valid, which the other three later read. Those readers also write the static
 * flowState, which every instance shares.
 */
package com.nordarex.tsdk.crypto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the records parsed from this element's value. decode rebuilds blocks and entries, and
 * encode re-serialises blocks.
 */
public final class TaskHandle extends BaseDecoder {
    public TaskHandle() {
        super(TagRegistry.INSTANCE.getDefinition().getValue());
    }

    // Opaque-predicate state: flowSeed is only read, flowState is only written.
    private static int flowSeed = 0;
    private static int flowState = 1;
    /**
     * Filled by decode with one ByteFlags per value in each block's inclusive range, in block
     * order.
     */
    private List<ByteFlags> entries = new ArrayList<>();
    /**
     * Starts true; decode sets it false when any block fails to parse.
     */
    private boolean valid = true;
    /**
     * Empty until decode parses every block; encode serialises exactly these blocks, in this
     * order.
     */
    private List<NavBarTitleChecker> blocks = CollectionsKt.emptyList();

    @Override
    @NotNull
    public final byte[] encode() {
        // key + mirror is 0, which reaches the default branch of dispatch and so joinBlocks.
        return (byte[]) dispatch(new Object[]{this}, 134759455, -134759455, System.identityHashCode(this));
    }

    @Override
    public final int decode(@Nullable byte[] rawData, int startPos) {
        // key + mirror is 2, selecting the parsing branch. startPos is also passed as hash, which
        // has no effect on the selector.
        return ((Integer) dispatch(new Object[]{this, rawData, Integer.valueOf(startPos)}, -820754465, 820754467, startPos))
                .intValue();
    }

    private static List<ByteFlags> entriesOf(TaskHandle owner) {
        int seed = TaskHandle.flowSeed;
        int step = (seed & 0x53) + (seed | 0x53);
        flowState = step % 128;
        List<ByteFlags> base = owner.entries;
        int low = seed & 0x5b;
        int high = seed | 0x5b;
        int check = (low ^ high) + ((high & low) << 1);
        flowState = check % 128;
        // With flowSeed at 0, check is (0 ^ 91) + 0 = 91, which is odd, so the stored list is
        // returned.
        if ((check % 2 == 0 ? 96 : 48) != 96) {
            return base;
        }
        int trap = 9 / 0;
        return base;
    }

    /**
     * Encodes every block in list order, sets the concatenated bytes as this element's buffer,
     * then returns the base class's encoding of it.
     */
    private static byte[] joinBlocks(TaskHandle owner) {
        Iterable<NavBarTitleChecker> receiver = owner.blocks;
        // Initial capacity is the block count when blocks is a Collection, otherwise 10.
        List<byte[]> newblocks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(receiver, 10));
        Iterator<NavBarTitleChecker> iterator = receiver.iterator();
        int seed = TaskHandle.flowSeed;
        int low = seed & 3;
        int shifted = (seed ^ 3 | low) << 1;
        int negated = -((seed | 3) & ~low);
        int step = ((shifted | negated) << 1) - (negated ^ shifted);
        flowState = step % 128;
        while (true) {
            if ((iterator.hasNext() ? 0 : 1) != 0) {
                // Reached only once the iterator is exhausted, so the buffer holds every encoded
                // block before the base encode runs.
                owner.setBuffer(ByteUtils.concat(newblocks));
                byte[] encoded = owner.superEncode();
                int seed1 = TaskHandle.flowSeed;
                int low1 = seed1 & 0x17;
                int mixed = seed1 ^ 0x17 | low1;
                int check = ((low1 | mixed) << 1) - (mixed ^ low1);
                flowState = check % 128;
                // With flowSeed at 0, check is (23 << 1) - 23 = 23, which is odd, so encoded is
                // returned.
                if ((check % 2 == 0 ? 20 : 50) != 20) {
                    return encoded;
                }
                throw null;
            }
            int next = TaskHandle.flowSeed + 4 - 0 - 1;
            flowState = next % 128;
            // While flowSeed is 0, next is 3, which is odd, so each block is added by the plain
            // add below.
            if ((next % 2 == 0 ? 1 : 0) != 0) {
                newblocks.add(iterator.next().encode());
                int trap = 52 / 0;
                continue;
            }
            newblocks.add(iterator.next().encode());
        }
    }

    private static boolean validOf(TaskHandle owner) {
        int seed = flowSeed;
        int low = seed & 0x5f;
        int rest = ~low & (seed | 0x5f);
        int doubled = -(-(low << 1));
        int step = (rest & doubled) + (doubled | rest);
        flowState = step % 128;
        boolean valid = owner.valid;
        int low2 = seed & 0x49;
        int check = ((seed | 0x49) & ~low2) + (low2 << 1);
        flowState = check % 128;
        // With flowSeed at 0, check is 0x49 = 73, which is odd, so the stored flag is returned.
        if ((check % 2 == 0 ? 1 : 0) != 1) {
            return valid;
        }
        throw null;
    }

    public final boolean isValid() {
        // key + mirror is 3, selecting validOf.
        return (Boolean) dispatch(new Object[]{this}, 373934502, -373934499, System.identityHashCode(this));
    }

    @NotNull
    public final List<ByteFlags> getEntries() {
        // key + mirror is 1, selecting entriesOf, which returns the entries field itself.
        return (List<ByteFlags>) dispatch(new Object[]{this}, 1718053104, -1718053103, System.identityHashCode(this));
    }

    // Routes a call to its implementation by a selector derived from the key arguments.
    public static Object dispatch(Object[] args, int key, int mirror, int hash) {
        // The hash terms cancel, so the selector reduces to key + mirror for any hash. For
        // example, 1718053104 + -1718053103 gives 1.
        int mask = ~hash | key;
        int selector = key * -494 + mirror * -494 + ~(key | mirror) * -495 + mask * 495
                + (~(~key | ~mirror) | ~mask) * 495;
        switch (selector) {
            case 1:
                return entriesOf((TaskHandle) args[0]);
            case 2: {
                TaskHandle h = (TaskHandle) args[0];
                // The base decode runs first, and the loop below reads the buffer it leaves. Its
                // result is what this branch returns, including on early exit.
                int ret = h.superParse((byte[]) args[1], ((Number) args[2]).intValue());
                ArrayList<NavBarTitleChecker> list = new ArrayList<>();
                int i = 0;
                while (i < h.getBuffer().length) {
                    NavBarTitleChecker parser = new NavBarTitleChecker();
                    // decode returns the offset just past the block it consumed. The loop ends once
                    // that offset reaches the value length.
                    i = parser.decode(h.getBuffer(), i);
                    if (!parser.isValid()) {
                        // On the first block that fails, blocks is emptied and entries keeps its
                        // earlier contents, because the method returns before rebuilding it.
                        h.valid = false;
                        h.blocks = CollectionsKt.emptyList();
                        return ret;
                    }
                    list.add(parser);
                }
                h.blocks = list;
                Iterable<NavBarTitleChecker> iterable = list;
                ArrayList<ByteFlags> out = new ArrayList<>();
                for (NavBarTitleChecker block : iterable) {
                    // IntRange includes both ends, so start 5 and end 7 yield three entries.
                    IntRange idxRange = new IntRange(block.getRangeStart(), block.getRangeEnd());
                    Iterable<Integer> itRange = idxRange;
                    Collection<ByteFlags> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(itRange, 10));
                    Iterator<Integer> iterator = itRange.iterator();
                    int index = 0;
                    while (iterator.hasNext()) {
                        // The cast keeps only the low 8 bits, so a value of 300 becomes 44.
                        int value = ((IntIterator) iterator).nextInt();
                        int lowBit = index & 1;
                        // index + 1
                        int nextIndex = ((index ^ 1 | lowBit) << 1) - ~-(~lowBit & (index | 1)) - 1;
                        // Guards against the index wrapping past Integer.MAX_VALUE in a very large
                        // range.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                        }
                        // Only the first getCount records of a block are flagged. With a
                        // count of 2, indexes 0 and 1 are flagged and index 2 is not.
                        destination.add(new ByteFlags((byte) value, block.getIdentifier(),
                                index < block.getCount()));
                        index = nextIndex;
                    }
                    CollectionsKt.addAll(out, destination);
                }
                // A mutable copy replaces entries only after every block has been expanded.
                h.entries = CollectionsKt.toMutableList(out);
                return ret;
            }
            case 3:
                return validOf((TaskHandle) args[0]);
            default:
                return joinBlocks((TaskHandle) args[0]);
        }
    }

    private int superParse(byte[] rawData, int startPos) {
        return super.decode(rawData, startPos);
    }

    private byte[] superEncode() {
        return super.encode();
    }
}
