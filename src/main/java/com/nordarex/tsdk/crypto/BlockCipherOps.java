/*
 * Arithmetic on numbers stored as sixteen 28-bit limbs in int arrays, plus conversion between
 * limbs and 56-byte little-endian buffers, all reached through setX. setX picks its case from key
 * + mask alone; the fourth int never changes which case runs. The cases cover: subtraction,
 * multiplication and squaring with interleaved carries, where the carry out of limb 15 re-enters
 * at both limb 0 and limb 8; multiplication by 39081; carry passes; a zero test; a fixed
 * exponentiation chain; and a checked routine built from these. Cases call one another back
 * through setX, and the wrappers at the end only supply the key, mask and operands for one case.
 * Three pairs of static counters move on every call; their parity picks between the normal path
 * and a throwing or alternative one, and each pair starts on, and keeps, the parity that selects
 * the normal path.
 */
package com.nordarex.tsdk.crypto;

/**
 * Arithmetic on values held as 16 limbs of 28 bits each, reached through a single entry point whose
 * operation is picked from its three int arguments.
 */
public abstract class BlockCipherOps {
    // Stirred on every call; only their values mod 2 are ever tested.
    private static int setCompoundDrawableTintBlendMode;
    /**
     * Forms a pair with setCompoundDrawableTintBlendMode: every case sets one of the two to the
     * other plus an odd step, modulo 128. Starting from 1 here and 0 there, setX therefore stays
     * odd and the other field even after every case. That is what keeps the parity tests in cases
     * 4, 10 and 12 on the branch that does the plain operation. Both values stay in 0..127, so %
     * 128 and % 2 never see a negative number and the parity carries over exactly.
     */
    private static int setX = 1;

