/*
 * Turns a seed into a packed bit matrix. process() expands the seed into one int word for each of
 * the 2^fieldDegree positions. decodeBlock sorts the positions by those words and reads
 * errorCapacity coefficients from the seed, with a top coefficient of 1. It folds each transformed
 * position through those coefficients Horner-style, then spreads the bits over parityBitCount
 * rows, row-reduces them over GF(2) and copies each row's bytes past the pivot columns into the
 * output. Every operation runs through the static dispatch, and each wrapper passes one fixed key
 * pair. The constructor derives all sizes, and compute() gives the output length that process
 * allocates.
 */
package com.nordarex.tsdk.crypto;

/**
 * Instance fields are set once in the constructor and are only read by the dispatch cases. The
 * static counters are shared by all instances and are rewritten on each call without
 * synchronization.
 */
final class HashMixer {
    private static int setChildDivider = 1;
    private static int setOnEditorActionListener;
    /**
     * Read only in decodeBlock. When true, the pivot loop calls setX on reaching row
     * parityBitCount - 32, so that the last 32 pivots may come from a 64-column window.
     */
    private boolean reversed;
    /**
     * Number of matrix columns. decodeBlock reads reduced[base + 7] for every base that is a
     * multiple of 8 below codeLength, so codeLength must be a multiple of 8 or that read runs past
     * the array.
     */
    private int codeLength;
    /**
     * Number of seed coefficients and number of row groups in decodeBlock. Each group spans
     * fieldDegree rows, so the matrix has errorCapacity * fieldDegree rows.
     */
    private int errorCapacity;
    private int fieldDegree;
    private int[] polynomial;
    private final int mode;
    /**
     * Twice errorCapacity. Case 1 subtracts it when placing the first word inside the stream.
     */
    private int syndromeCount;
    private int tableSize;
    /**
     * Row count of the matrix and the number of pivots the reduction must find.
     */
    private int parityBitCount;
    private int dataBitCount;
    private int dataByteCount;
    private int parityByteCount;
    /**
     * 2^fieldDegree - 1, the mask that keeps the low fieldDegree bits. decodeBlock uses it to
     * strip the sort key and recover the original position.
     */
    private int maxCodeLength;
    /**
     * Supplies combineShorts and foldShort for decodeBlock and case 8. The constructor picks the
     * implementation from fieldDegree.
     */
    private ShortSource fieldArithmetic;
    private IntTriple errorLocator;
    /**
     * True when errorCapacity is not a multiple of 8. It selects the shifted copy in decodeBlock
     * and the 9-byte window path in setX and readWindow.
     */
    private boolean notByteAligned;
    private boolean shortened;

