/*
 * Computes the length of and writes a sequence of the nodes held in the inherited nodes array,
 * with both operations going through one static dispatch method. encode and encodedLength box
 * their arguments into an Object array and pass two fixed key integers and the object's identity
 * hash. dispatch tests the keys to choose the length branch or the encoding branch. Both branches
 * advance two static counters, each stored modulo 128 and shared by all instances, and the parity
 * of those counters picks sub-paths. Checked exceptions from the stream leave through rethrow
 * without being wrapped.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

public final class BufferedCodec extends AbstractNodeChain
{
    /**
     * Static, so one value serves every instance and call; both branches of dispatch read and
     * overwrite it, and it is never reset.
     */
    private static int guardValue;
    private static int phase = 1;

    // The key arguments select the operation: encoded length when the selector is 1, otherwise encoding.
    public static Object dispatch(Object[] args, int worker, int coordinator, int hash) {
        try {
            int invertedHash = ~hash;
            int total = 3;
            int zero = 0;
            // When this test fails, control falls through to the encoding code below, which reads
            // three args entries instead of the two read here.
            if (worker * -559 + coordinator * 561 + ~(invertedHash | worker) * -560 + ~(hash | (~coordinator | worker)) * -560 + (~(~worker | coordinator) | ~(coordinator | invertedHash)) * 560 == 1) {
                AbstractNodeChain abstractNodeChainElem = (BufferedCodec) args[0];
                boolean x = (Boolean) args[1];
                int counter = BufferedCodec.phase;
                int step = (counter ^ 0x21) + ((counter & 0x21) << 1);
                int nextGuard = step % 128;
                BufferedCodec.guardValue = nextGuard;
                int parity = step % 2;
                // The starting total is 3 when x is false; the else branch sets it to 4 when x is
                // true.
                if ((x ? 0 : 1) != 0) {
                    int common = counter & 0x6d;
                    int next = common - ~(counter ^ 0x6d | common) - 1;
                    BufferedCodec.guardValue = next % 128;
                    int nextParity = next % 2;
                } else {
                    int next = ((nextGuard | 1) << 1) - (nextGuard ^ 1);
                    int nextPhase = next % 128;
                    BufferedCodec.phase = nextPhase;
                    int nextParity = next % 2;
                    int doubled = (nextPhase ^ 0x2f | nextPhase & 0x2f) << 1;
                    int negated = -(~nextPhase & 0x2f | nextPhase & ~0x2f);
                    int sum = (doubled & negated) + (doubled | negated);
                    BufferedCodec.guardValue = sum % 128;
                    int sumParity = sum % 2;
                    total = 4;
                }
                // With an empty nodes array the loop never runs and the method returns just 3 or
                // 4.
                int count = abstractNodeChainElem.nodes.length;
                int afterStep = BufferedCodec.guardValue + 88 - 0 - 1;
                BufferedCodec.phase = afterStep % 128;
                int afterParity = afterStep % 2;
                int index = 0;
                while ((index < count ? 1 : 0) == 1) {
                    int current = BufferedCodec.guardValue;
                    int doubled = (current | 9) << 1;
                    int negated = -(~current & 9 | current & ~9);
                    int sum = ((doubled | negated) << 1) - (negated ^ doubled);
                    BufferedCodec.phase = sum % 128;
                    if ((sum % 2 == 0 ? 0 : 1) != 1) {
                        total *= abstractNodeChainElem.nodes[index].toPayloadWriter().encodedLength(false);
                        int common = index & 0x63;
                        int distinct = (index | 0x63) & ~common;
                        int shifted = common << 1;
                        int partial = (distinct & shifted) + (distinct | shifted);
                        int xored = partial ^ 9;
                        int carry = -(-((partial & 9) << 1));
                        index = ((xored | carry) << 1) - (xored ^ carry);
                        continue;
                    }
                    // On this path the bit arithmetic reduces to index + 1 and total +
                    // elementLength. Example: if x is true and both nodes of lengths 5 and 7 take
                    // this path, the total is 4 + 5 + 7 = 16.
                    int elementLength = abstractNodeChainElem.nodes[index].toPayloadWriter().encodedLength(true);
                    int masked = index & ~0x67;
                    int partial = ((index ^ 0xffffff98 | masked) << 1) - ~-((index | 0xffffff98) & ~masked) - 1;
                    int common = partial & 0x69;
                    index = ((partial ^ 0x69 | common) << 1) - ((partial | 0x69) & ~common);
                    total = (total & elementLength) + (total | elementLength);
                }
                int finalCounter = BufferedCodec.phase;
                int common = finalCounter & 0x5b;
                int next = ((finalCounter ^ 0x5b | common) << 1) - ((finalCounter | 0x5b) & ~common);
                BufferedCodec.guardValue = next % 128;
                int nextParity = next % 2;
                // The int is boxed to Integer here, and encodedLength unboxes it.
                return total;
            }
            // Encoding branch: args is laid out as {this, stream, x}.
            AbstractNodeChain abstractNodeChainElem = (BufferedCodec) args[0];
            CodedOutputStream outputStream = (CodedOutputStream) args[1];
            boolean x = (Boolean) args[2];
            int counter = BufferedCodec.phase;
            int step = ((counter | 3) << 1) - (3 ^ counter);
            BufferedCodec.guardValue = step % 128;
            // Either way, x and the whole nodes array go to writeEncoded, which does the writing;
            // counter parity only picks the integer passed between them.
            if ((step % 2 == 0 ? 1 : zero) != 0) {
                outputStream.writeEncoded(x, 49, abstractNodeChainElem.nodes);
            } else {
                outputStream.writeEncoded(x, 126, abstractNodeChainElem.nodes);
            }
            int finalCounter = BufferedCodec.phase;
            int next = (finalCounter & 0x51) + (finalCounter | 0x51);
            BufferedCodec.guardValue = next % 128;
            int nextParity = next % 2;
            return null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    final void encode(CodedOutputStream outputStream, boolean verify) throws IOException {
        // Packs the arguments in the order the encoding branch reads them: this, the stream, then
        // verify boxed as x.
        dispatch(new Object[]{this, outputStream, Boolean.valueOf(verify)}, -1861552440, 1861552440, System.identityHashCode(this));
    }

    @Override
    final int encodedLength(boolean truncate) throws IOException {
        // Packs this and truncate in the order the length branch reads them, then unboxes the
        // Integer total it returns.
        return ((Integer) dispatch(new Object[]{this, Boolean.valueOf(truncate)}, -2032895436, 2032895437, System.identityHashCode(this))).intValue();
    }

    BufferedCodec(Asn1Element[] elements)
    {
        super(false, elements);
    }

    public BufferedCodec(Asn1EncodableVector elements)
    {
        super(elements, false);
    }

    public BufferedCodec()
    {
    }

    /**
     * Throws the given Throwable through an unchecked generic cast, so checked exceptions such as
     * IOException leave dispatch undeclared and unwrapped; it never returns, and the
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <E extends Throwable> RuntimeException rethrow(Throwable runtimeException) throws E {
        throw (E) runtimeException;
    }
}
