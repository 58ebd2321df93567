/*
 * Writes payloads and Asn1Element items to an output stream by sending each overridden method
 * through the one static dispatch method. Each entry point packs itself and its argument into an
 * Object array and passes two int keys whose sum picks the branch: 0 encodes a payload array, 1 a
 * single payload, 2 an element array, and 3 returns the writer itself. Each item's canonical form
 * is encoded with this writer as target and flag true, in array order. Two static counters shared
 * by all instances are stepped modulo 128 around every operation; the encode calls run whatever
 * their values.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.io.OutputStream;

final class FilterWriter extends BufferedStreamWriter {

    /**
     * Counters read only by further counter arithmetic and by the parity tests in each helper;
     * every call on any instance changes them.
     */
    private static int opNext = 0;
    private static int opIndex = 0x1;

    FilterWriter(OutputStream out) {
        super(out);
    }

    @Override
    final void writeAll(PayloadWriter[] writers) throws IOException {
        // The keys sum to 361147419 + (-361147419) = 0, which dispatch sends to writePayloads; the
        // identity hash goes in as count and does not affect the choice.
        FilterWriter.dispatch(new Object[]{this, writers}, 361147419, -361147419, System.identityHashCode(this));
    }

    @Override
    final void write(PayloadWriter writer) throws IOException {
        // The keys sum to 1, selecting the branch that encodes this one payload inline.
        FilterWriter.dispatch(new Object[]{this, writer}, 707758223, -707758222, System.identityHashCode(this));
    }

    @Override
    final void writeElements(Asn1Element[] elements) throws IOException {
        // The keys sum to 2, selecting writeAsn1.
        FilterWriter.dispatch(new Object[]{this, elements}, 27085818, -27085816, System.identityHashCode(this));
    }

    @Override
    final FilterWriter asFilter() {
        // The keys sum to -373239785 + 373239788 = 3, and that branch returns arguments[0], so the
        // cast yields this same writer.
        return (FilterWriter) FilterWriter.dispatch(new Object[]{this}, -373239785, 373239788, System.identityHashCode(this));
    }

    /**
     * Expects args[0] to be the writer and args[1] the element array; each element is turned into
     * a payload and its canonical form is encoded, and a null array or element throws
     * NullPointerException.
     */
    private static Object writeAsn1(Object[] args) {
        try {
            int i = 0;
            FilterWriter filterWriter = (FilterWriter) args[0];
            Asn1Element[] elements = (Asn1Element[]) args[1];
            int next = opNext;
            int sum = (next & ~0xb | ~next & 0xb) + ((next & 0xb) << 1);
            int index = sum % 128;
            opIndex = index;
            if (sum % 2 == 0) {}
            int length = elements.length;
            index += 98;
            int step = (index & ~0) + (index | 0xffffffff);
            opNext = step % 128;
            int stepParity = step % 2;
            // Runs while i < length, so an empty array writes nothing.
            while ((i < length ? 61 : 16) != 16) {
                int current = opNext;
                int common = current & 0x31;
                int diff = (current | 0x31) & ~common;
                int carry = -(-(common << 1));
                int total = ((diff | carry) << 1) - (diff ^ carry);
                opIndex = total % 128;
                int totalParity = total % 2;
                elements[i].toPayload().canonicalForm().encode(filterWriter, true);
                // These two lines add one to i: raised = i + 125 because (x&y)+(x|y) = x+y, and
                // 0xffffff84 is ~0x7b, so the next line gives raised - 124; from i = 0 that is 4 +
                // (-3) = 1.
                int raised = (i & 0x7d) + (i | 0x7d);
                i = (raised & ~0x7b) + (raised | 0xffffff84);
                int currentIndex = opIndex;
                int xor = currentIndex ^ 0x55;
                int shifted = (currentIndex & 0x55 | xor) << 1;
                int negated = -xor;
                int result = (shifted & negated) + (shifted | negated);
                opNext = result % 128;
                int resultParity = result % 2;
            }
            int last = opNext;
            int finalSum = ((last ^ 0x67 | last & 0x67) << 1) - (~last & 0x67 | last & ~0x67);
            opIndex = finalSum % 128;
            if ((finalSum % 2 == 0 ? 64 : 38) == 38) {
                return null;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same loop as writeAsn1 over PayloadWriter objects, encoding each one's canonical form
     * directly.
     */
    private static Object writePayloads(Object[] args) {
        try {
            int i = 0;
            FilterWriter filterWriter = (FilterWriter) args[0];
            PayloadWriter[] payloads = (PayloadWriter[]) args[1];
            int next = opNext;
            int common = next & 5;
            int either = -(-(next | 5));
            int sum = (common ^ either) + ((either & common) << 1);
            int index = sum % 128;
            opIndex = index;
            int sumParity = sum % 2;
            int length = payloads.length;
            int step = ((index | 0x15) << 1) - (index ^ 0x15);
            opNext = step % 128;
            int stepParity = step % 2;
            int position = 0;
            while ((position < length ? 45 : 39) != 39) {
                int currentIndex = opIndex;
                int doubled = (currentIndex ^ 0x43 | currentIndex & 0x43) << 1;
                int negated = -(~currentIndex & 0x43 | currentIndex & ~0x43);
                int total = ((doubled | negated) << 1) - (negated ^ doubled);
                opNext = total % 128;
                int totalParity = total % 2;
                payloads[position].canonicalForm().encode(filterWriter, true);
                // These lines add one to position: masked + merged equals position - 98, raised
                // adds 100, and the last line subtracts one; from 0, partial = -98, raised = 2,
                // position = 1.
                int masked = position & ~0x61;
                int merged = -(-(position | 0xffffff9e));
                int partial = ((masked | merged) << 1) - (merged ^ masked);
                int raised = (partial & 0x64) + (partial | 0x64);
                position = ((raised & ~0) << 1) + ~raised;
                int current = opNext;
                int mixed = (current ^ 0x31) + ((current & 0x31) << 1);
                opIndex = mixed % 128;
                int mixedParity = mixed % 2;
            }
            int last = opNext;
            int finalSum = (last & 0x11) + (last | 0x11);
            opIndex = finalSum % 128;
            if ((finalSum % 2 != 0 ? 1 : i) == 1) {
                return null;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast to D lets checked exceptions such as IOException leave methods that
     * declare none, and the RuntimeException return type lets callers write throw before the call.
     */
    private static <D extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws D {
        throw (D) exception;
    }

    // Runs the operation selected by the three keys.
    public static Object dispatch(Object[] arguments, int index, int key, int count) {
        try {
            int inverted = ~count;
            // r reduces to index + key for any count: for every bit combination of index, key and
            // count the five weighted terms total the index bit plus the key bit.
            int r = index * 217 + key * -215 + ~(index | count) * 216 + (~key | index | inverted) * -216
                    + (~(index | inverted) | key) * 216;
            Object result;
            // Sums 1, 2 and 3 have their own branches; any other sum, including the 0 from
            // writeAll, reaches writePayloads.
            if (r != 1) {
                if (r != 2) {
                    if (r != 3) {
                        result = writePayloads(arguments);
                    } else {
                        // Returns the writer passed in; only the counters change.
                        result = (FilterWriter) arguments[0];
                        int next = opNext;
                        int flipped = next & ~0x63 | ~next & 0x63;
                        int carry = (next & 0x63) << 1;
                        int sum = (flipped ^ carry) + ((carry & flipped) << 1);
                        int newIndex = sum % 128;
                        opIndex = newIndex;
                        int sumParity = sum % 2;
                        int step = ((newIndex | 0x1e) << 1) - (newIndex ^ 0x1e) - 0 - 1;
                        opNext = step % 128;
                        int stepParity = step % 2;
                    }
                } else {
                    result = writeAsn1(arguments);
                }
            } else {
                FilterWriter writer = (FilterWriter) arguments[0];
                PayloadWriter payload = (PayloadWriter) arguments[1];
                int currentIndex = opIndex;
                int step = ((currentIndex | 0x1b) << 1) - ~-(~currentIndex & 0x1b | currentIndex & ~0x1b)
                        - 1;
                opNext = step % 128;
                int stepParity = step % 2;
                // Encodes the single payload's canonical form into the writer; this branch yields
                // null.
                payload.canonicalForm().encode(writer, true);
                int next = opNext;
                int common = next & 0x15;
                int either = -(-(next ^ 0x15 | common));
                int sum = (common & either) + (either | common);
                opIndex = sum % 128;
                int sumParity = sum % 2;
                result = null;
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
}