    // Dispatches to the operation selected by the three keys.
    public static Object dispatch(Object[] args, int op, int opMask, int hash) {
        // The switch key below works out to op + opMask in 32-bit arithmetic. For each combination
        // of one bit of op, opMask and hash, the weighted terms -244, 246, -245, -245 and 245 add
        // up to that bit of op plus that bit of opMask, so hash never changes the case. For
        // example, compute() passes 1762402181 and -1762402174, which sum to 7 and select
        // computeHash.
        int i3 = ~opMask;
        int i4 = ~(i3 | hash);
        Object result;
        // The switch key is a mixed arithmetic function of op, opMask and hash, so the three
        // values must travel together exactly as the call sites pass them. Any combination that
        // yields no listed case falls through to setY(args), which no half provides.
        switch (op * -244 + opMask * 246 + (~(~hash | i3) | ~(i3 | op)) * -245 + i4 * -245 + (op | i4) * 245) {
            // Reached by process(), whose keys sum to 1. args[0] is the mixer and args[1] is the
            // seed.
            case 1:
                {
                    HashMixer mixer = (HashMixer) args[0];
                    byte[] seed = (byte[]) args[1];
                    // The output length comes from computeHash, since these keys sum to 7.
                    byte[] output = new byte[((Integer) dispatch(new Object[]{mixer}, 1762402181,
                            -1762402174, System.identityHashCode(mixer))).intValue()];
                    int fieldDegree = mixer.fieldDegree;
                    // table and words both hold 1 << fieldDegree entries, and the
                    // fill loop below is bounded by that same count, so the two stay in step.
                    short[] table = new short[1 << fieldDegree];
                    // One-element scratch passed on to decodeBlock, where setX records its 32-bit
                    // pivot mask in counter[0].
                    long[] counter = {0L};
                    // words becomes the order array in decodeBlock: position p is sorted by
                    // words[p].
                    int[] words = new int[1 << fieldDegree];
                    int i5 = mixer.codeLength / 8;
                    // Negating twice leaves 4 * 2^fieldDegree, the byte count of one int per
                    // position.
                    int i6 = -(-(1 << fieldDegree << 2));
                    int i7 = i5 & i6;
                    int i8 = i6 ^ i5 | i7;
                    // Adding (a ^ b) to ((a & b) << 1) gives a + b. With i7 = i5 & i6 and i8 = i5
                    // | i6, i9 comes out as codeLength / 8 + 4 * 2^n. For example, codeLength = 256 and n = 4
                    // give 32 + 64 = 96 bytes.
                    int i9 = (i7 ^ i8) + ((i8 & i7) << 1);
                    byte[] stream = new byte[i9];
                    int identityHashCode = System.identityHashCode(mixer);
                    int i10 = i9 * -657;
                    // i11 is i10 + 0xffffada0, because 2(a | b) - (a ^ b) equals a + b. The steps
                    // through i50 add and subtract 658-weighted masks of i9 and identityHashCode
                    // that cancel in pairs, leaving i50 = i9 - 32 whatever the hash.
                    int i11 = ((0xffffada0 | i10) << 1) - ~-(i10 ^ 0xffffada0) - 1;
                    int i12 = ~i9;
                    int i13 = 0x1f & i12 | i9 & ~0x1f;
                    int i14 = 0x1f & i9;
                    int i15 = i13 ^ i14 | i13 & i14;
                    int i16 = i15 & ~0;
                    int i17 = (i16 | ~i15) & ~i16;
                    int i18 = i12 & 0x1f | ~0x1f & ~i12 | i12 & ~0x1f;
                    int i19 = (i18 | 0xffffffff) & ~(i18 & ~0) & ~0 | i18 & 0;
                    int i20 = i17 & i19;
                    int i21 = (i17 | i19) & ~i20 | i20;
                    int i22 = 0xffffffe0 ^ identityHashCode;
                    int i23 = ~0x1f & identityHashCode;
                    int i24 = i22 ^ i23 | i22 & i23;
                    int i25 = i24 & ~0;
                    int i26 = (i25 & 0 | ~i25 & ~0) & (~i24 | i25);
                    int i27 = i11 - ~-(-((i21 & i26 | i21 ^ i26) * -658));
                    int i28 = i9 & ~0;
                    int i29 = ~i28 & (i9 | 0xffffffff);
                    int i30 = ~0x1f & ~i29 | i29 & 0x1f;
                    int i31 = i29 & ~0x1f;
                    int i32 = i30 & i31 | i30 ^ i31;
                    int i33 = i32 & 0;
                    int i34 = ~i32 & ~0;
                    int i35 = ~i27 + ((i27 & ~0) << 1) - ~((i34 & i33 | i33 ^ i34) * 658) - 1;
                    int i36 = ~(i28 & ~0) & (i28 | 0xffffffff) & (i28 | i12);
                    int i37 = i36 ^ 0xffffffe0;
                    int i38 = i36 & ~0x1f;
                    int i39 = i38 & i37 | i37 ^ i38;
                    int i40 = (~i39 & ~0 | i39 & 0) & ~0 | i39 & 0;
                    int i41 = i22 | i23;
                    int i42 = i41 & 0;
                    int i43 = (~i41 & ~0 | i41 & 0) & ~0;
                    int i44 = i43 & i42 | i42 ^ i43;
                    int i45 = i40 & i44;
                    int i46 = (i44 | i40) & ~i45;
                    int i47 = -(-((i46 & i45 | i46 ^ i45) * 658));
                    int i48 = i35 & i47;
                    int i49 = i35 ^ i47 | i48;
                    int i50 = ((i48 | i49) << 1) - (i49 ^ i48);
                    // i52 is 1 - syndromeCount and i54 is i53 - 1, so i54 = i50 - syndromeCount.
                    // Adding i55 gives i56 = codeLength / 8 - 32 - syndromeCount. With codeLength
                    // 3488, errorCapacity 64 and fieldDegree 12, that is 436 - 32 - 128 = 276.
                    int i51 = -mixer.syndromeCount;
                    int i52 = -(~i51 & ~0 | i51 & 0);
                    int i53 = (i50 ^ i52) + ((i52 & i50) << 1);
                    int i54 = ~i53 + ((i53 & ~0) << 1);
                    int i55 = -(1 << mixer.fieldDegree << 2);
                    int i56 = ((i54 | i55) << 1) - (i54 ^ i55);
                    // The stream is squeezed from a StringDecryptor5 built with 256, after it
                    // absorbs the byte 64 and the first 32 bytes of seed. A seed shorter than 32
                    // bytes fails at the write call.
                    StringDecryptor5 digest = new StringDecryptor5(256);
                    digest.writeByte((byte) 64);
                    digest.write(seed, 0, 32);
                    digest.doFinal(stream, 0, i9);
                    int setChildDivider = HashMixer.setChildDivider;
                    int i57 = ((setChildDivider | 0x13) << 1) - ~-(~setChildDivider & 0x13 | setChildDivider & ~0x13)
                            - 1;
                    HashMixer.setOnEditorActionListener = i57 % 128;
                    int i58 = i57 % 2;
                    int index = 0;
                    // The 47/87 test is a plain index < 2^fieldDegree bound, so one word is filled
                    // per position.
                    while ((index < 1 << mixer.fieldDegree ? 47 : 87) == 47) {
                        int setChildDivider1 = HashMixer.setChildDivider;
                        int i60 = ((setChildDivider1 | 0x6a) << 1) - (setChildDivider1 ^ 0x6a);
                        int i61 = ((i60 | 0xffffffff) << 1) - ~i60;
                        HashMixer.setOnEditorActionListener = i61 % 128;
                        int i62 = i61 % 2;
                        int i63 = index << 2;
                        int identityHashCode1 = System.identityHashCode(mixer);
                        // The 829 and -828 weighted terms from here to offset sum to a single i63
                        // + i56, and the identityHashCode masks cancel. So offset = 4 * index +
                        // i56. With base 276, index 0 reads at 276 and index 4095 at 16656, inside
                        // the 16820-byte stream.
                        int i64 = i63 * 829;
                        int i65 = i56 * 829;
                        int i66 = i64 & i65;
                        int i67 = ((i64 | i65) & ~i66) + (i66 << 1);
                        int i68 = ~(i63 & ~0) & (i63 | 0xffffffff);
                        int i69 = i56 & ~0;
                        int i70 = (~i69 & ~0 | i69 & 0) & (i69 | ~i56);
                        int i71 = i68 & i70;
                        int i72 = (i70 | i68) & ~i71;
                        int i73 = i72 & i71 | i72 ^ i71;
                        int i74 = i73 & ~0;
                        int i75 = (~i73 | i74) & (i74 & 0 | ~i74 & ~0);
                        int i76 = identityHashCode1 & ~0;
                        int i77 = ~identityHashCode1;
                        int i78 = (i76 | i77) & (i76 & 0 | ~i76 & ~0);
                        int i79 = i78 & i63;
                        int i80 = ~i79 & (i78 | i63);
                        int i81 = i80 & i79 | i80 ^ i79;
                        int i82 = i81 ^ i56;
                        int i83 = i81 & i56;
                        int i84 = i83 & i82 | i82 ^ i83;
                        int i85 = i84 & 0;
                        int i86 = (~i84 & ~0 | i84 & 0) & ~0;
                        int i87 = i86 & i85 | i85 ^ i86;
                        int i88 = i75 & i87;
                        int i89 = (i87 | i75) & ~i88;
                        int i90 = (i89 & i88 | i89 ^ i88) * -828;
                        int i91 = (~i90 & i67 | ~i67 & i90) - ~-(-((i90 & i67) << 1)) - 1;
                        int i92 = i63 & i56;
                        int i93 = i63 ^ i56 | i92;
                        int i94 = identityHashCode1 & 0;
                        int i95 = (i77 & ~0 | i94) & ~0;
                        int i96 = i94 & i95 | i94 ^ i95;
                        int i97 = i93 & i96;
                        int i98 = (i93 | i96) & ~i97;
                        int i99 = (i98 & i97 | i98 ^ i97) * -828;
                        int i100 = i91 ^ i99;
                        int i101 = (i99 & i91 | i100) << 1;
                        int i102 = -i100;
                        int i103 = (i101 ^ i102) + ((i101 & i102) << 1);
                        int i104 = ~i92 & (i63 | i56) | i92;
                        int i105 = (~i104 & ~0 | i104 & 0) * 828;
                        int i106 = i103 & i105;
                        int i107 = i105 | i103;
                        int offset = ((i106 | i107) << 1) - (i107 ^ i106);
                        // The offset has to stay within stream. stream reserves 4 bytes per word
                        // beyond codeLength / 8, which leaves room for one int per index.
                        words[index] = ((Integer) PackedBytes.dispatch(new Object[]{stream, offset}, -294371798, 294371799, offset)).intValue();
                        // i110 is index + 31. The mask with ~0x1d and the addition that follow
                        // subtract 30, so the net step is index + 1.
                        int i109 = index & 0x1f;
                        int i110 = i109 - ~-(-(index ^ 0x1f | i109)) - 1;
                        int i111 = i110 & ~0x1d;
                        index = i111 + (i110 ^ 0xffffffe2 | i111);
                        int setOnEditorActionListener = HashMixer.setOnEditorActionListener;
                        int i112 = (setOnEditorActionListener & ~0x3f | ~setOnEditorActionListener & 0x3f)
                                + ((setOnEditorActionListener & 0x3f) << 1);
                        HashMixer.setChildDivider = i112 % 128;
                        int i113 = i112 % 2;
                    }
                    ((Integer) dispatch(new Object[]{mixer, output, seed, words, table, counter}, 2116878912,
                            -2116878907, System.identityHashCode(mixer))).intValue();
                    int setChildDivider1 = HashMixer.setChildDivider;
                    int i60 = setChildDivider1 & ~0x65 | ~setChildDivider1 & 0x65;
                    int i61 = (setChildDivider1 & 0x65) << 1;
                    int i62 = (i60 & i61) + (i61 | i60);
                    HashMixer.setOnEditorActionListener = i62 % 128;
                    int i63 = i62 % 2;
                    // output was filled by decodeBlock (the call above, keys summing to 5) from
                    // seed, words, table and counter. The int decodeBlock returns is not examined
                    // here, so output is returned on -1 as well, possibly only partly written.
                    result = output;
                    break;
                }
            // Cases 2 to 5 and 7 hand args straight to the static methods below.
            case 2:
                result = setX(args);
                break;
            case 3:
                result = xorSignMask(args);
                break;
            case 4:
                result = countTrailingZeros(args);
                break;
            case 5:
                result = decodeBlock(args);
                break;
            case 6:
                {
                    // Reached by dispatchShorts, whose keys sum to 6. decodeBlock passes reduced,
                    // coefficients and its syndrome array as target, table and source.
                    HashMixer mixer = (HashMixer) args[0];
                    short[] target = (short[]) args[1];
                    short[] table = (short[]) args[2];
                    short[] source = (short[]) args[3];
                    int setChildDivider = HashMixer.setChildDivider;
                    int i5 = (setChildDivider ^ 0x1e) + ((setChildDivider & 0x1e) << 1);
                    int i6 = ~i5 + ((~0 & i5) << 1);
                    int i7 = HashMixer.setOnEditorActionListener = i6 % 128;
                    int i8 = i6 % 2;
                    int i9 = i7 + 117;
                    HashMixer.setChildDivider = i9 % 128;
                    int i10 = i9 % 2;
                    int index = 0;
                    // Each source element is mapped into target through the dispatcher with the
                    // shared table. Both arrays need at least mixer.codeLength entries, or indexing
                    // throws ArrayIndexOutOfBoundsException. If codeLength is zero or negative, nothing
                    // is written.
                    while ((index < mixer.codeLength ? 1 : 0) != 0) {
                        int setChildDivider1 = HashMixer.setChildDivider;
                        int i12 = setChildDivider1 & 0x3b;
                        int i13 = -(-(setChildDivider1 ^ 0x3b | i12));
                        int i14 = (i12 ^ i13) + ((i13 & i12) << 1);
                        HashMixer.setOnEditorActionListener = i14 % 128;
                        int i15 = i14 % 2;
                        // Each element goes through case 8, whose keys sum to 8. So target[i] is
                        // the Horner fold of table evaluated at source[i].
                        target[index] = (Short) dispatch(new Object[]{mixer, table, Short.valueOf(source[index])},
                                -1723608359, 1723608367, System.identityHashCode(mixer));
                        // index ^ ~0x2e plus twice index & ~0x2e adds ~0x2e, giving index - 47.
                        // The next statement adds 48, so index advances by one.
                        int i16 = (index ^ 0xffffffd1) + ((index & ~0x2e) << 1);
                        index = ((i16 | 0x30) << 1) - (i16 ^ 0x30);
                        int i17 = HashMixer.setChildDivider + 45 - 1 - 1;
                        HashMixer.setOnEditorActionListener = i17 % 128;
                        int i18 = i17 % 2;
                    }
                    int setOnEditorActionListener = HashMixer.setOnEditorActionListener;
                    int i12 = setOnEditorActionListener ^ 0x41;
                    int i13 = ((setOnEditorActionListener & 0x41 | i12) << 1) - ~-i12 - 1;
                    HashMixer.setChildDivider = i13 % 128;
                    int i14 = i13 % 2;
                    result = null;
                    break;
                }
            case 7:
                result = computeHash(args);
                break;
            case 8:
                {
                    // Reached by shortAt, whose keys sum to 8. table holds errorCapacity + 1
                    // coefficients, lowest first, and shortValue is the point they are folded at.
                    HashMixer mixer = (HashMixer) args[0];
                    short[] table = (short[]) args[1];
                    short shortValue = (Short) args[2];
                    int setOnEditorActionListener = HashMixer.setOnEditorActionListener;
                    int i5 = (setOnEditorActionListener & ~0x25 | ~setOnEditorActionListener & 0x25)
                            - ~((setOnEditorActionListener & 0x25) << 1) - 1;
                    HashMixer.setChildDivider = i5 % 128;
                    int i6 = i5 % 2;
                    int errorCapacity = mixer.errorCapacity;
                    // The accumulator starts from the table entry at errorCapacity, so the
                    // table must hold at least errorCapacity + 1 entries.
                    short acc = table[errorCapacity];
                    // The arithmetic from here to index reduces to errorCapacity - 1. i23 is 520 -
                    // 520 * errorCapacity + 521 * (errorCapacity | hash), i44 is 521 *
                    // (errorCapacity | ~hash), and those two OR terms add up to errorCapacity - 1,
                    // so the hash cancels. For example, errorCapacity 2 and hash 0 give -1040 +
                    // 520 + 521 = 1.
                    int identityHashCode = System.identityHashCode(mixer);
                    int i7 = -(-(errorCapacity * -520));
                    int i8 = (0xfffffdf6 ^ i7) + ((i7 & ~0x209) << 1);
                    int i9 = identityHashCode & ~0;
                    int i10 = ~i9;
                    int i11 = ~identityHashCode;
                    int i12 = (i9 | i11) & (i9 & 0 | i10 & ~0);
                    int i13 = i12 & errorCapacity | i12 ^ errorCapacity;
                    int i14 = i13 & ~0;
                    int i15 = ~i14 & (~i13 | i14);
                    int i16 = (i15 & ~0 | 0xffffffff ^ i15) * -1042;
                    int i17 = (~i16 & i8 | ~i8 & i16) + ((i16 & i8) << 1);
                    int i18 = errorCapacity & i11 | ~errorCapacity & identityHashCode;
                    int i19 = errorCapacity & identityHashCode;
                    int i20 = (i18 & i19 | i18 ^ i19) * 521;
                    int i21 = i17 & i20;
                    int i22 = i20 ^ i17 | i21;
                    int i23 = ((i21 | i22) << 1) - (i22 ^ i21);
                    int i24 = errorCapacity & 0 | ~(errorCapacity & ~0) & (errorCapacity | 0xffffffff) & ~0;
                    int i25 = i24 & 0 | (~i24 & 0 | i24 & ~0);
                    int i26 = i25 & ~0;
                    int i27 = (~i25 | i26) & (i26 & 0 | ~i26 & ~0);
                    int i28 = 0 ^ identityHashCode | 0 & identityHashCode;
                    int i29 = i28 & 0;
                    int i30 = (~i28 & ~0 | i29) & ~0 | i29;
                    int i31 = ~i30 & i27 | ~i27 & i30;
                    int i32 = i27 & i30;
                    int i33 = i32 & i31 | i31 ^ i32;
                    int i34 = identityHashCode & 0;
                    int i35 = (identityHashCode | 0xffffffff) & i10 & ~0;
                    int i36 = i35 & i34 | i34 ^ i35;
                    int i37 = i36 & ~0 | ~i36;
                    int i38 = i37 & errorCapacity;
                    int i39 = (errorCapacity | i37) & ~i38;
                    int i40 = i39 & i38 | i39 ^ i38;
                    int i41 = i40 & 0;
                    int i42 = ~i40 & ~0;
                    int i43 = i42 & i41 | i41 ^ i42;
                    int i44 = -(-((i33 & i43 | i33 ^ i43) * 521));
                    int i45 = i23 & i44;
                    int index = i45 + (i44 ^ i23 | i45);
                    int setChildDivider = HashMixer.setChildDivider;
                    int i47 = ((setChildDivider | 0x6d) << 1) - (setChildDivider ^ 0x6d);
                    HashMixer.setOnEditorActionListener = i47 % 128;
                    int i48 = i47 % 2;
                    // The loop walks index down until it goes negative, so every entry from the
                    // starting index down to 0 is folded in. If the starting index is negative,
                    // acc stays at table[errorCapacity].
                    while ((index >= 0 ? 0 : 1) == 0) {
                        int setChildDivider1 = HashMixer.setChildDivider;
                        int i49 = (setChildDivider1 & ~0x3b | ~setChildDivider1 & 0x3b)
                                - ~-(-((setChildDivider1 & 0x3b) << 1)) - 1;
                        HashMixer.setOnEditorActionListener = i49 % 128;
                        int i50 = i49 % 2;
                        // combineShorts comes from the ShortOps or ShortOps2 instance chosen in
                        // the constructor. Its result is only combined with the next coefficient
                        // by XOR.
                        short syndromeCount = mixer.fieldArithmetic.combineShorts(acc, shortValue);
                        short entry = table[index];
                        int i51 = syndromeCount & entry;
                        // (a ^ b | a & b) & ~(a & b) reduces to a ^ b, so acc becomes setX(acc,
                        // shortValue) XOR table[index]. For example, starting at index 1 gives
                        // setX(setX(table[d], x) ^ table[1], x) ^ table[0], where d is
                        // errorCapacity and x is shortValue.
                        acc = (short) ((syndromeCount ^ entry | i51) & (i51 & 0 | ~i51 & ~0));
                        // i52 is index + 22. Clearing and refilling the 0x16 bits then subtracts
                        // 23 from it, so each pass lowers index by one and ends after index 0.
                        int i52 = (index & ~0x16 | ~index & 0x16) + ((index & 0x16) << 1);
                        int i53 = i52 & ~0x16;
                        int i54 = -(-(i52 ^ 0xffffffe9 | i53));
                        index = (i53 ^ i54) + ((i54 & i53) << 1);
                        int i55 = HashMixer.setChildDivider + 90 - 1;
                        HashMixer.setOnEditorActionListener = i55 % 128;
                        int i56 = i55 % 2;
                    }
                    int setChildDivider1 = HashMixer.setChildDivider;
                    int i49 = setChildDivider1 & 0x15;
                    int i50 = -(-(setChildDivider1 | 0x15));
                    int i51 = (i49 ^ i50) + ((i50 & i49) << 1);
                    HashMixer.setOnEditorActionListener = i51 % 128;
                    int i52 = i51 % 2;
                    // acc is returned boxed as a Short, which shortAt and case 6 unbox.
                    result = acc;
                    break;
                }
            default:
                result = setY(args);
                break;
        }
        return result;
    }

