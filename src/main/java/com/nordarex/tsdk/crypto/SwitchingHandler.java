/*
 * Encodes an element wrapped under a tag number, with its length and its inner content. Each
 * public override packs its arguments into an Object array and calls dispatch, whose first two
 * keys pick one of five private routines. Encoding writes an identifier built from the flags and
 * tag number, then the content length when the explicit flag is set, then the content from the
 * inner element's simplified PayloadWriter; encodedLength adds up the same parts. The static
 * counters slotIndex and guardIndex are shared by all instances and stepped by every routine, and
 * their parity picks the branch each routine takes.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

public final class SwitchingHandler
extends Source3 {
    // Call counters that only feed the parity checks guarding each path.
    private static int slotIndex;
    /**
     * Starting at 1 means the first simplify call returns: selectSource computes 1 + 9 = 10, which
     * is even.
     */
    private static int guardIndex = 1;

    // The first two keys always add up to the case number; the third only masks the arithmetic.
    public static Object dispatch(Object[] args, int key1, int key2, int key3) {
        int inverted = ~key3;
        // Splitting the masked terms into disjoint bit sets, the 1900, -950 and 950 terms reduce
        // to 950 * (key1 + key2) whatever key3 holds, and adding -949 * (key1 + key2) leaves key1
        // + key2 with ordinary int wraparound.
        int caseNumber = key1 * -949 + key2 * -949 + (~(~key2 | inverted) | ~(~key1 | key3)) * 1900
                + (~(inverted | key1) | ~(key2 | key3)) * -950 + (~(key1 | key3) | ~(key2 | inverted)) * 950;
        Object result;
        // Case mapping: 1 is toSequence, 2 is isConstructed, 3 is encodedLength, 4 is simplify,
        // and every other sum, including encode's 2137498129 + -2137498129 = 0, goes to
        // performFocusChange.
        if (caseNumber != 1) {
            result = caseNumber != 2
                    ? caseNumber != 3 ? caseNumber != 4 ? SwitchingHandler.performFocusChange(args) : SwitchingHandler.selectSource(args) : SwitchingHandler.handleTint(args)
                    : SwitchingHandler.checkFlag(args);
        } else {
            SwitchingHandler handler = (SwitchingHandler) args[0];
            PayloadWriter payloadWriter = (PayloadWriter) args[1];
            // Case 1 wraps the supplied writer in a new DerSequence and returns it as the
            // Asn1Sequence for toSequence.
            DerSequence sequence = new DerSequence(payloadWriter);
            int tmp1 = slotIndex + 60 - 1;
            guardIndex = tmp1 % 128;
            int tmp2 = tmp1 % 2;
            result = sequence;
        }
        return result;
    }

    /**
     * Serves simplify. tmp3 works out to guardIndex + 9, so the element itself is returned only
     * when guardIndex is odd; for example guardIndex 1 gives tmp3 10, slotIndex 10, then tmp5 39
     * and guardIndex 39 before returning self.
     */
    private static Object selectSource(Object[] args) {
        SwitchingHandler self = (SwitchingHandler) args[0];
        int tmp1 = guardIndex;
        int tmp2 = (tmp1 ^ 10) + ((tmp1 & 10) << 1);
        int tmp3 = ~tmp2 + ((tmp2 & ~0) << 1);
        int tmp4 = tmp3 % 128;
        slotIndex = tmp4;
        if ((tmp3 % 2 != 0 ? 91 : 89) != 91) {
            int tmp5 = (tmp4 ^ 29) + ((tmp4 & 29) << 1);
            guardIndex = tmp5 % 128;
            if ((tmp5 % 2 == 0 ? 83 : 50) != 83) {
                return self;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Serves encodedLength: the content length, plus the length-field size when explicit, plus the
     * identifier size when withTag is true, returned as an Integer.
     */
    private static Object handleTint(Object[] args) {
        try {
            int zero = 0;
            Source3 self = (SwitchingHandler) args[0];
            boolean withTag = (Boolean) args[1];
            int tmp1 = guardIndex;
            int tmp2 = tmp1 & 49;
            int tmp3 = (tmp1 ^ 49 | tmp2) << 1;
            int tmp4 = -((tmp1 | 49) & ~tmp2);
            // The xor, and, or and shift steps add up to slotIndex = (guardIndex + 49) % 128.
            int tmp5 = (tmp3 ^ tmp4) + ((tmp4 & tmp3) << 1);
            slotIndex = tmp5 % 128;
            int tmp6 = tmp5 % 2;
            // The content length is measured on the simplified writer, with the explicit flag
            // passed through so it matches what encode writes.
            PayloadWriter payloadWriter = self.element.toPayloadWriter().simplify();
            boolean explicit = self.checkFlag();
            int length = payloadWriter.encodedLength(explicit);
            if ((explicit ? 1 : 0) != 0) {
                int tmp7 = slotIndex;
                int tmp8 = (tmp7 ^ 49) - ~((tmp7 & 49) << 1) - 1;
                guardIndex = tmp8 % 128;
                if ((tmp8 % 2 == 0 ? 91 : 86) != 91) {
                    // The length field only counts for explicit tagging, because only then does
                    // encode write one; for example content length 5 with a field size of 1 gives
                    // 6.
                    int prefixSize = CodedOutputStream.lengthFieldSize(length);
                    int tmp9 = length & prefixSize;
                    int tmp10 = (length | prefixSize) & ~tmp9;
                    int tmp11 = -(-(tmp9 << 1));
                    length = (tmp10 & tmp11) + (tmp10 | tmp11);
                } else {
                    length %= CodedOutputStream.lengthFieldSize(length);
                }
            }
            int tagLength;
            // Without the tag, the identifier contributes nothing, since encode skips writing it
            // in that case.
            if ((withTag ? 0 : 1) != 0) {
                int tmp7 = guardIndex;
                int tmp8 = tmp7 & 31;
                int tmp9 = tmp7 ^ 31 | tmp8;
                int tmp10 = (tmp8 ^ tmp9) + ((tmp9 & tmp8) << 1);
                slotIndex = tmp10 % 128;
                int tmp11 = tmp10 % 2;
                tagLength = 0;
            } else {
                int tmp7 = guardIndex;
                int tmp8 = (tmp7 & 16) + (tmp7 | 16);
                int tmp9 = ~tmp8 + ((tmp8 & ~0) << 1);
                slotIndex = tmp9 % 128;
                if ((tmp9 % 2 != 0 ? 0 : 1) == 0) {
                    CodedOutputStream.identifierSize(self.tag);
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // The identifier size depends only on the tag number held by Source3.
                tagLength = CodedOutputStream.identifierSize(self.tag);
            }
            int tmp7 = -(-tagLength);
            int tmp8 = length & tmp7;
            int tmp9 = (tmp7 | length) & ~tmp8;
            int tmp10 = -(-(tmp8 << 1));
            // The masked arithmetic is plain addition, so length 6 plus tagLength 1 gives total 7.
            int total = ((tmp9 | tmp10) << 1) - (tmp9 ^ tmp10);
            int tmp11 = slotIndex;
            int tmp12 = tmp11 & 15;
            int tmp13 = tmp11 | 15;
            int tmp14 = (tmp12 ^ tmp13) + ((tmp13 & tmp12) << 1);
            guardIndex = tmp14 % 128;
            // tmp14 is slotIndex + 15, and the total is returned when it is odd.
            if ((tmp14 % 2 != 0 ? 1 : zero) != 0) {
                return total;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Serves isConstructed: TRUE when the element's own checkFlag is set or when the simplified
     * inner content reports itself constructed, otherwise FALSE.
     */
    private static Object checkFlag(Object[] args) {
        int zero = 0;
        Source3 self = (SwitchingHandler) args[0];
        // guardIndex becomes (slotIndex + 5) % 128 and its parity picks the first branch.
        int tmp1 = slotIndex + 6 - 0 - 1;
        guardIndex = tmp1 % 128;
        block: {
            if ((tmp1 % 2 == 0 ? 23 : 39) != 23) {
                // An explicit element counts as constructed no matter what the content is, so this
                // returns TRUE without looking at the content.
                if ((!self.checkFlag() ? 43 : 94) != 43) {
                    break block;
                }
            } else {
                boolean explicit = self.checkFlag();
                int notExplicit;
                try {
                    int tmp2 = 59 / 0;
                    notExplicit = !explicit ? 1 : 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (notExplicit != 1) {
                    break block;
                }
            }
            // Reached only when the element is not explicit; the answer then follows the content,
            // and content that is not constructed yields FALSE.
            if ((self.element.toPayloadWriter().simplify().isConstructed() ? 0 : 1) == 1) {
                int tmp2 = guardIndex;
                int tmp3 = (tmp2 & 57) + (tmp2 | 57);
                slotIndex = tmp3 % 128;
                if ((tmp3 % 2 != 0 ? 1 : zero) == 0) {
                    return Boolean.FALSE;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        int tmp2 = slotIndex;
        int tmp3 = (tmp2 & 17) + (tmp2 | 17);
        guardIndex = tmp3 % 128;
        int tmp4 = tmp3 % 2;
        return Boolean.TRUE;
    }

    /**
     * Serves encode, writing to out in a fixed order: the identifier when withTag is true, the
     * length when explicit, then the content.
     */
    private static Object performFocusChange(Object[] args) {
        try {
            Source3 self = (SwitchingHandler) args[0];
            CodedOutputStream out = (CodedOutputStream) args[1];
            boolean withTag = (Boolean) args[2];
            int tmp1 = guardIndex;
            int tmp2 = tmp1 & 27;
            int tmp3 = -(-(tmp1 ^ 27 | tmp2));
            int tmp4 = (tmp2 ^ tmp3) + ((tmp3 & tmp2) << 1);
            slotIndex = tmp4 % 128;
            // tmp4 is guardIndex + 27, and the writing path runs when it is even.
            if ((tmp4 % 2 != 0 ? 1 : 0) == 0) {
                PayloadWriter payloadWriter = self.element.toPayloadWriter().simplify();
                boolean explicit = self.checkFlag();
                // The identifier is written only when withTag is true, matching the tagLength of 0
                // that encodedLength counts otherwise.
                if ((withTag ? 0 : 1) != 1) {
                    int tmp5 = slotIndex + 79 - 1;
                    int tmp6 = (tmp5 & ~0) + (tmp5 | 0xffffffff);
                    guardIndex = tmp6 % 128;
                    int tmp7 = tmp6 % 2;
                    int flags = self.flags;
                    // Sets bit 0x20 when explicitly tagged or when the content reports itself constructed.
                    block: {
                        // When not explicit, the identity-hash comparison chooses between two
                        // content checks, and the path that leaves bit 0x20 clear is the one taken
                        // when payloadWriter is not constructed.
                        if ((!explicit ? 1 : 0) == 1) {
                            int hash = System.identityHashCode(self);
                            int tmp8 = 0x76674ba7 & hash;
                            int tmp9 = 0x76674ba7 ^ hash | tmp8;
                            int tmp10 = ~tmp9 & ~0 | tmp9 & 0;
                            int tmp11 = 0x7736169e & tmp10;
                            int tmp12 = (tmp10 | 0x7736169e) & ~tmp11;
                            int tmp13 = 416378652 + (tmp12 & tmp11 | tmp12 ^ tmp11) * -220;
                            int tmp14 = hash & 0x8998b458 | 0x76674ba7 & ~hash;
                            int tmp15 = tmp14 & tmp8 | tmp14 ^ tmp8;
                            int tmp16 = tmp15 & ~0;
                            int tmp17 = (~tmp15 | tmp16) & ~tmp16;
                            int tmp18 = ~tmp17 & 0x1101418 | 0xfeefebe7 & tmp17;
                            int tmp19 = tmp17 & 0x1101418;
                            int tmp20 = (tmp19 & tmp18 | tmp18 ^ tmp19) * 220;
                            int tmp21 = tmp13 & tmp20;
                            int tmp22 = ((tmp13 ^ tmp20 | tmp21) << 1) - ~-((tmp20 | tmp13) & ~tmp21) - 1;
                            int tmp23 = tmp22 & 0x6f09f114;
                            int tmp24 = ((tmp22 ^ 0x6f09f114 | tmp23) << 1) - ((0x6f09f114 | tmp22) & ~tmp23);
                            int hash2 = System.identityHashCode(self);
                            int tmp25 = hash2 & 0;
                            int tmp26 = ~(hash2 & ~0) & (hash2 | 0xffffffff) & ~0;
                            int tmp27 = tmp26 & tmp25 | tmp25 ^ tmp26;
                            int tmp28 = tmp27 & 0x8e198968 | (0x71e67697 & tmp27 | ~tmp27 & 0x8e198968);
                            int tmp29 = tmp28 & 0x5adcb54 | tmp28 ^ 0x5adcb54;
                            int tmp30 = tmp29 & ~0;
                            int tmp31 = (tmp29 | 0xffffffff) & (~tmp30 & ~0 | tmp30 & 0);
                            int tmp32 = 0x4098940 ^ tmp31;
                            int tmp33 = tmp31 & 0x4098940;
                            int tmp34 = -(-((tmp33 & tmp32 | tmp32 ^ tmp33) * -828));
                            int tmp35 = 0x8c7d64cc & tmp34;
                            int tmp36 = (0x8c7d64cc ^ tmp34 | tmp35) << 1;
                            int tmp37 = -((tmp34 | 0x8c7d64cc) & ~tmp35);
                            int tmp38 = ((tmp36 | tmp37) << 1) - (tmp37 ^ tmp36);
                            int tmp39 = (~hash2 & ~0 | tmp25) & ~0;
                            int tmp40 = tmp39 & tmp25 | tmp25 ^ tmp39;
                            int tmp41 = ~tmp40 & 0x8fbdcb7c | 0x70423483 & tmp40;
                            int tmp42 = tmp40 & 0x8fbdcb7c;
                            int tmp43 = (tmp42 & tmp41 | tmp41 ^ tmp42) * -828;
                            int tmp44 = ((tmp38 | tmp43) << 1) - (tmp43 ^ tmp38);
                            int tmp45 = tmp44 ^ 0x1621d7b4;
                            int tmp46 = (0x1621d7b4 & tmp44 | tmp45) << 1;
                            int tmp47 = -tmp45;
                            if ((tmp24 <= (tmp46 & tmp47) + (tmp46 | tmp47) ? 1 : 0) != 1) {
                                if ((payloadWriter.isConstructed() ? 12 : 79) != 12) {
                                    break block;
                                }
                            } else {
                                boolean constructed = payloadWriter.isConstructed();
                                int notConstructed;
                                try {
                                    int tmp48 = 63 / 0;
                                    notConstructed = constructed ? 0 : 1;
                                } catch (Throwable e) {
                                    throw e;
                                }
                                if (notConstructed == 1) {
                                    break block;
                                }
                            }
                        }
                        int tmp8 = flags & 32;
                        int tmp9 = (flags | 32) & ~tmp8;
                        // tmp9 | tmp8 rebuilds flags with bit 32 turned on, so flags 0x80 becomes
                        // 0xA0 and flags that already have the bit stay the same.
                        flags = tmp9 & tmp8 | tmp9 ^ tmp8;
                        int tmp10 = slotIndex;
                        int tmp11 = tmp10 & 35;
                        int tmp12 = (tmp10 | 35) & ~tmp11;
                        int tmp13 = -(-(tmp11 << 1));
                        int tmp14 = (tmp12 ^ tmp13) + ((tmp12 & tmp13) << 1);
                        guardIndex = tmp14 % 128;
                        int tmp15 = tmp14 % 2;
                    }
                    int tagNumber = self.tag;
                    // Sending the identifier here, before the length and content below, keeps the
                    // stream in identifier, length, content order.
                    CodedOutputStream.dispatch(new Object[]{out, Integer.valueOf(flags),
                            Integer.valueOf(tagNumber)}, 1108039832, -1108039832, flags);
                    int tmp8 = guardIndex + 31;
                    slotIndex = tmp8 % 128;
                    int tmp9 = tmp8 % 2;
                }
                if ((explicit ? 1 : 0) == 1) {
                    int tmp5 = guardIndex;
                    int tmp6 = tmp5 & 19;
                    int tmp7 = -(-(tmp5 | 19));
                    int tmp8 = (tmp6 ^ tmp7) + ((tmp7 & tmp6) << 1);
                    slotIndex = tmp8 % 128;
                    int tmp9 = tmp8 % 2;
                    // The length written is measured with explicit true, the same flag the content
                    // encode below receives on this path.
                    out.writeLength(payloadWriter.encodedLength(true));
                    int tmp10 = guardIndex + 81;
                    slotIndex = tmp10 % 128;
                    int tmp11 = tmp10 % 2;
                }
                // Content goes through out.subStream() with the explicit flag, so the inner writer
                // decides its own framing.
                payloadWriter.encode(out.subStream(), explicit);
                int tmp5 = guardIndex;
                int tmp6 = ((tmp5 | 5) << 1) - (tmp5 ^ 5);
                slotIndex = tmp6 % 128;
                if ((tmp6 % 2 != 0 ? 92 : 84) != 84) {
                    try {
                        int tmp7 = 20 / 0;
                        return null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return null;
            }
            self.element.toPayloadWriter().simplify();
            self.checkFlag();
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    @Override
    final PayloadWriter simplify() {
        // The first two keys sum to 4, selecting selectSource; the identity hash fills the third
        // key.
        Object result = SwitchingHandler.dispatch(new Object[]{this}, -724645906, 724645906 + 4, System.identityHashCode(this));
        return (PayloadWriter) result;
    }

    @Override
    final Asn1Sequence toSequence(PayloadWriter payloadWriter) {
        // The keys sum to 1, which wraps payloadWriter in a DerSequence.
        Object result = SwitchingHandler.dispatch(new Object[]{this, payloadWriter}, 114468230, -114468230 + 1, System.identityHashCode(this));
        return (Asn1Sequence) result;
    }

    @Override
    final void encode(CodedOutputStream encodingStream, boolean withTag) throws IOException {
        // The keys sum to 0, the fall-through case that writes the encoding; nothing is returned.
        SwitchingHandler.dispatch(new Object[]{this, encodingStream, withTag}, 2137498129, -2137498128 - 1, System.identityHashCode(this));
    }

    @Override
    final int encodedLength(boolean withTag) throws IOException {
        // The keys sum to 3, selecting the length computation, whose boxed Integer is unboxed
        // here.
        Object result = SwitchingHandler.dispatch(new Object[]{this, withTag}, -1374332741, 1374332742 + 2, System.identityHashCode(this));
        return (Integer) result;
    }

    @Override
    final boolean isConstructed() {
        // The keys sum to 2, selecting the constructed check, whose Boolean is unboxed here.
        Object result = SwitchingHandler.dispatch(new Object[]{this}, 995758357 + 1, -995758354 - 2, System.identityHashCode(this));
        return (Boolean) result;
    }

    SwitchingHandler(int mode, int tagFlags, int tagNumber, Asn1Element asn1Element) {
        super(mode, tagFlags, tagNumber, asn1Element);
    }

    public SwitchingHandler(boolean explicit, int tagNumber, Asn1Element asn1Element) {
        super(explicit, tagNumber, asn1Element);
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call site, so callers may throw checked
        // exceptions such as IOException without catching them; writing throw in front of the call
        // tells the compiler the method never returns normally.
        throw (T) thrown;
    }
}
