package com.nordarex.tsdk.crypto;

/**
 * Holds the state for a table-based mixer; every operation goes through the static dispatcher
 * below, which takes its arguments as an Object array.
 */
final class HashMixer {
    private static int setChildDivider = 1;
    private static int setOnEditorActionListener;
    private boolean getAmountFieldTextColor;
    private int setY;
    private int setDividerPadding;
    private int setOnFocusChangeListener;
    private int[] setAlwaysDrawnWithCacheEnabled;
    private final int setZ;
    private int setX;
    private int setCompoundDrawableTintBlendMode;
    private int setOnLongClickListener;
    private int setOnDragListener;
    private int setNavigationOnClickListener;
    private int setLayoutAnimation;
    private int getNavBarTitleString;
    private ShortArithmetic UiMessageCallbackKtWhenMappings;
    private MixerSettings setTextAlignment;
    private boolean setIncludeFontPadding;
    private boolean setCompoundDrawablePadding;

    // Dispatches to the operation selected by the three keys.
    public static Object setOnFocusChangeListener(Object[] args, int op, int opMask, int hash) {
        int i3 = ~opMask;
        int i4 = ~(i3 | hash);
        Object result;
        // The switch key is a mixed arithmetic function of op, opMask and hash, so the three
        // values must travel together exactly as the call sites pass them. Any combination that
        // yields no listed case falls through to setY(args).
        switch (op * -244 + opMask * 246 + (~(~hash | i3) | ~(i3 | op)) * -245 + i4 * -245 + (op | i4) * 245) {
            case 1:
                {
                    HashMixer mixer = (HashMixer) args[0];
                    byte[] seed = (byte[]) args[1];
                    // The output length comes from a nested dispatch on the mixer. This array is
                    // what case 1 returns once the final nested call has filled it.
                    byte[] output = new byte[((Integer) setOnFocusChangeListener(new Object[]{mixer}, 1762402181,
                            -1762402174, System.identityHashCode(mixer))).intValue()];
                    int setOnFocusChangeListener = mixer.setOnFocusChangeListener;
                    // table and words both hold 1 << setOnFocusChangeListener entries, and the
                    // fill loop below is bounded by that same count, so the two stay in step.
                    short[] table = new short[1 << setOnFocusChangeListener];
                    long[] counter = {0L};
                    int[] words = new int[1 << setOnFocusChangeListener];
                    int i5 = mixer.setY / 8;
                    int i6 = -(-(1 << setOnFocusChangeListener << 2));
                    int i7 = i5 & i6;
                    int i8 = i6 ^ i5 | i7;
                    // Adding (a ^ b) to ((a & b) << 1) gives a + b. With i7 = i5 & i6 and i8 = i5
                    // | i6, i9 comes out as setY / 8 + 4 * 2^n. For example, setY = 256 and n = 4
                    // give 32 + 64 = 96 bytes.
                    int i9 = (i7 ^ i8) + ((i8 & i7) << 1);
                    byte[] stream = new byte[i9];
                    int identityHashCode = System.identityHashCode(mixer);
                    int i10 = i9 * -657;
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
                    int i51 = -mixer.setX;
                    int i52 = -(~i51 & ~0 | i51 & 0);
                    int i53 = (i50 ^ i52) + ((i52 & i50) << 1);
                    int i54 = ~i53 + ((i53 & ~0) << 1);
                    int i55 = -(1 << mixer.setOnFocusChangeListener << 2);
                    int i56 = ((i54 | i55) << 1) - (i54 ^ i55);
                    ByteDigest digest = new ByteDigest(256);
                    // The digest is set up before any input is absorbed, and it takes 32 bytes of
                    // seed from offset 0. A seed shorter than that cannot supply the range
                    // requested here.
                    digest.setDividerPadding((byte) 64);
                    digest.setOnFocusChangeListener(seed, 0, 32);
                    // The stream must be filled before the loop reads words from it. The call
                    // covers the full i9 bytes.
                    digest.setX(stream, 0, i9);
                    int setChildDivider = HashMixer.setChildDivider;
                    int i57 = ((setChildDivider | 0x13) << 1) - ~-(~setChildDivider & 0x13 | setChildDivider & ~0x13)
                            - 1;
                    HashMixer.setOnEditorActionListener = i57 % 128;
                    int i58 = i57 % 2;
                    int index = 0;
                    // The loop runs while index is below the word count. Each pass reads one int
                    // from stream at an offset built from index << 2 and the base i56.
                    while ((index < 1 << mixer.setOnFocusChangeListener ? 47 : 87) == 47) {
                        int setChildDivider1 = HashMixer.setChildDivider;
                        int i60 = ((setChildDivider1 | 0x6a) << 1) - (setChildDivider1 ^ 0x6a);
                        int i61 = ((i60 | 0xffffffff) << 1) - ~i60;
                        HashMixer.setOnEditorActionListener = i61 % 128;
                        int i62 = i61 % 2;
                        int i63 = index << 2;
                        int identityHashCode1 = System.identityHashCode(mixer);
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
                        // beyond setY / 8, which leaves room for one int per index.
                        words[index] = ((Integer) WordReader.setY(new Object[]{stream, offset}, -294371798, 294371799, offset)).intValue();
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
                    ((Integer) setOnFocusChangeListener(new Object[]{mixer, output, seed, words, table, counter}, 2116878912,
                            -2116878907, System.identityHashCode(mixer))).intValue();
                    int setChildDivider1 = HashMixer.setChildDivider;
                    int i60 = setChildDivider1 & ~0x65 | ~setChildDivider1 & 0x65;
                    int i61 = (setChildDivider1 & 0x65) << 1;
                    int i62 = (i60 & i61) + (i61 | i60);
                    HashMixer.setOnEditorActionListener = i62 % 128;
                    int i63 = i62 % 2;
                    result = output;
                    break;
                }
            case 2:
                result = setX(args);
                break;
            case 3:
                result = setCompoundDrawableTintBlendMode(args);
                break;
            case 4:
                result = setDividerPadding(args);
                break;
            case 5:
                result = setOnFocusChangeListener(args);
                break;
            case 6:
                {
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
                    // shared table. Both arrays need at least mixer.setY entries, or indexing
                    // throws ArrayIndexOutOfBoundsException. If setY is zero or negative, nothing
                    // is written.
                    while ((index < mixer.setY ? 1 : 0) != 0) {
                        int setChildDivider1 = HashMixer.setChildDivider;
                        int i12 = setChildDivider1 & 0x3b;
                        int i13 = -(-(setChildDivider1 ^ 0x3b | i12));
                        int i14 = (i12 ^ i13) + ((i13 & i12) << 1);
                        HashMixer.setOnEditorActionListener = i14 % 128;
                        int i15 = i14 % 2;
                        target[index] = (Short) setOnFocusChangeListener(new Object[]{mixer, table, Short.valueOf(source[index])},
                                -1723608359, 1723608367, System.identityHashCode(mixer));
                        // (index ^ ~0x2e) + ((index & ~0x2e) << 1) equals index - 0x2f. The next
                        // line adds 0x30, so each pass advances index by exactly one.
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
                    // This case works only through target and returns null.
                    result = null;
                    break;
                }
            case 7:
                result = setOnLongClickListener(args);
                break;
            case 8:
                {
                    HashMixer mixer = (HashMixer) args[0];
                    short[] table = (short[]) args[1];
                    short shortValue = (Short) args[2];
                    int setOnEditorActionListener = HashMixer.setOnEditorActionListener;
                    int i5 = (setOnEditorActionListener & ~0x25 | ~setOnEditorActionListener & 0x25)
                            - ~((setOnEditorActionListener & 0x25) << 1) - 1;
                    HashMixer.setChildDivider = i5 % 128;
                    int i6 = i5 % 2;
                    int setDividerPadding = mixer.setDividerPadding;
                    // The accumulator starts from the table entry at setDividerPadding, so the
                    // table must hold at least setDividerPadding + 1 entries.
                    short acc = table[setDividerPadding];
                    int identityHashCode = System.identityHashCode(mixer);
                    int i7 = -(-(setDividerPadding * -520));
                    int i8 = (0xfffffdf6 ^ i7) + ((i7 & ~0x209) << 1);
                    int i9 = identityHashCode & ~0;
                    int i10 = ~i9;
                    int i11 = ~identityHashCode;
                    int i12 = (i9 | i11) & (i9 & 0 | i10 & ~0);
                    int i13 = i12 & setDividerPadding | i12 ^ setDividerPadding;
                    int i14 = i13 & ~0;
                    int i15 = ~i14 & (~i13 | i14);
                    int i16 = (i15 & ~0 | 0xffffffff ^ i15) * -1042;
                    int i17 = (~i16 & i8 | ~i8 & i16) + ((i16 & i8) << 1);
                    int i18 = setDividerPadding & i11 | ~setDividerPadding & identityHashCode;
                    int i19 = setDividerPadding & identityHashCode;
                    int i20 = (i18 & i19 | i18 ^ i19) * 521;
                    int i21 = i17 & i20;
                    int i22 = i20 ^ i17 | i21;
                    int i23 = ((i21 | i22) << 1) - (i22 ^ i21);
                    int i24 = setDividerPadding & 0 | ~(setDividerPadding & ~0) & (setDividerPadding | 0xffffffff) & ~0;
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
                    int i38 = i37 & setDividerPadding;
                    int i39 = (setDividerPadding | i37) & ~i38;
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
                    // acc stays at table[setDividerPadding].
                    while ((index >= 0 ? 0 : 1) == 0) {
                        int setChildDivider1 = HashMixer.setChildDivider;
                        int i49 = (setChildDivider1 & ~0x3b | ~setChildDivider1 & 0x3b)
                                - ~-(-((setChildDivider1 & 0x3b) << 1)) - 1;
                        HashMixer.setOnEditorActionListener = i49 % 128;
                        int i50 = i49 % 2;
                        short setX = mixer.UiMessageCallbackKtWhenMappings.setX(acc, shortValue);
                        short entry = table[index];
                        int i51 = setX & entry;
                        // (a ^ b | a & b) & ~(a & b) reduces to a ^ b, so acc becomes setX(acc,
                        // shortValue) XOR table[index]. For example, starting at index 1 gives
                        // setX(setX(table[d], x) ^ table[1], x) ^ table[0], where d is
                        // setDividerPadding and x is shortValue.
                        acc = (short) ((setX ^ entry | i51) & (i51 & 0 | ~i51 & ~0));
                        // i52 is index + 0x16, and the two steps after it subtract 0x17, so index
                        // drops by exactly one each pass.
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
                    // The returned short is autoboxed, which is why callers cast the result back
                    // to Short.
                    result = acc;
                    break;
                }
            default:
                result = setY(args);
                break;
        }
        return result;
    }
}