    // From HashMixer.5.java

    // The work of each of the following methods is done by the shared dispatcher.
    private static void hashLongs(long[] longs, int counter) {
        // Keys sum to 0, so the default case runs and setY sorts the first counter entries of
        // longs.
        dispatch(new Object[]{longs, Integer.valueOf(counter)}, -272564218, 272564218, counter);
    }

    private void dispatchShorts(short[] target, short[] lookup1, short[] lookup2) {
        // Keys sum to 6. Runs case 6, writing the table fold of each lookup2 entry into target.
        dispatch(new Object[]{this, target, lookup1, lookup2}, 640921697, -640921691, System.identityHashCode(this));
    }

    private short shortAt(short[] table, short v) {
        // Keys sum to 8. Runs case 8, folding table at v.
        return (Short) dispatch(new Object[]{this, table, Short.valueOf(v)}, -1723608359, 1723608367,
                System.identityHashCode(this));
    }

    private int mix(byte[] src, byte[] dst, int[] counter, short[] trimmedShorts, long[] longArr) {
        // Keys sum to 5. Runs decodeBlock with this mixer and the five arrays in that order.
        return ((Integer) dispatch(new Object[]{this, src, dst, counter, trimmedShorts, longArr}, 2116878912,
                -2116878907, System.identityHashCode(this))).intValue();
    }