    /**
     * args holds the operands in the order the chosen case reads them. Most cases write into
     * arrays passed in args and return null; cases 3, 7, 11, 13, 18 and 19 return a value (a new
     * array, a Boolean or an Integer). The fourth argument only pads the call: callers pass the
     * clock, a count or an offset there, and none of these affects dispatch. A key + mask with no
     * case of its own falls to the default branch.
     */
    public static Object setX(Object[] args, int key, int mask, int selector) {
        // These four masks exist only to build the switch value below, where their terms cancel to
        // the plain sum of key and mask.
        int i3 = key | mask;
        int i4 = ~key;
        int i5 = i4 | ~selector;
        int i6 = ~(selector | i3);
        // Boxed constants reused as arguments by the nested calls of cases 4, 6, 16 and 21.
        Integer fourteen = 14;
        Integer twentyEight = 28;
        Integer three = 3;
        Integer zero = 0;
        Integer minusOne = -1;
        // The switch value reduces to key + mask for every input. 503·key + 503·mask − 502·(key |
        // mask) equals key + mask + 502·(key & mask). The two masked terms then differ by exactly
        // 502·(key & mask), and the selector bits drop out. Worked example: key −1278535435 and
        // mask 1278535455 give 20, so case 20 runs. Wraparound on overflow affects both sides
        // alike, so the identity holds for any ints.
        switch (key * 503 + mask * 503 + i3 * -502 + (~(~mask | i4) | ~i5 | i6) * -502 + (~(i5 | mask) | i6) * 502) {
            case 1:
                // Sum 1: every limb times 39081, with carries, into args[1].
                return reduceLimbs(args);
            case 2:
                {
                    // Subtracts the second 16-limb value from the first and carries the limbs into the third.
                    int[] x = (int[]) args[0];
                    int[] y = (int[]) args[1];
                    int[] out = (int[]) args[2];
                    // ~i7 + 2·i7 is i7 − 1, so setX becomes setCompoundDrawableTintBlendMode + 63
                    // modulo 128. That field is even here, so setX is odd.
                    int i7 = BlockCipherOps.setCompoundDrawableTintBlendMode + 64;
                    int i8 = ~i7 + ((i7 & ~0) << 1);
                    BlockCipherOps.setX = i8 % 128;
                    int i9 = i8 % 2;
                    // All 32 input limbs are copied into locals before anything is written to
                    // result. out may therefore be the same array as x or y: computeAndCopyIfValid
                    // relies on this when it passes check as both the second operand and the
                    // output.
                    int i10 = x[0];
                    int i11 = x[1];
                    int i12 = x[2];
                    int i13 = x[3];
                    int i14 = x[4];
                    int i15 = x[5];
                    int i16 = x[6];
                    int i17 = x[7];
                    int i18 = x[8];
                    int i19 = x[9];
                    int i20 = x[10];
                    int i21 = x[11];
                    int[] result = out;
                    int i22 = x[12];
                    int i23 = x[13];
                    int i24 = x[14];
                    int i25 = x[15];
                    int i26 = y[0];
                    int i27 = i23;
                    int i28 = y[1];
                    int i29 = i21;
                    int i30 = y[2];
                    int i31 = i20;
                    int i32 = y[3];
                    int i33 = i19;
                    int i34 = y[4];
                    int i35 = i18;
                    int i36 = y[5];
                    int i37 = i17;
                    int i38 = y[6];
                    int i39 = y[7];
                    int i40 = y[8];
                    int i41 = y[9];
                    int i42 = y[10];
                    int i43 = y[11];
                    int i44 = y[12];
                    int i45 = y[13];
                    int i46 = y[14];
                    int i47 = y[15];
                    // Limb 0: i48 and i49 are x0 & 0x1ffffffe and x0 | 0x1ffffffe, whose sum i50
                    // is x0 + 0x1ffffffe, and i58 adds −y0 by the same and-plus-or identity. With
                    // x0 = 0 and y0 = 0x1ffffffe the difference is exactly 0. So any y0 up to
                    // 0x1ffffffe leaves it non-negative, which matters because the carry stage
                    // further down shifts with the unsigned >>> 28.
                    int i48 = 0x1ffffffe & i10;
                    int i49 = -(-(i10 ^ 0x1ffffffe | i48));
                    int i50 = (i48 & i49) + (i48 | i49);
                    int i51 = -i26;
                    int i52 = i50 & i51;
                    // Limb 0's difference, i58, is already complete without this clock value. The
                    // bitwise terms from here to i206 build limb 1 from x1 (i11) and y1 (i28).
                    int i53 = (int) System.currentTimeMillis();
                    // i206 is limb 1's difference. The carry stage later takes its bits above 28
                    // into limb 2 and keeps its low 28 bits as the provisional limb 1.
                    int i54 = -(-(i11 * 517));
                    int i55 = (0xa0000406 & i54) + (0xa0000406 | i54);
                    int i56 = ~(i11 & ~0) & (i11 | 0xffffffff) | i53;
                    int i57 = i56 & ~0;
                    int i58 = i52 + (i50 ^ i51 | i52);
                    int i59 = (i56 | 0xffffffff) & (~(i57 & ~0) & (i57 | 0xffffffff));
                    int i60 = i53 & ~0;
                    int i61 = i47;
                    int i62 = ~(i60 & ~0) & (i60 | 0xffffffff);
                    int i63 = i46;
                    int i64 = ~i53 | i60;
                    int i65 = i62 & i64;
                    int i66 = i16;
                    int i67 = ~(i65 ^ 0x1ffffffe | i65 & 0x1ffffffe);
                    int i68 = i59 ^ i67 | i59 & i67;
                    int i69 = ~i60;
                    int i70 = (i60 & 0 | i69 & ~0) & i64;
                    int i71 = i70 & i11 | i70 ^ i11;
                    int i72 = i71 & ~0;
                    int i73 = i36;
                    int i74 = (i71 | 0xffffffff) & ((i72 | 0xffffffff) & ~(i72 & ~0));
                    int i75 = i55 + (i68 & i74 | i68 ^ i74) * -516;
                    int i76 = i11 & 0;
                    int i77 = (~i11 & ~0 | i76) & ~0;
                    int i78 = i76 & i77 | i76 ^ i77;
                    int i79 = 0xe0000001 ^ i78;
                    int i80 = i78 & 0xe0000001;
                    int i81 = i80 & i79 | i79 ^ i80;
                    int i82 = i81 & i53;
                    int i83 = (i81 | i53) & ~i82;
                    int i84 = i83 & i82 | i83 ^ i82;
                    int i85 = i84 & 0;
                    int i86 = ~i84 & ~0;
                    int i87 = i86 & i85 | i85 ^ i86;
                    int i88 = i53 | 0xffffffff;
                    int i89 = i62 & i88;
                    int i90 = 0xe0000001 & i89;
                    int i91 = (i89 | 0xe0000001) & ~i90;
                    int i92 = i91 & i90 | i91 ^ i90;
                    int i93 = i92 & i11 | i92 ^ i11;
                    int i94 = i93 & 0;
                    int i95 = (i93 | 0xffffffff) & ~(i93 & ~0) & ~0;
                    int i96 = i95 & i94 | i94 ^ i95;
                    int i97 = i87 & i96;
                    int i98 = (i87 | i96) & ~i97;
                    int i99 = (i98 & i97 | i98 ^ i97) * 516;
                    int i100 = i75 & i99;
                    int i101 = i100 - ~-(-(i75 ^ i99 | i100)) - 1;
                    int i102 = 0xe0000001 & i11;
                    int i103 = ~i102 & (0xe0000001 | i11);
                    int i104 = i102 & i103 | i103 ^ i102;
                    int i105 = i104 & ~0;
                    int i106 = (~i104 | i105) & ~i105;
                    int i107 = i88 & i69;
                    int i108 = i107 & i11 | i107 ^ i11;
                    int i109 = i108 & 0;
                    int i110 = (i108 | 0xffffffff) & ~(i108 & ~0) & ~0;
                    int i111 = i110 & i109 | i109 ^ i110;
                    int i112 = ~i111 & i106 | ~i106 & i111;
                    int i113 = i111 & i106;
                    int i114 = (i113 & i112 | i112 ^ i113) * 516;
                    int i115 = (~i114 & i101 | ~i101 & i114) - ~-(-((i114 & i101) << 1)) - 1;
                    int i116 = -i28;
                    int i117 = (int) System.currentTimeMillis();
                    int i118 = i116 * -919;
                    int i119 = -(-(i115 * -919));
                    int i120 = ((i118 ^ i119 | i118 & i119) << 1) - ~-(~i118 & i119 | ~i119 & i118) - 1;
                    int i121 = i116 & ~0;
                    int i122 = ~i121;
                    int i123 = i121 & 0 | i122 & ~0;
                    int i124 = ~i116;
                    int i125 = (i121 | i124) & i123;
                    int i126 = i115 & 0;
                    int i127 = i15;
                    int i128 = ~i115;
                    int i129 = (i115 & 0 | i128 & ~0) & ~0;
                    int i130 = i126 ^ i129 | i126 & i129;
                    int i131 = i125 ^ i130 | i125 & i130;
                    int i132 = i131 & i117 | i131 ^ i117;
                    int i133 = i132 & ~0;
                    int i134 = i34;
                    int i135 = (~i132 | i133) & (i133 & 0 | ~i133 & ~0);
                    int i136 = i117 & ~0;
                    int i137 = ~(i136 & ~0) & (i136 | 0xffffffff);
                    int i138 = i14;
                    int i139 = ~i117;
                    int i140 = i139 | i136;
                    int i141 = i137 & i140;
                    int i142 = i32;
                    int i143 = i128 & i141;
                    int i144 = i13;
                    int i145 = ~i143 & (i128 | i141);
                    int i146 = i145 ^ i143 | i145 & i143;
                    int i147 = i146 ^ i116;
                    int i148 = i146 & i116;
                    int i149 = i147 ^ i148 | i148 & i147;
                    int i150 = i149 & ~0;
                    int i151 = (i149 | 0xffffffff) & (i150 & 0 | ~i150 & ~0);
                    int i152 = i135 & i151;
                    int i153 = i30;
                    int i154 = (i135 | i151) & ~i152;
                    int i155 = i120 - ~-(-((i154 & i152 | i154 ^ i152) * 920)) - 1;
                    int i156 = i116 & 0;
                    int i157 = i116 | 0xffffffff;
                    int i158 = i122 & i157 & ~0;
                    int i159 = i156 & i158 | i156 ^ i158;
                    int i160 = ~(i115 & ~0) & (i115 | 0xffffffff);
                    int i161 = i159 & i160;
                    int i162 = ~i161 & (i159 | i160);
                    int i163 = i12;
                    int i164 = ~i160;
                    int i165 = ~(i162 ^ i161 | i162 & i161);
                    int i166 = (i136 & 0 | ~i136 & ~0) & i140;
                    int i167 = i139;
                    int i168 = i116;
                    int i169 = ~i124 & i166 | ~i166 & i124;
                    int i170 = i124 & i166;
                    int i171 = i169 & i170 | i169 ^ i170;
                    int i172 = i171 & 0;
                    int i173 = (i171 | 0xffffffff) & ~(i171 & ~0) & ~0;
                    int i174 = i173 & i172 | i172 ^ i173;
                    int i175 = i165 & i174;
                    int i176 = (i174 | i165) & ~i175;
                    int i177 = (i176 & i175 | i176 ^ i175) * 920;
                    int i178 = i155 & i177;
                    int i179 = ((i177 | i155) & ~i178) - ~(i178 << 1) - 1;
                    int i180 = ~i159 & i160 | i159 & i164;
                    int i181 = i180 & i161 | i180 ^ i161;
                    int i182 = (i117 | 0xffffffff) & i137;
                    int i183 = ~i182 & i181 | ~i181 & i182;
                    int i184 = i181 & i182;
                    int i185 = i184 & i183 | i183 ^ i184;
                    int i186 = i185 & ~0;
                    int i187 = (~i185 | i186) & (~(i186 & ~0) & (i186 | 0xffffffff));
                    int i188 = i123 & i157;
                    int i189 = i188 & i128 | ~i188 & i115;
                    int i190 = i115 & i188;
                    int i191 = i190 & i189 | i189 ^ i190;
                    int i192 = i191 & i117 | i191 ^ i117;
                    int i193 = i192 & ~0;
                    int i194 = (i192 | 0xffffffff) & ((i193 | 0xffffffff) & ~(i193 & ~0));
                    int i195 = i187 ^ i194;
                    int i196 = i194 & i187;
                    int i197 = i196 & i195 | i195 ^ i196;
                    int i198 = i160 & i124 | i168 & i164 | i160 & i168;
                    int i199 = i198 & i167 | ~i198 & i117;
                    int i200 = i117 & i198;
                    int i201 = i200 & i199 | i199 ^ i200;
                    int i202 = ~i201 & ~0 | i201 & 0;
                    int i203 = ~i202 & i197 | ~i197 & i202;
                    int i204 = i197 & i202;
                    int i205 = -(-((i204 & i203 | i203 ^ i204) * 920));
                    int i206 = (i179 ^ i205) + ((i179 & i205) << 1);
                    // Limb 2: i207 is x2 + 0x1ffffffe (the xor plus twice the and) and i208 is
                    // −y2. The weighted terms that follow end in i255, kept as i379 for the carry
                    // stage.
                    int i207 = (i163 ^ 0x1ffffffe) + ((i163 & 0x1ffffffe) << 1);
                    int i208 = -i153;
                    int i209 = (int) System.currentTimeMillis();
                    int i210 = i208 * -167;
                    int i211 = i207 * -167;
                    int i212 = i210 & i211;
                    int i213 = (i210 | i211) & ~i212;
                    int i214 = i212 << 1;
                    int i215 = (i213 & i214) + (i213 | i214);
                    int i216 = i208 & ~0;
                    int i217 = ~i208;
                    int i218 = (i216 | i217) & ~i216;
                    int i219 = i207 & ~0;
                    int i220 = ~i207 | i219;
                    int i221 = ~(i219 & ~0) & (i219 | 0xffffffff) & i220;
                    int i222 = ~i221 & i218 | ~i218 & i221;
                    int i223 = i218 & i221;
                    int i224 = i207 & 0;
                    int i225 = ~i219;
                    int i226 = (i207 | 0xffffffff) & i225 & ~0;
                    int i227 = i224 & i226 | i224 ^ i226;
                    int i228 = i227 & i209;
                    int i229 = (i227 | i209) & ~i228;
                    int i230 = i229 & i228 | i229 ^ i228;
                    int i231 = i230 & 0;
                    int i232 = (~i230 & ~0 | i231) & ~0;
                    int i233 = -(-((~(i223 & i222 | i222 ^ i223) | (i232 & i231 | i231 ^ i232)) * 336));
                    int i234 = -((i233 | 0xffffffff) & ~(i233 & ~0));
                    int i235 = ((i215 | i234) << 1) - (i234 ^ i215);
                    int i236 = i208 & i207;
                    int i237 = (i207 | i208) & ~i236;
                    int i238 = i237 & i236 | i237 ^ i236;
                    int i239 = ~i238 & ~0 | i238 & 0;
                    int i240 = i208 ^ i209 | i208 & i209;
                    int i241 = (i240 | 0xffffffff) & ~(i240 & ~0);
                    int i242 = ~i241 & i239 | ~i239 & i241;
                    int i243 = i239 & i241;
                    int i244 = i225 & i220;
                    int i245 = (i209 | 0xffffffff) & ~(i209 & ~0);
                    int i246 = i245 & i217 | ~i245 & i208;
                    int i247 = i208 & i245;
                    int i248 = i247 & i246 | i246 ^ i247;
                    int i249 = i248 & ~0;
                    int i250 = (~i248 | i249) & ~i249;
                    int i251 = ~i250 & i244 | ~i244 & i250;
                    int i252 = i244 & i250;
                    int i253 = (i252 & i251 | i251 ^ i252) * 168;
                    int i254 = ((i235 | 0xffffffff) << 1) - ~i235 + (i243 & i242 | i242 ^ i243) * -168
                            - ~-(~i253 & ~0 | i253 & 0) - 1;
                    int i255 = ((i254 | 0xffffffff) << 1) - ~i254;
                    // Limb 3: (x3 & 0x1ffffffe) − ~(x3 | 0x1ffffffe) − 1 is the and plus the or,
                    // that is x3 + 0x1ffffffe, and i257 is −y3. The block ends in i300, kept as
                    // i374.
                    int i256 = (i144 & 0x1ffffffe) - ~(i144 | 0x1ffffffe) - 1;
                    int i257 = -i142;
                    int i258 = (int) System.currentTimeMillis();
                    int i259 = i257 * -129;
                    int i260 = -(-(i256 * 131));
                    int i261 = -(~i260 & ~0 | i260 & 0);
                    int i262 = (i259 ^ i261) + ((i259 & i261) << 1) - 1;
                    int i263 = ~(i256 & ~0) & (i256 | 0xffffffff);
                    int i264 = i258 & 0;
                    int i265 = ~i258 & ~0;
                    int i266 = i264 & i265 | i264 ^ i265 | i263;
                    int i267 = i266 & i257;
                    int i268 = (i266 | i257) & ~i267;
                    int i269 = i268 & i267 | i268 ^ i267;
                    int i270 = i269 & ~0;
                    int i271 = ((~i269 | i270) & ~i270) * 130;
                    int i272 = ((i262 | i271) << 1) - (i271 ^ i262);
                    int i273 = ~i256;
                    int i274 = i273 ^ i257;
                    int i275 = i273 & i257;
                    int i276 = i274 & i275 | i274 ^ i275;
                    int i277 = i276 & ~0;
                    int i278 = ((i276 | 0xffffffff) & (~i277 & ~0 | i277 & 0)) * -260;
                    int i279 = -(~i278 & ~0 | i278 & 0);
                    int i280 = ((i272 | i279) << 1) - (i279 ^ i272);
                    int i281 = (i280 & ~0) + (i280 | 0xffffffff);
                    int i282 = i257 & 0;
                    int i283 = ~(i257 & ~0) & (i257 | 0xffffffff) & ~0;
                    int i284 = i282 & i283 | i282 ^ i283;
                    int i285 = i273 & i284 | ~i284 & i256;
                    int i286 = i284 & i256;
                    int i287 = i285 & i286 | i285 ^ i286;
                    int i288 = i287 & 0;
                    int i289 = (~i287 & ~0 | i287 & 0) & ~0;
                    int i290 = i289 & i288 | i288 ^ i289;
                    int i291 = i256 & 0 | i263 & ~0;
                    int i292 = i291 & i257;
                    int i293 = (i257 | i291) & ~i292;
                    int i294 = i293 & i292 | i293 ^ i292;
                    int i295 = i294 & i258 | i294 ^ i258;
                    int i296 = (i295 | 0xffffffff) & ~(i295 & ~0);
                    int i297 = i290 & i296;
                    int i298 = (i296 | i290) & ~i297;
                    int i299 = (i298 & i297 | i298 ^ i297) * 130;
                    int i300 = ((i281 ^ i299 | i281 & i299) << 1) - ~-(i299 & ~i281 | ~i299 & i281) - 1;
                    // Limb 4 in closed form: twice (x4 | 0x1ffffffe) minus (x4 ^ 0x1ffffffe) is x4
                    // + 0x1ffffffe, and i306 adds −y4 by the same identity. i306 is kept as i372
                    // and later receives limb 3's carry.
                    int i301 = i138 ^ 0x1ffffffe;
                    int i302 = (i138 & 0x1ffffffe | i301) << 1;
                    int i303 = -i301;
                    int i304 = (i302 ^ i303) + ((i303 & i302) << 1);
                    int i305 = -i134;
                    int i306 = ((i304 | i305) << 1) - (i305 ^ i304);
                    int i307 = (int) System.currentTimeMillis();
                    int i308 = i127;
                    // Limb 5: the block starting from x5 (i308) builds the biased value i357, then
                    // combines it with −y5 (i358). It ends in i415, kept as i443.
                    int i309 = -(-(i308 * 521));
                    int i310 = -(~i309 & ~0 | i309 & 0);
                    int i311 = (0x2000040e & i310) + (i310 | 0x2000040e);
                    int i312 = ~i311 + ((i311 & ~0) << 1);
                    int i313 = i308 & 0;
                    int i314 = i308 & 0;
                    int i315 = ~i308;
                    int i316 = (i315 & ~0 | i314) & ~0;
                    int i317 = i313 & i316 | i313 ^ i316;
                    int i318 = 0xe0000001 & i317;
                    int i319 = (i317 | 0xe0000001) & ~i318;
                    int i320 = i319 & i318 | i319 ^ i318;
                    int i321 = i307 & 0;
                    int i322 = ~i307;
                    int i323 = i322 & ~0 | i321;
                    int i324 = i320 & i323 | i320 ^ i323;
                    int i325 = ~i324 & ~0 | i324 & 0;
                    int i326 = ~(i315 & i307 | i322 & i308 | i308 & i307);
                    int i327 = i325 & i326;
                    int i328 = (i325 | i326) & ~i327;
                    int i329 = (i328 & i327 | i328 ^ i327) * 520;
                    int i330 = i312 & i329;
                    int i331 = (i312 ^ i329 | i330) << 1;
                    int i332 = -((i312 | i329) & ~i330);
                    int i333 = (i308 | 0xffffffff) & ~(i308 & ~0) & ~0;
                    int i334 = i333 & i314 | i314 ^ i333;
                    int i335 = i323 & ~0;
                    int i336 = i335 & i321 | i321 ^ i335;
                    int i337 = ~(i336 & i334 | (~i336 & i334 | ~i334 & i336));
                    int i338 = 0x1ffffffe ^ i307 | 0x1ffffffe & i307;
                    int i339 = i338 & ~0;
                    int i340 = (~i338 | i339) & ~i339;
                    int i341 = i337 & i340;
                    int i342 = (i337 | i340) & ~i341;
                    int i343 = ((i331 | i332) << 1) - (i332 ^ i331) - ~((i342 & i341 | i342 ^ i341) * -1040) - 1;
                    int i344 = ~(i307 & ~0) & (i307 | 0xffffffff) & ~0;
                    int i345 = i344 & i321 | i321 ^ i344 | 0xe0000001;
                    int i346 = (i345 | 0xffffffff) & ~(i345 & ~0);
                    int i347 = i334 & 0x1ffffffe | 0x1ffffffe ^ i334;
                    int i348 = (~i347 & ~0 | i347 & 0) & ~0 | i347 & 0;
                    int i349 = i348 & i346 | i346 ^ i348;
                    int i350 = i307 | 0x1ffffffe;
                    int i351 = i350 & 0;
                    int i352 = (i350 | 0xffffffff) & ~(i350 & ~0) & ~0;
                    int i353 = i352 & i351 | i351 ^ i352;
                    int i354 = i349 ^ i353;
                    int i355 = i353 & i349;
                    int i356 = -(-((i355 & i354 | i354 ^ i355) * 520));
                    int i357 = (i343 ^ i356) + ((i356 & i343) << 1);
                    int i358 = -i73;
                    int i359 = (int) System.currentTimeMillis();
                    int i360 = i358 * -711 - ~(i357 * 713);
                    int i361 = ((i360 | 0xffffffff) << 1) - ~i360;
                    int i362 = i357 & 0;
                    int i363 = i357 & 0;
                    int i364 = ~i357;
                    int i365 = (i364 & ~0 | i363) & ~0;
                    int i366 = i362 & i365 | i362 ^ i365 | i358;
                    int i367 = ~i366 & ~0 | i366 & 0;
                    int i368 = i359 & ~0;
                    int i369 = ~(i368 & ~0) & (i368 | 0xffffffff);
                    int i370 = i359 | 0xffffffff;
                    int i371 = i369 & i370;
                    int i372 = i306;
                    int i373 = ~i358;
                    int i374 = i300;
                    int i375 = i371 & i373 | ~i371 & i358;
                    int i376 = i371 & i358;
                    int i377 = ~(i375 ^ i376 | i375 & i376);
                    int i378 = i367 & i377;
                    int i379 = i255;
                    int i380 = -(-((~i378 & (i377 | i367) | i378) * -712));
                    int i381 = (i361 ^ i380) + ((i380 & i361) << 1);
                    int i382 = ~(i357 & ~0) & (i357 | 0xffffffff) & ~0 | i363;
                    int i383 = (~i359 | i368) & i369;
                    int i384 = i382 & i383;
                    int i385 = (i382 | i383) & ~i384;
                    int i386 = i385 & i384 | i385 ^ i384;
                    int i387 = i386 & i358 | i386 ^ i358;
                    int i388 = (i387 | 0xffffffff) & ~(i387 & ~0) & ~0 | i387 & 0;
                    int i389 = i373 & i357 | i358 & i364;
                    int i390 = i358 & i357;
                    int i391 = i389 & i390 | i389 ^ i390;
                    int i392 = i391 & i359;
                    int i393 = (i391 | i359) & ~i392;
                    int i394 = i393 & i392 | i393 ^ i392;
                    int i395 = i394 & ~0;
                    int i396 = (~i394 | i395) & (i395 & 0 | ~i395 & ~0);
                    int i397 = i388 ^ i396;
                    int i398 = i388 & i396;
                    int i399 = (i398 & i397 | i397 ^ i398) * -712;
                    int i400 = i381 & i399;
                    int i401 = i400 - ~(i399 ^ i381 | i400) - 1;
                    int i402 = i357 & 0 | i365;
                    int i403 = i359 & 0;
                    int i404 = ~i368 & i370 & ~0;
                    int i405 = i404 & i403 | i403 ^ i404;
                    int i406 = i405 & i358;
                    int i407 = (i358 | i405) & ~i406 | i406;
                    int i408 = i407 & 0;
                    int i409 = (~i407 & ~0 | i408) & ~0;
                    int i410 = i409 & i408 | i408 ^ i409;
                    int i411 = i402 ^ i410;
                    int i412 = i410 & i402;
                    int i413 = (i412 & i411 | i411 ^ i412) * 712;
                    int i414 = i401 & i413;
                    int i415 = ((i401 ^ i413 | i414) << 1) - ((i413 | i401) & ~i414);
                    // Limb 6: i418 is x6 + 0x1ffffffe by the and-plus-xor identity and i419 is
                    // −y6. The block ends in i486, which later receives limb 5's carry.
                    int i416 = i66 & 0x1ffffffe;
                    int i417 = -(-(i66 ^ 0x1ffffffe | i416));
                    int i418 = (i416 ^ i417) + ((i416 & i417) << 1);
                    int i419 = -i38;
                    int i420 = (int) System.currentTimeMillis();
                    int i421 = i419 * -575;
                    int i422 = i418 * -575;
                    int i423 = i421 & i422;
                    int i424 = ((i421 | i422) & ~i423) - ~-(-(i423 << 1)) - 1;
                    int i425 = ~i419;
                    int i426 = i419 & 0 | i425 & ~0;
                    int i427 = i418 & ~0;
                    int i428 = ~i418 | i427;
                    int i429 = ~(i427 & ~0) & (i427 | 0xffffffff) & i428;
                    int i430 = i426 & i429;
                    int i431 = (i429 | i426) & ~i430;
                    int i432 = i431 & i430 | i431 ^ i430;
                    int i433 = i432 & 0;
                    int i434 = (~i432 & ~0 | i433) & ~0;
                    int i435 = i434 & i433 | i433 ^ i434;
                    int i436 = ~i427;
                    int i437 = (i418 | 0xffffffff) & i436;
                    int i438 = i437 & i420;
                    int i439 = ~i438 & (i437 | i420);
                    int i440 = ~i420;
                    int i441 = i439 ^ i438 | i438 & i439;
                    int i442 = i441 & ~0;
                    int i443 = i415;
                    int i444 = (i442 & 0 | ~i442 & ~0) & (~i441 | i442);
                    int i445 = i435 & i444;
                    int i446 = (i444 | i435) & ~i445;
                    int i447 = (i446 & i445 | i446 ^ i445) * 576;
                    int i448 = i424 & i447;
                    int i449 = (i424 ^ i447 | i448) << 1;
                    int i450 = -((i447 | i424) & ~i448);
                    int i451 = ((i449 | i450) << 1) - (i450 ^ i449);
                    int i452 = i419 & 0 | i426 & ~0;
                    int i453 = i452 & i418;
                    int i454 = (i452 | i418) & ~i453;
                    int i455 = i454 & i453 | i454 ^ i453;
                    int i456 = (~i455 & ~0 | i455 & 0) & ~0 | i455 & 0;
                    int i457 = i420 & 0;
                    int i458 = i440 & ~0;
                    int i459 = i457 & i458 | i457 ^ i458;
                    int i460 = i437 ^ i459;
                    int i461 = i459 & i437;
                    int i462 = i461 & i460 | i460 ^ i461;
                    int i463 = i462 & i425 | ~i462 & i419;
                    int i464 = i462 & i419;
                    int i465 = i464 & i463 | i463 ^ i464;
                    int i466 = i465 & 0;
                    int i467 = ~i465 & ~0;
                    int i468 = i467 & i466 | i466 ^ i467;
                    int i469 = i456 & i468;
                    int i470 = -(-(((i456 | i468) & ~i469 | i469) * 576));
                    int i471 = i451 & i470;
                    int i472 = -(-(i470 ^ i451 | i471));
                    int i473 = (i471 ^ i472) + ((i472 & i471) << 1);
                    int i474 = i419 & 0;
                    int i475 = (i419 | 0xffffffff) & ~(i419 & ~0) & ~0;
                    int i476 = i475 & i474 | i474 ^ i475;
                    int i477 = (i436 & ~0 | i427 & 0) & i428;
                    int i478 = ~i477 & i476 | ~i476 & i477;
                    int i479 = i476 & i477;
                    int i480 = i479 & i478 | i478 ^ i479;
                    int i481 = i480 & 0;
                    int i482 = ~i480 & ~0;
                    int i483 = -(-((i482 & i481 | i481 ^ i482) * 576));
                    int i484 = -((i483 | 0xffffffff) & ~(i483 & ~0));
                    int i485 = ((i473 | i484) << 1) - (i484 ^ i473);
                    int i486 = ((i485 | 0xffffffff) << 1) - ~i485;
                    int i487 = (int) System.currentTimeMillis();
                    // Limb 7: the block from x7 (i488) ends in the biased value i530, and i532
                    // adds −y7 to it with the xor-plus-twice-the-and identity. i532 is kept as
                    // i836.
                    int i488 = i37;
                    int i489 = 0x1ffffffe ^ i487;
                    int i490 = ~i487;
                    int i491 = 0x1ffffffe & i487;
                    int i492 = 2147481928 + i488 * -858 - ~((i489 & i491 | i489 ^ i491) * -859);
                    int i493 = ~i492 + ((i492 & ~0) << 1);
                    int i494 = i487 & ~0;
                    int i495 = (i494 | i490) & (i494 & 0 | ~i494 & ~0);
                    int i496 = 0x1ffffffe & i495;
                    int i497 = (i495 | 0x1ffffffe) & ~i496;
                    int i498 = ~(i497 & i496 | i497 ^ i496);
                    int i499 = i488 & 0 | ~i488 & ~0;
                    int i500 = ~i499 & 0xe0000001 | 0x1ffffffe & i499;
                    int i501 = i499 & 0xe0000001;
                    int i502 = i501 & i500 | i500 ^ i501;
                    int i503 = i502 & i487;
                    int i504 = (i502 | i487) & ~i503;
                    int i505 = i504 & i503 | i504 ^ i503;
                    int i506 = i505 & 0;
                    int i507 = (i505 | 0xffffffff) & ~(i505 & ~0) & ~0;
                    int i508 = i507 & i506 | i506 ^ i507;
                    int i509 = (i498 & i508 | i498 ^ i508) * 859;
                    int i510 = i493 & i509;
                    int i511 = (i493 ^ i509 | i510) << 1;
                    int i512 = -((i509 | i493) & ~i510);
                    int i513 = ((i511 | i512) << 1) - (i512 ^ i511);
                    int i514 = i488 & ~0;
                    int i515 = i488 | 0xffffffff;
                    int i516 = ~(i514 & ~0) & (i514 | 0xffffffff) & i515;
                    int i517 = i487 & 0 | i490 & ~0;
                    int i518 = i516 ^ i517;
                    int i519 = i517 & i516;
                    int i520 = i519 & i518 | i518 ^ i519;
                    int i521 = (i520 | 0xffffffff) & ~(i520 & ~0);
                    int i522 = i488 & 0;
                    int i523 = ~i514 & i515 & ~0;
                    int i524 = i522 & i523 | i522 ^ i523;
                    int i525 = i524 & 0x1ffffffe | 0x1ffffffe ^ i524;
                    int i526 = ~i525 & ~0 | i525 & 0;
                    int i527 = ~i526 & i521 | ~i521 & i526;
                    int i528 = i521 & i526;
                    int i529 = (i528 & i527 | i527 ^ i528) * 859;
                    int i530 = (i513 & i529) + (i529 | i513);
                    int i531 = -i39;
                    int i532 = (i530 ^ i531) + ((i531 & i530) << 1);
                    int i533 = (int) System.currentTimeMillis();
                    int i534 = i35;
                    // Limb 8: x8 (i534) is handled with the masks 0xe0000003 and 0x1ffffffc, where
                    // the other limbs use 0xe0000001 and 0x1ffffffe. i581 holds the biased x8, and
                    // i618, after −y8 (i582), is the difference kept as i730.
                    int i535 = 1610614516 - ~(i534 * -445) - 1;
                    int i536 = i534 & 0;
                    int i537 = ~i534;
                    int i538 = (i534 & 0 | i537 & ~0) & ~0;
                    int i539 = i536 & i538 | i536 ^ i538;
                    int i540 = i539 & 0xe0000003 | 0xe0000003 ^ i539;
                    int i541 = (i540 | 0xffffffff) & ~(i540 & ~0);
                    int i542 = i533 & ~0;
                    int i543 = (i542 | ~i533) & (i542 & 0 | ~i542 & ~0);
                    int i544 = i537 ^ i543;
                    int i545 = i543 & i537;
                    int i546 = i545 & i544 | i544 ^ i545;
                    int i547 = i546 & ~0;
                    int i548 = (~i546 | i547) & ~i547;
                    int i549 = i541 & i548;
                    int i550 = (i541 | i548) & ~i549;
                    int i551 = -(-((i550 & i549 | i550 ^ i549) * 446));
                    int i552 = (i535 ^ i551) + ((i551 & i535) << 1);
                    int i553 = 0xe0000003 & i537 | 0x1ffffffc & i534;
                    int i554 = 0xe0000003 & i534;
                    int i555 = ~(i553 & i554 | i553 ^ i554);
                    int i556 = i534 & ~0;
                    int i557 = i534 | 0xffffffff;
                    int i558 = i534 & 0 | ~i556 & i557 & ~0;
                    int i559 = 0xe0000003 & i558 | ~i558 & 0x1ffffffc;
                    int i560 = i558 & 0x1ffffffc;
                    int i561 = i560 & i559 | i559 ^ i560;
                    int i562 = i561 ^ i533;
                    int i563 = i533 & i561;
                    int i564 = i563 & i562 | i562 ^ i563;
                    int i565 = i564 & 0;
                    int i566 = (i564 | 0xffffffff) & ~(i564 & ~0) & ~0;
                    int i567 = i566 & i565 | i565 ^ i566;
                    int i568 = ~i567 & i555 | ~i555 & i567;
                    int i569 = i567 & i555;
                    int i570 = (i569 & i568 | i568 ^ i569) * 446;
                    int i571 = i552 & i570;
                    int i572 = i570 | i552;
                    int i573 = (i571 & i572) + (i572 | i571);
                    int i574 = ~(i556 & ~0) & (i556 | 0xffffffff) & i557;
                    int i575 = i574 & 0xe0000003 | (~i574 & 0xe0000003 | 0x1ffffffc & i574);
                    int i576 = i575 & 0;
                    int i577 = (~i575 & ~0 | i575 & 0) & ~0;
                    int i578 = (i577 & i576 | i576 ^ i577) * 446;
                    int i579 = i573 & i578;
                    int i580 = -(-(i578 ^ i573 | i579));
                    int i581 = ((i579 | i580) << 1) - (i580 ^ i579);
                    int i582 = -i40;
                    int i583 = (int) System.currentTimeMillis();
                    int i584 = i582 * -381;
                    int i585 = i581 * 192;
                    int i586 = i584 & i585;
                    int i587 = i582 & ~0;
                    int i588 = ~i587;
                    int i589 = ((i584 | i585) & ~i586) + (i586 << 1)
                            - ~-~((i582 & 0 | (i582 | 0xffffffff) & i588 & ~0) * -191) - 1;
                    int i590 = ~i589 + ((i589 & ~0) << 1);
                    int i591 = i581 & i583;
                    int i592 = ~i591 & (i581 | i583);
                    int i593 = i591 & i592 | i592 ^ i591;
                    int i594 = i593 & 0;
                    int i595 = (i593 | 0xffffffff) & ~(i593 & ~0) & ~0;
                    int i596 = i595 & i594 | i594 ^ i595;
                    int i597 = i582 & i596;
                    int i598 = (i596 | i582) & ~i597;
                    int i599 = (i598 & i597 | i598 ^ i597) * 191;
                    int i600 = i590 & i599;
                    int i601 = (i590 ^ i599 | i600) << 1;
                    int i602 = -((i599 | i590) & ~i600);
                    int i603 = (i601 & i602) + (i602 | i601);
                    int i604 = (~i582 | i587) & i588;
                    int i605 = i604 ^ i581;
                    int i606 = i604 & i581;
                    int i607 = i606 & i605 | i605 ^ i606;
                    int i608 = (i607 | 0xffffffff) & ~(i607 & ~0);
                    int i609 = (i583 | 0xffffffff) & ~(i583 & ~0);
                    int i610 = i609 & ~i581 | ~i609 & i581;
                    int i611 = i609 & i581;
                    int i612 = i611 & i610 | i610 ^ i611;
                    int i613 = (i612 | 0xffffffff) & ~(i612 & ~0);
                    int i614 = ~i613 & i608 | ~i608 & i613;
                    int i615 = i608 & i613;
                    int i616 = -~((i615 & i614 | i614 ^ i615) * 191);
                    int i617 = ((i603 | i616) << 1) - (i616 ^ i603);
                    int i618 = (i617 & ~0) + (i617 | 0xffffffff);
                    int i619 = (int) System.currentTimeMillis();
                    // Limb 9: the block from x9 (i620) ends in i658, and i660 adds −y9 (twice the
                    // or minus the xor is the sum). i660 is kept as i848.
                    int i620 = i33;
                    int i621 = i620 * -500;
                    int i622 = 0x800003e8 & i621;
                    int i623 = i622 + (0x800003e8 ^ i621 | i622);
                    int i624 = ~i620;
                    int i625 = 0x1ffffffe ^ i624 | 0x1ffffffe & i624;
                    int i626 = i625 & ~0;
                    int i627 = (~i625 | i626) & (i626 & 0 | ~i626 & ~0);
                    int i628 = 0xe0000001 ^ i620 | 0xe0000001 & i620;
                    int i629 = i628 & i619;
                    int i630 = (i628 | i619) & ~i629 | i629;
                    int i631 = i630 & 0;
                    int i632 = (~i630 & ~0 | i630 & 0) & ~0;
                    int i633 = i632 & i631 | i631 ^ i632;
                    int i634 = i627 & i633;
                    int i635 = (i627 | i633) & ~i634;
                    int i636 = (i635 & i634 | i635 ^ i634) * 501;
                    int i637 = (i623 | i636) << 1;
                    int i638 = -(~i623 & i636 | ~i636 & i623);
                    int i639 = ((i637 | i638) << 1) - (i638 ^ i637);
                    int i640 = i620 & ~0;
                    int i641 = (i640 | i624) & (~(i640 & ~0) & (i640 | 0xffffffff));
                    int i642 = 0xe0000001 ^ i641;
                    int i643 = i641 & 0xe0000001;
                    int i644 = i643 & i642 | i642 ^ i643;
                    int i645 = ((i644 | 0xffffffff) & ~(i644 & ~0)) * 1002;
                    int i646 = (i639 & i645) - ~(i645 | i639) - 1;
                    int i647 = i619 & 0;
                    int i648 = (i619 | 0xffffffff) & ~(i619 & ~0) & ~0;
                    int i649 = i648 & i647 | i647 ^ i648;
                    int i650 = 0xe0000001 & i649;
                    int i651 = (i649 | 0xe0000001) & ~i650;
                    int i652 = i651 & i650 | i651 ^ i650;
                    int i653 = i652 & i624 | ~i652 & i620;
                    int i654 = i652 & i620;
                    int i655 = i654 & i653 | i653 ^ i654;
                    int i656 = -(-((~i655 & ~0 | i655 & 0) * 501));
                    int i657 = i646 & i656;
                    int i658 = i657 + (i656 ^ i646 | i657);
                    int i659 = -i41;
                    int i660 = ((i658 | i659) << 1) - (i659 ^ i658);
                    int i661 = (int) System.currentTimeMillis();
                    // Limb 10: from x10 (i662) to i705, then i708 adds −y10, since (a & b) − ~(a ^
                    // b | a & b) − 1 is a + b. i708 is kept as i844.
                    int i662 = i31;
                    int i663 = i662 * 565;
                    int i664 = (0xa0000466 & i663) - ~(0xa0000466 | i663) - 1;
                    int i665 = i662 & 0 | ~i662 & ~0;
                    int i666 = i661 & 0 | ~i661 & ~0;
                    int i667 = ~i666;
                    int i668 = i665 & i666 | i665 ^ i666;
                    int i669 = ~i668 & ~0 | i668 & 0;
                    int i670 = i669 & 0xe0000001 | 0xe0000001 ^ i669;
                    int i671 = i662 & i661;
                    int i672 = ~i671 & (i662 | i661);
                    int i673 = i671 & i672 | i672 ^ i671;
                    int i674 = i673 & ~0;
                    int i675 = (~i673 | i674) & (~(i674 & ~0) & (i674 | 0xffffffff));
                    int i676 = i670 & i675;
                    int i677 = (i670 | i675) & ~i676;
                    int i678 = -(-((i677 & i676 | i677 ^ i676) * -564));
                    int i679 = (~i678 & i664 | ~i664 & i678) - ~((i664 & i678) << 1) - 1;
                    int i680 = 0xe0000001 & i662;
                    int i681 = ~i680 & (0xe0000001 | i662);
                    int i682 = i680 & i681 | i681 ^ i680;
                    int i683 = i682 & i661;
                    int i684 = (i661 | i682) & ~i683;
                    int i685 = i684 & i683 | i684 ^ i683;
                    int i686 = -(-((~i685 & ~0 | i685 & 0) * 1128));
                    int i687 = i679 & i686;
                    int i688 = i687 - ~-(-(i686 ^ i679 | i687)) - 1;
                    int i689 = 0xe0000001 & i667 | 0x1ffffffe & i666;
                    int i690 = 0xe0000001 & i666;
                    int i691 = i689 & i690 | i689 ^ i690;
                    int i692 = i691 & 0;
                    int i693 = (~i691 & ~0 | i691 & 0) & ~0;
                    int i694 = i693 & i692 | i692 ^ i693;
                    int i695 = i662 & 0x1ffffffe | 0x1ffffffe ^ i662;
                    int i696 = i695 & 0;
                    int i697 = (i695 | 0xffffffff) & ~(i695 & ~0) & ~0;
                    int i698 = i697 & i696 | i696 ^ i697;
                    int i699 = ~i698 & i694 | ~i694 & i698;
                    int i700 = i694 & i698;
                    int i701 = (i700 & i699 | i699 ^ i700) * 564;
                    int i702 = i688 & i701;
                    int i703 = (i701 | i688) & ~i702;
                    int i704 = i702 << 1;
                    int i705 = (i703 & i704) + (i703 | i704);
                    int i706 = -i42;
                    int i707 = i705 & i706;
                    int i708 = i707 - ~(i706 ^ i705 | i707) - 1;
                    int i709 = (int) System.currentTimeMillis();
                    // Limb 11: the block from x11 (i710) ends in i762, and i764 adds −y11. i764 is
                    // kept as i833.
                    int i710 = i29;
                    int i711 = i710 * -139;
                    int i712 = 0xe0000001 & i710;
                    int i713 = ~i710;
                    int i714 = i712 | ~i712 & (0xe0000001 | i710);
                    int i715 = i714 & 0;
                    int i716 = (i714 | 0xffffffff) & ~(i714 & ~0) & ~0;
                    int i717 = ~i709;
                    int i718 = 0xe0000001 & i717 | 0x1ffffffe & i709;
                    int i719 = 0xe0000001 & i709;
                    int i720 = i718 & i719 | i718 ^ i719;
                    int i721 = (~i711 & 0x9ffffee6 | 0x60000119 & i711) + ((0x9ffffee6 & i711) << 1)
                            - ~((i716 & i715 | i715 ^ i716 | (~i720 & ~0 | i720 & 0)) * -280) - 1;
                    int i722 = 0xe0000001 ^ i709 | 0xe0000001 & i709;
                    int i723 = ~i722 & ~0 | i722 & 0;
                    int i724 = i710 & ~0;
                    int i725 = ~i724;
                    int i726 = i713 | i724;
                    int i727 = i725 & i726;
                    int i728 = i727 & i709 | i727 ^ i709;
                    int i729 = ~i728 & ~0 | i728 & 0;
                    int i730 = i618;
                    int i731 = ~i723 & i729 | ~i729 & i723;
                    int i732 = i723 & i729;
                    int i733 = -~-(-((i731 & i732 | i731 ^ i732) * 140));
                    int i734 = (i721 & i733) + (i733 | i721) - 1;
                    int i735 = i710 & 0;
                    int i736 = (i710 | 0xffffffff) & i725 & ~0;
                    int i737 = i735 & i736 | i735 ^ i736;
                    int i738 = 0xe0000001 & i737;
                    int i739 = (i737 | 0xe0000001) & ~i738 | i738;
                    int i740 = i739 & i709 | (i739 & i717 | ~i739 & i709);
                    int i741 = i740 & ~0;
                    int i742 = (~i740 | i741) & (~(i741 & ~0) & (i741 | 0xffffffff));
                    int i743 = i709 & ~0;
                    int i744 = (i743 | i717) & ~i743 | 0xe0000001;
                    int i745 = i710 & i744 | i744 ^ i710;
                    int i746 = i745 & 0;
                    int i747 = (i745 | 0xffffffff) & ~(i745 & ~0) & ~0;
                    int i748 = i747 & i746 | i746 ^ i747;
                    int i749 = i742 & i748;
                    int i750 = (i742 | i748) & ~i749;
                    int i751 = i750 & i749 | i750 ^ i749;
                    int i752 = ~(i724 & ~0) & (i724 | 0xffffffff) & i726;
                    int i753 = i709 & 0 | i717 & ~0;
                    int i754 = i753 & i752 | i752 ^ i753;
                    int i755 = i754 & 0x1ffffffe | 0x1ffffffe ^ i754;
                    int i756 = (i755 | 0xffffffff) & ~(i755 & ~0);
                    int i757 = ~i756 & i751 | ~i751 & i756;
                    int i758 = i751 & i756;
                    int i759 = (i758 & i757 | i757 ^ i758) * 140;
                    int i760 = (i734 ^ i759 | i734 & i759) << 1;
                    int i761 = -(i759 & ~i734 | ~i759 & i734);
                    int i762 = (i760 ^ i761) + ((i761 & i760) << 1);
                    int i763 = -i43;
                    int i764 = ((i762 | i763) << 1) - (i763 ^ i762);
                    // Limb 12 in closed form: twice (x12 | 0x1ffffffe) minus (x12 ^ 0x1ffffffe) is
                    // x12 + 0x1ffffffe, and i770 adds −y12 (i766). i770 is kept as i831.
                    int i765 = ((i22 | 0x1ffffffe) << 1) - ~-(i22 & 0xe0000001 | ~i22 & 0x1ffffffe) - 1;
                    int i766 = -i44;
                    int i767 = i765 & i766;
                    int i768 = (i765 | i766) & ~i767;
                    int i769 = i767 << 1;
                    int i770 = ((i768 | i769) << 1) - (i768 ^ i769);
                    int i771 = (int) System.currentTimeMillis();
                    // Limb 13: the block from x13 (i772) ends in i812, and i816 adds −y13 (i813).
                    // i816 is kept as i837.
                    int i772 = i27;
                    int i773 = -(-(i772 * 471));
                    int i774 = -((i773 | 0xffffffff) & ~(i773 & ~0));
                    int i775 = (0x7ffffe28 ^ i774) + ((i774 & 0x7ffffe28) << 1);
                    int i776 = (i775 & ~0) + (i775 | 0xffffffff);
                    int i777 = ~i771;
                    int i778 = i771 & 0 | i777 & ~0;
                    int i779 = i778 & 0xe0000001 | 0xe0000001 ^ i778;
                    int i780 = i779 & 0;
                    int i781 = (~i779 & ~0 | i779 & 0) & ~0;
                    int i782 = i781 & i780 | i780 ^ i781;
                    int i783 = i772 & i782;
                    int i784 = (i782 | i772) & ~i783;
                    int i785 = (i784 & i783 | i784 ^ i783) * -235;
                    int i786 = i776 & i785;
                    // Limb 14 adds its bias as the literal 536870910, which is 0x1ffffffe. i818 is
                    // −y14, and the block ends in i884, kept as i977.
                    int i787 = 0xe0000001 & i777 | 0x1ffffffe & i771;
                    int i788 = 0xe0000001 & i771;
                    int i789 = i787 & i788 | i787 ^ i788;
                    int i790 = ~i789 & ~0 | i789 & 0;
                    int i791 = ~i790 & i772 | ~i772 & i790;
                    int i792 = i790 & i772;
                    int i793 = ((i776 | i785) & ~i786) - ~-(-(i786 << 1)) - 1 + (i792 & i791 | i791 ^ i792) * -470;
                    int i794 = i772 & 0;
                    int i795 = ~(i772 & ~0) & (i772 | 0xffffffff) & ~0;
                    int i796 = i794 & i795 | i794 ^ i795;
                    int i797 = 0xe0000001 & i796 | ~i796 & 0x1ffffffe;
                    int i798 = i796 & 0x1ffffffe;
                    int i799 = i798 & i797 | i797 ^ i798;
                    int i800 = i799 & ~0;
                    int i801 = (~i799 | i800) & (~(i800 & ~0) & (i800 | 0xffffffff));
                    int i802 = 0xe0000001 & i772;
                    int i803 = (i772 | 0xe0000001) & ~i802;
                    int i804 = i803 & i802 | i803 ^ i802;
                    int i805 = i777 & i804 | ~i804 & i771;
                    int i806 = i771 & i804;
                    int i807 = i806 & i805 | i805 ^ i806;
                    int i808 = i807 & ~0;
                    int i809 = (~i807 | i808) & ~i808;
                    int i810 = i801 & i809;
                    int i811 = (i809 | i801) & ~i810;
                    int i812 = i793 + (i811 & i810 | i811 ^ i810) * 235;
                    int i813 = -i45;
                    int i814 = ~i813 & i812 | ~i812 & i813;
                    int i815 = (i813 & i812) << 1;
                    int i816 = (i814 & i815) + (i815 | i814);
                    int i817 = i24 + 536870910;
                    int i818 = -i63;
                    int i819 = (int) System.currentTimeMillis();
                    int i820 = i818 * 471;
                    int i821 = -(-(i817 * 471));
                    int i822 = (i820 ^ i821) + ((i820 & i821) << 1);
                    int i823 = ~i817;
                    int i824 = ~i818;
                    int i825 = i818 & i823 | i817 & i824;
                    int i826 = i818 & i817;
                    int i827 = (i825 ^ i826 | i825 & i826) * -470;
                    int i828 = (i822 & i827) - ~-(-(i827 | i822)) - 1;
                    int i829 = i818 & ~0;
                    int i830 = (i829 | i824) & ~i829;
                    int i831 = i770;
                    int i832 = i817 & ~0;
                    int i833 = i764;
                    int i834 = ~i832;
                    int i835 = i817 & 0 | i834 & (i817 | 0xffffffff) & ~0;
                    int i836 = i532;
                    int i837 = i816;
                    int i838 = ~i835 & i830 | ~i830 & i835;
                    int i839 = i830 & i835;
                    int i840 = ~(i838 & i839 | i838 ^ i839);
                    int i841 = i823 | i832;
                    int i842 = ~(i832 & ~0) & (i832 | 0xffffffff) & i841;
                    int i843 = ~i819;
                    int i844 = i708;
                    int i845 = i842 & i843 | ~i842 & i819;
                    int i846 = i842 & i819;
                    int i847 = i845 ^ i846 | i845 & i846;
                    int i848 = i660;
                    int i849 = (i847 | 0xffffffff) & ~(i847 & ~0) & ~0 | i847 & 0;
                    int i850 = i840 & i849;
                    int i851 = (i840 | i849) & ~i850 | i850;
                    int i852 = i819 & 0 | (i819 & 0 | i843 & ~0) & ~0;
                    int i853 = i852 & i818;
                    int i854 = (i852 | i818) & ~i853;
                    // Limb 15: (x15 & 0x1ffffffe) + (x15 | 0x1ffffffe) is x15 + 0x1ffffffe. With
                    // −y15 (i886) the block ends in i946, kept as i966.
                    int i855 = i854 & i853 | i854 ^ i853;
                    int i856 = i855 ^ i817;
                    int i857 = i855 & i817;
                    int i858 = i857 & i856 | i856 ^ i857;
                    int i859 = i858 & ~0;
                    int i860 = (i858 | 0xffffffff) & (~i859 & ~0 | i859 & 0);
                    int i861 = ~i860 & i851 | ~i851 & i860;
                    int i862 = i851 & i860;
                    int i863 = -(-((i862 & i861 | i861 ^ i862) * -470));
                    int i864 = i828 & i863;
                    int i865 = ((i863 | i828) & ~i864) - ~(i864 << 1) - 1;
                    int i866 = (i834 & ~0 | i832 & 0) & i841;
                    int i867 = i866 & i818;
                    int i868 = (i866 | i818) & ~i867;
                    int i869 = i868 & i867 | i868 ^ i867;
                    int i870 = i869 & i819 | i869 ^ i819;
                    int i871 = ~i870 & ~0 | i870 & 0;
                    int i872 = i819 & ~0;
                    int i873 = (i872 | i843) & ~i872;
                    int i874 = i873 & i824 | ~i873 & i818;
                    int i875 = i873 & i818;
                    int i876 = i875 & i874 | i874 ^ i875;
                    int i877 = i876 & i823 | ~i876 & i817;
                    int i878 = i817 & i876;
                    int i879 = i878 & i877 | i877 ^ i878;
                    int i880 = i879 & ~0;
                    int i881 = (~i879 | i880) & (~(i880 & ~0) & (i880 | 0xffffffff));
                    int i882 = -(-((i881 & i871 | i871 ^ i881) * 470));
                    int i883 = i865 & i882;
                    int i884 = i883 - ~(i882 ^ i865 | i883) - 1;
                    int i885 = (i25 & 0x1ffffffe) + (i25 | 0x1ffffffe);
                    int i886 = -i61;
                    int i887 = (int) System.currentTimeMillis();
                    int i888 = i886 * 765;
                    int i889 = -(-(i885 * -1527));
                    int i890 = i888 & i889;
                    int i891 = -(-(i888 | i889));
                    int i892 = ((i890 | i891) << 1) - (i891 ^ i890);
                    int i893 = i887 & ~0;
                    int i894 = ~i887 | i893;
                    int i895 = ~(i893 & ~0) & (i893 | 0xffffffff) & i894;
                    int i896 = ~i886;
                    int i897 = i895 & i886 | (i895 & i896 | ~i895 & i886);
                    int i898 = i897 & 0;
                    int i899 = ~i897 & ~0;
                    int i900 = i899 & i898 | i898 ^ i899;
                    int i901 = i885 & i900;
                    int i902 = (i900 | i885) & ~i901;
                    int i903 = (i902 & i901 | i902 ^ i901) * 764;
                    int i904 = i892 & i903;
                    int i905 = (i892 ^ i903 | i904) << 1;
                    int i906 = -((i892 | i903) & ~i904);
                    int i907 = ((i905 | i906) << 1) - (i906 ^ i905);
                    int i908 = i886 & 0;
                    int i909 = (i896 & ~0 | i886 & 0) & ~0 | i908;
                    int i910 = ~i885;
                    int i911 = i909 & i885 | (i909 & i910 | ~i909 & i885);
                    int i912 = i911 & ~0;
                    int i913 = (~i911 | i912) & (~(i912 & ~0) & (i912 | 0xffffffff));
                    int i914 = ~i893;
                    int i915 = (i887 | 0xffffffff) & i914 & ~0 | i887 & 0;
                    int i916 = i915 & i885;
                    int i917 = (i915 | i885) & ~i916 | i916;
                    int i918 = i917 & ~0;
                    int i919 = (~i917 | i918) & (~(i918 & ~0) & (i918 | 0xffffffff));
                    int i920 = ~i919 & i913 | ~i913 & i919;
                    int i921 = i919 & i913;
                    int i922 = (i921 & i920 | i920 ^ i921) * -1528;
                    int i923 = (i907 & i922) + (i922 | i907);
                    int i924 = ~(i886 & ~0) & (i886 | 0xffffffff) & ~0;
                    int i925 = i924 & i908 | i908 ^ i924;
                    int i926 = i925 & i885 | i925 ^ i885;
                    int i927 = i926 & ~0;
                    int i928 = (~i926 | i927) & ~i927;
                    int i929 = i885 & ~0;
                    int i930 = (i929 | i910) & (~(i929 & ~0) & (i929 | 0xffffffff));
                    int i931 = i930 ^ i886;
                    int i932 = i930 & i886;
                    int i933 = i932 & i931 | i931 ^ i932;
                    int i934 = i933 & 0;
                    int i935 = (i933 | 0xffffffff) & ~(i933 & ~0) & ~0;
                    int i936 = i935 & i934 | i934 ^ i935;
                    int i937 = i928 & i936;
                    int i938 = (i936 | i928) & ~i937;
                    int i939 = i938 & i937 | i938 ^ i937;
                    int i940 = i914 & i894;
                    int i941 = i940 ^ i886;
                    int i942 = i886 & i940;
                    int i943 = i942 & i941 | i941 ^ i942;
                    int i944 = (i943 | 0xffffffff) & ~(i943 & ~0);
                    int i945 = (i939 & i944 | i939 ^ i944) * 764;
                    int i946 = (i923 & i945) + (i945 | i923);
                    // The carry stage starts here. Each step takes a limb's bits above 28 with >>>
                    // 28 into the next limb and keeps the low 28 bits with & 0xfffffff. Four
                    // chains run side by side, starting at limbs 1, 5, 9 and 13, the same order
                    // reduceLimbs uses. Here limb 1's carry goes into limb 2 (i948) and limb 1
                    // keeps i949.
                    int i947 = i206 >>> 28;
                    int i948 = (i379 & i947) + (i379 | i947);
                    int i949 = i206 & 0xfffffff;
                    // Limb 5's carry (i950) is added to limb 6's difference i486 in the block
                    // ending at i1042. Limb 5 keeps its low bits in i1043.
                    int i950 = i443 >>> 28;
                    int i951 = (int) System.currentTimeMillis();
                    int i952 = i950 * -919;
                    int i953 = -(-(i486 * -919));
                    int i954 = -(~i953 & ~0 | i953 & 0);
                    int i955 = ((i952 | i954) << 1) - (i952 ^ i954);
                    int i956 = ((i955 | 0xffffffff) << 1) - ~i955;
                    int i957 = i950 & ~0;
                    int i958 = ~i950;
                    int i959 = i958 | i957;
                    int i960 = ~(i957 & ~0) & (i957 | 0xffffffff) & i959;
                    int i961 = i486 & ~0;
                    int i962 = ~i961;
                    int i963 = i486 | 0xffffffff;
                    int i964 = i962 & i963;
                    int i965 = i949;
                    int i966 = i946;
                    int i967 = ~i964 & i960 | ~i960 & i964 | i960 & i964;
                    int i968 = i967 ^ i951;
                    int i969 = i967 & i951;
                    int i970 = i969 & i968 | i968 ^ i969;
                    int i971 = (i970 | 0xffffffff) & ~(i970 & ~0);
                    int i972 = ~(i961 & ~0) & (i961 | 0xffffffff);
                    int i973 = i972 & i963;
                    int i974 = i948;
                    int i975 = ~i951;
                    int i976 = i951 & 0 | i975 & ~0;
                    int i977 = i884;
                    int i978 = i973 & i976;
                    int i979 = i972;
                    int i980 = ~i978 & (i973 | i976);
                    int i981 = i978 & i980 | i980 ^ i978;
                    int i982 = i981 & i950 | i981 ^ i950;
                    int i983 = ~i982 & ~0 | i982 & 0;
                    int i984 = ~i983 & i971 | ~i971 & i983;
                    int i985 = i971 & i983;
                    int i986 = -(-((i985 & i984 | i984 ^ i985) * 920));
                    int i987 = i956 & i986;
                    int i988 = i987 - ~-(-(i986 ^ i956 | i987)) - 1;
                    int i989 = i950 & 0;
                    int i990 = i958 & ~0;
                    int i991 = i989 | i990;
                    int i992 = i486 & 0;
                    int i993 = i964 & ~0;
                    int i994 = i992 & i993 | i992 ^ i993;
                    int i995 = i991 & i994 | i991 ^ i994;
                    int i996 = (i995 | 0xffffffff) & ~(i995 & ~0);
                    int i997 = ~i957;
                    int i998 = (i950 | 0xffffffff) & i997;
                    int i999 = i951 & ~0;
                    int i1000 = (i999 & 0 | ~i999 & ~0) & (i951 | 0xffffffff);
                    int i1001 = i1000 & i998 | i998 ^ i1000;
                    int i1002 = i1001 & ~0;
                    int i1003 = (~i1001 | i1002) & (~(i1002 & ~0) & (i1002 | 0xffffffff));
                    int i1004 = i996 & i1003;
                    int i1005 = (i1003 | i996) & ~i1004;
                    int i1006 = i988 + (i1005 & i1004 | i1005 ^ i1004) * 920;
                    int i1007 = i997 & i959;
                    int i1008 = ~i486 | i961;
                    int i1009 = i962 & i1008;
                    int i1010 = i1007 & i1009;
                    int i1011 = (i1007 | i1009) & ~i1010;
                    int i1012 = i1011 & i1010 | i1011 ^ i1010;
                    int i1013 = i1012 & i975;
                    int i1014 = (i1012 | i975) & ~i1013;
                    int i1015 = i1014 & i1013 | i1014 ^ i1013;
                    int i1016 = i1015 & 0;
                    int i1017 = ~i1015 & ~0;
                    int i1018 = i1017 & i1016 | i1016 ^ i1017;
                    int i1019 = i989 & i990 | i989 ^ i990;
                    int i1020 = i1019 ^ i486;
                    int i1021 = i486 & i1019;
                    int i1022 = i1021 & i1020 | i1020 ^ i1021;
                    int i1023 = i1022 & i951;
                    int i1024 = (i1022 | i951) & ~i1023;
                    int i1025 = i1024 & i1023 | i1024 ^ i1023;
                    int i1026 = i1025 & ~0;
                    int i1027 = (~i1025 | i1026) & (i1026 & 0 | ~i1026 & ~0);
                    int i1028 = i1018 & i1027;
                    int i1029 = (i1027 | i1018) & ~i1028;
                    int i1030 = i1029 & i1028 | i1029 ^ i1028;
                    int i1031 = i979 & i1008;
                    int i1032 = i950 & i1031 | i1031 ^ i950;
                    int i1033 = i1032 & i975 | ~i1032 & i951;
                    int i1034 = i1032 & i951;
                    int i1035 = i1034 & i1033 | i1033 ^ i1034;
                    int i1036 = i1035 & 0;
                    int i1037 = (i1035 | 0xffffffff) & ~(i1035 & ~0) & ~0;
                    int i1038 = i1037 & i1036 | i1036 ^ i1037;
                    int i1039 = -(-((i1030 & i1038 | i1030 ^ i1038) * 920));
                    int i1040 = -((i1039 | 0xffffffff) & ~(i1039 & ~0));
                    int i1041 = ((i1006 | i1040) << 1) - (i1040 ^ i1006);
                    int i1042 = ~i1041 + ((i1041 & ~0) << 1);
                    int i1043 = i443 & 0xfffffff;
                    // Limb 9's carry (i1044) is added to limb 10 (i844) in the block ending at
                    // i1089. Limb 9 keeps i1090.
                    int i1044 = i848 >>> 28;
                    int i1045 = (int) System.currentTimeMillis();
                    int i1046 = i1044 * 69 - ~-~(i844 * -67) - 1;
                    int i1047 = ~i1046 + ((i1046 & ~0) << 1);
                    int i1048 = ~i1044;
                    int i1049 = i844;
                    int i1050 = i844 & 0 | ~i1049 & ~0;
                    int i1051 = i1048 & i1050;
                    int i1052 = (i1050 | i1048) & ~i1051 | i1051;
                    int i1053 = i1045 & 0;
                    int i1054 = (~i1045 & ~0 | i1053) & ~0;
                    int i1055 = i1053 ^ i1054 | i1053 & i1054;
                    int i1056 = i1052 & i1055 | i1052 ^ i1055;
                    int i1057 = i1056 & ~0;
                    int i1058 = i1044 & i1049;
                    int i1059 = ~i1058 & (i1044 | i1049);
                    int i1060 = i1058 & i1059 | i1059 ^ i1058;
                    int i1061 = (~i1056 | i1057) & (i1057 & 0 | ~i1057 & ~0) | (~i1060 & ~0 | i1060 & 0);
                    int i1062 = i1049 ^ i1045 | i1049 & i1045;
                    int i1063 = i1062 & 0;
                    int i1064 = (i1062 | 0xffffffff) & ~(i1062 & ~0) & ~0;
                    int i1065 = i1064 & i1063 | i1063 ^ i1064;
                    int i1066 = i1061 & i1065;
                    int i1067 = (i1061 | i1065) & ~i1066;
                    int i1068 = -(-((i1067 & i1066 | i1067 ^ i1066) * -68));
                    int i1069 = i1047 & i1068;
                    int i1070 = (i1047 ^ i1068 | i1069) << 1;
                    int i1071 = -((i1068 | i1047) & ~i1069);
                    int i1072 = (i1070 & i1071) + (i1071 | i1070);
                    int i1073 = i1045 & 0;
                    int i1074 = i1073 & i1054 | i1073 ^ i1054;
                    int i1075 = i1048 & i1074 | i1048 ^ i1074;
                    int i1076 = i1075 & i1049 | i1075 ^ i1049;
                    int i1077 = -(-((~i1076 & ~0 | i1076 & 0) * -68));
                    int i1078 = (i1072 ^ i1077 | i1072 & i1077) << 1;
                    int i1079 = -(i1077 & ~i1072 | ~i1077 & i1072);
                    int i1080 = (i1044 | 0xffffffff) & ~(i1044 & ~0);
                    int i1081 = ~(i1049 & ~0) & (i1049 | 0xffffffff);
                    int i1082 = i1045 & ~0;
                    int i1083 = (i1045 | 0xffffffff) & ((i1082 | 0xffffffff) & ~(i1082 & ~0));
                    int i1084 = i1081 ^ i1083;
                    int i1085 = i1083 & i1081;
                    int i1086 = i1085 & i1084 | i1084 ^ i1085;
                    int i1087 = i1086 & ~0;
                    int i1088 = (~i1086 | i1087) & ~i1087;
                    int i1089 = (i1078 ^ i1079) + ((i1079 & i1078) << 1) + (i1080 & i1088 | i1080 ^ i1088) * 68;
                    int i1090 = i848 & 0xfffffff;
                    // Limb 13's carry is added to limb 14 in one step, and limb 13 keeps i1092.
                    // That ends the first round of the four chains.
                    int i1091 = i977 + (i837 >>> 28);
                    int i1092 = i837 & 0xfffffff;
                    // Second round: limb 2's carry goes into limb 3 (i374), ending at i1121, and
                    // limb 2 keeps i1122. The next blocks do the same for limbs 6 to 7, 10 to 11
                    // and 14 to 15.
                    int i1093 = i974 >>> 28;
                    System.currentTimeMillis();
                    int i1094 = i1093 * 678;
                    int i1095 = i374;
                    int i1096 = -(-(i1095 * -676));
                    int i1097 = i1094 & i1096;
                    int i1098 = (i1094 ^ i1096 | i1097) << 1;
                    int i1099 = -((i1094 | i1096) & ~i1097);
                    int i1100 = (i1098 ^ i1099) + ((i1099 & i1098) << 1);
                    int i1101 = i1093 & 0;
                    int i1102 = i1093 & ~0;
                    int i1103 = ~i1102;
                    int i1104 = (i1093 | 0xffffffff) & i1103 & ~0;
                    int i1105 = -(-((i1101 & i1104 | i1101 ^ i1104) * 677));
                    int i1106 = i1100 & i1105;
                    int i1107 = (i1105 | i1100) & ~i1106;
                    int i1108 = i1106 << 1;
                    int i1109 = (~i1093 | i1102) & i1103;
                    int i1110 = i1095 & ~0;
                    int i1111 = ~i1095 | i1110;
                    int i1112 = ~(i1110 & ~0) & (i1110 | 0xffffffff) & i1111;
                    int i1113 = i1109 ^ i1112;
                    int i1114 = i1109 & i1112;
                    int i1115 = (i1110 & 0 | ~i1110 & ~0) & i1111;
                    int i1116 = i1115 ^ i1093;
                    int i1117 = i1093 & i1115;
                    int i1118 = i1117 & i1116 | i1116 ^ i1117;
                    int i1119 = i1118 & ~0;
                    int i1120 = -(-(((i1118 | 0xffffffff) & (~i1119 & ~0 | i1119 & 0)) * 677));
                    int i1121 = (i1107 ^ i1108) + ((i1107 & i1108) << 1) + (i1114 & i1113 | i1113 ^ i1114) * -677
                            - (~i1120 & ~0 | i1120 & 0) - 1;
                    int i1122 = i974 & 0xfffffff;
                    // Limb 6's carry (i1123) is added to limb 7 (i836), ending at i1185. Limb 6
                    // keeps i1186.
                    int i1123 = i1042 >>> 28;
                    int i1124 = (int) System.currentTimeMillis();
                    int i1125 = i1123 * 881;
                    int i1126 = i836;
                    int i1127 = i1126 * 881;
                    int i1128 = i1125 & i1127;
                    int i1129 = -(-(i1125 | i1127));
                    int i1130 = ((i1128 | i1129) << 1) - (i1129 ^ i1128);
                    int i1131 = i1123 & ~0;
                    int i1132 = ~i1131;
                    int i1133 = ~i1123;
                    int i1134 = (i1131 | i1133) & (i1131 & 0 | i1132 & ~0);
                    int i1135 = i1126 & ~0;
                    int i1136 = i1122;
                    int i1137 = i1092;
                    int i1138 = ~i1126 | i1135;
                    int i1139 = (i1135 & 0 | ~i1135 & ~0) & i1138;
                    int i1140 = i1090;
                    int i1141 = i1134 & i1139;
                    int i1142 = i1043;
                    int i1143 = ~i1141 & (i1139 | i1134);
                    int i1144 = ~(i1143 & i1141 | i1143 ^ i1141);
                    int i1145 = i1123 & 0;
                    int i1146 = i1133 & ~0;
                    int i1147 = i1145 & i1146 | i1145 ^ i1146;
                    int i1148 = i1147 & i1124 | i1147 ^ i1124;
                    int i1149 = i1148 & 0;
                    int i1150 = (~i1148 & ~0 | i1148 & 0) & ~0;
                    int i1151 = i1150 & i1149 | i1149 ^ i1150;
                    int i1152 = i1144 ^ i1151;
                    int i1153 = i1144 & i1151;
                    int i1154 = i1153 & i1152 | i1152 ^ i1153;
                    int i1155 = ~(i1135 & ~0) & (i1135 | 0xffffffff) & i1138;
                    int i1156 = i1155 ^ i1124;
                    int i1157 = ~i1124;
                    int i1158 = i1155 & i1124;
                    int i1159 = i1158 & i1156 | i1156 ^ i1158;
                    int i1160 = i1159 & 0;
                    int i1161 = (~i1159 & ~0 | i1159 & 0) & ~0;
                    int i1162 = i1161 & i1160 | i1160 ^ i1161;
                    int i1163 = -(-((i1154 & i1162 | i1154 ^ i1162) * -880));
                    int i1164 = i1130 & i1163;
                    int i1165 = -(-(i1163 ^ i1130 | i1164));
                    int i1166 = (i1164 & i1165) + (i1165 | i1164);
                    int i1167 = i1123 & 0;
                    int i1168 = (i1123 | 0xffffffff) & i1132 & ~0;
                    int i1169 = i1167 & i1168 | i1167 ^ i1168;
                    int i1170 = i1124 & 0;
                    int i1171 = i1157 & ~0;
                    int i1172 = i1170 & i1171 | i1170 ^ i1171;
                    int i1173 = ~i1172 & i1169 | ~i1169 & i1172;
                    int i1174 = i1169 & i1172;
                    int i1175 = i1174 & i1173 | i1173 ^ i1174;
                    int i1176 = ~i1175 & ~0 | i1175 & 0;
                    int i1177 = i1176 & i1126 | i1126 ^ i1176;
                    int i1178 = i1123 & i1124;
                    int i1179 = (i1123 | i1124) & ~i1178;
                    int i1180 = i1179 | i1178;
                    int i1181 = i1180 & ~0;
                    int i1182 = (~i1180 | i1181) & (~(i1181 & ~0) & (i1181 | 0xffffffff));
                    int i1183 = (i1177 & i1182 | i1177 ^ i1182) * -880;
                    int i1184 = i1179 & i1178 | i1179 ^ i1178;
                    int i1185 = ((i1166 | i1183) << 1) - (i1183 ^ i1166) + ((i1184 | 0xffffffff) & ~(i1184 & ~0)) * 880;
                    int i1186 = i1042 & 0xfffffff;
                    // Limb 10's carry (i1187) is added to limb 11 (i833), ending at i1234. Limb 10
                    // keeps i1235.
                    int i1187 = i1089 >>> 28;
                    int i1188 = (int) System.currentTimeMillis();
                    int i1189 = i1187 * 221;
                    int i1190 = i833;
                    int i1191 = i1190 * -219;
                    int i1192 = (i1189 ^ i1191) + ((i1189 & i1191) << 1);
                    int i1193 = i1187 & 0 | ~i1187 & ~0;
                    int i1194 = ~i1190;
                    int i1195 = ~i1194 & i1193 | ~i1193 & i1194;
                    int i1196 = i1193 & i1194;
                    int i1197 = i1196 & i1195 | i1195 ^ i1196;
                    int i1198 = i1197 & 0;
                    int i1199 = (i1197 | 0xffffffff) & ~(i1197 & ~0) & ~0;
                    int i1200 = i1199 & i1198 | i1198 ^ i1199;
                    int i1201 = i1188 & 0;
                    int i1202 = ~i1188;
                    int i1203 = i1201 | (i1202 & ~0 | i1201) & ~0;
                    int i1204 = i1203 & i1187;
                    int i1205 = (i1203 | i1187) & ~i1204;
                    int i1206 = i1205 & i1204 | i1205 ^ i1204;
                    int i1207 = i1206 & i1190;
                    int i1208 = (i1206 | i1190) & ~i1207;
                    int i1209 = i1208 & i1207 | i1208 ^ i1207;
                    int i1210 = (i1209 | 0xffffffff) & ~(i1209 & ~0);
                    int i1211 = (i1200 & i1210 | i1200 ^ i1210) * 220;
                    int i1212 = i1192 & i1211;
                    int i1213 = i1211 | i1192;
                    int i1214 = ((i1212 | i1213) << 1) - (i1213 ^ i1212);
                    int i1215 = i1188 & 0;
                    int i1216 = ~(i1188 & ~0) & (i1188 | 0xffffffff) & ~0;
                    int i1217 = i1215 & i1216 | i1215 ^ i1216;
                    int i1218 = i1217 & i1190;
                    int i1219 = (i1217 | i1190) & ~i1218;
                    int i1220 = i1219 & i1218 | i1219 ^ i1218;
                    int i1221 = i1220 & 0;
                    int i1222 = (~i1220 & ~0 | i1220 & 0) & ~0;
                    int i1223 = i1222 & i1221 | i1221 ^ i1222;
                    int i1224 = i1187 & i1223;
                    int i1225 = (i1223 | i1187) & ~i1224;
                    int i1226 = -(-((i1225 & i1224 | i1225 ^ i1224) * -440));
                    int i1227 = i1214 - ~-(~i1226 & ~0 | i1226 & 0) - 1 - 1;
                    int i1228 = i1187 & i1190;
                    int i1229 = (i1187 | i1190) & ~i1228;
                    int i1230 = i1229 & i1228 | i1229 ^ i1228;
                    int i1231 = i1230 & i1202 | ~i1230 & i1188;
                    int i1232 = i1230 & i1188;
                    int i1233 = (i1232 & i1231 | i1231 ^ i1232) * 220;
                    int i1234 = (i1227 & i1233) + (i1233 | i1227);
                    int i1235 = i1089 & 0xfffffff;
                    // Limb 14's carry (i1236) is added to limb 15 (i966), ending at i1286. Limb 14
                    // keeps i1287.
                    int i1236 = i1091 >>> 28;
                    int i1237 = (int) System.currentTimeMillis();
                    int i1238 = i1236 * 659;
                    int i1239 = i966;
                    int i1240 = i1239 * -657;
                    int i1241 = (~i1240 & i1238 | ~i1238 & i1240) + ((i1238 & i1240) << 1);
                    int i1242 = i1236 & ~0;
                    int i1243 = ~i1236;
                    int i1244 = (i1242 | i1243) & (~(i1242 & ~0) & (i1242 | 0xffffffff));
                    int i1245 = ~i1239;
                    int i1246 = i1244 & i1245 | ~i1244 & i1239;
                    int i1247 = i1244 & i1239;
                    int i1248 = i1247 & i1246 | i1246 ^ i1247;
                    int i1249 = i1248 & ~0;
                    int i1250 = (~i1248 | i1249) & (i1249 & 0 | ~i1249 & ~0);
                    int i1251 = i1239 & ~0;
                    int i1252 = (i1251 | i1245) & (i1251 & 0 | ~i1251 & ~0);
                    int i1253 = i1252 & i1236;
                    int i1254 = ~i1253 & (i1252 | i1236);
                    int i1255 = i1254 ^ i1253 | i1254 & i1253;
                    int i1256 = i1255 & 0;
                    int i1257 = i1235;
                    int i1258 = ~(i1255 & ~0) & (i1255 | 0xffffffff) & ~0;
                    int i1259 = i1256 & i1258 | i1256 ^ i1258;
                    int i1260 = i1186;
                    int i1261 = ~i1250 & i1259 | ~i1259 & i1250 | i1259 & i1250;
                    int i1262 = ~i1237 & i1236 | i1237 & i1243;
                    int i1263 = i1236 & i1237;
                    int i1264 = i1262 & i1263 | i1262 ^ i1263;
                    int i1265 = ~i1264 & ~0 | i1264 & 0;
                    int i1266 = i1261 ^ i1265;
                    int i1267 = i1261 & i1265;
                    int i1268 = -(-((i1267 & i1266 | i1266 ^ i1267) * -658));
                    int i1269 = i1241 - ~-((i1268 | 0xffffffff) & ~(i1268 & ~0)) - 1 - 1;
                    int i1270 = i1245 & ~0 | i1239 & 0;
                    int i1271 = i1270 & i1236;
                    int i1272 = (i1270 | i1236) & ~i1271;
                    int i1273 = i1272 & i1271 | i1272 ^ i1271;
                    int i1274 = ((i1273 | 0xffffffff) & ~(i1273 & ~0)) * 658;
                    int i1275 = (i1269 ^ i1274 | i1269 & i1274) << 1;
                    int i1276 = -(i1274 & ~i1269 | ~i1274 & i1269);
                    int i1277 = (i1275 ^ i1276) + ((i1276 & i1275) << 1);
                    int i1278 = i1252 & i1243 | ~i1252 & i1236;
                    int i1279 = i1278 & i1253 | i1278 ^ i1253;
                    int i1280 = i1279 & ~0;
                    int i1281 = (i1279 | 0xffffffff) & (~i1280 & ~0 | i1280 & 0);
                    int i1282 = (i1236 | i1237) & ~i1263;
                    int i1283 = i1282 & i1263 | i1282 ^ i1263;
                    int i1284 = ~i1283 & ~0 | i1283 & 0;
                    int i1285 = (i1281 & i1284 | (~i1284 & i1281 | ~i1281 & i1284)) * 658;
                    int i1286 = ((i1277 | i1285) << 1) - (i1285 ^ i1277);
                    int i1287 = i1091 & 0xfffffff;
                    // Limb 15's bits above 28 (i1288) enter twice: added to limb 0's difference
                    // (i58, ending in i1321) and to limb 8's (i730, ending in i1386). Limb 15
                    // keeps only its low 28 bits (i1289). reduceLimbs, mixBlock, case 22 and
                    // foldTopAndCarry fold their top carry into the same two limbs.
                    int i1288 = i1286 >>> 28;
                    int i1289 = i1286 & 0xfffffff;
                    int i1290 = (int) System.currentTimeMillis();
                    int i1291 = -(-(i1288 * 530));
                    int i1292 = -((i1291 | 0xffffffff) & ~(i1291 & ~0));
                    int i1293 = (i1292 ^ 0x422) + ((i1292 & 0x422) << 1);
                    int i1294 = i58;
                    int i1295 = ~i1293 + ((i1293 & ~0) << 1) - ~-(-(i1294 * 530));
                    int i1296 = ((i1295 | 0xffffffff) << 1) - ~i1295;
                    int i1297 = i1290 & 0;
                    int i1298 = ~i1290;
                    int i1299 = (i1290 & 0 | i1298 & ~0) & ~0;
                    int i1300 = i1297 & i1299 | i1297 ^ i1299;
                    int i1301 = i1300 & i1288 | i1300 ^ i1288;
                    int i1302 = ~i1301 & ~0 | i1301 & 0;
                    int i1303 = i1288 | i1294;
                    int i1304 = i1303 & ~0;
                    int i1305 = (i1304 | 0xffffffff) & ~(i1304 & ~0) & (i1303 | 0xffffffff);
                    int i1306 = i1302 & i1305;
                    int i1307 = -(-(((i1302 | i1305) & ~i1306 | i1306) * 529));
                    int i1308 = i1296 & i1307;
                    int i1309 = i1307 ^ i1296 | i1308;
                    int i1310 = ~(i1294 & ~0) & (i1294 | 0xffffffff);
                    int i1311 = ~i1288;
                    int i1312 = i1288 & i1298 | i1290 & i1311;
                    int i1313 = i1290 & i1288;
                    int i1314 = i1313 & i1312 | i1312 ^ i1313;
                    int i1315 = i1314 & ~0;
                    int i1316 = (i1314 | 0xffffffff) & ((i1315 | 0xffffffff) & ~(i1315 & ~0));
                    int i1317 = ~i1316 & i1310 | ~i1310 & i1316;
                    int i1318 = i1316 & i1310;
                    int i1319 = (i1318 & i1317 | i1317 ^ i1318) * 529;
                    int i1320 = (i1308 & i1309) + (i1309 | i1308) - ~-((i1319 | 0xffffffff) & ~(i1319 & ~0)) - 1;
                    int i1321 = (i1320 & ~0) + (i1320 | 0xffffffff);
                    int i1322 = (int) System.currentTimeMillis();
                    // This block adds limb 15's carry to limb 8's difference (i1324); the result,
                    // i1386, still has to take limb 7's carry.
                    int i1323 = i1288 * 399;
                    int i1324 = i730;
                    int i1325 = i1324 * 399;
                    int i1326 = -((i1325 | 0xffffffff) & ~(i1325 & ~0));
                    int i1327 = (i1323 & i1326) + (i1323 | i1326);
                    int i1328 = (i1327 & ~0) + (i1327 | 0xffffffff);
                    int i1329 = i1311 & ~0;
                    int i1330 = i1288 & 0 | i1329;
                    int i1331 = i1330 & i1324;
                    int i1332 = (i1330 | i1324) & ~i1331;
                    int i1333 = ~i1324;
                    int i1334 = i1332 & i1331 | i1332 ^ i1331;
                    int i1335 = i1334 & ~0;
                    int i1336 = (~i1334 | i1335) & (i1335 & 0 | ~i1335 & ~0);
                    int i1337 = i1324 & ~0;
                    int i1338 = i1337 & 0 | ~i1337 & ~0;
                    int i1339 = (i1324 | 0xffffffff) & i1338;
                    int i1340 = i1339 ^ i1288;
                    int i1341 = i1339 & i1288;
                    int i1342 = i1340 ^ i1341 | i1340 & i1341;
                    int i1343 = i1289;
                    int i1344 = i1342 & ~0;
                    int i1345 = i1287;
                    int i1346 = (i1344 | ~i1342) & ~i1344;
                    int i1347 = i1346 & i1336 | i1336 ^ i1346;
                    int i1348 = (i1333 | i1337) & i1338;
                    int i1349 = ~i1322;
                    int i1350 = i1348 & i1349 | ~i1348 & i1322;
                    int i1351 = i1348 & i1322;
                    int i1352 = i1350 & i1351 | i1350 ^ i1351;
                    int i1353 = (i1352 | 0xffffffff) & ~(i1352 & ~0);
                    int i1354 = ~i1353 & i1347 | ~i1347 & i1353;
                    int i1355 = i1347 & i1353;
                    int i1356 = -(-((i1355 & i1354 | i1354 ^ i1355) * 398));
                    int i1357 = i1328 - ((i1356 | 0xffffffff) & ~(i1356 & ~0));
                    int i1358 = ~i1357 + ((i1357 & ~0) << 1);
                    int i1359 = i1288 & i1324;
                    int i1360 = (i1359 | ~i1359 & (i1288 | i1324)) * -1194;
                    int i1361 = i1358 & i1360;
                    int i1362 = -(-(i1358 ^ i1360 | i1361));
                    int i1363 = ((i1361 | i1362) << 1) - (i1362 ^ i1361);
                    int i1364 = i1322 & ~0;
                    int i1365 = ~(i1364 & ~0) & (i1364 | 0xffffffff) & (i1364 | i1349);
                    int i1366 = i1333 & i1365;
                    int i1367 = (i1365 | i1333) & ~i1366;
                    int i1368 = i1367 & i1366 | i1367 ^ i1366;
                    int i1369 = ~i1368 & ~0 | i1368 & 0;
                    int i1370 = i1288 & 0 | i1329;
                    int i1371 = i1370 & i1324;
                    int i1372 = (i1370 | i1324) & ~i1371;
                    int i1373 = i1372 & i1371 | i1372 ^ i1371;
                    int i1374 = i1373 & ~0;
                    int i1375 = (i1373 | 0xffffffff) & (~i1374 & ~0 | i1374 & 0);
                    int i1376 = i1369 & i1375 | i1369 ^ i1375;
                    int i1377 = i1348 | i1288;
                    int i1378 = i1377 & ~0;
                    int i1379 = (i1377 | 0xffffffff) & ((i1378 | 0xffffffff) & ~(i1378 & ~0));
                    int i1380 = i1376 & i1379;
                    int i1381 = (i1376 | i1379) & ~i1380;
                    int i1382 = (i1381 & i1380 | i1381 ^ i1380) * 398;
                    int i1383 = i1363 & i1382;
                    int i1384 = (i1382 | i1363) & ~i1383;
                    int i1385 = -(-(i1383 << 1));
                    int i1386 = (i1384 ^ i1385) + ((i1384 & i1385) << 1);
                    // Third round: limb 3's carry goes into limb 4 (i372), giving i1388, and limb
                    // 3 keeps i1389.
                    int i1387 = -(-(i1121 >>> 28));
                    int i1388 = ((i372 | i1387) << 1) - (i372 ^ i1387);
                    int i1389 = i1121 & 0xfffffff;
                    // Limb 7's carry (i1390) is added to limb 8, which already holds limb 15's
                    // carry, giving i1393. Limb 7 keeps i1394.
                    int i1390 = i1185 >>> 28;
                    int i1391 = (i1386 | i1390) << 1;
                    int i1392 = -(i1390 & ~i1386 | ~i1390 & i1386);
                    int i1393 = (i1391 & i1392) + (i1392 | i1391);
                    int i1394 = i1185 & 0xfffffff;
                    // Limb 11's carry (i1395) is added to limb 12 (i831) in the block ending at
                    // i1465. Limb 11 keeps i1466.
                    int i1395 = i1234 >>> 28;
                    int i1396 = (int) System.currentTimeMillis();
                    int i1397 = i1395 * -813;
                    int i1398 = i831;
                    int i1399 = i1398 * 408;
                    int i1400 = ((i1397 | i1399) << 1) - ~-(~i1397 & i1399 | ~i1399 & i1397) - 1;
                    int i1401 = i1398 & ~0;
                    int i1402 = ~i1398;
                    int i1403 = ~(i1401 & ~0) & (i1401 | 0xffffffff) & (i1402 | i1401);
                    int i1404 = i1403 & i1395;
                    int i1405 = (i1403 | i1395) & ~i1404;
                    int i1406 = ~i1395;
                    int i1407 = i1405 & i1404 | i1405 ^ i1404;
                    int i1408 = i1407 & 0;
                    int i1409 = ~i1407 & ~0;
                    int i1410 = i1409 & i1408 | i1408 ^ i1409;
                    int i1411 = i1395 ^ i1396;
                    int i1412 = ~i1396;
                    int i1413 = i1395 & i1396;
                    int i1414 = i1394;
                    int i1415 = i1411 ^ i1413 | i1411 & i1413;
                    int i1416 = i1415 & 0 | ~i1415 & ~0;
                    int i1417 = i1389;
                    int i1418 = i1410 & i1416;
                    int i1419 = i1393;
                    int i1420 = (~i1418 & (i1416 | i1410) | i1418) * -814;
                    int i1421 = (i1400 ^ i1420) + ((i1420 & i1400) << 1);
                    int i1422 = ~i1401 & (i1398 | 0xffffffff);
                    int i1423 = i1396 & ~0;
                    int i1424 = (i1423 | i1412) & (i1423 & 0 | ~i1423 & ~0);
                    int i1425 = i1422 & i1424;
                    int i1426 = (i1422 | i1424) & ~i1425;
                    int i1427 = i1426 & i1425 | i1426 ^ i1425;
                    int i1428 = i1427 & ~0;
                    int i1429 = (~i1427 | i1428) & (i1428 & 0 | ~i1428 & ~0);
                    int i1430 = i1395 & 0;
                    int i1431 = i1406 & ~0;
                    int i1432 = i1430 | i1431;
                    int i1433 = i1432 & ~0;
                    int i1434 = i1430 & i1433 | i1430 ^ i1433;
                    int i1435 = i1434 & i1402 | ~i1434 & i1398;
                    int i1436 = i1434 & i1398;
                    int i1437 = i1436 & i1435 | i1435 ^ i1436;
                    int i1438 = i1437 & 0;
                    int i1439 = (~i1437 & ~0 | i1438) & ~0;
                    int i1440 = i1439 & i1438 | i1438 ^ i1439;
                    int i1441 = i1429 & i1440;
                    int i1442 = (i1429 | i1440) & ~i1441;
                    int i1443 = i1442 & i1441 | i1442 ^ i1441;
                    int i1444 = i1411 | i1413;
                    int i1445 = ~i1444 & ~0 | i1444 & 0;
                    int i1446 = (i1443 & i1445 | (~i1445 & i1443 | ~i1443 & i1445)) * 407;
                    int i1447 = i1421 & i1446;
                    int i1448 = i1447 - ~-(-(i1446 ^ i1421 | i1447)) - 1;
                    int i1449 = i1395 & 0;
                    int i1450 = i1449 & i1431 | i1449 ^ i1431;
                    int i1451 = i1450 ^ i1398;
                    int i1452 = i1450 & i1398;
                    int i1453 = i1452 & i1451 | i1451 ^ i1452;
                    int i1454 = i1453 & ~0;
                    int i1455 = (i1453 | 0xffffffff) & ((i1454 | 0xffffffff) & ~(i1454 & ~0));
                    int i1456 = ~(i1432 ^ i1396 | i1432 & i1396);
                    int i1457 = i1455 & i1456 | (~i1456 & i1455 | ~i1455 & i1456);
                    int i1458 = i1398 & i1412 | i1396 & i1402;
                    int i1459 = i1398 & i1396;
                    int i1460 = ~(i1458 & i1459 | i1458 ^ i1459);
                    int i1461 = -(-((i1457 & i1460 | i1457 ^ i1460) * 407));
                    int i1462 = i1448 ^ i1461;
                    int i1463 = (i1461 & i1448 | i1462) << 1;
                    int i1464 = -i1462;
                    int i1465 = (i1463 & i1464) + (i1463 | i1464);
                    int i1466 = i1234 & 0xfffffff;
                    // Last round: limb 0's carry (i1467) is added to the low bits of limb 1
                    // (i965), ending at i1523, and limb 0 keeps i1524. Limbs 1, 5, 9 and 13 are
                    // not masked again afterwards, so they can hold a small amount above 28 bits.
                    int i1467 = i1321 >>> 28;
                    int i1468 = (int) System.currentTimeMillis();
                    int i1469 = i1467 * 450;
                    int i1470 = i965;
                    int i1471 = -(-(i1470 * -448));
                    int i1472 = ((i1469 | i1471) << 1) - (i1469 ^ i1471);
                    int i1473 = i1467 & 0;
                    int i1474 = ~i1467;
                    int i1475 = (i1474 & ~0 | i1473) & ~0;
                    int i1476 = i1473 & i1475 | i1473 ^ i1475;
                    int i1477 = i1476 & i1470;
                    int i1478 = (i1476 | i1470) & ~i1477;
                    int i1479 = ~i1470;
                    int i1480 = i1478 & i1477 | i1478 ^ i1477;
                    int i1481 = i1480 & 0;
                    int i1482 = (~i1480 & ~0 | i1480 & 0) & ~0;
                    int i1483 = i1482 & i1481 | i1481 ^ i1482;
                    int i1484 = i1470 & ~0;
                    int i1485 = (i1484 | i1479) & (~(i1484 & ~0) & (i1484 | 0xffffffff));
                    int i1486 = i1485 & i1474 | ~i1485 & i1467;
                    int i1487 = i1485 & i1467;
                    int i1488 = i1487 & i1486 | i1486 ^ i1487;
                    int i1489 = i1488 & i1468 | i1488 ^ i1468;
                    int i1490 = i1489 & ~0;
                    int i1491 = (~i1489 | i1490) & ~i1490;
                    int i1492 = ~i1491 & i1483 | ~i1483 & i1491;
                    int i1493 = i1483 & i1491;
                    int i1494 = -(-((i1493 & i1492 | i1492 ^ i1493) * 449));
                    int i1495 = i1472 & i1494;
                    int i1496 = i1494 | i1472;
                    int i1497 = ((i1495 | i1496) << 1) - (i1496 ^ i1495);
                    int i1498 = ~(i1467 & ~0) & (i1467 | 0xffffffff);
                    int i1499 = i1498 ^ i1470;
                    int i1500 = i1498 & i1470;
                    int i1501 = i1500 & i1499 | i1499 ^ i1500;
                    int i1502 = i1501 & 0;
                    int i1503 = ~i1501 & ~0;
                    int i1504 = -(-((i1503 & i1502 | i1502 ^ i1503) * -1347));
                    int i1505 = ~i1504 & i1497 | ~i1497 & i1504;
                    int i1506 = (i1504 & i1497) << 1;
                    int i1507 = (i1505 ^ i1506) + ((i1506 & i1505) << 1);
                    int i1508 = i1474 & i1470;
                    int i1509 = (i1474 | i1470) & ~i1508;
                    int i1510 = i1508 & i1509 | i1509 ^ i1508;
                    int i1511 = i1510 & 0;
                    int i1512 = (i1510 | 0xffffffff) & ~(i1510 & ~0) & ~0;
                    int i1513 = i1512 & i1511 | i1511 ^ i1512;
                    int i1514 = (i1470 & 0 | i1479 & ~0) & ~0 | i1470 & 0;
                    int i1515 = i1468 & 0;
                    int i1516 = (~i1468 & ~0 | i1515) & ~0;
                    int i1517 = i1516 & i1515 | i1515 ^ i1516;
                    int i1518 = i1517 & i1514 | i1514 ^ i1517;
                    int i1519 = i1518 ^ i1467;
                    int i1520 = i1467 & i1518;
                    int i1521 = i1520 & i1519 | i1519 ^ i1520;
                    int i1522 = (i1521 | 0xffffffff) & ~(i1521 & ~0);
                    int i1523 = i1507 - ~((i1522 & i1513 | i1513 ^ i1522) * 449) - 1;
                    int i1524 = i1321 & 0xfffffff;
                    // Limbs 4, 8 and 12 hand their carries to the already masked limbs 5, 9 and 13
                    // and keep their own low 28 bits.
                    int i1525 = -(-(i1388 >>> 28));
                    int i1526 = (i1142 ^ i1525) + ((i1142 & i1525) << 1);
                    int i1527 = i1388 & 0xfffffff;
                    int i1528 = -(-(i1419 >>> 28));
                    int i1529 = i1140 & i1528;
                    int i1530 = i1529 + (i1140 ^ i1528 | i1529);
                    int i1531 = i1419 & 0xfffffff;
                    int i1532 = -(-(i1465 >>> 28));
                    int i1533 = i1137 & i1532;
                    int i1534 = -(-(i1137 ^ i1532 | i1533));
                    int i1535 = (i1533 & i1534) + (i1534 | i1533);
                    int i1536 = 0xfffffff & i1465;
                    // Equal inputs do not give all-zero limbs: each difference is then the bias
                    // alone, and carrying those biases leaves non-zero limbs, e.g. limb 0's
                    // 0x1ffffffe keeps 0xffffffe and passes 1 on. A zero test on the result first
                    // needs the carry passes of case 4, which is the order computeAndCopyIfValid
                    // uses.
                    result[0] = i1524;
                    result[1] = i1523;
                    result[2] = i1136;
                    result[3] = i1417;
                    result[4] = i1527;
                    result[5] = i1526;
                    result[6] = i1260;
                    result[7] = i1414;
                    result[8] = i1531;
                    result[9] = i1530;
                    result[10] = i1257;
                    result[11] = i1466;
                    result[12] = i1536;
                    result[13] = i1535;
                    result[14] = i1345;
                    result[15] = i1343;
                    // Twice the or minus the xor of two values is their sum, so setX becomes
                    // setCompoundDrawableTintBlendMode + 0x77 (119). That field is even, so setX
                    // stays odd.
                    int setCompoundDrawableTintBlendMode = BlockCipherOps.setCompoundDrawableTintBlendMode;
                    int i1537 = ((setCompoundDrawableTintBlendMode | 0x77) << 1)
                            - ~-(~setCompoundDrawableTintBlendMode & 0x77 | setCompoundDrawableTintBlendMode & ~0x77)
                            - 1;
                    BlockCipherOps.setX = i1537 % 128;
                    int i1538 = i1537 % 2;
                    break;
                }
            case 3:
                // Sum 3: a new array of sixteen zero limbs.
                return newLimbs(args);
            case 4:
                {
                    // Case 4 runs two carry passes of case 20 (key + mask = 20) on the limbs in
                    // place.
                    int[] limbs = (int[]) args[0];
                    int setCompoundDrawableTintBlendMode = BlockCipherOps.setCompoundDrawableTintBlendMode;
                    int i7 = setCompoundDrawableTintBlendMode & 0x79;
                    // i8 is setCompoundDrawableTintBlendMode + 0x79 (121), odd because that field
                    // stays even. The test below is therefore false, and the two calls after the
                    // block run.
                    int i8 = i7 - ~-(-(setCompoundDrawableTintBlendMode ^ 0x79 | i7)) - 1;
                    BlockCipherOps.setX = i8 % 128;
                    if ((i8 % 2 == 0 ? 29 : 77) != 77) {
                        setX(new Object[]{limbs, zero}, -1278535435, 1278535455, 0);
                        setX(new Object[]{limbs, minusOne}, -1278535435, 1278535455, -1);
                        break;
                    }
                    // Usual path: one pass adds 1 plus the top bits of limb 15 at limbs 0 and 8,
                    // then a second pass adds −1. Both passes carry with a signed shift, so the −1
                    // pass borrows through zero limbs: limb 0 at 0 becomes 0xfffffff and carries
                    // −1 onward.
                    setX(new Object[]{limbs, Integer.valueOf(1)}, -1278535435, 1278535455, 1);
                    setX(new Object[]{limbs, minusOne}, -1278535435, 1278535455, -1);
                    break;
                }
            case 5:
                {
                    // Case 5 writes limbs[index] and the limb after it as seven little-endian
                    // bytes, bytes[offset] to bytes[offset + 6].
                    int[] limbs = (int[]) args[0];
                    int index = ((Number) args[1]).intValue();
                    byte[] bytes = (byte[]) args[2];
                    int offset = ((Number) args[3]).intValue();
                    // setX becomes setCompoundDrawableTintBlendMode + 103, odd.
                    int i7 = BlockCipherOps.setCompoundDrawableTintBlendMode + 104 - 0 - 1;
                    BlockCipherOps.setX = i7 % 128;
                    int i8 = i7 % 2;
                    int i9 = limbs[index];
                    // The terms from here up to the second array read build the index of the next
                    // limb, index + 1. Worked example: index 0 gives i36 = 1, i53 = 1761 and i54 =
                    // −1760, so limbs[1] is read.
                    int i10 = -(-(index * 881));
                    int i11 = (0x371 & i10) + (i10 | 0x371);
                    int i12 = index & ~0;
                    int i13 = ~i12;
                    int i14 = ~index;
                    int i15 = i14 | i12;
                    int i16 = i13 & i15 | 0xfffffffe;
                    int i17 = (i16 | 0xffffffff) & ~(i16 & ~0);
                    int i18 = 0xfffffffe | index;
                    int i19 = i18 & ~0;
                    int i20 = (~i18 | i19) & (~(i19 & ~0) & (i19 | 0xffffffff));
                    int i21 = i17 & i20;
                    int i22 = (i17 | i20) & ~i21;
                    int i23 = i22 & i21 | i22 ^ i21;
                    int i24 = index & 0;
                    int i25 = (index & 0 | i14 & ~0) & ~0;
                    int i26 = i24 & i25 | i24 ^ i25;
                    int i27 = i26 ^ index;
                    int i28 = i26 & index;
                    int i29 = i28 & i27 | i27 ^ i28;
                    int i30 = i29 & 0;
                    int i31 = ~i29 & ~0;
                    int i32 = i31 & i30 | i30 ^ i31;
                    int i33 = i23 ^ i32;
                    int i34 = i23 & i32;
                    int i35 = (i34 & i33 | i33 ^ i34) * -880;
                    int i36 = (i11 ^ i35) + ((i11 & i35) << 1);
                    int i37 = (i12 & 0 | i13 & ~0) & i15;
                    int i38 = ~1 & i37;
                    int i39 = (i37 | 0xfffffffe) & ~i38 | i38;
                    int i40 = (i39 | 0xffffffff) & ~(i39 & ~0);
                    int i41 = index ^ i40;
                    int i42 = i40 & index;
                    int i43 = i42 & i41 | i41 ^ i42;
                    int i44 = i14 & 1 | index & ~1;
                    int i45 = index & 1;
                    int i46 = i45 & i44 | i44 ^ i45;
                    int i47 = i46 & ~0;
                    int i48 = ~i46 | i47;
                    int i49 = ~(i47 & ~0) & (i47 | 0xffffffff) & i48;
                    int i50 = (i43 & i49 | i43 ^ i49) * -880;
                    int i51 = (i36 | i50) << 1;
                    int i52 = -(i50 & ~i36 | ~i50 & i36);
                    int i53 = ((i51 | i52) << 1) - (i52 ^ i51);
                    int i54 = (i48 & (i47 & 0 | ~i47 & ~0)) * 880;
                    int i55 = i53 & i54;
                    int i56 = limbs[((i54 | i53) & ~i55) - ~-(-(i55 << 1)) - 1];
                    // Packs limb index into bits 0–27 and the low four bits of the next limb into
                    // bits 28–31. Worked example: limbs 0x1234567 and 0x89abcde give 0xe1234567.
                    // The or assumes limbs[index] has nothing above bit 27; any such bits would
                    // overlap those taken from the next limb.
                    int i57 = i56 << 28;
                    int i58 = i9 ^ i57;
                    int i59 = i57 & i9;
                    int i60 = i59 & i58 | i58 ^ i59;
                    // Key + mask is 12, which stores these 32 bits little-endian at offset: 67 45
                    // 23 e1 for the example.
                    setX(new Object[]{Integer.valueOf(i60), bytes, Integer.valueOf(offset)}, 885103228, -885103216, i60);
                    // The 24 bits of the second limb not yet written. For the example 0x89abcde
                    // >>> 4 is 0x89abcd.
                    int i61 = i56 >>> 4;
                    // Key + mask is 8 (storeBytes), and (offset ^ 5) + 2·(offset & 5) − 1 is
                    // offset + 4. The three bytes cd ab 89 of the example therefore land at offset
                    // + 4 to offset + 6.
                    setX(new Object[]{Integer.valueOf(i61), bytes,
                            Integer.valueOf((offset ^ 5) + ((offset & 5) << 1) - 0 - 1)}, 275223369, -275223361,
                            i61);
                    int setX = BlockCipherOps.setX;
                    // setCompoundDrawableTintBlendMode becomes setX + 0x4b (75). setX is odd, so
                    // the field returns to even.
                    int i62 = (setX & 0x4b) + (setX | 0x4b);
                    BlockCipherOps.setCompoundDrawableTintBlendMode = i62 % 128;
                    int i63 = i62 % 2;
                    break;
                }
            case 6:
                {
                    // Case 6 reads 56 bytes into sixteen limbs through eight calls of case 14,
                    // each turning seven bytes into two limbs.
                    byte[] bytes = (byte[]) args[0];
                    int[] limbs = (int[]) args[1];
                    int setCompoundDrawableTintBlendMode = BlockCipherOps.setCompoundDrawableTintBlendMode;
                    // setX becomes setCompoundDrawableTintBlendMode + 0x1b (27), odd.
                    int i7 = ((setCompoundDrawableTintBlendMode | 0x1b) << 1)
                            - (setCompoundDrawableTintBlendMode ^ 0x1b);
                    BlockCipherOps.setX = i7 % 128;
                    int i8 = i7 % 2;
                    // Byte offsets run 0, 7, …, 49 and limb indices 0, 2, …, 14, so bytes needs at
                    // least 56 entries and limbs at least 16. Key + mask is 14 in every call.
                    setX(new Object[]{bytes, zero, limbs, zero}, 485872810, -485872796, 0);
                    setX(new Object[]{bytes, Integer.valueOf(7), limbs, Integer.valueOf(2)}, 485872810, -485872796, 7);
                    setX(new Object[]{bytes, fourteen, limbs, Integer.valueOf(4)}, 485872810, -485872796, 14);
                    setX(new Object[]{bytes, Integer.valueOf(21), limbs, Integer.valueOf(6)}, 485872810, -485872796, 21);
                    setX(new Object[]{bytes, twentyEight, limbs, Integer.valueOf(8)}, 485872810, -485872796, 28);
                    setX(new Object[]{bytes, Integer.valueOf(35), limbs, Integer.valueOf(10)}, 485872810, -485872796, 35);
                    setX(new Object[]{bytes, Integer.valueOf(42), limbs, Integer.valueOf(12)}, 485872810, -485872796, 42);
                    setX(new Object[]{bytes, Integer.valueOf(49), limbs, fourteen}, 485872810, -485872796, 49);
                    int setCompoundDrawableTintBlendMode1 = BlockCipherOps.setCompoundDrawableTintBlendMode;
                    int i9 = setCompoundDrawableTintBlendMode1 & 0x15;
                    // setX ends as setCompoundDrawableTintBlendMode + 0x15 (21), still odd.
                    int i10 = ((setCompoundDrawableTintBlendMode1 ^ 0x15 | i9) << 1)
                            - ~-((setCompoundDrawableTintBlendMode1 | 0x15) & ~i9) - 1;
                    BlockCipherOps.setX = i10 % 128;
                    int i11 = i10 % 2;
                    break;
                }
            case 7:
                // Sum 7: Boolean.TRUE exactly when all sixteen limbs of args[0] are zero.
                return gateCheck(args);
            case 8:
                // Sum 8: the low three bytes of a value, stored little-endian.
                return storeBytes(args);
            case 9:
                // Sum 9: the square of the sixteen input limbs with interleaved carries.
                return mixBlock(args);
            case 10:
                {
                    // Copies the 16 limbs of the first array into the second, starting at the given offset.
                    int[] source = (int[]) args[0];
                    int[] dest = (int[]) args[1];
                    int offset = ((Number) args[2]).intValue();
                    // setX becomes setCompoundDrawableTintBlendMode + 35, odd.
                    // setCompoundDrawableTintBlendMode then becomes setX + 57, even.
                    int setCompoundDrawableTintBlendMode = BlockCipherOps.setCompoundDrawableTintBlendMode;
                    int i7 = ((setCompoundDrawableTintBlendMode | 0x24) << 1)
                            - (setCompoundDrawableTintBlendMode ^ 0x24) - 0 - 1;
                    int i8 = i7 % 128;
                    BlockCipherOps.setX = i8;
                    int i9 = i7 % 2;
                    int i10 = (i8 ^ 0x3a) + ((i8 & 0x3a) << 1) - 1;
                    BlockCipherOps.setCompoundDrawableTintBlendMode = i10 % 128;
                    int i11 = i10 % 2;
                    int i12 = 0;
                    // Exactly sixteen limbs are copied. source is read at 0..15, and dest needs at
                    // least offset + 16 entries.
                    while ((i12 < 16 ? 1 : 0) != 0) {
                        int setX = BlockCipherOps.setX;
                        // i15 is setX + 0x63 (99). setX is odd, so i15 is even on every iteration
                        // and the test below stays false, giving the plain one-step copy.
                        int i13 = (setX ^ 0x63 | setX & 0x63) << 1;
                        int i14 = -(~setX & 0x63 | setX & ~0x63);
                        int i15 = (i13 & i14) + (i14 | i13);
                        BlockCipherOps.setCompoundDrawableTintBlendMode = i15 % 128;
                        if ((i15 % 2 != 0 ? 0 : 1) != 1) {
                            int i16 = offset & i12;
                            dest[(~i16 & (offset | i12)) - ~-(-(i16 << 1)) - 1] = source[i12];
                            i12 += 44;
                            i12--;
                            continue;
                        }
                        // (~i12 & offset | ~offset & i12) is offset ^ i12, and adding twice offset
                        // & i12 gives offset + i12. With offset 16, source[3] goes to dest[19].
                        dest[(~i12 & offset | ~offset & i12) + ((offset & i12) << 1)] = source[i12];
                        i12++;
                    }
                    int setCompoundDrawableTintBlendMode1 = BlockCipherOps.setCompoundDrawableTintBlendMode;
                    int i13 = setCompoundDrawableTintBlendMode1 & 0x7b;
                    int i14 = ((setCompoundDrawableTintBlendMode1 | 0x7b) & ~i13) + (i13 << 1);
                    BlockCipherOps.setX = i14 % 128;
                    int i15 = i14 % 2;
                    break;
                }
            case 11:
                return zeroMask(args);
            case 12:
                {
                    // Case 12 stores a 32-bit value into four bytes starting at offset.
                    int value = ((Number) args[0]).intValue();
                    byte[] bytes = (byte[]) args[1];
                    int offset = ((Number) args[2]).intValue();
                    int setCompoundDrawableTintBlendMode = BlockCipherOps.setCompoundDrawableTintBlendMode;
                    int i7 = setCompoundDrawableTintBlendMode & 0x3b;
                    // i8 is setCompoundDrawableTintBlendMode + 0x3b (59), odd because that field
                    // is even. The test is therefore false and the else branch runs.
                    int i8 = i7 + (setCompoundDrawableTintBlendMode ^ 0x3b | i7);
                    int i9 = i8 % 128;
                    BlockCipherOps.setX = i9;
                    if ((i8 % 2 == 0 ? 0 : 1) != 1) {
                        bytes[offset] = (byte) value;
                        int i10 = offset & 0x99;
                        int i11 = offset ^ 0x99 | i10;
                        int i12 = (i10 ^ i11) + ((i11 & i10) << 1);
                        int i13 = (i12 & 0x1f | ~i12 & ~0x1f) - ~-(-((i12 & ~0x1f) << 1)) - 1;
                        int i14 = value & ~0x61;
                        bytes[i13] = (byte) (i14 - ~-(-(value ^ 0xffffff9e | i14)) - 1);
                        int i15 = (i13 & 0xb1) + (i13 | 0xb1);
                        int i16 = ~i15 + ((i15 & ~0) << 1) - 116 - 1;
                        bytes[i16] = (byte) (value % 50);
                        int i17 = (i16 & 0x78) + (i16 | 0x78) - 1;
                        bytes[(i17 & 0x26 | ~i17 & ~0x26) + ((i17 & ~0x26) << 1)] = (byte) (value << 83);
                    } else {
                        // Stores the value little-endian in four bytes.
                        bytes[offset] = (byte) value;
                        // The index terms reduce to plain offsets. i12 is offset − 0x77 (adding x
                        // & ~0x76 and x | ~0x76 gives x + ~0x76), and adding 0x78 makes i16 offset
                        // + 1. i17 is i16 + 0x6e − 109, i.e. offset + 2. Worked example: offset 10
                        // and value 0x04030201 write 01 02 03 04 into bytes 10 to 13.
                        int i10 = offset & ~0x76;
                        int i11 = offset ^ 0xffffff89 | i10;
                        int i12 = (i10 ^ i11) + ((i11 & i10) << 1);
                        int i13 = i12 & 0x78;
                        int i14 = (i12 | 0x78) & ~i13;
                        int i15 = i13 << 1;
                        int i16 = ((i14 | i15) << 1) - (i15 ^ i14);
                        bytes[i16] = (byte) (value >>> 8);
                        int i17 = (i16 ^ 0x6e) + ((i16 & 0x6e) << 1) - 108 - 1;
                        bytes[i17] = (byte) (value >>> 16);
                        bytes[i17 + 1] = (byte) (value >>> 24);
                    }
                    // setCompoundDrawableTintBlendMode becomes setX + 0x27 (39), even again.
                    int i10 = ((i9 ^ 0x27 | i9 & 0x27) << 1) - ~-(i9 & ~0x27 | ~i9 & 0x27) - 1;
                    BlockCipherOps.setCompoundDrawableTintBlendMode = i10 % 128;
                    int i11 = i10 % 2;
                    break;
                }
            case 13:
                // Sum 13: three bytes read as an unsigned 24-bit value.
                return readInt24LittleEndian(args);
            case 14:
                {
                    // Case 14 is the reading counterpart of case 5: seven bytes at offset become
                    // limbs[index] and the limb after it.
                    byte[] bytes = (byte[]) args[0];
                    int offset = ((Number) args[1]).intValue();
                    int[] limbs = (int[]) args[2];
                    int index = ((Number) args[3]).intValue();
                    int setCompoundDrawableTintBlendMode = BlockCipherOps.setCompoundDrawableTintBlendMode;
                    int i7 = setCompoundDrawableTintBlendMode & 0x51;
                    // setX becomes setCompoundDrawableTintBlendMode + 0x51 (81), odd.
                    int i8 = i7 - ~(setCompoundDrawableTintBlendMode ^ 0x51 | i7) - 1;
                    BlockCipherOps.setX = i8 % 128;
                    int i9 = i8 % 2;
                    // Key + mask is 18: the four bytes at offset as a little-endian int.
                    int low = ((Integer) setX(new Object[]{bytes, Integer.valueOf(offset)}, 1855065900,
                            -1855065882, offset)).intValue();
                    // The weighted terms from here give the offset of the next three bytes, offset
                    // + 4. Worked example: offset 0 yields i35 = 924 and i54 = −920, so i58 = 4.
                    int i10 = offset * 185;
                    int i11 = ~0x2db & i10;
                    int i12 = -(-(i10 | 0xfffffd24));
                    int i13 = (i11 ^ i12) + ((i12 & i11) << 1);
                    int i14 = (offset | 0xfffffffb) * -368;
                    int i15 = i13 & i14;
                    int i16 = -(-(i14 ^ i13 | i15));
                    int i17 = (i15 ^ i16) + ((i16 & i15) << 1);
                    int i18 = offset & ~0;
                    int i19 = ~i18;
                    int i20 = i18 & 0 | i19 & ~0;
                    int i21 = ~offset;
                    int i22 = i21 | i18;
                    int i23 = i20 & i22;
                    int i24 = i23 & 4 | i23 ^ 4;
                    int i25 = offset & 0;
                    int i26 = offset | 0xffffffff;
                    int i27 = i19 & i26;
                    int i28 = ~i27;
                    int i29 = i27 & ~0;
                    int i30 = i25 ^ i29 | i25 & i29;
                    int i31 = i19;
                    int i32 = i21;
                    int i33 = (~i30 & i24 | ~i24 & i30 | i24 & i30) * 184;
                    int i34 = i17 - ~-((i33 | 0xffffffff) & ~(i33 & ~0)) - 1;
                    int i35 = (i34 & ~0) + (i34 | 0xffffffff);
                    int i36 = i20 & i26;
                    int i37 = ~4 & i36;
                    int i38 = (i36 | 0xfffffffb) & ~i37;
                    int i39 = i38 & i37 | i38 ^ i37;
                    int i40 = ~i39 & ~0 | i39 & 0;
                    int i41 = (i18 | 0xffffffff) & ~(i18 & ~0) & i22;
                    int i42 = i41 & ~4 | ~i41 & 4;
                    int i43 = i41 & 4;
                    int i44 = i43 & i42 | i42 ^ i43;
                    int i45 = ~i44 & ~0 | i44 & 0;
                    int i46 = i40 & i45;
                    int i47 = (i45 | i40) & ~i46;
                    int i48 = i47 & i46 | i47 ^ i46;
                    int i49 = offset ^ 4;
                    int i50 = offset & 4;
                    int i51 = i49 & i50 | i49 ^ i50;
                    int i52 = i51 & ~0;
                    int i53 = (~i51 | i52) & (~(i52 & ~0) & (i52 | 0xffffffff));
                    int i54 = -(-((i48 & i53 | i48 ^ i53) * 184));
                    int i55 = i35 ^ i54;
                    int i56 = (i54 & i35 | i55) << 1;
                    int i57 = -i55;
                    int i58 = (i56 ^ i57) + ((i56 & i57) << 1);
                    // Key + mask is 13: the bytes at offset + 4 to offset + 6 as an unsigned
                    // 24-bit value.
                    int high = ((Integer) setX(new Object[]{bytes, Integer.valueOf(i58)}, 1349121503, -1349121490,
                            i58)).intValue();
                    // The low 28 bits of the first int form limb index. Its top four bits start
                    // the next limb.
                    limbs[index] = 0xfffffff & low;
                    // The index computed from here is the next limb, index + 1, matching the
                    // layout case 5 writes.
                    int i59 = -(-(index * 713));
                    int i60 = 0xfffffd39 ^ i59;
                    int i61 = -(-((i59 & ~0x2c6) << 1));
                    int i62 = (i60 & i61) + (i61 | i60);
                    int i63 = index & 0;
                    int i64 = ~index;
                    int i65 = i64 & ~0;
                    int i66 = i63 | i65;
                    int i67 = i66 & 1;
                    int i68 = (i66 | 1) & ~i67;
                    int i69 = i68 & i67 | i68 ^ i67;
                    int i70 = i69 & ~0;
                    int i71 = (~i69 | i70) & (i70 & 0 | ~i70 & ~0);
                    int i72 = offset & 0;
                    int i73 = i72 & i29 | i72 ^ i29;
                    int i74 = i73 & ~1 | ~i73 & 1;
                    int i75 = i73 & 1;
                    int i76 = i75 & i74 | i74 ^ i75;
                    int i77 = i76 & ~0;
                    int i78 = (i76 | 0xffffffff) & (~i77 & ~0 | i77 & 0);
                    int i79 = i71 ^ i78;
                    int i80 = i71 & i78;
                    int i81 = i62 + (i80 & i79 | i79 ^ i80) * -712;
                    int i82 = i64 & i27 | (i64 & i28 | ~i64 & i27);
                    int i83 = i82 & 1;
                    int i84 = (i82 | 1) & ~i83;
                    int i85 = i84 & i83 | i84 ^ i83;
                    int i86 = i85 & 0;
                    int i87 = (~i85 & ~0 | i85 & 0) & ~0;
                    int i88 = i87 & i86 | i86 ^ i87;
                    int i89 = index & 1;
                    int i90 = (index | 1) & ~i89;
                    int i91 = i90 & i89 | i90 ^ i89;
                    int i92 = ~(offset & i91 | (i91 & i32 | ~i91 & offset));
                    int i93 = (i92 & i88 | i88 ^ i92) * -712;
                    int i94 = -((i93 | 0xffffffff) & ~(i93 & ~0));
                    int i95 = ((i81 | i94) << 1) - (i94 ^ i81) - 1;
                    int i96 = i63 ^ i65 | i63 & i65;
                    int i97 = i31 & i22;
                    int i98 = i97 ^ 1;
                    int i99 = i97 & 1;
                    int i100 = i99 & i98 | i98 ^ i99;
                    int i101 = i100 & 0;
                    int i102 = (~i100 & ~0 | i101) & ~0;
                    int i103 = i102 & i101 | i101 ^ i102;
                    int i104 = ~i103 & i96 | ~i96 & i103;
                    int i105 = i96 & i103;
                    int i106 = (i105 & i104 | i104 ^ i105) * 712;
                    int i107 = i95 | i106;
                    // Worked example: bytes 67 45 23 e1 cd ab 89 give low 0xe1234567 and high
                    // 0x89abcd. Limb index becomes 0x1234567 and the next limb 0xe | 0x89abcd0 =
                    // 0x89abcde, which undoes the example in case 5.
                    int i108 = low >>> 28;
                    int i109 = high << 4;
                    limbs[(i107 << 1) - (~(i106 & i95) & i107)] = i108 & i109 | i108 ^ i109;
                    // setCompoundDrawableTintBlendMode becomes setX + 0x3b, even.
                    int setX = BlockCipherOps.setX;
                    int i110 = setX & 0x3b;
                    int i111 = i110 + (setX ^ 0x3b | i110);
                    BlockCipherOps.setCompoundDrawableTintBlendMode = i111 % 128;
                    int i112 = i111 % 2;
                    break;
                }
            case 15:
                {
                    // Case 15 adds one to limbs[0] and leaves the other limbs as they are.
                    int[] limbs = (int[]) args[0];
                    int setX = BlockCipherOps.setX;
                    int i7 = setX ^ 0x35;
                    // setCompoundDrawableTintBlendMode becomes setX + 0x35 (53), even.
                    int i8 = ((setX & 0x35 | i7) << 1) - ~-i7 - 1;
                    BlockCipherOps.setCompoundDrawableTintBlendMode = i8 % 128;
                    int i9 = i8 % 2;
                    int i10 = limbs[0];
                    int i11 = (int) System.currentTimeMillis();
                    // i13 is −375·(limbs[0] + 1), because adding x & ~0x176 and x | ~0x176 gives x
                    // + ~0x176. The 376-weighted terms built from limbs[0] and the clock value i11
                    // bring the total to limbs[0] + 1. Worked example: limbs[0] = 0 ends at 1 for
                    // both parities of the clock value.
                    int i12 = i10 * -375;
                    int i13 = (~0x176 & i12) + (i12 | 0xfffffe89);
                    int i14 = ~(i10 & ~0) & (i10 | 0xffffffff);
                    int i15 = ~1 & i14;
                    int i16 = (i14 | 0xfffffffe) & ~i15 | i15;
                    int i17 = i16 & ~0;
                    int i18 = (~i16 | i17) & (~(i17 & ~0) & (i17 | 0xffffffff));
                    int i19 = ~i11;
                    int i20 = ~i18 & i11 | i18 & i19;
                    int i21 = i18 & i11;
                    int i22 = i21 & i20 | i20 ^ i21;
                    int i23 = i10 & 1;
                    int i24 = ~i23 & (i10 | 1);
                    int i25 = i24 & i23 | i24 ^ i23;
                    int i26 = i25 & 0;
                    int i27 = (i25 | 0xffffffff) & ~(i25 & ~0) & ~0;
                    int i28 = i27 & i26 | i26 ^ i27;
                    int i29 = i22 & i28;
                    int i30 = (i22 | i28) & ~i29;
                    int i31 = -(-((i30 & i29 | i30 ^ i29) * 376));
                    int i32 = i13 & i31;
                    int i33 = ((i31 | i13) & ~i32) - ~(i32 << 1) - 1;
                    int i34 = ~(i11 & ~0) & (i11 | 0xffffffff);
                    int i35 = i34 & 1;
                    int i36 = ~i35 & (i34 | 1);
                    int i37 = i36 & i35 | i36 ^ i35;
                    int i38 = i37 & ~0;
                    int i39 = (i37 | 0xffffffff) & (~i38 & ~0 | i38 & 0);
                    int i40 = ~(i23 | i10 ^ 1);
                    int i41 = i39 & i40;
                    int i42 = (i40 | i39) & ~i41;
                    int i43 = -(-((i42 & i41 | i42 ^ i41) * -376));
                    int i44 = (i33 ^ i43) + ((i33 & i43) << 1);
                    int i45 = ~1 & i19 | i11 & 1;
                    int i46 = i11 & ~1;
                    int i47 = i46 & i45 | i45 ^ i46;
                    int i48 = i47 & 0;
                    int i49 = (i47 | 0xffffffff) & ~(i47 & ~0) & ~0;
                    int i50 = i49 & i48 | i48 ^ i49;
                    int i51 = (i50 & i10 | i10 ^ i50) * 376;
                    int i52 = (i44 | i51) << 1;
                    int i53 = -(i51 ^ i44);
                    // No carry follows, so limbs[0] = 0xfffffff becomes 0x10000000. A caller that
                    // needs 28-bit limbs has to run a carry pass afterwards.
                    limbs[0] = (i52 ^ i53) + ((i53 & i52) << 1);
                    int setX1 = BlockCipherOps.setX;
                    int i54 = setX1 & 0x59;
                    int i55 = -(-(setX1 ^ 0x59 | i54));
                    int i56 = (i54 & i55) + (i55 | i54);
                    BlockCipherOps.setCompoundDrawableTintBlendMode = i56 % 128;
                    int i57 = i56 % 2;
                    break;
                }
            case 16:
                {
                    // Fixed chain of repeated squarings and multiplications of the first value, ending in the second.
                    int[] base = (int[]) args[0];
                    // Case 16 raises base to the power 2^446 − 2^222 − 1, using squaring (key +
                    // mask 9), repeated squaring (17) and multiplication (22). Each onesN buffer
                    // ends up holding base^(2^N − 1).
                    int[] out = (int[]) args[1];
                    // setX becomes setCompoundDrawableTintBlendMode + 75, odd.
                    int i7 = BlockCipherOps.setCompoundDrawableTintBlendMode + 76 - 0 - 1;
                    BlockCipherOps.setX = i7 % 128;
                    int i8 = i7 % 2;
                    // ones2: base squared times base is base^3 = base^(2^2 − 1).
                    int[] ones2 = (int[]) setX(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
                    setX(new Object[]{base, ones2}, -1610096567, 1610096576, (int) System.currentTimeMillis());
                    setX(new Object[]{base, ones2, ones2}, 523572158, -523572136, (int) System.currentTimeMillis());
                    // ones3: ones2 squared is base^6, and times base gives base^7.
                    int[] ones3 = (int[]) setX(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
                    setX(new Object[]{ones2, ones3}, -1610096567, 1610096576, (int) System.currentTimeMillis());
                    setX(new Object[]{base, ones3, ones3}, 523572158, -523572136, (int) System.currentTimeMillis());
                    int[] ones6 = (int[]) setX(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
                    // ones6: ones3 squared three times is base^56, and times ones3 (base^7) gives
                    // base^63 = base^(2^6 − 1).
                    setX(new Object[]{ones3, three, ones6}, 10921761, -10921744, 3);
                    setX(new Object[]{ones3, ones6, ones6}, 523572158, -523572136, (int) System.currentTimeMillis());
                    int[] ones9 = (int[]) setX(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
                    // ones9: 63·2^3 + 7 = 511 = 2^9 − 1.
                    setX(new Object[]{ones6, three, ones9}, 10921761, -10921744, 3);
                    setX(new Object[]{ones3, ones9, ones9}, 523572158, -523572136, (int) System.currentTimeMillis());
                    int[] ones18 = (int[]) setX(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
                    // ones18: nine squarings of ones9 times ones9 give (2^9 − 1)·2^9 + 2^9 − 1 =
                    // 2^18 − 1.
                    setX(new Object[]{ones9, Integer.valueOf(9), ones18}, 10921761, -10921744, 9);
                    setX(new Object[]{ones9, ones18, ones18}, 523572158, -523572136, (int) System.currentTimeMillis());
                    int[] ones19 = (int[]) setX(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
                    // ones19: ones18 squared once times base gives 2^19 − 1.
                    setX(new Object[]{ones18, ones19}, -1610096567, 1610096576, (int) System.currentTimeMillis());
                    setX(new Object[]{base, ones19, ones19}, 523572158, -523572136, (int) System.currentTimeMillis());
                    int[] ones37 = (int[]) setX(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
                    // ones37: 18 squarings of ones19 times ones18 give (2^19 − 1)·2^18 + 2^18 − 1
                    // = 2^37 − 1.
                    setX(new Object[]{ones19, Integer.valueOf(18), ones37}, 10921761, -10921744, 18);
                    setX(new Object[]{ones18, ones37, ones37}, 523572158, -523572136, (int) System.currentTimeMillis());
                    int[] ones74 = (int[]) setX(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
                    // ones74 doubles ones37 in the same way. ones111 squares ones74 37 times and
                    // multiplies by ones37: 2^111 − 1.
                    setX(new Object[]{ones37, Integer.valueOf(37), ones74}, 10921761, -10921744, 37);
                    setX(new Object[]{ones37, ones74, ones74}, 523572158, -523572136, (int) System.currentTimeMillis());
                    int[] ones111 = (int[]) setX(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
                    setX(new Object[]{ones74, Integer.valueOf(37), ones111}, 10921761, -10921744, 37);
                    setX(new Object[]{ones37, ones111, ones111}, 523572158, -523572136, (int) System.currentTimeMillis());
                    int[] ones222 = (int[]) setX(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
                    // ones222 squares ones111 111 times and multiplies by ones111: 2^222 − 1.
                    setX(new Object[]{ones111, Integer.valueOf(111), ones222}, 10921761, -10921744, 111);
                    setX(new Object[]{ones111, ones222, ones222}, 523572158, -523572136, (int) System.currentTimeMillis());
                    int[] ones223 = (int[]) setX(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
                    // ones223: ones222 squared once times base gives 2^223 − 1.
                    setX(new Object[]{ones222, ones223}, -1610096567, 1610096576, (int) System.currentTimeMillis());
                    setX(new Object[]{base, ones223, ones223}, 523572158, -523572136, (int) System.currentTimeMillis());
                    int[] tail = (int[]) setX(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
                    // tail: ones223 squared 223 times has exponent (2^223 − 1)·2^223 = 2^446 −
                    // 2^223.
                    setX(new Object[]{ones223, Integer.valueOf(223), tail}, 10921761, -10921744, 223);
                    // out = tail times ones222, exponent 2^446 − 2^223 + 2^222 − 1 = 2^446 − 2^222
                    // − 1. Only this last call writes out, after base's last use, so out may be
                    // the same array as base.
                    setX(new Object[]{tail, ones222, out}, 523572158, -523572136, (int) System.currentTimeMillis());
                    // i9 − 1 is setX + 97, so setCompoundDrawableTintBlendMode ends even.
                    int i9 = BlockCipherOps.setX + 99 - 1;
                    int i10 = ~i9 + ((i9 & ~0) << 1);
                    BlockCipherOps.setCompoundDrawableTintBlendMode = i10 % 128;
                    int i11 = i10 % 2;
                    break;
                }
            case 17:
                // Sum 17: repeated squaring, see applyRepeatedly.
                return applyRepeatedly(args);
            case 18:
                // Sum 18: four bytes read little-endian as an int.
                return readInt32LittleEndian(args);
            case 19:
                // Sum 19: the checked routine in computeAndCopyIfValid.
                return computeAndCopyIfValid(args);
            case 20:
                // Sum 20: one carry pass with an extra addend, see foldTopAndCarry.
                return foldTopAndCarry(args);
            case 21:
                {
                    // Case 21 writes limbs 16 to 31 as 56 bytes from offset on, two limbs per
                    // seven bytes through case 5 (key + mask 5). args[0] must therefore hold at
                    // least 32 ints and bytes at least offset + 56.
                    int[] limbs = (int[]) args[0];
                    byte[] bytes = (byte[]) args[1];
                    int offset = ((Number) args[2]).intValue();
                    int setCompoundDrawableTintBlendMode = BlockCipherOps.setCompoundDrawableTintBlendMode;
                    int i7 = setCompoundDrawableTintBlendMode & 7;
                    int i8 = -(-(setCompoundDrawableTintBlendMode | 7));
                    // (T & 7) + (T | 7) is T + 7, so setX becomes setCompoundDrawableTintBlendMode
                    // + 7, odd.
                    int i9 = (i7 ^ i8) + ((i8 & i7) << 1);
                    BlockCipherOps.setX = i9 % 128;
                    int i10 = i9 % 2;
                    // First pair, limbs 16 and 17, at offset itself.
                    setX(new Object[]{limbs, Integer.valueOf(16), bytes, Integer.valueOf(offset)}, -2036271890, 2036271895,
                            16);
                    // The offset for limbs 18 and 19 reduces to offset + 7. Worked example: offset
                    // 0 gives i24 = −6909 and i71 = 6916, which sum to 7.
                    int i11 = -(-(offset * 989));
                    int i12 = (0xffffc9ff ^ i11) + ((i11 & ~0x3600) << 1);
                    int i13 = 0xfffffff8 ^ offset;
                    int i14 = ~7 & offset;
                    int i15 = i14 & i13 | i13 ^ i14;
                    int i16 = i15 & 0;
                    int i17 = (~i15 & ~0 | i15 & 0) & ~0;
                    int i18 = i17 & i16 | i16 ^ i17;
                    int i19 = ~offset;
                    int i20 = (i18 & offset | (~i18 & offset | i18 & i19)) * 988;
                    int i21 = i12 & i20;
                    int i22 = (i20 | i12) & ~i21;
                    int i23 = -(-(i21 << 1));
                    int i24 = ((i22 | i23) << 1) - (i22 ^ i23);
                    int i25 = offset & 0;
                    int i26 = offset & 0;
                    int i27 = i19 & ~0 | i26;
                    int i28 = ~i27;
                    int i29 = i27 & ~0;
                    int i30 = i25 & i29 | i25 ^ i29;
                    int i31 = i30 & ~7 | ~i30 & 7;
                    int i32 = i30 & 7;
                    int i33 = i32 & i31 | i31 ^ i32;
                    int i34 = i33 & 0;
                    int i35 = (i33 | 0xffffffff) & ~(i33 & ~0) & ~0;
                    int i36 = i19 & 7;
                    int i37 = ~i36 & (i19 | 7);
                    int i38 = i36 & i37 | i37 ^ i36;
                    int i39 = (i35 & i34 | i34 ^ i35 | (i38 | 0xffffffff) & ~(i38 & ~0)) * -1976;
                    int i40 = (~i39 & i24 | ~i24 & i39) + ((i39 & i24) << 1);
                    int i41 = ~7 & offset;
                    int i42 = (0xfffffff8 | offset) & ~i41;
                    int i43 = i42 & i41 | i42 ^ i41;
                    int i44 = i43 & 0;
                    int i45 = (~i43 & ~0 | i43 & 0) & ~0;
                    int i46 = i45 & i44 | i44 ^ i45;
                    int i47 = offset & ~0;
                    int i48 = ~i47;
                    int i49 = offset | 0xffffffff;
                    int i50 = i48 & i49;
                    int i51 = i50 ^ offset | i50 & offset;
                    int i52 = i51 & 0;
                    int i53 = (i52 | ~i51 & ~0) & ~0;
                    int i54 = i52 ^ i53 | i52 & i53;
                    int i55 = i26;
                    int i56 = ~i46 & i54 | ~i54 & i46;
                    int i57 = i54 & i46;
                    int i58 = i57 & i56 | i56 ^ i57;
                    int i59 = i19 | i47;
                    int i60 = i48 & i59;
                    int i61 = i60 & offset;
                    int i62 = i28;
                    int i63 = ~i61 & (i60 | offset) | i61;
                    int i64 = i63 & 0;
                    int i65 = i61;
                    int i66 = ~(i63 & ~0) & (i63 | 0xffffffff) & ~0;
                    int i67 = i64 & i66 | i64 ^ i66;
                    int i68 = i60;
                    int i69 = ~i58 & i67 | ~i67 & i58;
                    int i70 = i58 & i67;
                    int i71 = (i70 & i69 | i69 ^ i70) * 988;
                    int i72 = ~i71 & i40 | ~i40 & i71;
                    int i73 = (i71 & i40) << 1;
                    setX(new Object[]{limbs, Integer.valueOf(18), bytes, Integer.valueOf((i72 ^ i73) + ((i73 & i72) << 1))},
                            -2036271890, 2036271895, 18);
                    int i74 = offset * -163;
                    int i75 = 0x906 ^ i74;
                    int i76 = ((i74 & 0x906 | i75) << 1) - ~-i75 - 1;
                    int i77 = ~(i47 & ~0) & (i47 | 0xffffffff) & i59;
                    int i78 = i77 & offset;
                    int i79 = ~i78 & (i77 | offset);
                    int i80 = i78 & i79 | i79 ^ i78;
                    int i81 = i80 & ~0;
                    int i82 = (~i80 | i81) & (~(i81 & ~0) & (i81 | 0xffffffff));
                    int i83 = i82 ^ 0xe;
                    int i84 = i82 & 0xe;
                    int i85 = (i84 & i83 | i83 ^ i84) * -328;
                    int i86 = i76 & i85;
                    int i87 = i76 ^ i85 | i86;
                    int i88 = (i86 & i87) + (i87 | i86);
                    int i89 = i19 & 0xe | offset & ~0xe;
                    int i90 = offset & 0xe;
                    int i91 = (i89 & i90 | i89 ^ i90) * 164;
                    int i92 = i88 & i91;
                    int i93 = i92 - ~-(-(i91 ^ i88 | i92)) - 1;
                    int i94 = ~0xe & i27;
                    int i95 = (0xfffffff1 | i27) & ~i94;
                    int i96 = i95 & i94 | i95 ^ i94;
                    int i97 = (i96 | 0xffffffff) & ~(i96 & ~0);
                    int i98 = i19 ^ offset | i19 & offset;
                    int i99 = i98 & 0 | ~i98 & ~0;
                    int i100 = i97 & i99;
                    int i101 = i59;
                    int i102 = (i97 | i99) & ~i100;
                    int i103 = i102 & i100 | i102 ^ i100;
                    int i104 = i47 & 0 | i48 & ~0;
                    int i105 = i104 & i49;
                    int i106 = i105 & 0xe;
                    int i107 = (i105 | 0xe) & ~i106;
                    int i108 = i107 & i106 | i107 ^ i106;
                    int i109 = i108 ^ offset;
                    int i110 = i108 & offset;
                    int i111 = i110 & i109 | i109 ^ i110;
                    int i112 = i111 & ~0;
                    int i113 = (~i111 | i112) & (i112 & 0 | ~i112 & ~0);
                    int i114 = i103 ^ i113;
                    int i115 = i103 & i113;
                    int i116 = -(-((i115 & i114 | i114 ^ i115) * 164));
                    int i117 = ~i116 & i93 | ~i93 & i116;
                    int i118 = -(-((i116 & i93) << 1));
                    // Limbs 20 and 21 go seven bytes further on. The weighted terms built from i76
                    // and i93 give that offset.
                    setX(new Object[]{limbs, Integer.valueOf(20), bytes,
                            Integer.valueOf(((i117 | i118) << 1) - (i118 ^ i117))}, -2036271890, 2036271895, 20);
                    // For limbs 22 and 23, twice (offset | 0x15) minus (offset ^ 0x15) is offset +
                    // 21, three seven-byte steps in.
                    int i119 = offset & 0x15;
                    int i120 = (offset ^ 0x15 | i119) << 1;
                    int i121 = -(~i119 & (offset | 0x15));
                    setX(new Object[]{limbs, Integer.valueOf(22), bytes,
                            Integer.valueOf((i120 ^ i121) + ((i120 & i121) << 1))}, -2036271890, 2036271895, 22);
                    int i122 = -(-(offset * -445));
                    int i123 = ~0x30ab & i122;
                    int i124 = -(-(i122 ^ 0xffffcf54 | i123));
                    int i125 = ((i123 | i124) << 1) - (i124 ^ i123);
                    int i126 = offset & 0;
                    int i127 = i126 | i29;
                    int i128 = ~i127 & ~0x1c | i127 & 0x1c;
                    int i129 = i127 & ~0x1c;
                    int i130 = i129 & i128 | i128 ^ i129;
                    int i131 = (i130 | 0xffffffff) & ~(i130 & ~0);
                    int i132 = i77 & i77;
                    int i133 = i132 | ~i132 & (i77 | i77);
                    int i134 = (i133 | 0xffffffff) & ~(i133 & ~0);
                    int i135 = ~i134 & i131 | ~i131 & i134;
                    int i136 = i131 & i134;
                    int i137 = -(-((i136 & i135 | i135 ^ i136) * 446));
                    int i138 = ~i137 & i125 | ~i125 & i137;
                    int i139 = (i125 & i137) << 1;
                    int i140 = (i138 & i139) + (i139 | i138);
                    int i141 = ~0x1c & i19 | offset & 0x1c;
                    int i142 = ~0x1c & offset;
                    int i143 = i141 & i142 | i141 ^ i142;
                    int i144 = ~i143 & ~0 | i143 & 0;
                    int i145 = i50 & ~0;
                    int i146 = i126 & i145 | i126 ^ i145;
                    int i147 = i146 | 0x1c;
                    int i148 = i147 & i19 | ~i147 & offset;
                    int i149 = i147 & offset;
                    int i150 = i149 & i148 | i148 ^ i149;
                    int i151 = ~i150 & ~0 | i150 & 0;
                    int i152 = (i144 & i151 | (~i151 & i144 | ~i144 & i151)) * 446;
                    int i153 = i140 & i152;
                    int i154 = i140 | i152;
                    int i155 = (i153 ^ i154) + ((i154 & i153) << 1);
                    int i156 = ~0x1c & i77;
                    int i157 = (0xffffffe3 | i77) & ~i156;
                    int i158 = i157 & i156 | i157 ^ i156;
                    int i159 = ((i158 | 0xffffffff) & ~(i158 & ~0)) * 446;
                    int i160 = i155 & i159;
                    int i161 = -(-(i159 ^ i155 | i160));
                    setX(new Object[]{limbs, Integer.valueOf(24), bytes,
                            Integer.valueOf((i160 ^ i161) + ((i161 & i160) << 1))}, -2036271890, 2036271895, 24);
                    int i162 = -(-(offset * 503));
                    int i163 = ~0x447e & i162;
                    int i164 = -(-(i162 ^ 0xffffbb81 | i163));
                    int i165 = (i163 ^ i164) + ((i164 & i163) << 1);
                    int i166 = i27 & i19 | offset & i62;
                    int i167 = i27 & offset;
                    int i168 = i166 & i167 | i166 ^ i167;
                    int i169 = i168 & 0;
                    int i170 = (~i168 & ~0 | i169) & ~0;
                    int i171 = i170 & i169 | i169 ^ i170;
                    int i172 = offset & 0x23;
                    int i173 = ~i172 & (offset | 0x23);
                    int i174 = i172 & i173 | i173 ^ i172;
                    int i175 = i174 & 0;
                    int i176 = ~i174 & ~0;
                    int i177 = i176 & i175 | i175 ^ i176;
                    int i178 = ~i177 & i171 | ~i171 & i177;
                    int i179 = i171 & i177;
                    int i180 = (i179 & i178 | i178 ^ i179) * -502;
                    int i181 = -((i180 | 0xffffffff) & ~(i180 & ~0));
                    int i182 = (i165 & i181) + (i181 | i165) - 1;
                    int i183 = i55 ^ i29 | i55 & i29;
                    int i184 = i183 & i77 | i77 ^ i183;
                    int i185 = ~(i184 & 0x23 | i184 ^ 0x23) * -502;
                    int i186 = i182 & i185;
                    int i187 = ((i185 | i182) & ~i186) + (i186 << 1);
                    int i188 = 0xffffffdc | offset;
                    int i189 = (i188 | 0xffffffff) & ~(i188 & ~0) & ~0 | i188 & 0;
                    int i190 = ~i189 & i146 | ~i146 & i189;
                    int i191 = i146 & i189;
                    int i192 = -(-((i191 & i190 | i190 ^ i191) * 502));
                    int i193 = i187 & i192;
                    int i194 = (i187 ^ i192 | i193) << 1;
                    int i195 = -((i192 | i187) & ~i193);
                    setX(new Object[]{limbs, Integer.valueOf(26), bytes, Integer.valueOf((i194 & i195) + (i195 | i194))},
                            -2036271890, 2036271895, 26);
                    int i196 = offset * 965;
                    int i197 = -(~i196 & ~0 | i196 & 0);
                    int i198 = ((0xffff5e3e | i197) << 1) - (i197 ^ 0xffff5e3e);
                    int i199 = ((i198 | 0xffffffff) << 1) - ~i198;
                    int i200 = i68 & i19 | ~i68 & offset;
                    int i201 = i200 & i65 | i200 ^ i65;
                    int i202 = i201 & ~0;
                    int i203 = (~i201 | i202) & (i202 & 0 | ~i202 & ~0);
                    int i204 = ~0x2a & i203;
                    int i205 = (i203 | 0xffffffd5) & ~i204;
                    int i206 = -(-((i205 & i204 | i205 ^ i204) * -964));
                    int i207 = i199 & i206;
                    int i208 = (i199 | i206) & ~i207;
                    int i209 = i207 << 1;
                    int i210 = (i208 ^ i209) + ((i208 & i209) << 1);
                    int i211 = i104 & i101;
                    int i212 = i211 ^ i77 | i77 & i211;
                    int i213 = ~i212 & ~0 | i212 & 0;
                    int i214 = i211 & 0x2a | i211 ^ 0x2a;
                    int i215 = i214 & 0;
                    int i216 = (i214 | 0xffffffff) & ~(i214 & ~0) & ~0;
                    int i217 = i216 & i215 | i215 ^ i216;
                    int i218 = i213 ^ i217;
                    int i219 = i217 & i213;
                    int i220 = -(-((i219 & i218 | i218 ^ i219) * -964));
                    int i221 = i210 & i220;
                    setX(new Object[]{limbs, twentyEight, bytes, Integer.valueOf(i221 + (i220 ^ i210 | i221))}, -2036271890,
                            2036271895, 28);
                    // The last pair, limbs 30 and 31, is written at offset + 49 directly. Its
                    // seven bytes end at offset + 55.
                    setX(new Object[]{limbs, Integer.valueOf(30), bytes, Integer.valueOf(offset + 49)}, -2036271890,
                            2036271895, 30);
                    int setCompoundDrawableTintBlendMode1 = BlockCipherOps.setCompoundDrawableTintBlendMode;
                    int i222 = setCompoundDrawableTintBlendMode1 & 0x11;
                    // setX ends as setCompoundDrawableTintBlendMode + 0x11, odd.
                    int i223 = (setCompoundDrawableTintBlendMode1 | 0x11) & ~i222;
                    int i224 = -(-(i222 << 1));
                    int i225 = (i223 ^ i224) + ((i223 & i224) << 1);
                    BlockCipherOps.setX = i225 % 128;
                    int i226 = i225 % 2;
                    break;
                }
            case 22:
                {
                    // Multiplies two 16-limb values and writes the carried product limbs into the third array.
                    int[] x = (int[]) args[0];
                    int[] y = (int[]) args[1];
                    int[] out = (int[]) args[2];
                    int i7 = (int) System.currentTimeMillis();
                    int i8 = ~i7;
                    int i9 = 0x44f83734 & i8 | i7 & 0xbb07c8cb;
                    int i10 = 0x44f83734 & i7;
                    int i11 = ~(i9 ^ i10 | i9 & i10) * 216;
                    int i12 = 0x5ddf0e8d & ~i11 | i11 & 0xa220f172;
                    int i13 = -(-((0x5ddf0e8d & i11) << 1));
                    int i14 = (i12 & i13) + (i13 | i12);
                    int i15 = i8 & ~0 | i7 & 0;
                    int i16 = ~i15 & 0x77f9773e | i15 & 0x880688c1;
                    int i17 = i15 & 0x77f9773e;
                    int i18 = -~-(-((i17 & i16 | i16 ^ i17) * -216));
                    int i19 = i7 & ~0;
                    int i20 = (i7 | 0xffffffff) & (~i19 & ~0 | i19 & 0);
                    int i21 = ~(i20 & 0x44f83734 | i20 ^ 0x44f83734);
                    int i22 = 0xc826bbd1 ^ i21;
                    int i23 = i21 & 0xc826bbd1;
                    int i24 = (i23 & i22 | i22 ^ i23) * 216;
                    int i25 = (i14 ^ i18) + ((i14 & i18) << 1) - 0 - 1 - ~-(~i24 & ~0 | i24 & 0) - 1;
                    int i26 = ~i25 + ((i25 & ~0) << 1);
                    int i27 = (int) System.currentTimeMillis();
                    int i28 = 0x21fb05ef & i27;
                    int i29 = (0x21fb05ef | i27) & ~i28 | i28;
                    int i30 = i29 & 0;
                    int i31 = ~i29 & ~0;
                    int i32 = i30 ^ i31 | i31 & i30;
                    int i33 = 0xd0882be0 & i32;
                    int i34 = (i32 | 0xd0882be0) & ~i33;
                    int i35 = -(-((i34 & i33 | i34 ^ i33) * -948));
                    int i36 = 0x702d4ea3 & i35;
                    int i37 = ((i35 | 0x702d4ea3) & ~i36) - ~-(-(i36 << 1)) - 1;
                    int i38 = i27 & ~0;
                    int i39 = (i38 | ~i27) & (i38 & 0 | ~i38 & ~0);
                    int i40 = ~i39 & 0xf1fb2fef | 0xe04d010 & i39;
                    int i41 = i39 & 0xf1fb2fef;
                    int i42 = -(-(~(i41 & i40 | i40 ^ i41) * -948));
                    int i43 = ((i37 | i42) << 1) - (i42 ^ i37);
                    int i44 = (i43 ^ 0xbf64744d) + ((0xbf64744d & i43) << 1);
                    int i45 = ((i44 | 0xffffffff) << 1) - ~i44;
                    // All 32 input limbs are copied to locals before out is written, so out may be
                    // the same array as x or y. Callers rely on this with calls such as work1 =
                    // work1 · second.
                    int i46 = x[0];
                    int i47 = x[1];
                    int i48 = x[2];
                    int i49 = x[3];
                    int i50 = x[4];
                    int i51 = x[5];
                    int i52 = x[6];
                    int i53 = x[7];
                    int i54 = x[8];
                    int i55 = x[9];
                    int i56 = x[10];
                    int i57 = x[11];
                    int i58 = x[12];
                    int i59 = i53;
                    int i60 = x[13];
                    int i61 = i52;
                    int i62 = x[14];
                    int i63 = x[15];
                    int i64 = y[0];
                    int i65 = y[1];
                    int i66 = y[2];
                    int i67 = y[3];
                    int i68 = y[4];
                    int i69 = y[5];
                    int i70 = y[6];
                    int i71 = y[7];
                    int i72 = y[8];
                    int i73 = y[9];
                    int i74 = y[10];
                    int i75 = y[11];
                    int i76 = y[12];
                    int i77 = y[13];
                    int i78 = y[14];
                    int i79 = y[15];
                    // i83 is x0 + x8: twice the or minus the xor of (x0 & x8) and (x0 | x8).
                    // Half-sums x[i] + x[i + 8] and y[i] + y[i + 8] like this one feed the middle
                    // products, next to the plain low-half and high-half limbs.
                    int i80 = i46 & i54;
                    int i81 = i54;
                    int i82 = -(-(i46 ^ i54 | i80));
                    int i83 = ((i80 | i82) << 1) - (i80 ^ i82);
                    int i84 = i55;
                    int i85 = (int) System.currentTimeMillis();
                    int i86 = i56 * -496;
                    // The chain of negations and complements makes i87 equal to x1 + x9.
                    int i87 = i47 - ~-~-(-i55) - 1 + 0 - 1;
                    int i88 = i48 * -496;
                    int i89 = ((i86 | i88) << 1) - (i86 ^ i88);
                    int i90 = i56 & 0;
                    int i91 = i47;
                    int i92 = ~i56;
                    int i93 = (i90 | i92 & ~0) & ~0;
                    int i94 = i48 & ~0;
                    int i95 = i46;
                    int i96 = i79;
                    int i97 = ~i48;
                    int i98 = ~(i94 & ~0) & (i94 | 0xffffffff) & (i97 | i94);
                    int i99 = ~(i90 ^ i93 | i90 & i93 | i98) * 497;
                    int i100 = i78;
                    int i101 = i62;
                    int i102 = (~i89 & i99 | ~i99 & i89) - ~-(-((i89 & i99) << 1)) - 1;
                    int i103 = i56 & 0;
                    int i104 = i103 & i93 | i103 ^ i93;
                    int i105 = i48 & 0 | i97 & ~0;
                    int i106 = i60;
                    int i107 = ~i104 & i105 | ~i105 & i104;
                    int i108 = i104 & i105;
                    int i109 = i108 & i107 | i107 ^ i108;
                    int i110 = ~i85;
                    int i111 = i109 & i110 | ~i109 & i85;
                    int i112 = i109 & i85;
                    int i113 = i112 & i111 | i111 ^ i112;
                    int i114 = ~i113 & ~0 | i113 & 0;
                    int i115 = i85 & ~0;
                    int i116 = i51;
                    int i117 = (i115 & 0 | ~i115 & ~0) & (i115 | i110);
                    int i118 = i97 & i117;
                    int i119 = (i117 | i97) & ~i118;
                    int i120 = i119 & i118 | i119 ^ i118 | i56;
                    int i121 = ~i120 & ~0 | i120 & 0;
                    int i122 = -(-((i114 & i121 | (~i121 & i114 | ~i114 & i121)) * 497));
                    int i123 = i102 & i122;
                    int i124 = ((i102 | i122) & ~i123) + (i123 << 1);
                    int i125 = i56 & ~0;
                    int i126 = (i125 | 0xffffffff) & ~(i125 & ~0) & (i56 | 0xffffffff);
                    int i127 = i85 & 0 | (i85 & 0 | i110 & ~0) & ~0;
                    int i128 = i126 & i127;
                    int i129 = (i126 | i127) & ~i128;
                    int i130 = i129 & i128 | i129 ^ i128;
                    int i131 = ~i130 & ~0 | i130 & 0;
                    int i132 = i92 & i48;
                    int i133 = (i92 | i48) & ~i132;
                    int i134 = i133 & i132 | i133 ^ i132;
                    int i135 = i134 & 0;
                    int i136 = ~i134 & ~0;
                    int i137 = i136 & i135 | i135 ^ i136;
                    int i138 = i137 & i131 | i131 ^ i137;
                    int i139 = i98 ^ i56;
                    int i140 = i98 & i56;
                    int i141 = i140 & i139 | i139 ^ i140;
                    int i142 = i141 & i110 | ~i141 & i85;
                    int i143 = i141 & i85;
                    int i144 = i143 & i142 | i142 ^ i143;
                    int i145 = ~i144 & ~0 | i144 & 0;
                    int i146 = (i145 & i138 | i138 ^ i145) * 497;
                    int i147 = (i124 & i146) - ~-(-(i124 | i146)) - 1;
                    // i149 is x3 + x11: twice (x3 | x11) minus (x3 ^ x11), with the extra −~ … − 1
                    // cancelling.
                    int i148 = -(-i57);
                    int i149 = ((i49 ^ i148 | i49 & i148) << 1) - ~-(i148 & ~i49 | ~i148 & i49) - 1;
                    int i150 = (int) System.currentTimeMillis();
                    int i151 = i58 * 221;
                    int i152 = -(-(i50 * -219));
                    int i153 = -(~i152 & ~0 | i152 & 0);
                    int i154 = (i151 ^ i153) + ((i151 & i153) << 1) - 1;
                    int i155 = i58 & 0;
                    int i156 = ~(i58 & ~0) & (i58 | 0xffffffff) & ~0;
                    int i157 = i155 & i156 | i155 ^ i156;
                    int i158 = i50 & 0;
                    int i159 = ~i50;
                    int i160 = (i50 & 0 | i159 & ~0) & ~0;
                    int i161 = i158 & i160 | i158 ^ i160;
                    int i162 = i157 & i161 | i157 ^ i161;
                    int i163 = i162 & 0;
                    int i164 = (~i162 & ~0 | i162 & 0) & ~0;
                    int i165 = i164 & i163 | i163 ^ i164;
                    int i166 = i150 & ~0;
                    int i167 = ~i150 | i166;
                    int i168 = ~(i166 & ~0) & (i166 | 0xffffffff) & i167;
                    int i169 = i147;
                    int i170 = ~i168 & i58 | ~i58 & i168 | i168 & i58;
                    int i171 = i170 & i50 | i170 ^ i50;
                    int i172 = i171 & 0;
                    int i173 = (~i171 & ~0 | i171 & 0) & ~0;
                    int i174 = i173 & i172 | i172 ^ i173;
                    int i175 = i165 ^ i174;
                    int i176 = i165 & i174;
                    int i177 = (i176 & i175 | i175 ^ i176) * 220;
                    int i178 = -((i177 | 0xffffffff) & ~(i177 & ~0));
                    int i179 = (i154 ^ i178) + ((i178 & i154) << 1);
                    int i180 = ~i179 + ((i179 & ~0) << 1);
                    int i181 = ~i166 & i167;
                    int i182 = i181 & i159 | ~i181 & i50;
                    int i183 = i181 & i50;
                    int i184 = i183 & i182 | i182 ^ i183;
                    int i185 = i184 & 0;
                    int i186 = (~i184 & ~0 | i185) & ~0;
                    int i187 = i186 & i185 | i185 ^ i186;
                    int i188 = i58 & i187;
                    int i189 = (i187 | i58) & ~i188;
                    int i190 = (i189 & i188 | i189 ^ i188) * -440;
                    int i191 = i180 & i190;
                    int i192 = i180 ^ i190 | i191;
                    int i193 = (i191 ^ i192) + ((i192 & i191) << 1);
                    int i194 = i58 & i50;
                    int i195 = ~i194 & (i58 | i50);
                    int i196 = i194 & i195 | i195 ^ i194;
                    int i197 = (i150 & i196 | i196 ^ i150) * 220;
                    int i198 = i193 & i197;
                    int i199 = -(-(i197 ^ i193 | i198));
                    int i200 = ((i198 | i199) << 1) - (i199 ^ i198);
                    // i201 is the half-sum x5 + x13, written directly.
                    int i201 = i116 + i106;
                    int i202 = (int) System.currentTimeMillis();
                    int i203 = i101;
                    int i204 = -(-(i203 * 306));
                    int i205 = ((i204 | 0x262) << 1) - (i204 ^ 0x262);
                    int i206 = i61;
                    int i207 = i206 * 306;
                    int i208 = i203 ^ i206 | i203 & i206;
                    int i209 = i208 & ~0;
                    int i210 = i149;
                    int i211 = (~i209 & ~0 | i209 & 0) & (~i208 | i209);
                    int i212 = ~i202 & i203 | ~i203 & i202;
                    int i213 = i203 & i202;
                    int i214 = i212 & i213 | i212 ^ i213;
                    int i215 = ~i214 & ~0 | i214 & 0;
                    int i216 = -(-((i211 & i215 | (~i215 & i211 | ~i211 & i215)) * 305));
                    int i217 = (i205 ^ i207) + ((i205 & i207) << 1) - ~-(~i216 & ~0 | i216 & 0) - 1 - 0 - 1;
                    int i218 = i206 & ~0;
                    int i219 = (i218 | ~i206) & (i218 & 0 | ~i218 & ~0);
                    int i220 = (i202 | 0xffffffff) & ~(i202 & ~0);
                    int i221 = i220 & i203 | i220 ^ i203;
                    int i222 = i221 & ~0;
                    int i223 = i200;
                    int i224 = (~i221 | i222) & (~i222 & ~0 | i222 & 0);
                    int i225 = ~i224 & i219 | ~i219 & i224;
                    int i226 = i224 & i219;
                    int i227 = (i226 & i225 | i225 ^ i226) * 305;
                    int i228 = i217 & i227;
                    int i229 = -(-(i227 ^ i217 | i228));
                    int i230 = (i228 ^ i229) + ((i229 & i228) << 1);
                    int i231 = (int) System.currentTimeMillis();
                    int i232 = i63;
                    int i233 = i232 * 905;
                    int i234 = i59;
                    int i235 = -(-(i234 * -903));
                    int i236 = i201;
                    int i237 = i233 & i235;
                    int i238 = ((i233 ^ i235 | i237) << 1) - (~i237 & (i233 | i235));
                    int i239 = i232 & 0;
                    int i240 = i232 & ~0;
                    int i241 = ~i240;
                    int i242 = i241 & (i232 | 0xffffffff);
                    int i243 = i242 & ~0;
                    int i244 = i239 ^ i243 | i239 & i243;
                    int i245 = i244 ^ i231 | i244 & i231;
                    int i246 = i230;
                    int i247 = i245 & ~0;
                    int i248 = i56;
                    int i249 = (i247 | ~i245) & (i247 & 0 | ~i247 & ~0);
                    int i250 = i231 & 0;
                    int i251 = i57;
                    int i252 = ~i231;
                    int i253 = (i231 & 0 | i252 & ~0) & ~0;
                    int i254 = i250 ^ i253 | i250 & i253;
                    int i255 = i254 & i234;
                    int i256 = i58;
                    int i257 = ~i255 & (i254 | i234);
                    int i258 = i203;
                    int i259 = i257 ^ i255 | i257 & i255;
                    int i260 = i259 & ~0;
                    int i261 = i48;
                    int i262 = (i260 & 0 | ~i260 & ~0) & (~i259 | i260);
                    int i263 = i249 ^ i262;
                    int i264 = i249 & i262;
                    int i265 = (i264 & i263 | i263 ^ i264) * -1808;
                    int i266 = i238 & i265;
                    int i267 = ((i265 | i238) & ~i266) + (i266 << 1);
                    int i268 = ~i234 & ~0 | i234 & 0;
                    int i269 = i242 ^ i268;
                    int i270 = i242 & i268;
                    int i271 = i270 & i269 | i269 ^ i270;
                    int i272 = i271 & i252 | ~i271 & i231;
                    int i273 = i271 & i231;
                    int i274 = i273 & i272 | i272 ^ i273;
                    int i275 = (i274 | 0xffffffff) & ~(i274 & ~0);
                    int i276 = i254 & i232;
                    int i277 = (i254 | i232) & ~i276;
                    int i278 = i276 & i277 | i277 ^ i276 | i234;
                    int i279 = ~i278 & ~0 | i278 & 0;
                    int i280 = ~i279 & i275 | ~i275 & i279;
                    int i281 = i275 & i279;
                    int i282 = (i281 & i280 | i280 ^ i281) * 904;
                    int i283 = i267 & i282;
                    int i284 = (i267 ^ i282 | i283) << 1;
                    int i285 = -((i282 | i267) & ~i283);
                    int i286 = ((i284 | i285) << 1) - (i285 ^ i284);
                    int i287 = (i240 & 0 | i241 & ~0) & (~i232 | i240);
                    int i288 = i287 & i234;
                    int i289 = (i287 | i234) & ~i288 | i288;
                    int i290 = i289 & 0;
                    int i291 = (~i289 & ~0 | i289 & 0) & ~0;
                    int i292 = i291 & i290 | i290 ^ i291;
                    int i293 = i234 & ~0;
                    int i294 = (~i293 & ~0 | i293 & 0) & (i234 | 0xffffffff);
                    int i295 = i294 & i231;
                    int i296 = (i294 | i231) & ~i295;
                    int i297 = i296 & i295 | i296 ^ i295;
                    int i298 = i297 & 0;
                    int i299 = (~i297 & ~0 | i297 & 0) & ~0;
                    int i300 = i299 & i298 | i298 ^ i299;
                    int i301 = i292 & i300;
                    int i302 = (i292 | i300) & ~i301;
                    int i303 = i302 & i301 | i302 ^ i301;
                    int i304 = (i231 | 0xffffffff) & ~(i231 & ~0);
                    int i305 = i304 ^ i232;
                    int i306 = i304 & i232;
                    int i307 = i306 & i305 | i305 ^ i306;
                    int i308 = ~i307 & ~0 | i307 & 0;
                    int i309 = -(-((i308 & i303 | i303 ^ i308) * 904));
                    int i310 = i286 & i309;
                    int i311 = i309 ^ i286 | i310;
                    int i312 = ((i310 | i311) << 1) - (i311 ^ i310);
                    int i313 = (int) System.currentTimeMillis();
                    int i314 = i72;
                    int i315 = i314 * -380;
                    int i316 = i64;
                    int i317 = -~-(-(i316 * 382));
                    int i318 = (i315 & i317) + (i315 | i317);
                    int i319 = (i318 & ~0) + (i318 | 0xffffffff);
                    int i320 = ~i313;
                    int i321 = ~i316;
                    int i322 = i316 & i320 | i313 & i321 | i316 & i313;
                    int i323 = i314 & ~0;
                    int i324 = ~i323;
                    int i325 = (i314 | 0xffffffff) & i324;
                    int i326 = -(-((i322 ^ i325 | i322 & i325) * -381));
                    int i327 = i319 ^ i326;
                    int i328 = -(-((i319 & i326) << 1));
                    int i329 = (i327 ^ i328) + ((i328 & i327) << 1);
                    int i330 = ~i314;
                    int i331 = (i323 & 0 | i324 & ~0) & (i323 | i330);
                    int i332 = i316 & 0;
                    int i333 = i321 & ~0;
                    int i334 = i332 & i333 | i332 ^ i333;
                    int i335 = i331 ^ i334;
                    int i336 = i331 & i334;
                    int i337 = ~(i336 & i335 | i335 ^ i336);
                    int i338 = i313 & 0;
                    int i339 = (i320 & ~0 | i338) & ~0;
                    int i340 = i338 & i339 | i338 ^ i339;
                    int i341 = i340 & i321 | ~i340 & i316;
                    int i342 = i340 & i316;
                    int i343 = i342 & i341 | i341 ^ i342;
                    int i344 = ~i343 & ~0 | i343 & 0;
                    int i345 = i337 & i344;
                    int i346 = (i344 | i337) & ~i345 | i345;
                    int i347 = i314 & i316;
                    int i348 = ~i347 & (i314 | i316);
                    int i349 = i347 & i348 | i348 ^ i347;
                    int i350 = i349 & 0;
                    int i351 = ~i349 & ~0;
                    int i352 = i351 & i350 | i350 ^ i351;
                    int i353 = ~i352 & i346 | ~i346 & i352;
                    int i354 = i346 & i352;
                    int i355 = i329 + (i354 & i353 | i353 ^ i354) * 381;
                    int i356 = i314 & 0;
                    int i357 = i330 & ~0;
                    int i358 = i356 & i357 | i356 ^ i357;
                    int i359 = i358 & i316 | i358 ^ i316;
                    int i360 = i359 & ~0;
                    int i361 = ((~i359 | i360) & (~(i360 & ~0) & (i360 | 0xffffffff))) * 381;
                    int i362 = i355 & i361;
                    int i363 = i355 ^ i361 | i362;
                    int i364 = ((i362 | i363) << 1) - (i363 ^ i362);
                    System.currentTimeMillis();
                    int i365 = i73;
                    int i366 = i365 * 678;
                    int i367 = i65;
                    int i368 = i367 * -676;
                    int i369 = i366 & i368;
                    int i370 = i366 ^ i368 | i369;
                    int i371 = (i369 ^ i370) + ((i370 & i369) << 1);
                    int i372 = (~(i365 & ~0) & (i365 | 0xffffffff)) * 677;
                    int i373 = i371 & i372;
                    int i374 = i372 ^ i371 | i373;
                    int i375 = (i373 ^ i374) + ((i374 & i373) << 1);
                    int i376 = i365 & 0;
                    int i377 = (i365 & 0 | ~i365 & ~0) & ~0;
                    int i378 = i376 & i377 | i376 ^ i377;
                    int i379 = ~(i367 & ~0) & (i367 | 0xffffffff);
                    int i380 = (i378 & i379 | i378 ^ i379) * -677;
                    int i381 = -(~i380 & ~0 | i380 & 0);
                    int i382 = ((i375 | i381) << 1) - (i381 ^ i375);
                    int i383 = i367 & 0 | ~i367 & ~0;
                    int i384 = i383 & i365;
                    int i385 = (i383 | i365) & ~i384;
                    int i386 = i385 & i384 | i385 ^ i384;
                    int i387 = i386 & ~0;
                    int i388 = (int) System.currentTimeMillis();
                    int i389 = i74;
                    int i390 = i389 * -661;
                    int i391 = ((i382 | 0xffffffff) << 1) - ~i382
                            - ~(((~i386 | i387) & (~(i387 & ~0) & (i387 | 0xffffffff))) * 677) - 1;
                    int i392 = i66;
                    int i393 = -(-(i392 * -661));
                    int i394 = i390 & i393;
                    int i395 = i394 - ~-(-(i393 ^ i390 | i394)) - 1;
                    int i396 = ~i388;
                    int i397 = i389 & 0;
                    int i398 = i312;
                    int i399 = i389 & 0 | ~i389 & ~0;
                    int i400 = i364;
                    int i401 = ~i399;
                    int i402 = i399 & ~0;
                    int i403 = i397 ^ i402 | i397 & i402;
                    int i404 = i365;
                    int i405 = i392 & ~0;
                    int i406 = i232;
                    int i407 = ~i405;
                    int i408 = i407 & (i392 | 0xffffffff);
                    int i409 = i314;
                    int i410 = i403 & i408;
                    int i411 = i49;
                    int i412 = ~i410 & (i403 | i408);
                    int i413 = i410 & i412 | i412 ^ i410;
                    int i414 = i413 & 0;
                    int i415 = (i413 | 0xffffffff) & ~(i413 & ~0) & ~0;
                    int i416 = i415 & i414 | i414 ^ i415;
                    int i417 = i396 & i416;
                    int i418 = (i416 | i396) & ~i417;
                    int i419 = -(-((i418 & i417 | i418 ^ i417) * 1324));
                    int i420 = i395 & i419;
                    int i421 = i420 - ~-(-(i395 ^ i419 | i420)) - 1;
                    int i422 = i389 & i388;
                    int i423 = ~i422 & (i389 | i388);
                    int i424 = i422 & i423 | i423 ^ i422;
                    int i425 = i424 & ~0;
                    int i426 = i50;
                    int i427 = (~i424 | i425) & (~i425 & ~0 | i425 & 0);
                    int i428 = i392 & i388;
                    int i429 = i428 | ~i428 & (i388 | i392);
                    int i430 = i429 & ~0;
                    int i431 = (~i429 | i430) & (~(i430 & ~0) & (i430 | 0xffffffff));
                    int i432 = ~i431 & i427 | ~i427 & i431;
                    int i433 = i427 & i431;
                    int i434 = (i433 & i432 | i432 ^ i433) * -1324;
                    int i435 = -((i434 | 0xffffffff) & ~(i434 & ~0));
                    int i436 = ((i421 | i435) << 1) - (i435 ^ i421);
                    int i437 = ~i436 + ((i436 & ~0) << 1);
                    int i438 = ~i392;
                    int i439 = i399 & i392 | (i399 & i438 | i392 & i401);
                    int i440 = (i439 | 0xffffffff) & ~(i439 & ~0);
                    int i441 = (i405 | i438) & (i407 & ~0 | i405 & 0);
                    int i442 = i441 & i389 | i441 ^ i389;
                    int i443 = (i442 | 0xffffffff) & ~(i442 & ~0);
                    int i444 = i440 & i443;
                    int i445 = (i443 | i440) & ~i444;
                    int i446 = (i445 & i444 | i445 ^ i444) * 662;
                    int i447 = i437 & i446;
                    int i448 = -(-(i446 ^ i437 | i447));
                    int i449 = (i447 & i448) + (i448 | i447);
                    int i450 = (int) System.currentTimeMillis();
                    int i451 = i75;
                    int i452 = i451 * 1773;
                    int i453 = i67;
                    int i454 = -(-(i453 * -885));
                    int i455 = i452 & i454;
                    int i456 = (i452 | i454) & ~i455;
                    int i457 = -(-(i455 << 1));
                    int i458 = (i456 & i457) + (i456 | i457);
                    int i459 = i451 & 0;
                    int i460 = ~i451;
                    int i461 = i460 & ~0;
                    int i462 = i459 & i461 | i459 ^ i461;
                    int i463 = i453 & ~0;
                    int i464 = ~i453;
                    int i465 = i464 | i463;
                    int i466 = ~i463 & i465;
                    int i467 = i462 ^ i466 | i462 & i466;
                    int i468 = i467 & 0;
                    int i469 = ~i467 & ~0;
                    int i470 = i468 ^ i469 | i469 & i468;
                    int i471 = (i463 | 0xffffffff) & ~(i463 & ~0) & i465;
                    int i472 = ~i450;
                    int i473 = i449;
                    int i474 = i471 & i472 | ~i471 & i450;
                    int i475 = i471 & i450;
                    int i476 = i474 ^ i475 | i474 & i475;
                    int i477 = ~i476 & ~0 | i476 & 0;
                    int i478 = i470 & i477;
                    int i479 = i389;
                    int i480 = (i477 | i470) & ~i478;
                    int i481 = i480 & i478 | i480 ^ i478;
                    int i482 = i450 & 0;
                    int i483 = i472 & ~0;
                    int i484 = i482 ^ i483 | i482 & i483 | i451;
                    int i485 = i392;
                    int i486 = i484 & i453 | (i484 & i464 | ~i484 & i453);
                    int i487 = i486 & ~0;
                    int i488 = (~i486 | i487) & ~i487;
                    int i489 = i481 & i488;
                    int i490 = (i481 | i488) & ~i489;
                    int i491 = -(-((i490 & i489 | i490 ^ i489) * 886));
                    int i492 = (i450 & 0 | i483) & ~0;
                    int i493 = i492 & i482 | i482 ^ i492;
                    int i494 = i493 & i464 | ~i493 & i453;
                    int i495 = i493 & i453;
                    int i496 = i495 & i494 | i494 ^ i495;
                    int i497 = (~i496 & ~0 | i496 & 0) & ~0 | i496 & 0;
                    int i498 = ~i497 & i451 | i497 & i460;
                    int i499 = i497 & i451;
                    int i500 = -(-((i499 & i498 | i498 ^ i499) * -1772));
                    int i501 = ((i458 ^ i491 | i458 & i491) << 1) - (i491 & ~i458 | ~i491 & i458)
                            - ~-(~i500 & ~0 | i500 & 0) - 1 - 1;
                    int i502 = (i450 | 0xffffffff) & ~(i450 & ~0);
                    int i503 = i502 & i460 | ~i502 & i451;
                    int i504 = i502 & i451;
                    int i505 = i504 & i503 | i503 ^ i504;
                    int i506 = i505 & ~0;
                    int i507 = -(-(((~i505 | i506) & (~(i506 & ~0) & (i506 | 0xffffffff))) * 886));
                    int i508 = ((i501 | i507) << 1) - (i507 ^ i501);
                    int i509 = (int) System.currentTimeMillis();
                    int i510 = i76;
                    int i511 = i510 * 483;
                    int i512 = i68;
                    int i513 = -(-(i512 * 242));
                    int i514 = i511 & i513;
                    int i515 = i514 + (i511 ^ i513 | i514);
                    int i516 = i510 & 0;
                    int i517 = ~i510;
                    int i518 = (i517 & ~0 | i516) & ~0;
                    int i519 = i516 & i518 | i516 ^ i518;
                    int i520 = i512 & ~0;
                    int i521 = ~i520;
                    int i522 = (i512 | 0xffffffff) & i521;
                    int i523 = i508;
                    int i524 = i519 & i522;
                    int i525 = i451;
                    int i526 = ~i524 & (i519 | i522);
                    int i527 = i524 & i526 | i526 ^ i524;
                    int i528 = i527 & 0;
                    int i529 = (~i527 & ~0 | i527 & 0) & ~0;
                    int i530 = i529 & i528 | i528 ^ i529;
                    int i531 = i510 & 0;
                    int i532 = i510 & ~0;
                    int i533 = ~i532 & (i510 | 0xffffffff) & ~0;
                    int i534 = i531 ^ i533 | i531 & i533;
                    int i535 = i509 & ~0;
                    int i536 = i453;
                    int i537 = i206;
                    int i538 = ~i509;
                    int i539 = (i535 & 0 | ~i535 & ~0) & (i535 | i538);
                    int i540 = i534 & i539;
                    int i541 = i367;
                    int i542 = (i534 | i539) & ~i540;
                    int i543 = i542 & i540 | i542 ^ i540;
                    int i544 = i543 & 0;
                    int i545 = (~i543 & ~0 | i543 & 0) & ~0;
                    int i546 = i545 & i544 | i544 ^ i545;
                    int i547 = i515 - ~-(-((i530 & i546 | (~i546 & i530 | ~i530 & i546)) * -241)) - 1;
                    int i548 = i510 & i512;
                    int i549 = ~i548 & (i510 | i512);
                    int i550 = (i548 & i549 | i549 ^ i548) * -482;
                    int i551 = i547 & i550;
                    int i552 = (i547 ^ i550 | i551) << 1;
                    int i553 = -((i550 | i547) & ~i551);
                    int i554 = ((i552 | i553) << 1) - (i553 ^ i552);
                    int i555 = (~i512 | i520) & i521;
                    int i556 = i555 & i510;
                    int i557 = (i555 | i510) & ~i556;
                    int i558 = i557 & i556 | i557 ^ i556;
                    int i559 = i558 & ~0;
                    int i560 = (~i558 | i559) & ~i559;
                    int i561 = ~(i532 & ~0) & (i532 | 0xffffffff) & (i532 | i517);
                    int i562 = i509 & 0;
                    int i563 = i538 & ~0;
                    int i564 = i562 & i563 | i562 ^ i563;
                    int i565 = i561 & i564;
                    int i566 = (i564 | i561) & ~i565;
                    int i567 = i566 & i565 | i566 ^ i565;
                    int i568 = i567 ^ i512;
                    int i569 = i567 & i512;
                    int i570 = i569 & i568 | i568 ^ i569;
                    int i571 = i570 & 0;
                    int i572 = (i570 | 0xffffffff) & ~(i570 & ~0) & ~0;
                    int i573 = i572 & i571 | i571 ^ i572;
                    int i574 = -(-((i573 & i560 | i560 ^ i573) * 241));
                    int i575 = (i554 ^ i574 | i554 & i574) << 1;
                    int i576 = -(i574 & ~i554 | ~i574 & i554);
                    int i577 = (i575 ^ i576) + ((i576 & i575) << 1);
                    int i578 = (int) System.currentTimeMillis();
                    int i579 = i77;
                    int i580 = -(-(i579 * -963));
                    int i581 = i580 & ~0x3c3;
                    int i582 = i580 ^ 0xfffffc3c | i581;
                    int i583 = (i581 & i582) + (i582 | i581);
                    int i584 = i69;
                    int i585 = -(-(i584 * 965));
                    int i586 = (i583 & i585) + (i585 | i583);
                    int i587 = i579 & 0;
                    int i588 = ~i579 & ~0;
                    int i589 = i587 & i588 | i587 ^ i588;
                    int i590 = i584 & 0;
                    int i591 = ~i584 & ~0;
                    int i592 = i590 ^ i591 | i590 & i591;
                    int i593 = ~i578;
                    int i594 = i592 & i593 | ~i592 & i578;
                    int i595 = i578 & i592;
                    int i596 = i595 & i594 | i594 ^ i595;
                    int i597 = i596 & 0;
                    int i598 = (i596 | 0xffffffff) & ~(i596 & ~0) & ~0;
                    int i599 = i598 & i597 | i597 ^ i598;
                    int i600 = i589 ^ i599;
                    int i601 = i599 & i589;
                    int i602 = -(-((i601 & i600 | i600 ^ i601) * -964));
                    int i603 = ~i602 & i586 | ~i586 & i602;
                    int i604 = (i602 & i586) << 1;
                    int i605 = i584 & ~0;
                    int i606 = (~i605 & ~0 | i605 & 0) & (i584 | 0xffffffff);
                    int i607 = i606 ^ i593;
                    int i608 = i606 & i593;
                    int i609 = i608 & i607 | i607 ^ i608;
                    int i610 = i609 & 0;
                    int i611 = (i609 | 0xffffffff) & ~(i609 & ~0) & ~0;
                    int i612 = i611 & i610 | i610 ^ i611;
                    int i613 = i584 & 0 | (i590 | i591) & ~0 | i579;
                    int i614 = ~i613 & ~0 | i613 & 0;
                    int i615 = (i603 & i604) + (i604 | i603) + (i612 & i614 | (~i614 & i612 | ~i612 & i614)) * -964;
                    int i616 = i100;
                    int i617 = -(-i616);
                    int i618 = i70 ^ i617;
                    int i619 = -(-((i70 & i617) << 1));
                    int i620 = ((i618 | i619) << 1) - (i619 ^ i618);
                    int i621 = i96;
                    // The limbs are widened to long from here. A product of two values below 2^29
                    // stays below 2^58, and a sum of sixteen such products below 2^62, so each
                    // column fits in a signed long.
                    long l = i95;
                    int i622 = i71 - ~-(-i621) - 1;
                    long l1 = i316;
                    long l2 = l * l1;
                    long l3 = l;
                    long l4 = i234;
                    long l5 = l1;
                    long l6 = i541;
                    long l7 = l4;
                    long l8 = i537;
                    long l9 = l6;
                    long l10 = i485;
                    long l11 = l8;
                    long l12 = i116;
                    long l13 = l10;
                    long l14 = i536;
                    long l15 = l12;
                    long l16 = i426;
                    long l17 = l14;
                    long l18 = i512;
                    long l19 = l16;
                    long l20 = i411;
                    long l21 = l18;
                    long l22 = i584;
                    long l23 = l20;
                    long l24 = i261;
                    long l25 = l22;
                    long l26 = i70;
                    long l27 = l24;
                    long l28 = i91;
                    long l29 = l26;
                    long l30 = i71;
                    // l31 collects x7·y1 + x6·y2 + … + x1·y7, the low-half products whose indices
                    // add to 8. They are subtracted from column 0 and added back through l98 and
                    // the high chain.
                    long l31 = l4 * l6 + l8 * l10 + l12 * l14 + l16 * l18 + l20 * l22 + l24 * l26 + l28 * l30;
                    long l32 = l30;
                    long l33 = i81;
                    long l34 = l28;
                    long l35 = i409;
                    long l36 = l33 * l35;
                    long l37 = l33;
                    long l38 = i406;
                    long l39 = l35;
                    long l40 = i404;
                    long l41 = l38;
                    long l42 = i258;
                    long l43 = l40;
                    long l44 = i479;
                    long l45 = l42;
                    long l46 = i106;
                    long l47 = l44;
                    long l48 = i525;
                    long l49 = l46;
                    long l50 = i256;
                    long l51 = i510;
                    long l52 = l50;
                    long l53 = i251;
                    long l54 = l51;
                    long l55 = i579;
                    long l56 = l53;
                    long l57 = i248;
                    long l58 = l55;
                    long l59 = i616;
                    long l60 = i84;
                    long l61 = l57;
                    long l62 = i621;
                    // l63 collects the high-half products whose indices add to 24: x15·y9 +
                    // x14·y10 + … + x9·y15.
                    long l63 = l38 * l40 + l42 * l44 + l46 * l48 + l50 * l51 + l53 * l55 + l57 * l59 + l60 * l62;
                    long l64 = i83;
                    long l65 = l62;
                    long l66 = i400;
                    long l67 = l64 * l66;
                    long l68 = l64;
                    long l69 = i398;
                    long l70 = l66;
                    long l71 = i391;
                    long l72 = l69;
                    long l73 = i246;
                    long l74 = l71;
                    long l75 = i473;
                    long l76 = l73;
                    long l77 = i236;
                    long l78 = l75;
                    long l79 = i523;
                    long l80 = l77;
                    long l81 = i223;
                    long l82 = l79;
                    long l83 = i577;
                    long l84 = l81;
                    long l85 = i210;
                    long l86 = i615;
                    long l87 = l85;
                    long l88 = i169;
                    long l89 = i620;
                    long l90 = l88;
                    long l91 = i87;
                    long l92 = l89;
                    long l93 = i622;
                    // l94 collects the same index-8 terms for the half-sums, (x7 + x15)·(y1 + y9)
                    // up to (x1 + x9)·(y7 + y15). l67 is (x0 + x8)·(y0 + y8).
                    long l94 = l69 * l71 + l73 * l75 + l77 * l79 + l81 * l83 + l85 * l86 + l88 * l89 + l91 * l93;
                    long l95 = l93;
                    // Column 0 is x0·y0 + x8·y8 + l94 − l31. Column 8 is l63 + (x0 + x8)·(y0 + y8)
                    // − x0·y0 + l94. Terms that run past limb 15 thus re-enter at both limb 0 and
                    // limb 8.
                    long l96 = l2 + l36 + l94 - l31;
                    long l97 = l63 + l67 - l2 + l94;
                    int i623 = (int) l96 & 0xfffffff;
                    int i624 = (int) l97 & 0xfffffff;
                    // Every later column pair repeats that shape, each one step further along the
                    // limbs. The low column i adds the low and high products for index i plus the
                    // half-sum wrap terms and subtracts the low wrap terms; the high column i + 8
                    // adds the half-sum products, subtracts the low part and adds the same
                    // half-sum wrap.
                    long l98 = l34 * l5 + l3 * l9;
                    long l99 = l72 * l78 + l76 * l82 + l80 * l83 + l84 * l86 + l87 * l92 + l90 * l95;
                    long l100 = l86;
                    // Column 1 starts with column 0's carry and column 9 (l102) with column 8's.
                    // Both chains then carry column by column with >>> 28.
                    long l101 = (l96 >>> 28) + (l98 + (l60 * l39 + l37 * l43) + l99
                            - (l7 * l13 + l11 * l17 + l15 * l21 + l19 * l25 + l23 * l29 + l27 * l32));
                    long l102 = (l97 >>> 28) + (l41 * l47 + l45 * l48 + l49 * l54 + l52 * l58 + l56 * l59 + l61 * l65
                            + (l91 * l70 + l68 * l74) - l98 + l99);
                    int i625 = (int) l101 & 0xfffffff;
                    long l103 = l27 * l5 + l34 * l9 + l3 * l13;
                    long l104 = l72 * l82 + l76 * l83 + l80 * l100 + l84 * l92 + l87 * l95;
                    long l105 = (l101 >>> 28) + (l103 + (l61 * l39 + l60 * l43 + l37 * l47) + l104
                            - (l7 * l17 + l11 * l21 + l15 * l25 + l19 * l29 + l23 * l32));
                    int i626 = (int) l102 & 0xfffffff;
                    long l106 = (l102 >>> 28) + (l41 * l48 + l45 * l54 + l49 * l58 + l52 * l59 + l56 * l65
                            + (l90 * l70 + l91 * l74 + l68 * l78) - l103 + l104);
                    int i627 = (int) l105 & 0xfffffff;
                    long l107 = l23 * l5 + l27 * l9 + l34 * l13 + l3 * l17;
                    long l108 = l72 * l83 + l76 * l100 + l80 * l92 + l84 * l95;
                    long l109 = (l105 >>> 28) + (l107 + (l56 * l39 + l61 * l43 + l60 * l47 + l37 * l48) + l108
                            - (l7 * l21 + l11 * l25 + l15 * l29 + l19 * l32));
                    int i628 = (int) l106 & 0xfffffff;
                    long l110 = (l106 >>> 28) + (l41 * l54 + l45 * l58 + l49 * l59 + l52 * l65
                            + (l87 * l70 + l90 * l74 + l91 * l78 + l68 * l82) - l107 + l108);
                    int i629 = (int) l109 & 0xfffffff;
                    long l111 = l19 * l5 + l23 * l9 + l27 * l13 + l34 * l17 + l3 * l21;
                    long l112 = l72 * l100 + l76 * l92 + l80 * l95;
                    long l113 = (l109 >>> 28) + (l111 + (l52 * l39 + l56 * l43 + l61 * l47 + l60 * l48 + l37 * l54)
                            + l112 - (l7 * l25 + l11 * l29 + l15 * l32));
                    int i630 = (int) l110 & 0xfffffff;
                    long l114 = (l110 >>> 28) + (l41 * l58 + l45 * l59 + l49 * l65
                            + (l84 * l70 + l87 * l74 + l90 * l78 + l91 * l82 + l68 * l83) - l111 + l112);
                    int i631 = (int) l113 & 0xfffffff;
                    long l115 = l15 * l5 + l19 * l9 + l23 * l13 + l27 * l17 + l34 * l21 + l3 * l25;
                    long l116 = l72 * l92 + l76 * l95;
                    long l117 = (l113 >>> 28) + (l115
                            + (l49 * l39 + l52 * l43 + l56 * l47 + l61 * l48 + l60 * l54 + l37 * l58) + l116
                            - (l7 * l29 + l11 * l32));
                    int i632 = (int) l114 & 0xfffffff;
                    long l118 = (l114 >>> 28) + (l41 * l59 + l45 * l65
                            + (l80 * l70 + l84 * l74 + l87 * l78 + l90 * l82 + l91 * l83 + l68 * l100) - l115 + l116);
                    int i633 = (int) l117 & 0xfffffff;
                    long l119 = l11 * l5 + l15 * l9 + l19 * l13 + l23 * l17 + l27 * l21 + l34 * l25 + l3 * l29;
                    long l120 = l72 * l95;
                    long l121 = (l117 >>> 28) + (l119
                            + (l45 * l39 + l49 * l43 + l52 * l47 + l56 * l48 + l61 * l54 + l60 * l58 + l37 * l59) + l120
                            - l7 * l32);
                    int i634 = (int) l118 & 0xfffffff;
                    long l122 = (l118 >>> 28) + (l41 * l65
                            + (l76 * l70 + l80 * l74 + l84 * l78 + l87 * l82 + l90 * l83 + l91 * l100 + l68 * l92)
                            - l119 + l120);
                    int i635 = (int) l121 & 0xfffffff;
                    int i636 = (int) l122 & 0xfffffff;
                    long l123 = l5 * l7 + l11 * l9 + l13 * l15 + l19 * l17 + l23 * l21 + l25 * l27 + l34 * l29
                            + l3 * l32;
                    long l124 = (l121 >>> 28) + (l123 + (l41 * l39 + l45 * l43 + l47 * l49 + l48 * l52 + l56 * l54
                            + l61 * l58 + l60 * l59 + l37 * l65));
                    int i637 = (int) l124 & 0xfffffff;
                    long l125 = (l122 >>> 28) + (l72 * l70 + l76 * l74 + l80 * l78 + l84 * l82 + l87 * l83 + l90 * l100
                            + l91 * l92 + l68 * l95 - l123);
                    int i638 = (int) l125 & 0xfffffff;
                    // l126, the carry out of column 15, goes into limb 8 together with column 7's
                    // carry, and into limb 0.
                    long l126 = l125 >>> 28;
                    long l127 = (l124 >>> 28) + l126 + i624;
                    int i639 = (int) l127 & 0xfffffff;
                    long l128 = l126 + i623;
                    int i640 = 0xfffffff & (int) l128;
                    // The carries out of the new limbs 8 and 0 are added to limbs 9 and 1 without
                    // masking. out[9] is i626 + i641 by the twice-or-minus-xor identity.
                    int i641 = (int) (l127 >>> 28);
                    int i642 = i626 & i641;
                    int i643 = (i626 ^ i641 | i642) << 1;
                    int i644 = -((i626 | i641) & ~i642);
                    int i645 = (i643 & i644) + (i644 | i643);
                    int i646 = (int) (l128 >>> 28);
                    int i647 = (int) System.currentTimeMillis();
                    int i648 = i625;
                    int i649 = i646 * 714 - ~-(-(i648 * -712)) - 1;
                    int i650 = i646 & 0 | ~(i646 & ~0) & (i646 | 0xffffffff) & ~0;
                    int i651 = ~(i647 & ~0) & (i647 | 0xffffffff);
                    int i652 = ~i651;
                    int i653 = i647 & 0 | i651 & ~0;
                    int i654 = i650 & i653 | i650 ^ i653;
                    int i655 = i654 & 0;
                    int i656 = ~i654 & ~0;
                    int i657 = i656 & i655 | i655 ^ i656;
                    int i658 = i646 & 0;
                    int i659 = i658 | (~i646 & ~0 | i658) & ~0 | i648;
                    int i660 = i659 & ~0;
                    int i661 = (~i659 | i660) & (~(i660 & ~0) & (i660 | 0xffffffff));
                    int i662 = i657 & i661;
                    int i663 = (i657 | i661) & ~i662;
                    int i664 = i663 & i662 | i663 ^ i662;
                    int i665 = i648 & 0;
                    int i666 = i648 & ~0;
                    int i667 = ~i666 & (i648 | 0xffffffff) & ~0;
                    int i668 = i665 ^ i667 | i667 & i665;
                    int i669 = i668 ^ i646 | i668 & i646;
                    int i670 = i669 ^ i647;
                    int i671 = i669 & i647;
                    int i672 = i670 ^ i671 | i670 & i671;
                    int i673 = i638;
                    int i674 = i672 & ~0;
                    int i675 = i636;
                    int i676 = (i674 | ~i672) & ~i674;
                    int i677 = i664 & i676;
                    int i678 = (i676 | i664) & ~i677;
                    int i679 = (i678 & i677 | i678 ^ i677) * -713;
                    int i680 = ((i649 ^ i679 | i649 & i679) << 1) - (i679 & ~i649 | ~i679 & i649);
                    int i681 = ~i648;
                    int i682 = (i648 & 0 | i681 & ~0) & ~0 | i665;
                    int i683 = i682 & i646;
                    int i684 = (i682 | i646) & ~i683 | i683;
                    int i685 = i684 & i647;
                    int i686 = (i684 | i647) & ~i685;
                    int i687 = i686 & i685 | i686 ^ i685;
                    int i688 = -(-(((i687 | 0xffffffff) & ~(i687 & ~0) & ~0 | i687 & 0) * 1426));
                    int i689 = (i680 & i688) + (i688 | i680);
                    int i690 = ~(i666 & ~0) & (i666 | 0xffffffff) & (i681 | i666);
                    int i691 = i690 & i652 | ~i690 & i651;
                    int i692 = i690 & i651;
                    int i693 = i692 & i691 | i691 ^ i692;
                    int i694 = i693 & ~0;
                    int i695 = -(-(((i693 | 0xffffffff) & ((i694 | 0xffffffff) & ~(i694 & ~0))) * 713));
                    int i696 = -(~i695 & ~0 | i695 & 0);
                    int i697 = ((i689 | i696) << 1) - (i696 ^ i689);
                    // out[0] to out[8] come from the low chain plus the folded carry, out[10] to
                    // out[15] from the high chain, and out[1] and out[9] carry one extra step.
                    out[0] = i640;
                    out[1] = ((i697 | 0xffffffff) << 1) - ~i697;
                    out[2] = i627;
                    out[3] = i629;
                    out[4] = i631;
                    out[5] = i633;
                    out[6] = i635;
                    out[7] = i637;
                    out[8] = i639;
                    out[9] = i645;
                    out[10] = i628;
                    out[11] = i630;
                    out[12] = i632;
                    out[13] = i634;
                    out[14] = i675;
                    out[15] = i673;
                    // setCompoundDrawableTintBlendMode becomes setX + 0x47 (71), even.
                    int setX = BlockCipherOps.setX;
                    int i698 = (setX ^ 0x47 | setX & 0x47) << 1;
                    int i699 = -(~setX & 0x47 | setX & ~0x47);
                    int i700 = (i698 & i699) + (i699 | i698);
                    BlockCipherOps.setCompoundDrawableTintBlendMode = i700 % 128;
                    int i701 = i700 % 2;
                    break;
                }
            default:
                // Sum 0, and any sum without a case, lands here: copyLimbs writes 0 − args[0] into
                // args[1].
                return copyLimbs(args);
        }
        // Cases that end with break return null.
        return null;
    }

    /**
     * seq and mark are the counter pair for the helpers that follow. seq starts odd and mark at 0,
     * and each helper sets one from the other plus an odd step modulo 128. seq therefore stays odd
     * and mark even, and every parity test below takes the returning path.
     */
    private static int seq = 1;
    private static int mark;

    /**
     * Adds the bits above limb 15 plus {@code args[1]} back into the low limbs,
     * propagating 28-bit carries up to limb 15.
     */
    private static Object foldTopAndCarry(Object[] args) {
        int[] limbs = (int[]) args[0];
        int extra = ((Number) args[1]).intValue();
        // The writes to mark inside the first loop all derive from seq, so after it mark is seq +
        // 31, even.
        int counter = seq;
        mark = (counter + 43) % 128;
        // Only the bits of limb 15 above bit 27 are folded. Its low 28 bits are put back at the
        // end.
        int top = limbs[15];
        int topLow = top & 0xfffffff;
        int topHigh = top >>> 28;
        // addend is negative when extra is: with topHigh 0 and extra −1 the first chain starts
        // from −1.
        long addend = topHigh + extra;
        mark = (counter + 55) % 128;
        int index = 0;
        long carry = addend;
        while (index < 8) {
            int current = seq;
            mark = (current + 107) % 128;
            // Limbs are read as unsigned 32-bit values, so a limb with bit 31 set adds 2^31 or
            // more rather than a negative amount.
            long sum = carry + (limbs[index] & 0xffffffffL);
            limbs[index] = (int) sum & 0xfffffff;
            // The signed shift makes a negative sum carry −1 or less, so borrows run upward.
            // Worked example: limb 0 = 0 with carry −1 becomes 0xfffffff and passes −1 on.
            carry = sum >> 28;
            index++;
            mark = (current + 69) % 128;
        }
        // The folded value enters again at limb 8.
        carry += addend;
        int afterFirstPass = seq;
        mark = (afterFirstPass + 31) % 128;
        // Second pass, limbs 8 to 14. In each step seq becomes mark + 49 (odd) and mark becomes
        // seq + 39 (even).
        while (index < 15) {
            int step = mark + 49;
            seq = step % 128;
            long sum = carry + (limbs[index] & 0xffffffffL);
            limbs[index] = (int) sum & 0xfffffff;
            carry = sum >> 28;
            index++;
            mark = (seq + 39) % 128;
        }
        // Limb 15 is not masked: it becomes topLow plus the last carry, which can exceed 28 bits
        // or take topLow below zero. Worked example: limb 15 = 0x10000005 with extra 0 adds 1 at
        // limb 0 and again at limb 8, and leaves 5 plus the carry.
        limbs[15] = topLow + (int) carry;
        int state = mark + 69;
        seq = state % 128;
        // mark is even here, so state is odd and the method returns null.
        if (state % 2 != 0) {
            return null;
        }
        throw null;
    }

    /**
     * Runs a fixed sequence of limb operations on the two inputs and copies the
     * candidate into {@code args[2]} when the final check succeeds.
     */
    private static Object computeAndCopyIfValid(Object[] args) {
        // first, second and output must each hold sixteen limbs. output is written only when the
        // final check succeeds.
        int[] first = (int[]) args[0];
        int[] second = (int[]) args[1];
        int[] output = (int[]) args[2];
        // mark is even, so seq becomes odd.
        int state = mark + 59;
        seq = state % 128;
        int[] work1 = (int[]) setX(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
        int[] work2 = (int[]) setX(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
        // Key + mask 9 squares first into work1, and 22 then multiplies by second: work1 =
        // first²·second.
        setX(new Object[]{first, work1}, -1610096567, 1610096576, (int) System.currentTimeMillis());
        setX(new Object[]{work1, second, work1}, 523572158, -523572136, (int) System.currentTimeMillis());
        // work2 = (first²·second)² = first⁴·second², and work1 then becomes first³·second.
        setX(new Object[]{work1, work2}, -1610096567, 1610096576, (int) System.currentTimeMillis());
        setX(new Object[]{work1, first, work1}, 523572158, -523572136, (int) System.currentTimeMillis());
        // work2 becomes first⁵·second² and then first⁵·second³.
        setX(new Object[]{work2, first, work2}, 523572158, -523572136, (int) System.currentTimeMillis());
        setX(new Object[]{work2, second, work2}, 523572158, -523572136, (int) System.currentTimeMillis());
        int[] candidate = (int[]) setX(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
        // Key + mask 16 raises work2 to 2^446 − 2^222 − 1, and the product with work1 gives
        // candidate = first³·second·(first⁵·second³)^(2^446 − 2^222 − 1).
        setX(new Object[]{work2, candidate}, -1756678452, 1756678468, (int) System.currentTimeMillis());
        setX(new Object[]{candidate, work1, candidate}, 523572158, -523572136, (int) System.currentTimeMillis());
        int[] check = (int[]) setX(new Object[0], -2039039753, 2039039756, (int) System.currentTimeMillis());
        // check = candidate²·second, the value compared with first.
        setX(new Object[]{candidate, check}, -1610096567, 1610096576, (int) System.currentTimeMillis());
        setX(new Object[]{check, second, check}, 523572158, -523572136, (int) System.currentTimeMillis());
        // Key + mask 2 sets check = first − check, and key + mask 4 runs its carry passes on
        // check. Without those passes, equal values would still leave the bias in the limbs, and
        // case 7 would see non-zero limbs.
        setX(new Object[]{first, check, check}, 399073112, -399073110, (int) System.currentTimeMillis());
        setX(new Object[]{check}, 608823317, -608823313, (int) System.currentTimeMillis());
        // Case 7 is true only when every limb of check is zero, that is when candidate²·second
        // matched first.
        if (((Boolean) setX(new Object[]{check}, 763945410, -763945403, (int) System.currentTimeMillis())).booleanValue()) {
            int current = seq;
            mark = (current + 115) % 128;
            // Key + mask 10 copies candidate's sixteen limbs to output from index 0.
            setX(new Object[]{candidate, output, Integer.valueOf(0)}, 354926651, -354926641, 0);
            seq = (mark + 31) % 128;
            return Boolean.TRUE;
        }
        // mark is still even, so failState is odd and FALSE is returned. output is left as it was.
        int failState = mark + 43;
        seq = failState % 128;
        if (failState % 2 != 0) {
            return Boolean.FALSE;
        }
        throw null;
    }

    /** Reads four bytes at {@code args[1]} as a little-endian int. */
    private static Object readInt32LittleEndian(Object[] args) {
        byte[] bytes = (byte[]) args[0];
        int offset = ((Number) args[1]).intValue();
        // mark is even, so seq = mark + 109 is odd.
        int state = (mark + 109) % 128;
        seq = state;
        int value = bytes[offset] & 0xff;
        value |= (bytes[offset + 1] & 0xff) << 8;
        value |= (bytes[offset + 2] & 0xff) << 16;
        // The last byte is not masked. Sign extension only sets bits above 31, which the shift
        // drops, so 0xff here still gives exactly 0xff000000.
        value |= bytes[offset + 3] << 24;
        int next = state + 49;
        mark = next % 128;
        // next is seq + 49, even, so the value is returned. Worked example: bytes 01 02 03 04 give
        // 0x04030201.
        if (next % 2 == 0) {
            return value;
        }
        throw null;
    }

    /** Applies one operation from input into output, then repeats it on output until the count runs out. */
    private static Object applyRepeatedly(Object[] args) {
        int[] input = (int[]) args[0];
        int count = ((Number) args[1]).intValue();
        int[] output = (int[]) args[2];
        // seq is odd, so state is even and the branch below is skipped.
        int state = seq + 5;
        mark = state % 128;
        if (state % 2 != 0) {
            setX(new Object[]{input, output}, -1610096567, 1610096576, (int) System.currentTimeMillis());
            throw null;
        }
        // Key + mask 9: output = input squared. Total applications equal count when count is at
        // least 1, and count 0 or below still gives one. Worked example: count 3 squares input and
        // then output twice, so output = input^8.
        setX(new Object[]{input, output}, -1610096567, 1610096576, (int) System.currentTimeMillis());
        seq = (mark + 45) % 128;
        while (true) {
            count--;
            // count is decremented before the test, so count 1 returns right after the first
            // squaring.
            if (count <= 0) {
                seq = (mark + 65) % 128;
                return null;
            }
            // step = seq + 35 is even. output is squared in place, which works because mixBlock
            // reads all its input limbs before writing any.
            int step = seq + 35;
            mark = step % 128;
            setX(new Object[]{output, output}, -1610096567, 1610096576, (int) System.currentTimeMillis());
            if (step % 2 != 0) {
                throw null;
            }
            seq = (mark + 75) % 128;
        }
    }

    /** Reads three bytes at {@code args[1]} as a little-endian 24-bit value. */
    private static Object readInt24LittleEndian(Object[] args) {
        byte[] bytes = (byte[]) args[0];
        int offset = ((Number) args[1]).intValue();
        // mark is even, so state = mark + 115 is odd and the value is returned. All three bytes
        // are masked, so the result lies in 0..0xffffff. Worked example: 56 34 12 gives 0x123456.
        int current = mark;
        seq = (current + 85) % 128;
        int value = bytes[offset] & 0xff;
        value |= (bytes[offset + 1] & 0xff) << 8;
        value |= (bytes[offset + 2] & 0xff) << 16;
        int state = current + 115;
        seq = state % 128;
        if (state % 2 != 0) {
            return value;
        }
        throw null;
    }

    /** Returns -1 when all 16 limbs are zero, otherwise 0. */
    private static Object zeroMask(Object[] args) {
        int[] limbs = (int[]) args[0];
        // Both writes to seq leave it at mark + 73, odd.
        int current = mark;
        seq = (current + 113) % 128;
        seq = (current + 73) % 128;
        int index = 0;
        int bits = 0;
        // Ors all sixteen limbs together, with no early exit, so any set bit anywhere makes bits
        // non-zero.
        while (index < 16) {
            int counter = seq;
            mark = (counter + 7) % 128;
            bits |= limbs[index];
            index++;
            mark = (counter + 39) % 128;
        }
        // Keeps the value non-negative while staying non-zero for any set bit.
        int folded = (bits >>> 1) | (bits & 1);
        // Worked example: bits = 0 gives folded 0 and (0 − 1) >> 31 = −1. bits = 0x80000000 gives
        // folded 0x40000000 and 0. Any non-zero folded lies in 1..2^31 − 1, so the shift gives 0.
        int result = (folded - 1) >> 31;
        int state = mark + 121;
        seq = state % 128;
        if (state % 2 != 0) {
            return result;
        }
        throw null;
    }


    /*-----------------------------
     * block transform
     *-----------------------------*/
    private static int mixState;
    /**
     * mixState and mixCounter are the pair for mixBlock and storeBytes. mixCounter starts at 1,
     * and each method turns an odd mixCounter into an odd one, modulo 128: mixBlock adds 3 and
     * then 111, storeBytes 71 and then 69. Both therefore always reach return null.
     */
    private static int mixCounter = 1;

    // Transforms the 16 limbs of args[0] into args[1], carrying between limbs in steps of 28 bits.
    // Throws a NullPointerException when the updated counter is even.
    private static Object mixBlock(Object[] args) {
        // All sixteen input limbs are read before out is written, so in and out may be the same
        // array, as applyRepeatedly's in-place squaring needs.
        int[] in = (int[]) args[0];
        int[] out = (int[]) args[1];
        int state = mixCounter;
        // (state ^ 4) + ((state & 4) << 1) is state + 4, so next is mixCounter + 3, even for odd
        // mixCounter.
        int next = (state ^ 4) + ((state & 4) << 1) - 1;
        mixState = next % 128;
        int parity = next % 2;
        int x0 = in[0];
        int x1 = in[1];
        int x2 = in[2];
        int x3 = in[3];
        int x4 = in[4];
        int x5 = in[5];
        int x6 = in[6];
        int x7 = in[7];
        int x8 = in[8];
        int x9 = in[9];
        int x10 = in[10];
        int x11 = in[11];
        int x12 = in[12];
        int x13 = in[13];
        int x14 = in[14];
        int x15 = in[15];
        // The d values are doubled limbs. In a square each cross product x_i·x_j with i ≠ j occurs
        // twice, so x1·d0 stands for x1·x0 + x0·x1.
        int d0 = x0 << 1;
        int d1 = x1 << 1;
        int d2 = x2 << 1;
        int d3 = x3 << 1;
        int d4 = x4 << 1;
        int d5 = x5 << 1;
        int d6 = x6 << 1;
        int d8 = x8 << 1;
        int d9 = x9 << 1;
        int d10 = x10 << 1;
        int d11 = x11 << 1;
        int d12 = x12 << 1;
        int d13 = x13 << 1;
        int d14 = x14 << 1;
        // sum0 to sum7 pair limb i with limb i + 8 for the middle products. sum1, sum2, sum3, sum4
        // and sum6 reduce visibly to x_i + x_{i+8}. sum0, sum5 and sum7 are built through weighted
        // terms and the clock value.
        int sum0Now = (int) System.currentTimeMillis();
        int sum0Part1 = x8 * 677;
        int sum0Part2 = x0 * -675;
        int sum0Part3 = sum0Part1 & sum0Part2;
        int sum0Part4 = sum0Part3 - ~-(-(sum0Part2 ^ sum0Part1 | sum0Part3)) - 1;
        int sum0Part5 = x8 ^ sum0Now;
        int sum0Part6 = ~sum0Now;
        int sum0Part7 = x8 ^ sum0Part6;
        int sum0Part8 = x8 & sum0Now;
        int sum0Part9 = sum0Part5 ^ sum0Part8 | sum0Part5 & sum0Part8;
        int sum0Part10 = x0 & 0;
        int sum0Part11 = ~x0;
        int sum0Part12 = sum0Part11 & ~0;
        int sum0Part13 = sum0Part10 | sum0Part12;
        int sum0Part14 = sum0Part9 & sum0Part13;
        int sum0Part15 = (sum0Part9 | sum0Part13) & ~sum0Part14;
        int sum0Part16 = -(-((sum0Part15 & sum0Part14 | sum0Part15 ^ sum0Part14) * -676));
        int sum0Part17 = (~sum0Part16 & sum0Part4 | ~sum0Part4 & sum0Part16) + ((sum0Part16 & sum0Part4) << 1);
        int sum0Part18 = x0 & 0;
        int sum0Part19 = x0 & ~0;
        int sum0Part20 = ~sum0Part19;
        int sum0Part21 = sum0Part20 & (x0 | 0xffffffff) & ~0;
        int sum0Part22 = sum0Part18 ^ sum0Part21 | sum0Part18 & sum0Part21;
        int sum0Part23 = sum0Part22 & x8;
        int sum0Part24 = sum0Part23 | (sum0Part22 | x8) & ~sum0Part23;
        int sum0Part25 = sum0Part24 & ~0;
        int sum0Part26 = (~sum0Part24 | sum0Part25) & ~sum0Part25;
        int sum0Part27 = sum0Part6 & x8;
        int sum0Part28 = sum0Part7 & sum0Part27 | sum0Part7 ^ sum0Part27;
        int sum0Part29 = sum0Part28 & 0;
        int sum0Part30 = (~sum0Part28 & ~0 | sum0Part29) & ~0 | sum0Part29;
        int sum0Part31 = sum0Part26 & sum0Part30;
        int sum0Part32 = -(-(((sum0Part26 | sum0Part30) & ~sum0Part31 | sum0Part31) * 676));
        int sum0Part33 = sum0Part17 ^ sum0Part32;
        int sum0Part34 = (sum0Part32 & sum0Part17 | sum0Part33) << 1;
        int sum0Part35 = -sum0Part33;
        int sum0Part36 = (sum0Part34 ^ sum0Part35) + ((sum0Part34 & sum0Part35) << 1);
        int sum0Part37 = ~(x8 & ~0) & (x8 | 0xffffffff);
        int sum0Part38 = (sum0Part11 | sum0Part19) & sum0Part20;
        int sum0Part39 = sum0Part37 & sum0Part38;
        int sum0Part40 = (sum0Part37 | sum0Part38) & ~sum0Part39;
        int sum0Part41 = ~(sum0Part40 & sum0Part39 | sum0Part40 ^ sum0Part39);
        int sum0Part42 = sum0Part10 ^ sum0Part12 | sum0Part10 & sum0Part12;
        int sum0Part43 = sum0Now & 0;
        int sum0Part44 = (sum0Part6 & ~0 | sum0Part43) & ~0;
        int sum0Part45 = sum0Part43 & sum0Part44 | sum0Part43 ^ sum0Part44;
        int sum0Part46 = sum0Part42 & sum0Part45 | (~sum0Part45 & sum0Part42 | ~sum0Part42 & sum0Part45);
        int sum0Part47 = sum0Part46 & 0;
        int sum0Part48 = (~sum0Part46 & ~0 | sum0Part46 & 0) & ~0;
        int sum0Part49 = sum0Part48 & sum0Part47 | sum0Part47 ^ sum0Part48;
        int sum0Part50 = sum0Part41 & sum0Part49;
        int sum0Part51 = (sum0Part41 | sum0Part49) & ~sum0Part50;
        int sum0Part52 = sum0Part51 & sum0Part50 | sum0Part51 ^ sum0Part50;
        int sum0Part53 = x8 ^ x0 | x8 & x0;
        int sum0Part54 = sum0Part53 & sum0Part6 | ~sum0Part53 & sum0Now;
        int sum0Part55 = sum0Part53 & sum0Now;
        int sum0Part56 = sum0Part55 & sum0Part54 | sum0Part54 ^ sum0Part55;
        int sum0Part57 = sum0Part56 & ~0;
        int sum0Part58 = (~sum0Part56 | sum0Part57) & (~(sum0Part57 & ~0) & (sum0Part57 | 0xffffffff));
        int sum0Part59 = ~sum0Part58 & sum0Part52 | ~sum0Part52 & sum0Part58;
        int sum0Part60 = sum0Part52 & sum0Part58;
        int sum0Part61 = (sum0Part60 & sum0Part59 | sum0Part59 ^ sum0Part60) * 676;
        int sum0Part62 = sum0Part36 & sum0Part61;
        int sum0 = sum0Part62 + (sum0Part61 ^ sum0Part36 | sum0Part62);
        // sum1: twice (x1 | x9) minus (x1 ^ x9) is x1 + x9.
        int sum1Part1 = -(-x9);
        int sum1Part2 = (x1 | sum1Part1) << 1;
        int sum1Part3 = -(sum1Part1 & ~x1 | ~sum1Part1 & x1);
        int sum1 = (sum1Part2 & sum1Part3) + (sum1Part3 | sum1Part2);
        // sum2 is written directly as x2 + x10. sum3 uses and-plus-or, and sum4 the −~−(−x) form
        // of the same addition.
        int sum2 = x2 + x10;
        int sum3Part1 = x3 & x11;
        int sum3 = sum3Part1 + (x3 ^ x11 | sum3Part1);
        int sum4Part1 = -~-(-x12);
        int sum4 = (x4 & sum4Part1) + (x4 | sum4Part1) - 0 - 1;
        int sum5Now = (int) System.currentTimeMillis();
        int sum5Part1 = -(-(x5 * -55));
        int sum5Part2 = x13 * -55 - ~-((sum5Part1 | 0xffffffff) & ~(sum5Part1 & ~0)) - 1;
        int sum5Part3 = ~sum5Part2 + ((sum5Part2 & ~0) << 1);
        int sum5Part4 = x13 & sum5Now;
        int sum5Part5 = ~sum5Part4 & (x13 | sum5Now);
        int sum5Part6 = sum5Part5 ^ sum5Part4 | sum5Part4 & sum5Part5;
        int sum5Part7 = (sum5Part6 | 0xffffffff) & ~(sum5Part6 & ~0);
        int sum5Part8 = (x5 & sum5Part7 | x5 ^ sum5Part7) * 56;
        int sum5Part9 = sum5Part3 & sum5Part8;
        int sum5Part10 = sum5Part8 ^ sum5Part3 | sum5Part9;
        int sum5Part11 = (sum5Part9 & sum5Part10) + (sum5Part10 | sum5Part9);
        int sum5Part12 = x13 & x5;
        int sum5Part13 = ~sum5Part12 & (x13 | x5);
        int sum5Part14 = sum5Part13 ^ sum5Part12 | sum5Part12 & sum5Part13;
        int sum5Part15 = sum5Part14 & ~0;
        int sum5Part16 = (~(sum5Part15 & ~0) & (sum5Part15 | 0xffffffff) & (sum5Part14 | 0xffffffff)) * -56;
        int sum5Part17 = sum5Now & ~0;
        int sum5Part18 = (~sum5Part17 & ~0 | sum5Part17 & 0) & (sum5Now | 0xffffffff);
        int sum5Part19 = sum5Part18 & x5;
        int sum5Part20 = (sum5Part18 | x5) & ~sum5Part19;
        int sum5Part21 = sum5Part20 & sum5Part19 | sum5Part20 ^ sum5Part19;
        int sum5Part22 = sum5Part21 & ~0;
        int sum5Part23 = (~sum5Part21 | sum5Part22) & (sum5Part22 & 0 | ~sum5Part22 & ~0);
        int sum5Part24 = x13 ^ sum5Part23;
        int sum5Part25 = x13 & sum5Part23;
        int sum5Part26 = (sum5Part25 & sum5Part24 | sum5Part24 ^ sum5Part25) * 56;
        int sum5 = (~sum5Part16 & sum5Part11 | ~sum5Part11 & sum5Part16) + ((sum5Part16 & sum5Part11) << 1) - ((sum5Part26 | 0xffffffff) & ~(sum5Part26 & ~0)) - 1;
        int sum6Part1 = -(-x14);
        int sum6Part2 = x6 & sum6Part1;
        int sum6Part3 = x6 ^ sum6Part1 | sum6Part2;
        int sum6 = (sum6Part2 ^ sum6Part3) + ((sum6Part3 & sum6Part2) << 1);
        int sum7Now = (int) System.currentTimeMillis();
        int sum7Part1 = x15 * 905;
        int sum7Part2 = -(-(x7 * -903));
        int sum7Part3 = (sum7Part1 ^ sum7Part2 | sum7Part1 & sum7Part2) << 1;
        int sum7Part4 = -(~sum7Part2 & sum7Part1 | sum7Part2 & ~sum7Part1);
        int sum7Part5 = (sum7Part3 ^ sum7Part4) + ((sum7Part3 & sum7Part4) << 1);
        int sum7Part6 = x15 & ~0;
        int sum7Part7 = (sum7Part6 & 0 | ~sum7Part6 & ~0) & (x15 | 0xffffffff);
        int sum7Part8 = sum7Part7 ^ sum7Now;
        int sum7Part9 = sum7Part7 & sum7Now;
        int sum7Part10 = sum7Part8 ^ sum7Part9 | sum7Part9 & sum7Part8;
        int sum7Part11 = sum7Part10 & 0;
        int sum7Part12 = (sum7Part10 & 0 | ~sum7Part10 & ~0) & ~0;
        int sum7Part13 = sum7Part11 ^ sum7Part12 | sum7Part12 & sum7Part11;
        int sum7Part14 = sum7Now & 0;
        int sum7Part15 = ~sum7Now;
        int sum7Part16 = (sum7Now & 0 | sum7Part15 & ~0) & ~0;
        int sum7Part17 = sum7Part14 ^ sum7Part16 | sum7Part14 & sum7Part16;
        int sum7Part18 = sum7Part17 ^ x7 | sum7Part17 & x7;
        int sum7Part19 = sum7Part18 & 0;
        int sum7Part20 = (sum7Part19 | ~sum7Part18 & ~0) & ~0;
        int sum7Part21 = sum7Part19 ^ sum7Part20 | sum7Part19 & sum7Part20;
        int sum7Part22 = sum7Part13 ^ sum7Part21;
        int sum7Part23 = sum7Part13 & sum7Part21;
        int sum7Part24 = (sum7Part22 & sum7Part23 | sum7Part22 ^ sum7Part23) * -1808;
        int sum7Part25 = sum7Part5 - ((sum7Part24 | 0xffffffff) & ~(sum7Part24 & ~0)) - 0 - 1;
        int sum7Part26 = ~x15;
        int sum7Part27 = (sum7Part6 | sum7Part26) & (~(sum7Part6 & ~0) & (sum7Part6 | 0xffffffff));
        int sum7Part28 = ~x7 & ~0 | x7 & 0;
        int sum7Part29 = sum7Part27 ^ sum7Part28;
        int sum7Part30 = sum7Part28 & sum7Part27;
        int sum7Part31 = sum7Part29 ^ sum7Part30 | sum7Part30 & sum7Part29 | sum7Now;
        int sum7Part32 = ~sum7Part31 & ~0 | sum7Part31 & 0;
        int sum7Part33 = sum7Now & ~0;
        int sum7Part34 = ~sum7Part33 & (sum7Now | 0xffffffff);
        int sum7Part35 = sum7Part34 & x15;
        int sum7Part36 = (sum7Part34 | x15) & ~sum7Part35;
        int sum7Part37 = sum7Part36 & sum7Part35 | sum7Part36 ^ sum7Part35;
        int sum7Part38 = sum7Part37 & x7 | sum7Part37 ^ x7;
        int sum7Part39 = ~sum7Part38 & ~0 | sum7Part38 & 0;
        int sum7Part40 = sum7Part25 - ~((sum7Part32 & sum7Part39 | sum7Part32 ^ sum7Part39) * 904) - 1;
        int sum7Part41 = sum7Part27 & x7;
        int sum7Part42 = (sum7Part27 | x7) & ~sum7Part41;
        int sum7Part43 = sum7Part42 & sum7Part41 | sum7Part42 ^ sum7Part41;
        int sum7Part44 = ~sum7Part43 & ~0 | sum7Part43 & 0;
        int sum7Part45 = x7 & ~0;
        int sum7Part46 = (~sum7Part45 & ~0 | sum7Part45 & 0) & (x7 | 0xffffffff);
        int sum7Part47 = sum7Part46 & sum7Part15 | ~sum7Part46 & sum7Now;
        int sum7Part48 = sum7Part46 & sum7Now;
        int sum7Part49 = sum7Part48 & sum7Part47 | sum7Part47 ^ sum7Part48;
        int sum7Part50 = (sum7Part49 | 0xffffffff) & ~(sum7Part49 & ~0);
        int sum7Part51 = sum7Part44 & sum7Part50 | sum7Part44 ^ sum7Part50;
        int sum7Part52 = ~(sum7Part33 & ~0) & (sum7Part33 | 0xffffffff) & (sum7Part33 | sum7Part15);
        int sum7Part53 = sum7Part52 & x15 | (sum7Part52 & sum7Part26 | ~sum7Part52 & x15);
        int sum7Part54 = (sum7Part53 | 0xffffffff) & ~(sum7Part53 & ~0) & ~0 | sum7Part53 & 0;
        int sum7Part55 = sum7Part51 & sum7Part54;
        int sum7Part56 = (sum7Part51 | sum7Part54) & ~sum7Part55;
        int sum7Part57 = (sum7Part56 & sum7Part55 | sum7Part56 ^ sum7Part55) * 904;
        int sum7Part58 = sum7Part40 & sum7Part57;
        int sum7Part59 = (sum7Part57 | sum7Part40) & ~sum7Part58;
        int sum7Part60 = -(-(sum7Part58 << 1));
        int sum7 = (sum7Part59 ^ sum7Part60) + ((sum7Part59 & sum7Part60) << 1);
        // The doubled half-sums dsum serve the cross terms of the middle products, as d does for
        // the low and high halves.
        int dsum0 = sum0 << 1;
        int dsum1 = sum1 << 1;
        int dsum2 = sum2 << 1;
        int dsum3 = sum3 << 1;
        long lx0 = x0;
        long x0Sq = lx0 * lx0;
        int dsum5 = sum5 << 1;
        int dsum6 = sum6 << 1;
        long lx7 = x7;
        long lx6 = x6;
        int dsum4 = sum4 << 1;
        long ld2 = d2;
        long lx5 = x5;
        long ld3 = d3;
        long lx4 = x4;
        long ld1;
        // cross0 holds the low-half terms whose indices add to 8 (x7·2x1 + x6·2x2 + x5·2x3 + x4²).
        // It is subtracted from column 0.
        long cross0 = lx7 * (ld1 = d1) + lx6 * ld2 + lx5 * ld3 + lx4 * lx4;
        long lx8 = x8;
        long lx15 = x15;
        long x8Sq = lx8 * lx8;
        long lx14 = x14;
        long ld10 = d10;
        long lx13 = x13;
        long ld11 = d11;
        long lx12 = x12;
        long lsum0 = sum0;
        long lsum7 = sum7;
        long lsum6 = sum6;
        // The doubled half-sums are widened as unsigned, so a doubled sum that reaches bit 31
        // stays positive in the long products.
        long ldsum2 = dsum2 & 0xffffffffL;
        long lsum5 = sum5;
        long ldsum3 = dsum3 & 0xffffffffL;
        long lsum4 = sum4;
        long ldsum1;
        long crossMid0 = lsum7 * (ldsum1 = dsum1 & 0xffffffffL) + lsum6 * ldsum2 + lsum5 * ldsum3 + lsum4 * lsum4;
        // Column 0 = x0² + x8² + crossMid0 − cross0. accHi0, column 8, takes the high-half
        // index-16 terms plus sum0² − x0² + crossMid0. This is the squaring counterpart of case
        // 22's columns 0 and 8.
        long acc0 = x0Sq + x8Sq + crossMid0 - cross0;
        long carry0 = acc0 >>> 28;
        long ld9;
        long accHi0 = lx15 * (ld9 = d9) + lx14 * ld10 + lx13 * ld11 + lx12 * lx12 + lsum0 * lsum0 - x0Sq + crossMid0;
        long carryHi0 = accHi0 >>> 28;
        long lx1 = x1;
        long ld0 = d0;
        long prod1 = lx1 * ld0;
        long ld4 = d4;
        int limb0 = (int) acc0 & 0xfffffff;
        long lx9 = x9;
        int limbHi0 = (int) accHi0 & 0xfffffff;
        long ld8 = d8;
        long lsum1 = sum1;
        long ldsum0 = dsum0 & 0xffffffffL;
        long ldsum4 = dsum4 & 0xffffffffL;
        long crossMid1 = lsum7 * ldsum2 + lsum6 * ldsum3 + lsum5 * ldsum4;
        // Each further column pair follows the same scheme and adds the previous column's carry
        // first.
        long acc1 = carry0 + (prod1 + lx9 * ld8 + crossMid1 - (lx7 * ld2 + lx6 * ld3 + lx5 * ld4));
        long ld12;
        long accHi1 = carryHi0 + (lx15 * ld10 + lx14 * ld11 + lx13 * (ld12 = d12) + lsum1 * ldsum0 - prod1 + crossMid1);
        int limb1 = (int) acc1 & 0xfffffff;
        int limbHi1 = (int) accHi1 & 0xfffffff;
        long lx2 = x2;
        long prod2 = lx2 * ld0 + lx1 * lx1;
        long lsum2 = sum2;
        long crossMid2 = lsum7 * ldsum3 + lsum6 * ldsum4 + lsum5 * lsum5;
        long lx10;
        long acc2 = (acc1 >>> 28) + (prod2 + ((lx10 = x10) * ld8 + lx9 * lx9) + crossMid2 - (lx7 * ld3 + lx6 * ld4 + lx5 * lx5));
        long accHi2 = (accHi1 >>> 28) + (lx15 * ld11 + lx14 * ld12 + lx13 * lx13 + (lsum2 * ldsum0 + lsum1 * lsum1) - prod2 + crossMid2);
        int limb2 = (int) acc2 & 0xfffffff;
        long lx3 = x3;
        long prod3 = lx3 * ld0 + lx2 * ld1;
        long lsum3 = sum3;
        long ldsum5 = dsum5 & 0xffffffffL;
        long crossMid3 = ldsum4 * lsum7 + lsum6 * ldsum5;
        long ld5;
        long lx11;
        long acc3 = (acc2 >>> 28) + (prod3 + ((lx11 = x11) * ld8 + lx10 * ld9) + crossMid3 - (lx7 * ld4 + lx6 * (ld5 = d5)));
        int limb3 = (int) acc3 & 0xfffffff;
        long ld13;
        long accHi3 = (accHi2 >>> 28) + (ld12 * lx15 + lx14 * (ld13 = d13) + (lsum3 * ldsum0 + lsum2 * ldsum1) - prod3 + crossMid3);
        int limbHi2 = (int) accHi2 & 0xfffffff;
        long prod4 = lx4 * ld0 + lx3 * ld1 + lx2 * lx2;
        long crossMid4 = ldsum5 * lsum7 + lsum6 * lsum6;
        long acc4 = (acc3 >>> 28) + (prod4 + (lx12 * ld8 + lx11 * ld9 + lx10 * lx10) + crossMid4 - (lx7 * ld5 + lx6 * lx6));
        int limbHi3 = (int) accHi3 & 0xfffffff;
        long accHi4 = (accHi3 >>> 28) + (lx15 * ld13 + lx14 * lx14 + (lsum4 * ldsum0 + lsum3 * ldsum1 + lsum2 * lsum2) - prod4 + crossMid4);
        long prod5 = lx5 * ld0 + lx4 * ld1 + lx3 * ld2;
        int limbHi4 = (int) accHi4 & 0xfffffff;
        int limb4 = (int) acc4 & 0xfffffff;
        long crossMid5 = (dsum6 & 0xffffffffL) * lsum7;
        long acc5 = (acc4 >>> 28) + (prod5 + (lx13 * ld8 + lx12 * ld9 + lx11 * ld10) + crossMid5 - d6 * lx7);
        int limb5 = (int) acc5 & 0xfffffff;
        long accHi5 = (accHi4 >>> 28) + (d14 * lx15 + (lsum5 * ldsum0 + lsum4 * ldsum1 + lsum3 * ldsum2) - prod5 + crossMid5);
        int limbHi5 = (int) accHi5 & 0xfffffff;
        long prod6 = lx6 * ld0 + lx5 * ld1 + lx4 * ld2 + lx3 * lx3;
        long crossMid6 = lsum7 * lsum7;
        long acc6 = (acc5 >>> 28) + (prod6 + (lx14 * ld8 + lx13 * ld9 + lx12 * ld10 + lx11 * lx11) + crossMid6 - lx7 * lx7);
        int limb6 = (int) acc6 & 0xfffffff;
        long accHi6 = (accHi5 >>> 28) + (lx15 * lx15 + (lsum6 * ldsum0 + lsum5 * ldsum1 + lsum4 * ldsum2 + lsum3 * lsum3) - prod6 + crossMid6);
        int limbHi6 = (int) accHi6 & 0xfffffff;
        long prod7 = ld0 * lx7 + lx6 * ld1 + lx5 * ld2 + lx4 * ld3;
        long acc7 = (acc6 >>> 28) + (prod7 + (lx15 * ld8 + lx14 * ld9 + lx13 * ld10 + lx12 * ld11));
        int limb7 = (int) acc7 & 0xfffffff;
        long accHi7 = (accHi6 >>> 28) + (ldsum0 * lsum7 + lsum6 * ldsum1 + lsum5 * ldsum2 + ldsum3 * lsum4 - prod7);
        int limbHi7 = (int) accHi7 & 0xfffffff;
        // carryTop, the carry out of column 15, is added to both column 8 (acc8) and column 0
        // (accLow), the same folding that reduceLimbs uses.
        long carryTop = accHi7 >>> 28;
        long acc8 = (acc7 >>> 28) + carryTop + limbHi0;
        int limb8 = (int) acc8 & 0xfffffff;
        // Column 0's carry goes into out[1] and column 8's into out[9]; neither sum is masked
        // again.
        long accLow = carryTop + limb0;
        int outLimb0 = (int) accLow & 0xfffffff;
        long carryLow = accLow >>> 28;
        int carry8 = (int) (acc8 >>> 28);
        // From here to limb9Part48, carry8 and limbHi1 are combined with the clock value into the
        // value stored at out[9], the counterpart of out[1] = limb1 + carryLow.
        int limb9Now = (int) System.currentTimeMillis();
        int limb9Part1 = carry8 * 273;
        int limb9Part2 = limbHi1 * -271;
        int limb9Part3 = limb9Part1 & limb9Part2;
        int limb9Part4 = limb9Part3 + (limb9Part1 ^ limb9Part2 | limb9Part3);
        int limb9Part5 = carry8 & ~0;
        int limb9Part6 = ~limb9Part5;
        int limb9Part7 = carry8 | 0xffffffff;
        int limb9Part8 = limb9Part6 & limb9Part7;
        int limb9Part9 = limbHi1 & 0;
        int limb9Part10 = ~limbHi1;
        int limb9Part11 = (limbHi1 & 0 | limb9Part10 & ~0) & ~0;
        int limb9Part12 = limb9Part9 ^ limb9Part11 | limb9Part9 & limb9Part11;
        int limb9Part13 = limb9Part8 ^ limb9Part12 | limb9Part8 & limb9Part12;
        int limb9Part14 = limb9Now & ~0;
        int limb9Part15 = ~limb9Now;
        int limb9Part16 = ~(limb9Part14 & ~0) & (limb9Part14 | 0xffffffff) & (limb9Part15 | limb9Part14);
        int limb9Part17 = ~limb9Part16 & limb9Part13 | ~limb9Part13 & limb9Part16 | limb9Part13 & limb9Part16;
        int limb9Part18 = (limb9Part17 | 0xffffffff) & ~(limb9Part17 & ~0);
        int limb9Part19 = ~carry8;
        int limb9Part20 = carry8 & limb9Part10 | limbHi1 & limb9Part19;
        int limb9Part21 = carry8 & limbHi1;
        int limb9Part22 = limb9Part20 & limb9Part21 | limb9Part20 ^ limb9Part21;
        int limb9Part23 = limb9Part22 & limb9Now;
        int limb9Part24 = (limb9Part22 | limb9Now) & ~limb9Part23;
        int limb9Part25 = limb9Part24 & limb9Part23 | limb9Part24 ^ limb9Part23;
        int limb9Part26 = (limb9Part25 | 0xffffffff) & ~(limb9Part25 & ~0);
        int limb9Part27 = (limb9Part18 & limb9Part26 | (~limb9Part26 & limb9Part18 | ~limb9Part18 & limb9Part26)) * -272;
        int limb9Part28 = (limb9Part4 ^ limb9Part27) + ((limb9Part4 & limb9Part27) << 1);
        int limb9Part29 = limb9Part5 & 0 | limb9Part6 & ~0;
        int limb9Part30 = limb9Part29 & limb9Part7;
        int limb9Part31 = limb9Part30 ^ limbHi1;
        int limb9Part32 = limb9Part30 & limbHi1;
        int limb9Part33 = limb9Part32 & limb9Part31 | limb9Part31 ^ limb9Part32;
        int limb9Part34 = limb9Part33 & ~0;
        int limb9Part35 = (~limb9Part33 | limb9Part34) & (~(limb9Part34 & ~0) & (limb9Part34 | 0xffffffff));
        int limb9Part36 = limb9Part29 & (limb9Part19 | limb9Part5);
        int limb9Part37 = limb9Part36 & limb9Now | (limb9Part36 & limb9Part15 | ~limb9Part36 & limb9Now);
        int limb9Part38 = ~limb9Part37 & ~0 | limb9Part37 & 0;
        int limb9Part39 = -(-((limb9Part38 & limb9Part35 | limb9Part35 ^ limb9Part38) * -272));
        int limb9Part40 = (limb9Part28 ^ limb9Part39) + ((limb9Part39 & limb9Part28) << 1);
        int limb9Part41 = carry8 & limb9Now;
        int limb9Part42 = ~limb9Part41 & (carry8 | limb9Now);
        int limb9Part43 = limb9Part41 & limb9Part42 | limb9Part42 ^ limb9Part41;
        int limb9Part44 = limb9Part43 & ~0;
        int limb9Part45 = (~limb9Part43 | limb9Part44) & ~limb9Part44;
        int limb9Part46 = limbHi1 ^ limb9Part45;
        int limb9Part47 = limb9Part45 & limbHi1;
        int limb9Part48 = (limb9Part47 & limb9Part46 | limb9Part46 ^ limb9Part47) * 272;
        int carryLowInt = (int) carryLow;
        out[0] = outLimb0;
        // Twice (limb1 | carryLowInt) minus their xor is limb1 + carryLowInt.
        out[1] = ((limb1 | carryLowInt) << 1) - (limb1 ^ carryLowInt);
        out[2] = limb2;
        out[3] = limb3;
        out[4] = limb4;
        out[5] = limb5;
        out[6] = limb6;
        out[7] = limb7;
        out[8] = limb8;
        out[9] = (limb9Part40 ^ limb9Part48) + ((limb9Part48 & limb9Part40) << 1);
        out[10] = limbHi2;
        out[11] = limbHi3;
        out[12] = limbHi4;
        out[13] = limbHi5;
        out[14] = limbHi6;
        out[15] = limbHi7;
        // The xor plus twice the and is the sum, so after = mixState + 0x6f. mixState is even, so
        // after is odd and null is returned.
        int currentState = mixState;
        int after = (currentState ^ 0x6f) - ~-(-((currentState & 0x6f) << 1)) - 1;
        mixCounter = after % 128;
        if ((after % 2 == 0 ? 54 : 45) != 54) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /*-----------------------------
     * output serialization
     *-----------------------------*/

    // Writes the low three bytes of args[0] into args[1] from index args[2] on, low byte first.
    // Throws a NullPointerException when the updated counter is even.
    private static Object storeBytes(Object[] args) {
        int value = ((Number) args[0]).intValue();
        byte[] buf = (byte[]) args[1];
        int pos = ((Number) args[2]).intValue();
        // step & ~0 plus step | −1 is step − 1, so next is mixCounter + 71, and mixState is even.
        int step = mixCounter + 72;
        int next = (step & ~0) + (step | 0xffffffff);
        int nextState = next % 128;
        mixState = nextState;
        int parity = next % 2;
        buf[pos] = (byte) value;
        // The second index reduces to pos + 1. shifted is pos + 51, and masked plus (shifted |
        // ~0x31) is shifted + ~0x31 = shifted − 50.
        int shifted = pos + 53 - 1 - 1;
        int masked = shifted & ~0x31;
        int secondIndex = masked - ~-(-(shifted ^ 0xffffffce | masked)) - 1;
        buf[secondIndex] = (byte) (value >>> 8);
        // raised is secondIndex + 0xb. Adding (raised | −10)·2 and −(raised ^ −10) gives raised −
        // 10, so the third byte lands at pos + 2. Worked example: pos 4 and value 0x123456 write
        // 56, 34 and 12 to indices 4, 5 and 6.
        int lowBits = secondIndex & 0xb;
        int raised = ((secondIndex | 0xb) & ~lowBits) - ~(lowBits << 1) - 1;
        int orTwice = (raised | 0xfffffff6) << 1;
        int negXor = -(raised ^ 0xfffffff6);
        buf[(orTwice & negXor) + (orTwice | negXor)] = (byte) (value >>> 16);
        // after = mixState + 0x45 (69), odd, so null is returned. Bits of value above 23 are not
        // stored.
        int after = (nextState ^ 0x45) + ((nextState & 0x45) << 1);
        mixCounter = after % 128;
        if ((after % 2 != 0 ? 94 : 16) == 94) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * savedCounter and counter are the pair for gateCheck, newLimbs, reduceLimbs and copyLimbs.
     * counter starts at 1 and savedCounter at 0, and each update keeps counter odd and
     * savedCounter even.
     */
    private static int savedCounter;
    private static int counter = 1;

    /**
     * Returns Boolean.TRUE when every limb of args[0] is zero and Boolean.FALSE otherwise, built
     * on zeroMask's −1 or 0.
     */
    private static java.lang.Object gateCheck(java.lang.Object[] args) {
        int[] a = (int[]) args[0];
        int c = counter;
        // Twice the or minus the xor makes i = counter + 53, even for odd counter.
        int i = ((c|0x35)<<1) - (c^0x35);
        savedCounter = i % 128;
        int v = (int) setX(new Object[]{a}, 733233819, -733233808, (int)System.currentTimeMillis());
        // With i even the test is v != 0, which holds only for zeroMask's −1, the all-zero case.
        if (i % 2 == 0 ? v != 0 : v != 1)
        {
            int s = savedCounter;
            // r = savedCounter + 53 is odd, so TRUE is returned and counter stays odd.
            int r = (s^0x35) + ((s&0x35)<<1);
            counter = r % 128;
            return r % 2 != 0;
        }
        // Some limb is non-zero: w = counter + 87 is even and FALSE is returned, with counter left
        // unchanged.
        int w = counter + 87;
        savedCounter = w % 128;
        if (w % 2 == 0)
        {
            return Boolean.FALSE;
        }
        throw null;
    }

    /**
     * Returns a new array of sixteen zero limbs.
     */
    private static java.lang.Object newLimbs(java.lang.Object[] args) {
        int c = savedCounter;
        // counter becomes savedCounter + 25 and then, through k, savedCounter + 57. Both are odd,
        // so k % 2 is 1 and the array is returned.
        int i = ((c|0x19)<<1) - (c^0x19);
        counter = i % 128;
        int[] z = new int[16];
        int k = ((c & ~0x39) | (~c & 0x39)) + ((c & 0x39) << 1);
        counter = k % 128;
        if (k % 2 == 0)
        {
            throw new ArithmeticException("/ by zero");
        }
        return z;
    }

    // Multiplies the 16 28-bit limbs of args[0] by 39081 into args[1],
    // folding the carry out of the top limb back into limbs 0 and 8.
    private static java.lang.Object reduceLimbs(java.lang.Object[] args) {
        // args[0] and args[1] may be the same array: all sixteen limbs are read into t0 to t15
        // before r is written.
        int[] f0 = (int[]) args[0];
        int[] r = (int[]) args[1];
        // The xor plus twice the and sums to counter + 0x1b, so savedCounter becomes even.
        int v = counter;
        int x = (v & ~0x1b) | (~v & 0x1b);
        int x2 = (v & 0x1b) << 1;
        savedCounter = (((x | x2) << 1) - (x ^ x2)) % 128;
        int t0 = f0[0];
        int t1 = f0[1];
        int t2 = f0[2];
        int t3 = f0[3];
        int t4 = f0[4];
        int t5 = f0[5];
        int t6 = f0[6];
        int t7 = f0[7];
        int t8 = f0[8];
        int t9 = f0[9];
        int t10 = f0[10];
        int t11 = f0[11];
        int t12 = f0[12];
        int t13 = f0[13];
        int t14 = f0[14];
        int t15 = f0[15];
        // Four carry chains start at limbs 1, 5, 9 and 13 and advance side by side. Each long
        // product keeps its low 28 bits for r and passes the rest to the next limb.
        long s = t13 * 39081L;
        long i = t9 * 39081L;
        int q0 = (int) s & 0xFFFFFFF;
        long b = t5 * 39081L;
        int u0 = (int) i & 0xFFFFFFF;
        long k = t1 * 39081L;
        int w0 = (int) b & 0xFFFFFFF;
        int x0 = (int) k & 0xFFFFFFF;
        long m = (k >>> 28) + t2 * 39081L;
        r[2] = (int) m & 0xFFFFFFF;
        long n = (b >>> 28) + t6 * 39081L;
        r[6] = (int) n & 0xFFFFFFF;
        long o = (i >>> 28) + t10 * 39081L;
        r[10] = (int) o & 0xFFFFFFF;
        long p = (s >>> 28) + t14 * 39081L;
        r[14] = (int) p & 0xFFFFFFF;
        long q = (m >>> 28) + t3 * 39081L;
        r[3] = (int) q & 0xFFFFFFF;
        long l = (n >>> 28) + t7 * 39081L;
        r[7] = (int) l & 0xFFFFFFF;
        long j = (o >>> 28) + t11 * 39081L;
        r[11] = (int) j & 0xFFFFFFF;
        long h = (p >>> 28) + t15 * 39081L;
        r[15] = (int) h & 0xFFFFFFF;
        // g, the bits of limb 15's product above bit 27, is added to both limb 8 (c) and limb 0
        // (y).
        long g = h >>> 28;
        long e = (q >>> 28) + t4 * 39081L;
        r[4] = (int) e & 0xFFFFFFF;
        long c = (l >>> 28) + g + t8 * 39081L;
        r[8] = (int) c & 0xFFFFFFF;
        long d = c >>> 28;
        long a = (j >>> 28) + t12 * 39081L;
        r[12] = (int) a & 0xFFFFFFF;
        long z = a >>> 28;
        // Worked example: t0 = 0xfffffff with no top carry gives y = 39081·2^28 − 39081. So r[0] =
        // 2^28 − 39081 = 268396375, and 39080 passes to r[1].
        long y = g + t0 * 39081L;
        r[0] = (int) y & 0xFFFFFFF;
        // Limbs 1, 5, 9 and 13 take their incoming carry without masking, so they can go a little
        // past 28 bits.
        r[1] = x0 + (int) (y >>> 28);
        r[5] = w0 + (int) (e >>> 28);
        r[9] = u0 + (int) d;
        r[13] = q0 + (int) z;
        // o1 = counter + 83, even for odd counter, so null is returned.
        int o1 = (v & 0x54) + (v | 0x54) - 1;
        savedCounter = o1 % 128;
        if (o1 % 2 == 0)
        {
            return null;
        }
        throw null;
    }

    /**
     * Writes 0 − args[0] into args[1]: a fresh zero array from key + mask 3, fed to the
     * subtraction of key + mask 2.
     */
    private static java.lang.Object copyLimbs(java.lang.Object[] args) {
        int[] f0 = (int[]) args[0];
        int[] r = (int[]) args[1];
        int s = savedCounter;
        int o0 = s & 0x3F;
        // The and plus the or makes c = savedCounter + 63, odd, so the first branch runs.
        int c = o0 + ((s ^ 0x3F) | o0);
        counter = c % 128;
        if (c % 2 != 0)
        {
            // r may be the same array as f0, since case 2 reads both operands before writing.
            setX(new Object[]{(int[]) setX(new Object[0], -2039039753, 2039039756, (int)System.currentTimeMillis()), f0, r}, 399073112, -399073110, (int)System.currentTimeMillis());
            int v = counter;
            int m = v & 0x2d;
            int n = (v | 0x2d) & ~m;
            int k = m << 1;
            // w = counter + 45. newLimbs left counter odd, so w is even and null is returned.
            int w = (n ^ k) + ((n & k) << 1);
            savedCounter = w % 128;
            if (w % 2 == 0)
            {
                return null;
            }
            throw null;
        }
        setX(new Object[]{(int[]) setX(new Object[0], -2039039753, 2039039756, (int)System.currentTimeMillis()), f0, r}, 399073112, -399073110, (int)System.currentTimeMillis());
        throw null;
    }

    /**
     * Key + mask is 2: y = a − b, with each limb biased and carried as in case 2.
     */
    private static void mixThree(int[] a, int[] b, int[] y)
    {
        setX(new Object[]{a, b, y}, 399073112, -399073110, (int)System.currentTimeMillis());
    }

    /**
     * Key + mask is 19: runs computeAndCopyIfValid on a and b and returns its result. y receives
     * the candidate only when the result is true.
     */
    public static boolean checkThree(int[] a, int[] b, int[] y)
    {
        return (Boolean) setX(new Object[]{a, b, y}, -1541167446, 1541167465, (int)System.currentTimeMillis());
    }

    /**
     * Key + mask is 17: v = z squared x times, at least once. x also fills the fourth argument,
     * which does not affect dispatch.
     */
    private static void putWithValue(int[] z, int x, int[] v)
    {
        setX(new Object[]{z, x, v}, 10921761, -10921744, x);
    }

    /**
     * Key + mask is 9: c = the square of x, computed by mixBlock. c may be x itself.
     */
    public static void mixTwo(int[] x, int[] c)
    {
        setX(new Object[]{x, c}, -1610096567, 1610096576, (int)System.currentTimeMillis());
    }

    /**
     * Key + mask is 20: one foldTopAndCarry pass on a with extra amount v.
     */
    private static void putValue(int[] a, int v)
    {
        setX(new Object[]{a, v}, -1278535435, 1278535455, v);
    }

    /**
     * Key + mask is 16: r = v raised to 2^446 − 2^222 − 1.
     */
    private static void mixPair(int[] v, int[] r)
    {
        setX(new Object[]{v, r}, -1756678452, 1756678468, (int)System.currentTimeMillis());
    }

    /**
     * Key + mask is 4: two carry passes on k in place, adding 1 and then −1.
     */
    public static void clearArray(int[] k)
    {
        setX(new Object[]{k}, 608823317, -608823313, (int)System.currentTimeMillis());
    }

    /**
     * Key + mask is 0, which reaches the default branch: p = 0 − b.
     */
    public static void copyPair(int[] b, int[] p)
    {
        setX(new Object[]{b, p}, 1930389704, -1930389704, (int)System.currentTimeMillis());
    }

    /**
     * Key + mask is 22: y = f1 · f2 in limb form. y may be f1 or f2.
     */
    private static void addThree(int[] f1, int[] f2, int[] y)
    {
        setX(new Object[]{f1, f2, y}, 523572158, -523572136, (int)System.currentTimeMillis());
    }

    /**
     * Key + mask is 1: q = h · 39081, with carries.
     */
    public static void foldPair(int[] h, int[] q)
    {
        setX(new Object[]{h, q}, -2090812605, 2090812606, (int)System.currentTimeMillis());
    }

    /**
     * Key + mask is 7: true when all sixteen limbs of z are zero.
     */
    public static boolean isZero(int[] z)
    {
        return (Boolean) setX(new Object[]{z}, 763945410, -763945403, (int)System.currentTimeMillis());
    }

    /**
     * Key + mask is 11: −1 when all limbs of a are zero, otherwise 0.
     */
    private static int readValue(int[] a)
    {
        return (int) setX(new Object[]{a}, 733233819, -733233808, (int)System.currentTimeMillis());
    }

    /**
     * Key + mask is 5: limbs n and n + 1 of u as seven bytes at b[j].
     */
    private static void putBytes(int[] u, int n, byte[] b, int j)
    {
        setX(new Object[]{u, n, b, j}, -2036271890, 2036271895, n);
    }

    /**
     * Key + mask is 12: v as four little-endian bytes at a[h].
     */
    private static void putByteAt(int v, byte[] a, int h)
    {
        setX(new Object[]{v, a, h}, 885103228, -885103216, v);
    }

    /**
     * Key + mask is 8: the low three bytes of w, little-endian, at b[h].
     */
    private static void putByteSlot(int w, byte[] b, int h)
    {
        setX(new Object[]{w, b, h}, 275223369, -275223361, w);
    }

    /**
     * Key + mask is 21: limbs 16 to 31 of k as 56 bytes from d[j].
     */
    public static void mixBytes(int[] k, byte[] d, int j)
    {
        setX(new Object[]{k, d, j}, 1516060044, -1516060023, j);
    }

    /**
     * Key + mask is 14: seven bytes at x[j] into limbs l and l + 1 of c.
     */
    private static void fillBytes(byte[] x, int j, int[] c, int l)
    {
        setX(new Object[]{x, j, c, l}, 485872810, -485872796, j);
    }

    /**
     * Key + mask is 18: the little-endian int at b[i].
     */
    private static int readByte(byte[] b, int i)
    {
        return (int) setX(new Object[]{b, i}, 1855065900, -1855065882, i);
    }

    /**
     * Key + mask is 13: the unsigned 24-bit value at y[i].
     */
    private static int readIndex(byte[] y, int i)
    {
        return (int) setX(new Object[]{y, i}, 1349121503, -1349121490, i);
    }

    /**
     * Key + mask is 6: the first 56 bytes of b into the sixteen limbs of a.
     */
    public static void loadBytes(byte[] b, int[] a)
    {
        setX(new Object[]{b, a}, 1631457778, -1631457772, (int)System.currentTimeMillis());
    }
    /**
     * Key + mask is 3: a new array of sixteen zero limbs.
     */
    public static int[] newBuffer() {
        return (int[]) setX(new Object[0], -2039039753, 2039039756, (int)System.currentTimeMillis());
    }
    /**
     * Key + mask is 10: s[0..15] copied to d[c..c + 15].
     */
    public static void copyWithCount(int[] s, int[] d, int c) {
        setX(new Object[]{s, d, c}, 354926651, -354926641, c);
    }
    /**
     * Key + mask is 15: adds one to b[0], without a carry.
     */
    public static void clearBuffer(int[] b) {
        setX(new Object[]{b}, -2027960839, 2027960854, (int)System.currentTimeMillis());
    }

    /**
     * The class is abstract and this constructor protected. Every member shown is static and used
     * without an instance.
     */
    protected BlockCipherOps() {}
}
