/*
 * A CodedOutputStream over a delegate OutputStream whose overrides pass each PayloadWriter or
 * Asn1Element, once normalized, to encode with this stream as the target. Two static counters,
 * guard and mark, are shared by every instance and rewritten on each call. Their parity decides
 * whether write(PayloadWriter) passes true or false to encode, and whether the other methods
 * return or throw. asBuffered routes itself through dispatch, which forwards to unwrap and yields
 * the same instance.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.io.OutputStream;

class BufferedStreamWriter extends CodedOutputStream {

    /**
     * Shared by all instances and kept as a mod-128 value together with mark; its parity picks
     * branches in the methods below.
     */
    private static int guard = 1;

    private static int mark = 0;

    BufferedStreamWriter(OutputStream delegate) {

        super(delegate);
    }

    @Override
    final BufferedStreamWriter asBuffered() {

        return (BufferedStreamWriter) dispatch(new Object[] {this}, -1870280355, 1870280355, System.identityHashCode(this));
    }

    /**
     * The three int arguments are not read; the result is whatever unwrap returns for args.
     */
    public static Object dispatch(Object[] args, int first, int second, int seed) {

        return unwrap(args);
    }

    // Returns the writer itself; the counter arithmetic only decides whether it throws instead.
    private static Object unwrap(Object[] args) {

        BufferedStreamWriter writer = (BufferedStreamWriter) args[0];
        // The arithmetic reduces to guard = (mark + 117) % 128 and next = mark + 67, so the writer
        // comes back only for an even mark; with mark 0, next is 67, which is odd.
        int markValue = mark;
        int common = markValue & 0x75;
        int doubled = (markValue ^ 0x75 | common) << 1;
        int negated = -(~common & (markValue | 0x75));
        int sum = (doubled ^ negated) + ((doubled & negated) << 1);
        guard = sum % 128;
        int parity = sum % 2;
        int shifted = (markValue ^ 0x43 | markValue & 0x43) << 1;
        int flipped = -(~markValue & 0x43 | markValue & ~0x43);
        int next = (shifted & flipped) + (flipped | shifted);

        guard = next % 128;
        if ((next % 2 == 0 ? 56 : 93) == 93) {
            return writer;
        }

        throw null;
    }

    @Override
    void writeAll(PayloadWriter[] wrappers) throws IOException {

        // Reduces to step = guard + 103, mark = step % 128, then guard = (mark + 27) % 128; with
        // guard 1, step is 104, so mark is 104 and guard is 3.
        int guardValue = guard;
        int sum = ((guardValue | 0x68) << 1) - (guardValue ^ 0x68);
        int step = ~sum + ((sum & ~0) << 1);
        int stepMod = step % 128;
        mark = stepMod;
        if (step % 2 != 0) {}
        int length = wrappers.length;
        int zero = 0;
        int next = (stepMod ^ 0x1c) + ((stepMod & 0x1c) << 1) - 0 - 1;
        guard = next % 128;
        int nextParity = next % 2;
        int index = 0;

        while (true) {
            // Once index reaches wrappers.length the loop ends, at once for an empty array. The
            // exit value is guard + 91, so the method returns only for an odd guard; guard 3 gives
            // 94.
            if ((index < length ? 0 : 1) != 0) {
                int guardNow = guard;
                int doubled = (guardNow ^ 0x5b | guardNow & 0x5b) << 1;
                int negated = -(~guardNow & 0x5b | guardNow & ~0x5b);
                int exit = (doubled & negated) + (negated | doubled);

                mark = exit % 128;
                if ((exit % 2 == 0 ? 1 : zero) == 1) {
                    return;
                }

                throw null;
            }

            int before = guard + 12 - 1;
            mark = before % 128;
            int beforeParity = before % 2;
            // Each wrapper is encoded in array order with the flag true.
            wrappers[index].normalize().encode(this, true);

            // Advances the index by one.
            int low = index & ~0x39;
            int mixed = ((index | 0xffffffc6) & ~low) + (low << 1);
            int carry = mixed & 0x3b;
            int rest = (mixed | 0x3b) & ~carry;
            int shiftedCarry = -(-(carry << 1));
            index = ((rest | shiftedCarry) << 1) - (rest ^ shiftedCarry);

            int after = guard + 2;
            // after & ~0 is after and after | 0xffffffff is -1, so mark becomes (guard + 1) % 128;
            // guard itself does not change inside the loop.
            int afterStep = (after & ~0) + (after | 0xffffffff);
            mark = afterStep % 128;
            int afterParity = afterStep % 2;
        }
    }

    @Override
    void write(PayloadWriter layer) throws IOException {

        int guardValue = guard;
        int low = guardValue & 1;
        int merged = guardValue ^ 1 | low;
        // sum works out to guard + 1 for either parity. With guard 1, sum is 2 and selector is 66,
        // so encode gets true; an even guard makes sum odd and passes false.
        int sum = ((low | merged) << 1) - (merged ^ low);
        mark = sum % 128;
        int selector = sum % 2 != 0 ? 26 : 66;
        PayloadWriter target = layer.normalize();
        if (selector != 26) {
            target.encode(this, true);
        }
        else {
            target.encode(this, false);
        }
    }

    @Override
    void write(Asn1Element[] asn1) throws IOException {

        int markValue = mark;
        int common = markValue & 0x25;
        // sum is mark + 37 and the next step sets mark to guard + 115, so with mark 0, guard
        // becomes 37 and mark becomes 24.
        int sum = ((markValue ^ 0x25 | common) << 1) - ((markValue | 0x25) & ~common);
        int guardValue = guard = sum % 128;
        int parity = sum % 2;
        int length = asn1.length;
        int step = guardValue + 117 - 1;
        int stepNext = (step & ~0) + (step | 0xffffffff);
        mark = stepNext % 128;
        int stepParity = stepNext % 2;
        int index = 0;

        while ((index < length ? 0 : 1) != 1) {
            int guardNow = guard;
            int low = guardNow & 5;
            int before = ((guardNow ^ 5 | low) << 1) - ~-((guardNow | 5) & ~low) - 1;
            mark = before % 128;
            int beforeParity = before % 2;
            // Each element is converted with toPayloadWriter, then normalized and encoded with
            // true, in array order.
            asn1[index].toPayloadWriter().normalize().encode(this, true);

            // Advances the index by one.
            int toggled = index ^ 1;
            int carry = -(-((index & 1) << 1));
            index = ((toggled | carry) << 1) - (carry ^ toggled);

            int markNow = mark;
            // mark is set to guard + 5 before encoding and guard to mark + 15 after it, so both
            // counters move on each pass.
            int after = (markNow ^ 0xf) + ((markNow & 0xf) << 1);
            guard = after % 128;
            int afterParity = after % 2;
        }

        int markAtEnd = mark;
        // exit is mark + 113, so the method returns only for an even mark; with mark 24, exit is
        // 137 and the return is taken.
        int exit = ((markAtEnd | 0x71) << 1) - (markAtEnd ^ 0x71);
        guard = exit % 128;
        if ((exit % 2 == 0 ? 22 : 95) != 22) {
            return;
        }

        int failure = 84 / 0;
    }
}