    private static long combineShorts(short firstFlag, short secondFlag) {
        // Keys sum to 3, so this is xorSignMask. The clock value passed as hash has no effect on
        // the switch key.
        return ((Long) dispatch(new Object[]{Short.valueOf(firstFlag), Short.valueOf(secondFlag)}, -139669386,
                139669389, (int) System.currentTimeMillis())).longValue();
    }

    private static int longToInt(long val) {
        // Keys sum to 4. Runs countTrailingZeros on val.
        return ((Integer) dispatch(new Object[]{Long.valueOf(val)}, 1621897472, -1621897468,
                (int) System.currentTimeMillis())).intValue();
    }

    private int digest(byte[][] src, short[] shorts, long[] longs) {
        // Keys sum to 2. Runs setX on the matrix, the order array and a one-long pivot mask.
        return ((Integer) dispatch(new Object[]{this, src, shorts, longs}, -1972505085, 1972505087,
                System.identityHashCode(this))).intValue();
    }

    public final byte[] process(byte[] data) {
        // Keys sum to 1. data is the seed for case 1: its first 32 bytes feed the stream, and
        // decodeBlock reads coefficients from it at byte offsets 40 + 2 * index.
        return (byte[]) dispatch(new Object[]{this, data}, -538617235, 538617236,
                System.identityHashCode(this));
    }

