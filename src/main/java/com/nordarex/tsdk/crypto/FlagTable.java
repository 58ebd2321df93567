/*
 * Holds 27 boolean flags packed into the first five bytes of a decoded value and converts between
 * the two forms. decode() runs BaseDecoder.decode() to fill getBuffer(), then reads each flag from
 * a fixed byte and bit index through ByteBits. encode() writes the same flags back into
 * getBuffer() with ContextMenuCodec.setBit and then serialises them with BaseDecoder.encode().
 * Both methods, and a flagX read path, go through the static dispatch(), which also rewrites two
 * static counters shared by every instance. The flags keep their values between calls, so encode()
 * after decode() writes back what was read unless a field was changed.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlagTable extends BaseDecoder {

    /**
     * These counters are static and shared by every instance and thread. Each dispatch branch
     * rewrites them modulo 128, but the decode and encode branches never read them to compute
     * their results.
     */
    private static int primaryCounter = 1;
    private static int secondaryCounter;
    /**
     * Each flag maps to one fixed bit: eight in byte 4 (bits 0 to 7), six in byte 3, four in byte
     * 2, one in byte 1 and eight in byte 0. Bits 2 and 3 of byte 3, bits 0 to 3 of byte 2 and bits
     * 0 to 6 of byte 1 carry no flag.
     */
    private boolean flagPrint;
    private boolean flagSelect;
    private boolean flagMinHeight;
    private boolean flagMaxEms;
    private boolean flagLayoutDir;
    private boolean flagSuppressed;
    private boolean flagImage;
    private boolean flagCompoundPadding;
    private boolean flagChildDivider;
    private boolean flagTextScale;
    private boolean flagEditor;
    private boolean flagAmountColor;
    private boolean flagTextAlign;
    private boolean flagUiMessage;
    private boolean flagAlwaysDrawn;
    private boolean flagIncludeFont;
    private boolean flagZ;
    private boolean flagOnDrag;
    private boolean flagNavTitle;
    private boolean flagLayoutAnim;
    private boolean flagX;
    private boolean flagFocus;
    private boolean flagY;
    private boolean flagDivider;
    private boolean flagNavClick;
    private boolean flagTintBlend;
    private boolean flagLongClick;

    // The key arguments select the operation: read flagX, encode the flags, or decode them.
    public static Object dispatch(Object[] args, int key, int mask, int hint) {
        int keyNotMask = ~(~key | mask);
        // The selector is a fixed linear mix of the three key arguments and their bitwise
        // combinations. Each public caller passes its own constant pair plus a hint.
        int selector = key * 71 + mask * -69 + (~(mask | hint) | keyNotMask) * -140 + ~(key | mask | hint) * 70
                + (~(key | hint) | (~(~mask | key) | keyNotMask)) * 70;
        Object result;
        // Selector 1 reads flagX, 2 encodes and any other value decodes. A key pair that yields
        // some other selector therefore falls into the decode branch and casts args[1] to byte[].
        if (selector != 1) {
            if (selector != 2) {
                FlagTable table = (FlagTable) args[0];
                byte[] data = (byte[]) args[1];
                int offset = ((Number) args[2]).intValue();
                int counter = secondaryCounter;
                int xorPart = counter ^ 0x6d;
                // This line and the next reduce to counter + 109 (0x6d), because (a & b) + (a | b)
                // equals a + b. With secondaryCounter at 0, primaryCounter becomes 109.
                int carry = -(-((counter & 0x6d) << 1));
                int sum = (xorPart & carry) + (carry | xorPart);
                primaryCounter = sum % 128;
                int parity = sum % 2;
                // The base decode must run first because it fills getBuffer(), which every flag
                // read below indexes. A value shorter than 5 bytes makes getBuffer()[4] throw
                // ArrayIndexOutOfBoundsException.
                int decoded = table.superDecode(data, offset);
                // Each ByteBits call passes the bit index twice, once in args and once as the last
                // argument. Keep the two equal when changing a mapping.
                table.flagPrint = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[4]),
                        Integer.valueOf(0)}, -1494477945, 1494477945, 0);
                table.flagSelect = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[4]),
                        Integer.valueOf(1)}, -1494477945, 1494477945, 1);
                table.flagMinHeight = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[4]),
                        Integer.valueOf(2)}, -1494477945, 1494477945, 2);
                table.flagMaxEms = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[4]),
                        Integer.valueOf(3)}, -1494477945, 1494477945, 3);
                table.flagLayoutDir = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[4]),
                        Integer.valueOf(4)}, -1494477945, 1494477945, 4);
                table.flagSuppressed = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[4]),
                        Integer.valueOf(5)}, -1494477945, 1494477945, 5);
                table.flagImage = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[4]),
                        Integer.valueOf(6)}, -1494477945, 1494477945, 6);
                table.flagCompoundPadding = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[4]),
                        Integer.valueOf(7)}, -1494477945, 1494477945, 7);
                // Byte 3 carries six flags on bits 0, 1 and 4 to 7, read in a mixed order; bits 2
                // and 3 are not read.
                table.flagChildDivider = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[3]),
                        Integer.valueOf(0)}, -1494477945, 1494477945, 0);
                table.flagTextScale = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[3]),
                        Integer.valueOf(1)}, -1494477945, 1494477945, 1);
                table.flagEditor = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[3]),
                        Integer.valueOf(5)}, -1494477945, 1494477945, 5);
                table.flagAmountColor = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[3]),
                        Integer.valueOf(4)}, -1494477945, 1494477945, 4);
                table.flagTextAlign = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[3]),
                        Integer.valueOf(7)}, -1494477945, 1494477945, 7);
                table.flagUiMessage = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[3]),
                        Integer.valueOf(6)}, -1494477945, 1494477945, 6);
                // Byte 2 uses only bits 4 to 7.
                table.flagAlwaysDrawn = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[2]),
                        Integer.valueOf(6)}, -1494477945, 1494477945, 6);
                table.flagIncludeFont = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[2]),
                        Integer.valueOf(5)}, -1494477945, 1494477945, 5);
                table.flagZ = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[2]),
                        Integer.valueOf(4)}, -1494477945, 1494477945, 4);
                table.flagOnDrag = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[2]),
                        Integer.valueOf(7)}, -1494477945, 1494477945, 7);
                // Only bit 7 is read from byte 1.
                table.flagNavTitle = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[1]),
                        Integer.valueOf(7)}, -1494477945, 1494477945, 7);
                // Byte 0 is fully used: all eight bits map to flags, read in the order 0, 7, 4, 6,
                // 3, 1, 5, 2.
                table.flagLayoutAnim = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[0]),
                        Integer.valueOf(0)}, -1494477945, 1494477945, 0);
                table.flagX = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[0]),
                        Integer.valueOf(7)}, -1494477945, 1494477945, 7);
                table.flagFocus = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[0]),
                        Integer.valueOf(4)}, -1494477945, 1494477945, 4);
                table.flagY = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[0]),
                        Integer.valueOf(6)}, -1494477945, 1494477945, 6);
                table.flagDivider = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[0]),
                        Integer.valueOf(3)}, -1494477945, 1494477945, 3);
                table.flagNavClick = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[0]),
                        Integer.valueOf(1)}, -1494477945, 1494477945, 1);
                table.flagTintBlend = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[0]),
                        Integer.valueOf(5)}, -1494477945, 1494477945, 5);
                table.flagLongClick = (Boolean) ByteBits.dispatch(new Object[]{Byte.valueOf(table.getBuffer()[0]),
                        Integer.valueOf(2)}, -1494477945, 1494477945, 2);
                int counterAfter = primaryCounter;
                // This reduces to counterAfter + 43: doubling (counterAfter | 0x2c) and
                // subtracting (counterAfter ^ 0x2c) gives counterAfter + 0x2c, and the trailing -
                // 1 removes one.
                int next = ((counterAfter | 0x2c) << 1) - (counterAfter ^ 0x2c) - 1;
                secondaryCounter = next % 128;
                int endParity = next % 2;
                // The result is the base decode's int, not anything derived from the flags; the
                // flags are filled only as a side effect.
                result = decoded;
            } else {
                // The encode branch takes only the instance. Its input is the current flag fields,
                // whether they came from an earlier decode or are still the default false.
                FlagTable table = (FlagTable) args[0];
                int counter = primaryCounter;
                int common = counter & 0x49;
                int diff = (counter | 0x49) & ~common;
                int carry = common << 1;
                // (diff & carry) + (diff | carry) equals diff + carry, so sum is counter + 73
                // (0x49). A counter of 1 gives 74.
                int sum = (diff & carry) + (diff | carry);
                secondaryCounter = sum % 128;
                int parity = sum % 2;
                // Every bit must be written into getBuffer() before superEncode() serialises it.
                // The byte and bit of each flag must match the reads in the decode branch or
                // values will not round-trip.
                ContextMenuCodec.setBit(table.getBuffer(), 4, 0, table.flagPrint);
                ContextMenuCodec.setBit(table.getBuffer(), 4, 1, table.flagSelect);
                ContextMenuCodec.setBit(table.getBuffer(), 4, 2, table.flagMinHeight);
                ContextMenuCodec.setBit(table.getBuffer(), 4, 3, table.flagMaxEms);
                ContextMenuCodec.setBit(table.getBuffer(), 4, 4, table.flagLayoutDir);
                ContextMenuCodec.setBit(table.getBuffer(), 4, 5, table.flagSuppressed);
                ContextMenuCodec.setBit(table.getBuffer(), 4, 6, table.flagImage);
                ContextMenuCodec.setBit(table.getBuffer(), 4, 7, table.flagCompoundPadding);
                ContextMenuCodec.setBit(table.getBuffer(), 3, 0, table.flagChildDivider);
                ContextMenuCodec.setBit(table.getBuffer(), 3, 1, table.flagTextScale);
                ContextMenuCodec.setBit(table.getBuffer(), 3, 5, table.flagEditor);
                ContextMenuCodec.setBit(table.getBuffer(), 3, 4, table.flagAmountColor);
                ContextMenuCodec.setBit(table.getBuffer(), 3, 7, table.flagTextAlign);
                ContextMenuCodec.setBit(table.getBuffer(), 3, 6, table.flagUiMessage);
                ContextMenuCodec.setBit(table.getBuffer(), 2, 6, table.flagAlwaysDrawn);
                ContextMenuCodec.setBit(table.getBuffer(), 2, 5, table.flagIncludeFont);
                ContextMenuCodec.setBit(table.getBuffer(), 2, 4, table.flagZ);
                ContextMenuCodec.setBit(table.getBuffer(), 2, 7, table.flagOnDrag);
                ContextMenuCodec.setBit(table.getBuffer(), 1, 7, table.flagNavTitle);
                ContextMenuCodec.setBit(table.getBuffer(), 0, 0, table.flagLayoutAnim);
                ContextMenuCodec.setBit(table.getBuffer(), 0, 7, table.flagX);
                ContextMenuCodec.setBit(table.getBuffer(), 0, 4, table.flagFocus);
                ContextMenuCodec.setBit(table.getBuffer(), 0, 6, table.flagY);
                ContextMenuCodec.setBit(table.getBuffer(), 0, 3, table.flagDivider);
                ContextMenuCodec.setBit(table.getBuffer(), 0, 1, table.flagNavClick);
                ContextMenuCodec.setBit(table.getBuffer(), 0, 5, table.flagTintBlend);
                ContextMenuCodec.setBit(table.getBuffer(), 0, 2, table.flagLongClick);
                // The serialised bytes are the result. The counter update after this line does not
                // change them.
                result = table.superEncode();
                int counterAfter = secondaryCounter;
                // This line and the next reduce to counterAfter + 39. step is counterAfter + 40,
                // and ((step | -1) << 1) - ~step equals step - 1.
                int step = ((counterAfter | 0x28) << 1) - (counterAfter ^ 0x28);
                int next = ((step | 0xffffffff) << 1) - ~step;
                primaryCounter = next % 128;
                int endParity = next % 2;
            }
        } else {
            // Only selector 1 reaches this path.
            result = readFlagX(args);
        }
        return result;
    }

    public FlagTable() {
        // Passes TypeRegistry.flagTable().getId() to BaseDecoder. Every flag field starts false
        // until decode() runs.
        super(TypeRegistry.flagTable().getId());
    }

    /**
     * Advances primaryCounter to (secondaryCounter + 47) mod 128 and returns the flagX field as it
     * stands. It never decodes, so the value reflects the last decode() or the default false.
     */
    private static Object readFlagX(Object[] args) {
        FlagTable table = (FlagTable) args[0];
        int next = secondaryCounter + 48 - 1;
        primaryCounter = next % 128;
        int marker = next % 2 == 0 ? 49 : 53;
        boolean flag = table.flagX;
        if (marker == 49) {
            try {
                int trap = 87 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return flag;
    }

    @Override
    public final int decode(@Nullable byte[] data, int offset) {
        // The offset is passed both in args and as the hint. The int returned comes straight from
        // the base decode.
        return ((Integer) dispatch(new Object[]{this, data, Integer.valueOf(offset)}, 446026102, -446026102, offset))
                .intValue();
    }

    @Override
    @NotNull
    public final byte[] encode() {
        // The returned bytes come from BaseDecoder.encode(), run over the buffer after the flag
        // bits have been written.
        return (byte[]) dispatch(new Object[]{this}, -562124346, 562124348, System.identityHashCode(this));
    }

    /**
     * Reads the field directly without going through dispatch, so it leaves the static counters
     * unchanged. It stays false until a decode finds bit 7 of byte 2 set.
     */
    public final boolean isOnDrag() {
        return flagOnDrag;
    }

    /**
     * This lets the static dispatch call BaseDecoder's decode. Calling this class's decode() here
     * would re-enter dispatch and recurse without end.
     */
    private int superDecode(byte[] data, int offset) {
        return super.decode(data, offset);
    }

    /**
     * Does the same for encode, so the encode branch can serialise with BaseDecoder.encode()
     * without re-entering dispatch.
     */
    private byte[] superEncode() {
        return super.encode();
    }
}
