/*
 * Reads and writes single bytes of the array that BufferAccess.dispatch returns for a BaseDecoder,
 * passing each byte with two int parameters through ByteCipher.dispatch. Every entry point goes
 * through dispatch, whose selector reduces to keyA + keyB. Read uses selector 0 and reaches
 * dispatchByte, which re-enters dispatch with selector 1 to reach dispatchObject. Write uses
 * selector 3, which re-enters with selector 2 to replace the byte at position in place. The static
 * fields state and lastState are remainders by 128 that the methods update in turn, and the read
 * path's outcome depends on their parity.
 */
package com.nordarex.tsdk.crypto;

public final class Dispatcher8
{
    /**
     * Remainder by 128, set to 1 by the static block. dispatchObject, dispatchByte and both
     * writing branches of dispatch write it, and the writing branches read it.
     */
    private static int state;
    /**
     * Companion remainder with default 0. The writing branches of dispatch write it, and
     * dispatchObject and dispatchByte read it to choose their path.
     */
    private static int lastState;
    
    /**
     * Target of selector 1. It takes decoder, position, first and second from args, indexes the
     * decoder's array at position and passes that byte with first and second to
     * ByteCipher.dispatch. A position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private static Object dispatchObject(Object[] args)
    {
        int zero = 0;
        BaseDecoder decoder = (BaseDecoder) args[0];
        int position = ((Number) args[1]).intValue();
        int first = ((Number) args[2]).intValue();
        int second = ((Number) args[3]).intValue();
        int current = lastState;
        // Because 2*(x|y) minus x^y equals x+y, step is lastState + 87, and its remainder by 128
        // goes to state.
        int step = ((current | 0x57) << 1) - (~current & 0x57 | current & ~0x57);
        state = step % 128;
        int parity = step % 2;
        byte result = (Byte) ByteCipher.dispatch(new Object[]{Byte.valueOf(((byte[]) BufferAccess.dispatch(new Object[]{decoder},
                1443891950, -1443891950, System.identityHashCode(decoder)))[position]), Integer.valueOf(first),
                Integer.valueOf(second)}, -1149744587, 1149744588, first);
        int next = lastState;
        int low = next & 0x41;
        // high reduces to lastState | 0x41.
        int high = -(-(next ^ 0x41 | low));
        // The sum is lastState + 65. With lastState at its default 0 that is 65, which is odd, so
        // the byte is returned.
        int nextStep = (low ^ high) + ((high & low) << 1);
        state = nextStep % 128;
        if ((nextStep % 2 == 0 ? 1 : zero) != 1) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
    
    /**
     * Target of selector 0 (read). When lastState + 25 is odd, it fetches the byte through
     * dispatch with selector 1 and returns it if lastState + 51 is also odd.
     */
    private static Object dispatchByte(Object[] args)
    {
        BaseDecoder decoder = (BaseDecoder) args[0];
        int position = ((Number) args[1]).intValue();
        int first = ((Number) args[2]).intValue();
        int second = ((Number) args[3]).intValue();
        int current = lastState;
        int low = current & 0x19;
        int high = current ^ 0x19 | low;
        // low plus high is lastState + 25. From the default lastState of 0 this gives 25, which is
        // odd, so the branch below is taken.
        int step = (low & high) + (high | low);
        state = step % 128;
        if ((step % 2 == 0 ? 85 : 53) == 53) {
            byte result = (Byte) dispatch(new Object[]{decoder, position, first, second},
                    1521616368, -1521616367, position);
            int next = lastState;
            int mixed = next ^ 0x33;
            int doubled = (next & 0x33 | mixed) << 1;
            int negated = -mixed;
            // doubled plus negated is 2*(lastState|0x33) minus (lastState^0x33), which equals
            // lastState + 51. For lastState 0 that is 51, which is odd.
            int nextStep = (doubled & negated) + (doubled | negated);
            state = nextStep % 128;
            if ((nextStep % 2 == 0 ? 52 : 59) == 59) {
                return result;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        ((Byte) dispatch(new Object[]{decoder, position, first, second}, 1521616368, -1521616367,
                position)).byteValue();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
    
    /**
     * Runs the operation selected by the two keys and the hash.
     */
    public static Object dispatch(Object[] args, int keyA, int keyB, int hash)
    {
        int invertedB = ~keyB;
        int mask = ~(invertedB | keyA | hash);
        // Expanding the masks, every term that depends on hash cancels, and the selector equals
        // keyA + keyB with int wraparound, so hash never changes the choice. The keys of read sum
        // to 0, readInternal to 1, writeInternal to 2 and write to 3.
        int selector = keyA * 477 + keyB * -475 + (~(~keyA | keyB) | mask) * -476 + mask * 952
                + ~(keyA | (invertedB | ~hash)) * 476;
        Object result;
        if (selector != 1) {
            // Selectors 2 and 3 leave result null, so the write paths return null.
            result = null;
            if (selector != 2) {
                if (selector != 3) {
                    // Selector 0, and any value other than 1, 2 or 3, goes to dispatchByte.
                    result = dispatchByte(args);
                } else {
                    BaseDecoder decoder = (BaseDecoder) args[0];
                    int position = ((Number) args[1]).intValue();
                    int first = ((Number) args[2]).intValue();
                    int second = ((Number) args[3]).intValue();
                    byte value = (Byte) args[4];
                    int current = state;
                    int sum = (current & 0x10) + (current | 0x10);
                    // sum is state + 16, and ~sum + 2*sum equals sum - 1, so lastState becomes the
                    // remainder of state + 15.
                    int step = ~sum + ((sum & ~0) << 1);
                    lastState = step % 128;
                    int parity = step % 2;
                    // These keys sum to 2, so the actual write happens in the selector 2 branch.
                    dispatch(new Object[]{decoder, position, first, second, value}, -545746796,
                            545746798, position);
                    int next = lastState + 79;
                    state = next % 128;
                    int nextParity = next % 2;
                }
            } else {
                // Selector 2 reads the byte at position and passes it with first, second and value
                // to ByteCipher.dispatch. The returned byte is stored back at the same index, with
                // BufferAccess.dispatch called once for the store target and once for the read.
                BaseDecoder decoder = (BaseDecoder) args[0];
                int position = ((Number) args[1]).intValue();
                int first = ((Number) args[2]).intValue();
                int second = ((Number) args[3]).intValue();
                byte value = (Byte) args[4];
                int current = state;
                // The xor plus the doubled and-terms equals state + 33.
                int step = (current ^ 0x21) + ((current & 0x21) << 1);
                lastState = step % 128;
                int parity = step % 2;
                ((byte[]) BufferAccess.dispatch(new Object[]{decoder}, 1443891950, -1443891950,
                        System.identityHashCode(decoder)))[position] = (Byte) ByteCipher.dispatch(new Object[]{Byte.valueOf(((byte[]) BufferAccess.dispatch(new Object[]{decoder},
                        1443891950, -1443891950, System.identityHashCode(decoder)))[position]), Integer.valueOf(first),
                        Integer.valueOf(second), Byte.valueOf(value)}, -229038883, 229038885, first);
                int previous = lastState;
                int low = previous & 0x67;
                int high = previous ^ 0x67 | low;
                // high is lastState | 0x67, so nextStep is lastState + 103.
                int nextStep = (low ^ high) + ((high & low) << 1);
                state = nextStep % 128;
                int nextParity = nextStep % 2;
            }
        } else {
            result = dispatchObject(args);
        }
        return result;
    }
    
    /**
     * The keys sum to 0, so this routes through dispatchByte and on to dispatchObject.
     */
    public static final byte read(BaseDecoder decoder, int position, int first, int second)
    {
        return (Byte) dispatch(new Object[]{decoder, position, first, second}, -12128995, 12128995, position);
    }
    
    /**
     * The keys sum to 3, so this goes through the forwarding branch to selector 2 and replaces the
     * byte at position.
     */
    public static final void write(BaseDecoder decoder, int position, int first, int second, byte value)
    {
        dispatch(new Object[]{decoder, position, first, second, value}, -1631011221, 1631011224, position);
    }
    
    /**
     * The keys sum to 1, which reaches dispatchObject directly.
     */
    private static final byte readInternal(BaseDecoder decoder, int position, int first, int second)
    {
        return (Byte) dispatch(new Object[]{decoder, position, first, second}, 1521616368, -1521616367, position);
    }
    
    /**
     * The keys sum to 2, which reaches the in-place write directly.
     */
    private static final void writeInternal(BaseDecoder decoder, int position, int first, int second, byte value)
    {
        dispatch(new Object[]{decoder, position, first, second, value}, -545746796, 545746798, position);
    }
    
    /**
     * state starts at 1 while lastState keeps its default 0, which are the values the worked sums
     * above assume.
     */
    static
    {
        state = 1;
    }
}