    /**
     * With fieldDegree 12, codeLength 3488 and errorCapacity 64: syndromeCount is 128,
     * parityBitCount 768, dataBitCount 2720, dataByteCount 340, parityByteCount 96, maxCodeLength
     * 4095, notByteAligned false and shortened true.
     */
    public HashMixer(int fieldDegree, int codeLength, int errorCapacity, int[] polynomial,
            boolean reversed, int mode) {
        this.reversed = reversed;
        this.codeLength = codeLength;
        this.errorCapacity = errorCapacity;
        this.fieldDegree = fieldDegree;
        this.polynomial = polynomial;
        this.mode = mode;
        syndromeCount = errorCapacity << 1;
        // Size derived from the field degree: 2^(m - 4) * (2m - 1).
        tableSize = (1 << (fieldDegree - 4)) * (2 * fieldDegree - 1);
        parityBitCount = errorCapacity * fieldDegree;
        dataBitCount = codeLength - parityBitCount;
        // Bit counts rounded up to whole bytes.
        dataByteCount = (dataBitCount + 7) / 8;
        parityByteCount = (parityBitCount + 7) / 8;
        maxCodeLength = (1 << fieldDegree) - 1;
        IntTriple locator;
        // Only fieldDegree 12 selects ShortOps with IntTriple2; every other degree gets ShortOps2
        // with DefaultIntTriple.
        if (fieldDegree == 12) {
            fieldArithmetic = new ShortOps();
            locator = new IntTriple2(this.codeLength, this.errorCapacity, this.fieldDegree);
        } else {
            fieldArithmetic = new ShortOps2();
            locator = new DefaultIntTriple(this.codeLength, this.errorCapacity, this.fieldDegree);
        }
        errorLocator = locator;
        // The test is on errorCapacity, not parityBitCount. errorCapacity 64 gives false, while
        // errorCapacity 119 gives true.
        notByteAligned = this.errorCapacity % 8 != 0;
        shortened = 1 << this.fieldDegree > this.codeLength;
    }

    public final int compute() {
        // Keys sum to 7, so this is computeHash: the byte length process allocates.
        return ((Integer) dispatch(new Object[]{this}, 1762402181, -1762402174,
                System.identityHashCode(this))).intValue();
    }

    // From HashMixer.2.java
    private static int state = 1;
    private static int rounds;


    private static Object computeHash(Object[] args) {
        HashMixer mixer = (HashMixer) args[0];
        // rounds changes only in this method and starts at 0. Both return paths leave it even, so
        // next, which is rounds + 61, is odd whenever a previous call has finished.
        int previousRounds = rounds;
        // rotating counters kept in state and rounds
        int next = previousRounds + 0x3d;
        state = next % 128;

        boolean useOffset = mixer.notByteAligned;
        if (next % 2 == 0) {
            // an even counter fails with an ArithmeticException
            int failure = 47 / 0;
        }

        if (!useOffset) {
            // Each of the parityBitCount rows contributes dataBitCount / 8 bytes. For 768 rows and
            // 2720 bits, that is 768 * 2720 / 8 = 261120 bytes, matching the aligned copy in
            // decodeBlock.
            int result = mixer.parityBitCount * mixer.dataBitCount / 8;
            rounds = (state + 0x35) % 128;
            return result;
        }

        state = (previousRounds + 1) % 128;
        // Each row contributes the bytes from (parityBitCount - 1) / 8 to codeLength / 8 - 1. With
        // fieldDegree 13, codeLength 6960 and errorCapacity 119: 1547 rows times (870 - 193) is
        // 1047319 bytes, matching the shifted copy in decodeBlock.
        int result = mixer.parityBitCount * (mixer.codeLength / 8 - (mixer.parityBitCount - 1) / 8);
        rounds = (state + 0x45) % 128;
        return result;
    }

    // From HashMixer.3.java
    private static int stepCounter = 1;
    private static int stepMirror;

