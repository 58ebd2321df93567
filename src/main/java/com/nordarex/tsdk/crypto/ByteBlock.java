/*
 * Wraps a byte array as an ASN.1 string value that can be written, measured, compared, hashed and
 * shown as text. Each public or overriding method packs its arguments into an Object array and
 * calls dispatch, whose switch routes to one private static worker by a value computed from the
 * two constant ints it is given. The static block builds a ByteCodec whose fromReader reads bytes
 * from a ReflectiveCodec and wraps them through of. The static counters slot and tick are stirred
 * by most paths, and their parity picks branches.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

public abstract class ByteBlock extends PayloadWriter implements Asn1String {
    /**
     * Counter kept in the range -127 to 127 by the repeated modulo 128; it is rewritten along with
     * tick on most paths and carries no block data.
     */
    private static int slot = 0;

    private static int tick = 1;

    /**
     * The wrapped bytes, shared by reference with whoever passed them to the constructor, so later
     * changes to that array show up in equality, hashing, length, encoding and text.
     */
    private byte[] data;

    static {
        // Builds a ByteCodec tied to ByteBlock.class with the value 12; its fromReader turns a
        // ReflectiveCodec source into a ByteBlock.
        new ByteCodec(ByteBlock.class, 12) {
            private static int pad;
            private static int seed = 1;

            // Ignores key, mask and salt and passes the codec and source straight to createFrom.
            public static Object dispatchRead(Object[] args, int key, int mask, int salt) {
                return createFrom(args);
            }

            private static Object createFrom(Object[] args) {
                ByteCodec codec = (ByteCodec) args[0];
                ReflectiveCodec source = (ReflectiveCodec) args[1];
                int current = seed;
                int common = current & 0x57;
                int mixed = current ^ 0x57 | common;
                int next = ((common | mixed) << 1) - (mixed ^ common);
                pad = next % 128;
                ByteBlock block;
                if ((next % 2 != 0 ? 97 : 26) != 26) {
                    // The bytes come from ByteResource.read on the source and are wrapped by of,
                    // so codec reads end up in the same dispatch case that of uses.
                    block = ByteBlock.of((byte[]) ByteResource.read(new Object[]{source}, -1479481065, 1479481065, System.identityHashCode(source)));
                    try {
                        int fault = 94 / 0;
                    }
                    catch (Throwable e) {
                        throw e;
                    }
                }
                else {
                    block = ByteBlock.of((byte[]) ByteResource.read(new Object[]{source}, -1479481065, 1479481065, System.identityHashCode(source)));
                }
                int current2 = seed;
                int common2 = current2 & 0x3d;
                int mixed2 = -(-(current2 ^ 0x3d | common2));
                int next2 = (common2 & mixed2) + (mixed2 | common2);
                pad = next2 % 128;
                int parity = next2 % 2;
                return block;
            }

            // Hands this codec and the source to dispatchRead as the array {this, source};
            // createFrom reads the source from index 1.
            @Override final PayloadWriter fromReader(ReflectiveCodec source) {
                return (PayloadWriter) dispatchRead(new Object[]{this, source}, -1222530348, 1222530348, System.identityHashCode(this));
            }
        };
        // This arithmetic only updates the shared tick counter.
        int current = slot;
        int common = current & 0x67;
        int mixed = current ^ 0x67 | common;
        int next = (common ^ mixed) + ((mixed & common) << 1);
        tick = next % 128;
        int parity = next % 2;
    }

    /**
     * The flag is not used; the array is kept as given, without a copy.
     */
    ByteBlock(byte[] data, boolean flag) {
        this.data = data;
    }

    /**
     * The arguments are just {bytes}, and the only switch case that takes a lone byte array as its
     * first element is the one that builds a ByteArrayBeta, so that is what this returns.
     */
    static ByteBlock of(byte[] bytes) {
        return (ByteBlock) ByteBlock.dispatch(new Object[]{bytes}, -1700542153, 1700542156, (int) System.currentTimeMillis());
    }

    @Override
    final void encode(CodedOutputStream out, boolean flag) throws IOException {
        // Only the default switch branch reads three arguments (block, stream, flag), and it
        // writes data through writeRaw; an IOException from the stream leaves dispatch unchanged.
        ByteBlock.dispatch(new Object[]{this, out, Boolean.valueOf(flag)}, -37235755, 37235755, System.identityHashCode(this));
    }

    @Override
    final int encodedLength(boolean flag) {
        // The pair {this, flag} fits encodedLength(Object[]), which asks CodedOutputStream for the
        // size of the data under the same flag.
        return ((Integer) ByteBlock.dispatch(new Object[]{this, Boolean.valueOf(flag)}, -1574037705, 1574037706, System.identityHashCode(this))).intValue();
    }

    @Override
    final boolean isConstructed() {
        // Of the one-argument workers, only checkEmpty returns a Boolean, and the only value it
        // returns is false.
        return (Boolean) ByteBlock.dispatch(new Object[]{this}, 600868472, -600868467, System.identityHashCode(this));
    }

    @Override
    final boolean contentEquals(PayloadWriter other) {
        // Routed to equalBlocks, which compares the two wrapped arrays by content.
        return (Boolean) ByteBlock.dispatch(new Object[]{this, other}, -471663094, 471663100, System.identityHashCode(this));
    }

    @Override
    public final int hashCode() {
        // Routed to hashOf, which hashes the array contents, so blocks that contentEquals reports
        // as equal also get equal hash codes.
        return ((Integer) ByteBlock.dispatch(new Object[]{this}, 244290918, -244290914, System.identityHashCode(this))).intValue();
    }

    @Override
    public String toString() {
        int next = tick + 97;
        slot = next % 128;
        int parity = next % 2;
        // Uses the same constants as getString, so both reach decodeText.
        String text = (String) ByteBlock.dispatch(new Object[]{this}, 881302701, -881302699, System.identityHashCode(this));
        int next2 = tick + 13;
        slot = next2 % 128;
        if ((next2 % 2 != 0 ? 1 : 0) != 1) {
            return text;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final String getString() {
        return (String) ByteBlock.dispatch(new Object[]{this}, 881302701, -881302699, System.identityHashCode(this));
    }

    /**
     * Expects args as {block, other}.
     */
    private static Object equalBlocks(Object[] args) {
        int zero = 0;
        ByteBlock block = (ByteBlock) args[0];
        PayloadWriter other = (PayloadWriter) args[1];
        int current = tick;
        int mixed = current ^ 0x5b;
        int carry = (current & 0x5b) << 1;
        int next = (mixed ^ carry) + ((carry & mixed) << 1);
        int reduced = next % 128;
        slot = reduced;
        int parity = next % 2;
        // When other is not a ByteBlock, the condition evaluates 87 != 57, which is true, so the
        // method returns false without looking at any bytes. For a ByteBlock the condition is 57
        // != 57, which is false, and the byte comparison below runs.
        if ((!(other instanceof ByteBlock) ? 87 : 57) != 57) {
            int step = (reduced & 0x46) + (reduced | 0x46) - 0 - 1;
            int stepReduced = step % 128;
            tick = stepReduced;
            int stepParity = step % 2;
            int common = stepReduced & 0x3f;
            int diff = (stepReduced | 0x3f) & ~common;
            int shifted = common << 1;
            int last = (diff ^ shifted) + ((shifted & diff) << 1);
            slot = last % 128;
            int lastParity = last % 2;
            return Boolean.FALSE;
        }
        ByteBlock otherBlock = (ByteBlock) other;
        // The result depends on the contents of the two arrays, not on whether they are the same
        // object.
        boolean equal = ByteArrays.equal(block.data, otherBlock.data);
        int current2 = tick;
        int mixed2 = current2 ^ 0x6f;
        int carry2 = -(-((current2 & 0x6f) << 1));
        int next2 = ((mixed2 | carry2) << 1) - (carry2 ^ mixed2);
        slot = next2 % 128;
        if ((next2 % 2 != 0 ? 1 : zero) != 1) {
            return equal;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    private static Object hashOf(Object[] args) {
        ByteBlock block = (ByteBlock) args[0];
        int current = slot;
        int common = current & 0x47;
        int next = ((current ^ 0x47 | common) << 1) - ((current | 0x47) & ~common);
        tick = next % 128;
        int parity = next % 2;
        // The hash is taken from the array contents alone; the counter arithmetic around it does
        // not change the value.
        int hash = ByteArrays.hashCode(block.data);
        int current2 = slot;
        int next2 = (current2 ^ 0x13) + ((current2 & 0x13) << 1);
        tick = next2 % 128;
        if ((next2 % 2 == 0 ? 24 : 66) != 66) {
            try {
                int fault = 73 / 0;
                return hash;
            }
            catch (Throwable e) {
                throw e;
            }
        }
        return hash;
    }

    private static Object checkEmpty(Object[] args) {
        ByteBlock block = (ByteBlock) args[0];
        int current = tick;
        int next = (current ^ 0x44) + ((current & 0x44) << 1) - 0 - 1;
        slot = next % 128;
        int parity = next % 2;
        int mixed = current & ~0x51 | ~current & 0x51;
        int carry = (current & 0x51) << 1;
        int next2 = ((mixed | carry) << 1) - (carry ^ mixed);
        slot = next2 % 128;
        if ((next2 % 2 != 0 ? 1 : 0) != 1) {
            return Boolean.FALSE;
        }
        try {
            int fault = 2 / 0;
            return Boolean.FALSE;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The text comes from StringDecoder21 applied to the raw bytes; the surrounding counter
     * arithmetic does not change it.
     */
    private static Object decodeText(Object[] args) {
        ByteBlock block = (ByteBlock) args[0];
        int step = tick + 108;
        int next = ~step + ((step & ~0) << 1);
        slot = next % 128;
        int parity = next % 2;
        String text = (String) StringDecoder21.dispatch(new Object[]{block.data}, 2132538556, -2132538556, (int) System.currentTimeMillis());
        int current = tick;
        int common = current & 0x5f;
        int mixed = -(-(current ^ 0x5f | common));
        int next2 = ((common | mixed) << 1) - (mixed ^ common);
        slot = next2 % 128;
        if ((next2 % 2 == 0 ? 1 : 0) == 1) {
            return text;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Expects args as {block, flag}.
     */
    private static Object encodedLength(Object[] args) {
        ByteBlock block = (ByteBlock) args[0];
        boolean flag = (Boolean) args[1];
        int current = slot;
        int common = current & 0x17;
        int diff = (current | 0x17) & ~common;
        int carry = -(-(common << 1));
        int next = (diff & carry) + (diff | carry);
        tick = next % 128;
        // The marker is 80 when next is even and 94 when it is odd; only a marker other than 80
        // takes the branch that returns a size.
        int marker = next % 2 == 0 ? 80 : 94;
        byte[] bytes = block.data;
        if (marker != 80) {
            int length = bytes.length;
            // The array length is passed both as an argument and as the final int of the call, and
            // the flag is passed through unchanged.
            int size = ((Integer) CodedOutputStream.encodeLength(new Object[]{Boolean.valueOf(flag), Integer.valueOf(length)}, -554989280, 554989282, length)).intValue();
            int current2 = slot;
            int next2 = ((current2 | 0xd) << 1) - (current2 ^ 0xd);
            tick = next2 % 128;
            if ((next2 % 2 != 0 ? 44 : 13) == 44) {
                return size;
            }
            try {
                throw null;
            }
            catch (Throwable e) {
                throw e;
            }
        }
        int length = bytes.length;
        ((Integer) CodedOutputStream.encodeLength(new Object[]{Boolean.valueOf(flag), Integer.valueOf(length)}, -554989280, 554989282, length)).intValue();
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The unchecked cast lets any Throwable, checked ones included, leave a method that does not
     * declare them, and the original object is thrown unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Selects the implementation from the key arguments; the last argument only varies the call.
    public static Object dispatch(Object[] args, int key, int mask, int salt) {
        try {
            int inverted = ~mask;
            int combined = inverted | key;
            int zero = 0;
            Object result;
            // Callers pass key and mask as constant pairs, and the salt is either an identity hash
            // or the clock; the resulting value selects cases 1 to 6 or the default writer.
            switch (key * -129 + mask * 131 + ~(~salt | inverted | key) * 130 + ~combined * -260 + (~(~key | mask) | ~(combined | salt)) * 130) {
                case 1: {
                    result = ByteBlock.encodedLength(args);
                    break;
                }
                case 2: {
                    result = ByteBlock.decodeText(args);
                    break;
                }
                case 3: {
                    byte[] bytes = (byte[]) args[0];
                    // The Object[] layout for this case is {bytes}, the layout of uses.
                    ByteArrayBeta created = new ByteArrayBeta(bytes);
                    int current = slot;
                    int next = (current ^ 0x78) + ((current & 0x78) << 1) - 0 - 1;
                    tick = next % 128;
                    int parity = next % 2;
                    result = created;
                    break;
                }
                case 4: {
                    result = ByteBlock.hashOf(args);
                    break;
                }
                case 5: {
                    result = ByteBlock.checkEmpty(args);
                    break;
                }
                case 6: {
                    result = ByteBlock.equalBlocks(args);
                    break;
                }
                default: {
                    ByteBlock block = (ByteBlock) args[0];
                    CodedOutputStream out = (CodedOutputStream) args[1];
                    boolean flag = (Boolean) args[2];
                    int current = tick;
                    int next = (current ^ 0x68) + ((current & 0x68) << 1) - 0 - 1;
                    slot = next % 128;
                    // The parity of next, which comes from tick, picks whether writeRaw receives
                    // 49 or 12 along with the flag and the data.
                    if ((next % 2 != 0 ? 1 : zero) != 0) {
                        out.writeRaw(flag, 49, block.data);
                    } else {
                        out.writeRaw(flag, 12, block.data);
                    }
                    result = null;
                    break;
                }
            }
            return result;
        }
        catch (Throwable thrown) {
            // Every failure inside a worker is rethrown as the same object; the throw keyword only
            // satisfies the compiler, since rethrow never returns.
            throw rethrow(thrown);
        }
    }
}