    /**
     * Builds the bit matrix for one block, reduces it row by row and copies the reduced rows
     * into the output buffer. Returns -1 when the block is rejected, 0 otherwise.
     */
    private static Object decodeBlock(Object[] args) {
        HashMixer mixer = (HashMixer) args[0];
        byte[] output = (byte[]) args[1];
        byte[] input = (byte[]) args[2];
        int[] order = (int[]) args[3];
        short[] elements = (short[]) args[4];
        long[] scratch = (long[]) args[5];
        int step = stepCounter + 0x43;
        stepMirror = step % 128;
        // coefficients holds errorCapacity + 1 entries. The top one is fixed at 1 and the rest
        // come from input, so case 8 starts its fold from that 1.
        int length = mixer.errorCapacity;
        short[] coefficients = new short[length + 2 - 1];
        coefficients[length] = 1;
        int index = 0;
        while (index < mixer.errorCapacity) {
            step = stepCounter + 109;
            stepMirror = step % 128;
            // Coefficient index is read at byte 40 + 2 * index of input, through the PackedBytes
            // case whose keys sum to 2, together with maxCodeLength.
            int offset = (index << 1) + 40;
            int key = mixer.maxCodeLength;
            coefficients[index] = (Short) PackedBytes.dispatch(new Object[]{input, offset, key}, 1864778683, -1864778681,
                    offset);
            index++;
            step = stepCounter + 0x4d;
            stepMirror = step % 128;
        }

        // Each value keeps the order entry in its upper bits and its own position in the low bits.
        int size = 1 << mixer.fieldDegree;
        long[] values = new long[size];
        int position = 0;
        while (position < 1 << mixer.fieldDegree) {
            step = stepMirror + 0xd;
            stepCounter = step % 128;
            // The word occupies the upper bits and the position the low 31 bits, with bit 63
            // cleared. For example, word 5 at position 3 gives (5 << 31) | 3.
            values[position] = ((long) order[position] << 31 | position) & 0x7fffffffffffffffL;
            position++;
        }
        // Keys sum to 0, so setY sorts all 2^fieldDegree values ascending by word, ties by
        // position.
        dispatch(new Object[]{values, Integer.valueOf(size)}, -272564218, 272564218, size);
        step = stepMirror + 0x7d;
        stepCounter = step % 128;

        // Neighbouring sorted values with equal upper bits reject the block.
        for (int next = 1; next < 1 << mixer.fieldDegree; next++) {
            step = stepCounter + 0x29;
            int state = step % 128;
            stepMirror = state;
            check:
            {
                if (step % 2 == 0) {
                    if (values[next - 1] >> 31 != values[next] >> 31) {
                        break check;
                    }
                } else if (values[next * 0] >>> 44 != values[next] >>> 81) {
                    break check;
                }
                step = state + 0x3f;
                stepCounter = step % 128;
                if (step % 2 != 0) {
                    return -1;
                }
                throw null;
            }
        }

        // One entry per column. elements, syndrome and reduced need codeLength <= 2^fieldDegree
        // entries in the loops below.
        short[] syndrome = new short[mixer.codeLength];
        step = stepMirror + 1;
        stepCounter = step % 128;
        int entry = 0;
        while (entry < 1 << mixer.fieldDegree) {
            step = stepCounter + 1;
            stepMirror = step % 128;
            if (step % 2 != 0) {
                elements[entry] = (short) (int) (values[entry] + mixer.maxCodeLength);
                entry += 0x50;
                continue;
            }
            // Masking with maxCodeLength drops the word and keeps the position, so elements lists
            // positions in the sorted order.
            elements[entry] = (short) (int) (values[entry] & mixer.maxCodeLength);
            entry++;
        }

        int point = 0;
        while (point < mixer.codeLength) {
            step = stepCounter + 13;
            stepMirror = step % 128;
            short element = elements[point];
            int shift = mixer.fieldDegree;
            // The PackedBytes case with keys summing to 0 maps each sorted position, given
            // fieldDegree, to the value used as a column's point.
            syndrome[point] = (Short) PackedBytes.dispatch(new Object[]{element, shift}, 255440541, -255440541, shift);
            point++;
            step = stepMirror + 0x15;
            stepCounter = step % 128;
        }

        short[] reduced = new short[mixer.codeLength];
        // Keys sum to 6: reduced[i] becomes the fold of coefficients at syndrome[i] for each
        // column i.
        dispatch(new Object[]{mixer, reduced, coefficients, syndrome}, 640921697, -640921691,
                System.identityHashCode(mixer));
        int cell = 0;
        while (cell < mixer.codeLength) {
            step = stepMirror + 0x5f;
            stepCounter = step % 128;
            reduced[cell] = mixer.fieldArithmetic.foldShort(reduced[cell]);
            step = stepMirror + 0x75;
            stepCounter = step % 128;
            cell++;
        }

        // One row per parity bit and codeLength / 8 bytes per row. For 768 rows and 3488 columns,
        // that is 768 rows of 436 bytes.
        int rowCount = mixer.parityBitCount;
        int rowBytes = mixer.codeLength / 8;
        byte[][] matrix = new byte[rowCount][rowBytes];
        step = stepCounter + 0x47;
        stepMirror = step % 128;
        int clearRow = 0;
        while (clearRow < mixer.parityBitCount) {
            step = stepCounter + 0x73;
            stepMirror = step % 128;
            for (int column = 0; column < mixer.codeLength / 8; column++) {
                step = stepCounter + 7;
                stepMirror = step % 128;
                matrix[clearRow][column] = 0;
            }
            clearRow++;
            step = stepCounter + 9;
            stepMirror = step % 128;
        }

        // Spread the bits of every group of eight values over the matrix rows.
        int slot;
        // Row group slot covers rows slot * fieldDegree to slot * fieldDegree + fieldDegree - 1.
        // After each group, every reduced entry is combined once more with its syndrome value, so
        // each group sees a new set of values.
        for (slot = 0; slot < mixer.errorCapacity; slot++) {
            step = stepCounter + 0x79;
            stepMirror = step % 128;
            for (int base = 0; base < mixer.codeLength; base += 8) {
                step = stepCounter + 57;
                stepMirror = step % 128;
                int bit = 0;
                while (bit < mixer.fieldDegree) {
                    step = stepCounter + 0x37;
                    stepMirror = step % 128;
                    // Bit j of the packed byte is bit `bit` of reduced[base + j], so column base +
                    // j lands in bit j of byte base / 8 of the row.
                    byte packedBits = (byte) ((byte) (reduced[base + 7] >>> bit & 1) << 1);
                    packedBits = (byte) ((byte) (packedBits | reduced[base + 6] >>> bit & 1) << 1);
                    packedBits = (byte) ((byte) (packedBits | reduced[base + 5] >>> bit & 1) << 1);
                    packedBits = (byte) ((byte) (packedBits | reduced[base + 4] >>> bit & 1) << 1);
                    packedBits = (byte) ((byte) (packedBits | reduced[base + 3] >>> bit & 1) << 1);
                    packedBits = (byte) ((byte) (packedBits | reduced[base + 2] >>> bit & 1) << 1);
                    packedBits = (byte) ((byte) (packedBits | reduced[base + 1] >>> bit & 1) << 1);
                    int lowBit = reduced[base] >>> bit & 1;
                    matrix[slot * mixer.fieldDegree + bit][base / 8] = (byte) (packedBits | lowBit);
                    bit++;
                }
            }
            int next = 0;
            while (next < mixer.codeLength) {
                step = stepMirror + 0x13;
                stepCounter = step % 128;
                if (step % 2 != 0) {
                    // Both branches store the same combination of reduced and syndrome.
                    reduced[next] = mixer.fieldArithmetic.combineShorts(reduced[next], syndrome[next]);
                    next++;
                    continue;
                }
                reduced[next] = mixer.fieldArithmetic.combineShorts(reduced[next], syndrome[next]);
                next += 0x77;
            }
        }

        // Row reduction over GF(2): every row gets a pivot bit, other rows are cleared at that bit.
        int pivot = 0;
        int pivotRows;
        pivots:
        while (true) {
            pivotRows = mixer.parityBitCount;
            if (pivot >= pivotRows) {
                break;
            }
            step = stepCounter + 0x71;
            int state = step % 128;
            stepMirror = state;
            // Pivot r is sought in column r, that is, bit r & 7 of byte r >>> 3. For pivot 10,
            // that is byte 1, bit 2.
            slot = pivot >>> 3;
            int bitIndex = pivot & 7;
            if (mixer.reversed) {
                step = state + 0x27;
                stepCounter = step % 128;
                // The setX call is made once, on reaching the last 32 pivots. A nonzero result
                // rejects the block before those pivots are sought.
                if (pivot == pivotRows - 32) {
                    step = stepCounter + 0x4d;
                    stepMirror = step % 128;
                    if (step % 2 != 0) {
                        ((Integer) dispatch(new Object[]{mixer, matrix, elements, scratch}, -1972505085, 1972505087,
                                System.identityHashCode(mixer))).intValue();
                        throw null;
                    }
                    if (((Integer) dispatch(new Object[]{mixer, matrix, elements, scratch}, -1972505085, 1972505087,
                            System.identityHashCode(mixer))).intValue() != 0) {
                        return -1;
                    }
                }
            }
            int other = pivot + 1;
            step = stepCounter + 125;
            stepMirror = step % 128;
            while (true) {
                if (other >= mixer.parityBitCount) {
                    // By now the pivot row has taken in every row below that carries the bit, so a
                    // zero bit means the column is empty from here down and the block is rejected.
                    if ((matrix[pivot][slot] >> bitIndex & 1) == 0) {
                        step = stepCounter + 0x5f;
                        stepMirror = step % 128;
                        if (step % 2 != 0) {
                            int failure = 43 / 0;
                            return -1;
                        }
                        return -1;
                    }
                    int target = 0;
                    while (target < mixer.parityBitCount) {
                        int current = stepCounter;
                        step = current + 0x7b;
                        stepMirror = step % 128;
                        if (target != pivot) {
                            step = current + 0x69;
                            stepMirror = step % 128;
                            // The mask is all ones when the target row has the pivot bit. XOR with
                            // the pivot row then clears that bit, leaving the pivot column with a
                            // single 1.
                            byte mask = (byte) -(byte) ((byte) (matrix[target][slot] >> bitIndex) & 1);
                            for (int column = 0; column < mixer.codeLength / 8; column++) {
                                step = stepCounter + 91;
                                stepMirror = step % 128;
                                byte[] row = matrix[target];
                                byte value = row[column];
                                int masked = matrix[pivot][column] & mask;
                                row[column] = (byte) (value ^ masked);
                            }
                        }
                        target++;
                        step = stepCounter + 0x1b;
                        stepMirror = step % 128;
                    }
                    pivot++;
                    step = stepCounter + 0x51;
                    stepMirror = step % 128;
                    continue pivots;
                }
                step = stepMirror + 0x1f;
                stepCounter = step % 128;
                byte pivotByte = matrix[pivot][slot];
                byte otherByte = matrix[other][slot];
                // The mask is set when the two rows differ at the pivot bit. A 0 then turns into
                // 1, and a 1 stays 1 because the other row has 0 there. So once any row below
                // carries the bit, the pivot row keeps it.
                byte mask = (byte) -(byte) ((byte) ((byte) (pivotByte ^ otherByte) >> bitIndex) & 1);
                int column = 0;
                while (column < mixer.codeLength / 8) {
                    step = stepCounter + 0x2f;
                    int mirrored = step % 128;
                    stepMirror = mirrored;
                    byte[] row = matrix[pivot];
                    byte value = row[column];
                    int masked = matrix[other][column] & mask;
                    row[column] = (byte) (value ^ masked);
                    column++;
                    step = mirrored + 33;
                    stepCounter = step % 128;
                }
                other++;
            }
        }

        copy:
        {
            if (!mixer.notByteAligned) {
                // Each row contributes ceil((codeLength - parityBitCount) / 8) bytes. For 3488 and
                // 768, that is 340 bytes, and row r goes to output offset 340 * r.
                int spare = mixer.codeLength - pivotRows;
                int chunk = (spare + 7) / 8;
                int row = 0;
                while (true) {
                    int rowTotal = mixer.parityBitCount;
                    if (row >= rowTotal) {
                        break;
                    }
                    step = stepCounter + 0x53;
                    stepMirror = step % 128;
                    // Copying from byte parityBitCount / 8 skips the pivot columns, which is 96
                    // bytes for 768 rows.
                    System.arraycopy(matrix[row], rowTotal / 8, output, chunk * row, chunk);
                    row++;
                }
            } else {
                int rowTotal = mixer.parityBitCount;
                // For 1547 rows, the remainder is 3. Each row's data then starts at bit 3 of byte
                // 193 and must be realigned.
                int remainder = rowTotal % 8;
                if (remainder != 0) {
                    // Rows do not start on a byte boundary: shift every byte into place.
                    int row = 0;
                    int pos = 0;
                    while (true) {
                        int currentRows = mixer.parityBitCount;
                        if (row >= currentRows) {
                            break copy;
                        }
                        step = stepCounter + 0x6b;
                        stepMirror = step % 128;
                        int column = (currentRows - 1) / 8;
                        step = stepMirror + 0x15;
                        stepCounter = step % 128;
                        while (column < mixer.codeLength / 8 - 1) {
                            step = stepMirror + 0x6d;
                            stepCounter = step % 128;
                            byte[] source = matrix[row];
                            int low = (source[column] & 0xff) >>> remainder;
                            byte high = source[column + 1];
                            // With remainder 3, low keeps the upper 5 bits of the current byte and
                            // high supplies 3 bits from the next byte, giving one output byte.
                            output[pos] = (byte) (high << 8 - remainder | low);
                            column++;
                            pos++;
                        }
                        // The last byte of a row has no following byte, so only its shifted bits
                        // are written.
                        output[pos] = (byte) ((matrix[row][column] & 0xff) >>> remainder);
                        row++;
                        step = stepMirror + 1;
                        stepCounter = step % 128;
                        pos++;
                    }
                }
                step = stepMirror + 0x71;
                stepCounter = step % 128;
                byte[] source = matrix[slot];
                System.arraycopy(source, (rowTotal - 1) / 8, output, 0, mixer.codeLength / 8);
                step = stepMirror + 0xb;
                stepCounter = step % 128;
            }
        }
        step = stepCounter + 21;
        stepMirror = step % 128;
        if (step % 2 == 0) {
            return 0;
        }
        throw null;
    }

    // From HashMixer.4.java
    private static int primaryCounter = 1;
    private static int secondaryCounter;

    // Counts the trailing zero bits of args[0] as a long, one byte lane at a time.
    private static Object countTrailingZeros(Object[] args) {
        int zero = 0;
        long value = ((Number) args[0]).longValue();
        int counter = primaryCounter;
        int xorPart = counter & ~0x65 | ~counter & 0x65;
        int carryPart = -(-((counter & 0x65) << 1));
        int sum = (xorPart & carryPart) + (xorPart | carryPart);
        secondaryCounter = sum % 128;
        int parity = sum % 2;
        long inverted = ~value;
        int step = counter + 51;
        secondaryCounter = step % 128;
        int stepParity = step % 2;
        // One set bit in the low position of each of the eight byte lanes.
        long laneMask = 72340172838076673L;
        long laneCounts = 0L;
        int bit = 0;
        while (true) {
            if ((bit < 8 ? 1 : 0) != 1) {
                // Add the next lane's count to every lane that is entirely zero.
                long fullLanes = 0x808080808080808L & laneCounts;
                long spread = fullLanes | fullLanes >>> 1;
                long carryMask = spread | spread >>> 2;
                long shifted = laneCounts >>> 8;
                long total = laneCounts + (shifted & carryMask);
                int loopCounter = primaryCounter;
                int loopXor = loopCounter & ~0x71 | ~loopCounter & 0x71;
                int loopCarry = (loopCounter & 0x71) << 1;
                int loopSum = (loopXor & loopCarry) + (loopCarry | loopXor);
                secondaryCounter = loopSum % 128;
                int loopParity = loopSum % 2;
                int lane = 2;
                while ((lane < 8 ? 26 : 86) != 86) {
                    int laneCounter = secondaryCounter;
                    int laneXor = laneCounter ^ 0x6f;
                    int laneCarry = (laneCounter & 0x6f | laneXor) << 1;
                    int negatedXor = -laneXor;
                    int laneSum = (laneCarry & negatedXor) + (laneCarry | negatedXor);
                    primaryCounter = laneSum % 128;
                    if ((laneSum % 2 == 0 ? 1 : 0) != 1) {
                        // After each step, carryMask keeps only lanes followed by all-zero lanes,
                        // so counts from lanes further up are added only across an unbroken zero
                        // run.
                        carryMask &= carryMask >>> 8;
                        shifted >>>= 8;
                        total += shifted & carryMask;
                        lane++;
                        continue;
                    }
                    carryMask += carryMask >>> 124;
                    shifted >>>= 60;
                    total |= shifted | carryMask;
                    lane += 138;
                    int adjusted = (lane & ~0) + (lane | 0xffffffff);
                    lane = (adjusted & ~0x2b) + (adjusted | 0xffffffd4) - 1;
                }
                // The low byte of total is the result. For example, value 0x100 gives 8 from lane
                // 0 plus 0 from lane 1, and value 0 gives 64.
                int result = (int) total & 0xff;
                int exitCounter = primaryCounter;
                int exitXor = exitCounter ^ 0x65;
                int exitSum = ((exitCounter & 0x65 | exitXor) << 1) - ~-exitXor - 1;
                secondaryCounter = exitSum % 128;
                if ((exitSum % 2 == 0 ? 1 : zero) == 1) {
                    return result;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Per byte lane, count the leading run of set bits of the inverted value.
            int bitCounter = secondaryCounter;
            int bitAnd = bitCounter & 0x15;
            int bitOr = bitCounter ^ 0x15 | bitAnd;
            int bitSum = (bitAnd & bitOr) + (bitOr | bitAnd);
            primaryCounter = bitSum % 128;
            if ((bitSum % 2 == 0 ? 1 : 0) != 0) {
                laneMask /= inverted >> bit;
                laneCounts -= laneMask;
                bit += 105;
                bit = bit - 1 - 0 - 1;
                continue;
            }
            // A lane bit survives step bit only while bits 0 to bit of that lane are zero.
            // laneCounts therefore ends with the run length of low zero bits in each lane.
            laneMask &= inverted >>> bit;
            laneCounts += laneMask;
            // nextBit is bit - 59, and adding 0x3c through the and/or pair gives bit + 1.
            int nextBit = (bit ^ 0xffffffc5) - ~((bit & ~0x3a) << 1) - 1;
            int nextAnd = nextBit & 0x3c;
            int nextOr = nextBit ^ 0x3c | nextAnd;
            bit = ((nextAnd | nextOr) << 1) - (nextAnd ^ nextOr);
        }
    }

    // Builds a mask from the sign of (second ^ first) - 1: -1L when it is negative, 0L otherwise.
    private static Object xorSignMask(Object[] args) {
        short first = (Short) args[0];
        short second = (Short) args[1];
        int counter = primaryCounter;
        int doubled = (counter | 0x77) << 1;
        int negatedXor = -(~counter & 0x77 | counter & ~0x77);
        int sum = (doubled ^ negatedXor) + ((negatedXor & doubled) << 1);
        int next = sum % 128;
        secondaryCounter = next;
        // In the branch where the xor is shifted right by 63, equal shorts give 0 - 1, whose sign
        // bit makes the mask -1. For example, 5 and 7 give 2 - 1 = 1 and a mask of 0. setX passes
        // only non-negative values below 64.
        long mask = -((sum % 2 != 0 ? 45 : 37) != 37 ? (second ^ first) - 0L << 78
                : (second & (~first & ~0 | first & 0)
                | (second & 0 | ~second & ~0) & first) - 1L >>> 63);
        int step = (next & 0x13) + (next | 0x13);
        primaryCounter = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            return mask;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Case 2 (digest): no half holds it. args are the mixer, the parity-check matrix, the support
    // order and one long for the pivot mask. When the last 32 rows have no pivots on the diagonal,
    // it finds 32 pivot columns among the 64 from column parityBitCount - 32, swaps them into place
    // in every row and in the order, and records them in scratch[0]. Returns 0, or -1 when those
    // 32 rows are not of full rank.
    private static Object setX(Object[] args) {
        HashMixer mixer = (HashMixer) args[0];
        byte[][] matrix = (byte[][]) args[1];
        short[] order = (short[]) args[2];
        long[] pivots = (long[]) args[3];
        long[] rows = new long[64];
        long[] columns = new long[32];
        byte[] window = new byte[9];
        // The window starts at column parityBitCount - 32, at bit tail of byte block. For 768
        // rows, that is column 736, so block 92 and tail 0.
        int row = mixer.parityBitCount - 32;
        int block = row / 8;
        int tail = row % 8;
        for (int i = 0; i < 32; i++) {
            rows[i] = readWindow(mixer, matrix[row + i], block, tail, window);
        }
        pivots[0] = 0;
        for (int i = 0; i < 32; i++) {
            long any = rows[i];
            for (int j = i + 1; j < 32; j++) {
                any |= rows[j];
            }
            // When no remaining row has a bit in the window, those rows cannot all get pivots, so
            // setX reports -1.
            if (any == 0) {
                return -1;
            }
            // longToInt runs countTrailingZeros, so the pivot column is the lowest set bit among
            // the remaining rows.
            int column = longToInt(any);
            columns[i] = column;
            pivots[0] |= 1L << column;
            for (int j = i + 1; j < 32; j++) {
                // The mask stays all ones while rows[i] lacks the column bit, so later rows are
                // folded in until one supplies it. Since any has that bit, rows[i] ends with it
                // set.
                long mask = (rows[i] >> column & 1) - 1;
                rows[i] ^= rows[j] & mask;
            }
            for (int j = i + 1; j < 32; j++) {
                // Rows below that carry the pivot column take in rows[i], which clears that column
                // from them.
                long mask = -(rows[j] >> column & 1);
                rows[j] ^= rows[i] & mask;
            }
        }
        for (int j = 0; j < 32; j++) {
            for (int k = j + 1; k < 64; k++) {
                // The swap is nonzero only when k equals columns[j]. So order[row + j] trades
                // places with the order entry of pivot column j.
                long swap = order[row + j] ^ order[row + k];
                swap &= combineShorts((short) k, (short) columns[j]);
                order[row + j] ^= swap;
                order[row + k] ^= swap;
            }
        }
        for (int i = 0; i < mixer.parityBitCount; i++) {
            long bits = readWindow(mixer, matrix[i], block, tail, window);
            for (int j = 0; j < 32; j++) {
                // When bits j and columns[j] differ, both are flipped, which exchanges them. For
                // example, j 0 and column 3 with bits 0 and 1 end as 1 and 0.
                long swap = (bits >> j ^ bits >> columns[j]) & 1;
                bits ^= swap << columns[j];
                bits ^= swap << j;
            }
            if (!mixer.notByteAligned) {
                PackedBytes.writeLong(matrix[i], block, bits);
                continue;
            }
            // The low tail bits of target[block] and the high 8 - tail bits of target[block + 8]
            // belong to neighbouring columns and are kept.
            PackedBytes.writeLong(window, 0, bits);
            byte[] target = matrix[i];
            target[block + 8] = (byte) ((target[block + 8] & 0xff) >>> tail << tail | (window[7] & 0xff) >>> 8 - tail);
            target[block] = (byte) ((window[0] & 0xff) << tail | target[block] & (1 << tail) - 1);
            for (int k = 7; k >= 1; k--) {
                target[block + k] = (byte) ((window[k] & 0xff) << tail | (window[k - 1] & 0xff) >>> 8 - tail);
            }
        }
        return 0;
    }

    // The 64 bits of a row from bit block * 8 + tail on, little-endian.
    private static long readWindow(HashMixer mixer, byte[] source, int block, int tail, byte[] window) {
        if (!mixer.notByteAligned) {
            return PackedBytes.readLong(source, block);
        }
        // The unaligned path needs block + 9 bytes in source. With tail 3, window[j] becomes byte
        // j >>> 3 joined with byte j + 1 << 5.
        System.arraycopy(source, block, window, 0, 9);
        for (int j = 0; j < 8; j++) {
            window[j] = (byte) ((window[j] & 0xff) >>> tail | window[j + 1] << 8 - tail);
        }
        return PackedBytes.readLong(window, 0);
    }

    // Default case (hashLongs): no half holds it. Sorts the first count longs of the array in
    // ascending order; decodeBlock then compares neighbours.
    private static Object setY(Object[] args) {
        long[] values = (long[]) args[0];
        int count = ((Number) args[1]).intValue();
        // count must not exceed values.length. decodeBlock passes 2^fieldDegree for an array of
        // exactly that size.
        java.util.Arrays.sort(values, 0, count);
        return null;
    }
}
