/*
 * Holds one int and five booleans, all fixed at construction, and reads each one back through a
 * single static dispatch. Each getter passes two constants, and their sum picks the branch.
 * isXEnabled returns dividerPaddingEnabled, isTintBlendEnabled returns yEnabled,
 * isFocusChangeEnabled returns tintBlendEnabled, isYEnabled returns focusChangeEnabled,
 * isDragEnabled returns longClickEnabled, and getFlagX returns x. Every read path rewrites the
 * static counter or lastState, which all instances share. On four of the six paths, the parity of
 * the new value decides whether the read returns or throws, so the outcome depends on the order of
 * earlier calls.
 */
package com.nordarex.tsdk.crypto;

public final class PinFlags extends FlagBase {

    /**
     * Returned boxed by readX, which is reached only from getFlagX in this class.
     */
    private final int x;

    /**
     * -1203356620 + 1203356625 = 5, so this call takes branch 5, which returns longClickEnabled
     * and has no throwing step.
     */
    public final boolean isDragEnabled() {
        return (Boolean) dispatch(new Object[]{this}, -1203356620, 1203356625, System.identityHashCode(this));
    }

    /**
     * Read by readTintBlendEnabled, which is reached through isXEnabled.
     */
    private final boolean dividerPaddingEnabled;

    /**
     * -1162393309 + 1162393313 = 4, so this call takes branch 4 and returns focusChangeEnabled.
     */
    public final boolean isYEnabled() {
        return (Boolean) dispatch(new Object[]{this}, -1162393309, 1162393313, System.identityHashCode(this));
    }

    /**
     * Read by readYEnabled, which is reached through isTintBlendEnabled.
     */
    private final boolean yEnabled;

    /**
     * The two constants sum to 0, which matches no numbered branch, so the call falls to
     * readDividerPaddingEnabled and returns tintBlendEnabled.
     */
    public final boolean isFocusChangeEnabled() {
        return (Boolean) dispatch(new Object[]{this}, -1150189146, 1150189146, System.identityHashCode(this));
    }

    /**
     * Read by readDividerPaddingEnabled, the default branch taken by isFocusChangeEnabled.
     */
    private final boolean tintBlendEnabled;

    /**
     * -2071137250 + 2071137253 = 3, so this call goes to readYEnabled and returns yEnabled.
     */
    public final boolean isTintBlendEnabled() {
        return (Boolean) dispatch(new Object[]{this}, -2071137250, 2071137253, System.identityHashCode(this));
    }

    /**
     * Read inline by branch 4 of dispatch, the branch that isYEnabled selects.
     */
    private final boolean focusChangeEnabled;

    /**
     * -197299194 + 197299195 = 1, so this call goes to readTintBlendEnabled and returns
     * dividerPaddingEnabled.
     */
    public final boolean isXEnabled() {
        return (Boolean) dispatch(new Object[]{this}, -197299194, 197299195, System.identityHashCode(this));
    }

    /**
     * Read inline by branch 5 of dispatch, the branch that isDragEnabled selects.
     */
    private final boolean longClickEnabled;
    /**
     * Static and shared by every instance; it starts at 1. Each path sets either counter or
     * lastState to the other one plus a constant, mod 128, so both stay within 0..127.
     */
    private static int counter = 1;
    /**
     * Starts at 0 and is written by every path except branch 4.
     */
    private static int lastState;


    // The branch index works out to selector + offset.
    public static Object dispatch(Object[] objects, int selector, int offset, int hash) {
        // The hash argument cancels out bit by bit, so any hash gives the same branch. For
        // example, getFlagX passes -1458067864 and 1458067866, which reach branch 2.
        int notSelectorOrOffset = ~selector | offset;
        int notHash = ~hash;
        int branch = selector * 141 + offset * -279 + (offset | hash) * 140
                + (~notSelectorOrOffset | ~(notHash | offset)) * -280
                + (~(selector | notHash) | ~(~offset | selector) | ~(notSelectorOrOffset | hash)) * 140;
        Object result;
        // Branch 1 goes to readTintBlendEnabled, 2 to readX, and 3 to readYEnabled; 4 and 5 read a
        // field inline, and any other value goes to readDividerPaddingEnabled.
        if (branch != 1) {
            if (branch != 2) {
                if (branch != 3) {
                    if (branch != 4) {
                        if (branch != 5) {
                            result = readDividerPaddingEnabled(objects);
                        } else {
                            PinFlags flags = (PinFlags) objects[0];
                            // mixed works out to counter + 9. For example, with counter 25,
                            // lastState becomes 34 and counter becomes (34 + 53) % 128 = 87.
                            int drag = counter;
                            int dragAnd = drag & 9;
                            int shifted = (drag ^ 9 | dragAnd) << 1;
                            int negated = -((drag | 9) & ~dragAnd);
                            int mixed = ((shifted | negated) << 1) - (negated ^ shifted);
                            int nav = lastState = mixed % 128;
                            int parity = mixed % 2;
                            boolean longClick = flags.longClickEnabled;
                            int nextValue = nav + 53;
                            counter = nextValue % 128;
                            int nextParity = nextValue % 2;
                            result = longClick;
                        }
                    } else {
                        PinFlags flags = (PinFlags) objects[0];
                        // navSum works out to lastState + 79, so lastState 34 sets counter to 113.
                        // This branch has no throwing step, and it returns focusChangeEnabled.
                        int nav = lastState;
                        int navAnd = nav & 0x4f;
                        int navSum = ((nav | 0x4f) & ~navAnd) - ~(navAnd << 1) - 1;
                        counter = navSum % 128;
                        int navParity = navSum % 2;
                        boolean focusChange = flags.focusChangeEnabled;
                        int hash1 = System.identityHashCode(flags);
                        int orA = 0x77ebee76 & hash1 | 0x77ebee76 ^ hash1;
                        int notOrA = (~orA & ~0 | orA & 0) & ~0 | orA & 0;
                        int selA = ~hash1 & 0x9effbfff | 0x61004000 & hash1;
                        int andB = 0x9effbfff & hash1;
                        int orB = selA & andB | selA ^ andB;
                        int maskedB = orB & ~0;
                        int notOrB = (~orB | maskedB) & (maskedB & 0 | ~maskedB & ~0);
                        int bothAnd = notOrA & notOrB;
                        int bothXor = (notOrA | notOrB) & ~bothAnd;
                        int termA = -(-((bothXor & bothAnd | bothXor ^ bothAnd) * 69));
                        int termAnd = 0x15699576 & termA;
                        int sumA = termAnd + (termA ^ 0x15699576 | termAnd);
                        int xorC = 0x652b4430 ^ hash1;
                        int andC = 0x652b4430 & hash1;
                        int orC = andC & xorC | xorC ^ andC;
                        int notOrC = (orC | 0xffffffff) & ~(orC & ~0);
                        int andD = 0x12c0aa46 & notOrC;
                        int orD = (notOrC | 0x12c0aa46) & ~andD | andD;
                        int xorE = 0x8c3f15b9 ^ hash1;
                        int andE = hash1 & 0x8c3f15b9;
                        int orE = andE & xorE | xorE ^ andE;
                        int zeroE = orE & 0;
                        int notOrE = ~orE & ~0;
                        int invE = notOrE & zeroE | zeroE ^ notOrE;
                        int andDE = orD & invE;
                        int sumB = sumA - ~-~-(-(((invE | orD) & ~andDE | andDE) * -69)) - 1;
                        int decB = ((sumB | 0xffffffff) << 1) - ~sumB;
                        int firstResult = ((decB | 0x1f9820f0) << 1) - (decB ^ 0x1f9820f0);
                        int hash2 = System.identityHashCode(flags);
                        int orF = 0xaf6bba37 ^ hash2 | 0xaf6bba37 & hash2;
                        int notOrF = ~orF & ~0 | orF & 0;
                        int hashMasked = hash2 & ~0;
                        int notHashMasked = ~hashMasked;
                        int notHash2 = ~hash2;
                        int invHash = (hashMasked | notHash2) & (hashMasked & 0 | notHashMasked & ~0);
                        int andG = invHash & 0x49ac7dc9;
                        int xorG = (invHash | 0x49ac7dc9) & ~andG;
                        int orG = xorG & andG | xorG ^ andG;
                        int orH = orG & 0x509445c8 | orG ^ 0x509445c8;
                        int notOrH = (orH | 0xffffffff) & ~(orH & ~0);
                        int andFH = notOrF & notOrH;
                        int xorFH = (notOrF | notOrH) & ~andFH;
                        int termF = (xorFH & andFH | xorFH ^ andFH) * -406;
                        int termFAnd = 0x8dd7f1fb & termF;
                        int sumF = ((termF | 0x8dd7f1fb) & ~termFAnd) + (termFAnd << 1);
                        int notHash3 = hash2 & 0 | notHash2 & ~0;
                        int andI = 0xaf6bba37 & notHash3;
                        int xorI = (0xaf6bba37 | notHash3) & ~andI;
                        int orI = xorI & andI | xorI ^ andI;
                        int xorJ = orI ^ 0x49ac7dc9;
                        int andJ = orI & 0x49ac7dc9;
                        int orJ = andJ & xorJ | xorJ ^ andJ;
                        int termJ = ((orJ | 0xffffffff) & ~(orJ & ~0)) * -406;
                        int andFJ = sumF & termJ;
                        int orFJ = -(-(termJ ^ sumF | andFJ));
                        int sumFJ = ((andFJ | orFJ) << 1) - (orFJ ^ andFJ);
                        int selK = 0xb6538236 & notHash2 | 0x49ac7dc9 & hash2;
                        int andK = 0xb6538236 & hash2;
                        int orK = andK & selK | selK ^ andK;
                        int zeroK = orK & 0;
                        int notOrK = (orK | 0xffffffff) & ~(orK & ~0) & ~0;
                        int invK = notOrK & zeroK | zeroK ^ notOrK;
                        int notHash4 = (hash2 | 0xffffffff) & notHashMasked & ~0 | hash2 & 0;
                        int andL = notHash4 & 0x509445c8;
                        int xorL = (notHash4 | 0x509445c8) & ~andL;
                        int orL = xorL & andL | xorL ^ andL;
                        int maskedL = orL & ~0;
                        int notOrL = (~orL | maskedL) & (~(maskedL & ~0) & (maskedL | 0xffffffff));
                        int termKL = -(-((notOrL & invK | invK ^ notOrL) * 406));
                        int secondResult = (sumFJ ^ termKL) - ~((termKL & sumFJ) << 1) - 1;
                        result = focusChange;
                    }
                } else {
                    result = readYEnabled(objects);
                }
            } else {
                result = readX(objects);
            }
        } else {
            result = readTintBlendEnabled(objects);
        }
        return result;
    }


    /**
     * Returns the int field x boxed as an Integer. The identity-hash arithmetic does not affect
     * the value returned.
     */
    private static Object readX(Object[] args) {
        PinFlags flags = (PinFlags) args[0];
        int hash = System.identityHashCode(flags);
        int orA = 0xcab73dff & hash | 0xcab73dff ^ hash;
        int zeroA = orA & 0;
        int notOrA = ~orA & ~0;
        int termA = (notOrA & zeroA | zeroA ^ notOrA) * -301;
        int one = 1;
        int sumA = (~termA & 0xfade7a92 | 0x521856d & termA) + ((termA & 0xfade7a92) << 1);
        int andB = 0x7d4ceb00 & hash;
        int notHash = ~hash;
        int notOrB = ~(andB | ~andB & (0x7d4ceb00 | hash));
        int zeroHash = hash & 0;
        int invHash = ~(hash & ~0) & (hash | 0xffffffff) & ~0;
        int notHash2 = zeroHash & invHash | zeroHash ^ invHash;
        int selC = notHash2 & 0x374ac24f | ~notHash2 & 0xc8b53db0;
        int andC = notHash2 & 0xc8b53db0;
        int orC = andC & selC | selC ^ andC;
        int zeroC = orC & 0;
        int notOrC = (~orC & ~0 | orC & 0) & ~0;
        int invC = notOrC & zeroC | zeroC ^ notOrC;
        int termB = -~((notOrB & invC | notOrB ^ invC) * -301);
        int sumB = (sumA ^ termB) + ((sumA & termB) << 1);
        int decB = (sumB & ~0) + (sumB | 0xffffffff);
        int selD = 0x374ac24f & notHash | hash & 0xc8b53db0;
        int andD = hash & 0x374ac24f;
        int orD = andD & selD | selD ^ andD;
        int zeroD = orD & 0;
        int notOrD = (orD | 0xffffffff) & ~(orD & ~0) & ~0;
        int invD = notOrD & zeroD | zeroD ^ notOrD;
        int andE = 0x7d4ceb00 & invD;
        int xorE = (invD | 0x7d4ceb00) & ~andE;
        int termE = -(-((xorE & andE | xorE ^ andE) * 301));
        int firstResult = ((decB ^ termE | decB & termE) << 1) - ~-(termE & ~decB | ~termE & decB) - 1;
        int hash2 = System.identityHashCode(flags);
        int zeroHash2 = hash2 & 0;
        int notHash3 = ~hash2 & ~0;
        int invHash2 = zeroHash2 & notHash3 | zeroHash2 ^ notHash3;
        int mixF = invHash2 & 0x896b1b9c | (~invHash2 & 0x896b1b9c | 0x7694e463 & invHash2);
        int zeroF = mixF & 0;
        int notMixF = (mixF | 0xffffffff) & ~(mixF & ~0) & ~0;
        int invF = notMixF & zeroF | zeroF ^ notMixF;
        int selG = 0xddebbb9c & invF | ~invF & 0x22144463;
        int andG = invF & 0x22144463;
        int termG = (andG & selG | selG ^ andG) * 98;
        int sumG = (0x94467df5 ^ termG) - ~-(-((termG & 0x94467df5) << 1)) - 1;
        int notHash4 = hash2 & 0 | notHash3;
        int selH = ~notHash4 & 0x2b7756e3 | notHash4 & 0xd488a91c;
        int andH = notHash4 & 0x2b7756e3;
        int notOrH = ~(andH & selH | selH ^ andH);
        int orI = notOrH & 0x896b1b9c | 0x896b1b9c ^ notOrH;
        int andJ = 0xd488a91c & hash2;
        int xorJ = ~andJ & (0xd488a91c | hash2);
        int orJ = andJ & xorJ | xorJ ^ andJ;
        int maskedJ = orJ & ~0;
        int notOrJ = (~orJ | maskedJ) & (maskedJ & 0 | ~maskedJ & ~0);
        int andIJ = orI & notOrJ;
        int xorIJ = (orI | notOrJ) & ~andIJ;
        int termIJ = -(-((xorIJ & andIJ | xorIJ ^ andIJ) * -49));
        int andGIJ = sumG & termIJ;
        int orGIJ = -(-(termIJ ^ sumG | andGIJ));
        int andK = 0x896b1b9c & hash2;
        int xorK = (hash2 | 0x896b1b9c) & ~andK;
        int orK = xorK & andK | xorK ^ andK;
        int maskedK = orK & ~0;
        int notOrK = (~orK | maskedK) & (maskedK & 0 | ~maskedK & ~0);
        int xorL = notOrK ^ 0x9631280;
        int andL = notOrK & 0x9631280;
        int sumL = ((andGIJ | orGIJ) << 1) - (orGIJ ^ andGIJ) - ~-~((andL & xorL | xorL ^ andL) * 49) - 1;
        int secondResult = (sumL & ~0) + (sumL | 0xffffffff);

        int value = flags.x;
        // navSum works out to lastState + 77, and counter takes navSum % 128. An even navSum
        // reaches 90 / 0, which throws ArithmeticException. For example, lastState 76 gives 153,
        // which is odd, so counter becomes 25 and x is returned; lastState 33 gives 110, which is
        // even, so the call throws.
        int nav = lastState;
        int navSum = (nav & 0x4d) + (nav | 0x4d);
        counter = navSum % 128;
        if ((navSum % 2 != 0 ? 0 : one) != 0) {
            int trap = 90 / 0;
            return value;
        }

        return value;

    }

    /**
     * Returns dividerPaddingEnabled boxed as a Boolean.
     */
    private static Object readTintBlendEnabled(Object[] args) {
        PinFlags flags = (PinFlags) args[0];
        // sum works out to counter + 75 and becomes lastState mod 128. An odd sum sets marker to
        // 38 and reaches 71 / 0, which throws ArithmeticException. With the initial counter of 1,
        // sum is 76, which is even, so the field is returned.
        int drag = counter;
        int xorDrag = drag ^ 0x4b;
        int shifted = -(-((drag & 0x4b) << 1));
        int sum = (xorDrag ^ shifted) + ((shifted & xorDrag) << 1);
        lastState = sum % 128;
        int marker = sum % 2 != 0 ? 38 : 43;
        boolean dividerPadding = flags.dividerPaddingEnabled;
        if (marker == 38) {
            int trap = 71 / 0;
        }

        return dividerPadding;
    }

    /**
     * Returns yEnabled boxed as a Boolean. The hash arithmetic before the field read does not
     * affect that value.
     */
    private static Object readYEnabled(Object[] args) {
        PinFlags flags = (PinFlags) args[0];
        System.identityHashCode(flags);
        int hash = System.identityHashCode(flags);
        int andA = 0x580dd0ff & hash;
        int xorA = ~andA & (0x580dd0ff | hash);
        int notHash = ~hash;
        int termA = -(-((andA & xorA | xorA ^ andA) * -50));
        int sumA = (0xe1bf92f6 ^ termA) - ~-(-((termA & 0xe1bf92f6) << 1)) - 1;
        int xorB = 0xe7f72f78 ^ hash;
        int andB = 0xe7f72f78 & hash;
        int orB = andB & xorB | xorB ^ andB;
        int maskedB = orB & ~0;
        int notOrB = (~orB | maskedB) & (maskedB & 0 | ~maskedB & ~0);
        int zeroHash = hash & 0;
        int invHash = (hash & 0 | notHash & ~0) & ~0;
        int notHash2 = zeroHash & invHash | zeroHash ^ invHash;
        int andC = 0xe7a72978 & notHash2;
        int xorC = (notHash2 | 0xe7a72978) & ~andC;
        int orC = xorC & andC | xorC ^ andC;
        int orD = orC & 0x580dd0ff | (orC & 0xa7f22f00 | ~orC & 0x580dd0ff);
        int maskedD = orD & ~0;
        int notOrD = (~orD | maskedD) & (~(maskedD & ~0) & (maskedD | 0xffffffff));
        int andBD = notOrB & notOrD;
        int termBD = -(-(((notOrB | notOrD) & ~andBD | andBD) * 50));
        int sumBD = (sumA ^ termBD) - ~((termBD & sumA) << 1) - 1;
        int hashMasked = hash & ~0;
        int invHash2 = (hashMasked | notHash) & (~(hashMasked & ~0) & (hashMasked | 0xffffffff));
        int selE = ~invHash2 & 0xe7a72978 | 0x1858d687 & invHash2;
        int andE = invHash2 & 0xe7a72978;
        int orE = andE & selE | selE ^ andE;
        int notOrE = ~orE & ~0 | orE & 0;
        int orF = notOrE & 0x500600 | (~0x500600 & notOrE | ~notOrE & 0x500600);
        int selG = notHash & 0xa7f22f00 | ~notHash & 0x580dd0ff;
        int andG = 0x580dd0ff & notHash;
        int orG = andG & selG | selG ^ andG;
        int maskedG = orG & ~0;
        int notOrG = (~orG | maskedG) & ~maskedG;
        int andFG = orF & notOrG;
        int xorFG = (orF | notOrG) & ~andFG;
        int finalVal = sumBD - ~((xorFG & andFG | xorFG ^ andFG) * 50) - 1;

        boolean y = flags.yEnabled;
        // sum works out to counter + 73 and becomes lastState mod 128. An even sum returns y; an
        // odd sum reaches 84 / 0 and throws ArithmeticException. For example, counter 25 gives 98,
        // which is even, so y is returned.
        int drag = counter;
        int shifted = (drag ^ 0x49 | drag & 0x49) << 1;
        int negated = -(~drag & 0x49 | drag & ~0x49);
        int sum = (shifted & negated) + (negated | shifted);
        lastState = sum % 128;
        if ((sum % 2 != 0 ? 98 : 97) != 98) {
            return y;
        }
        int trap = 84 / 0;
        return y;
    }

    /**
     * Default branch of dispatch; it returns tintBlendEnabled boxed as a Boolean.
     */
    private static Object readDividerPaddingEnabled(Object[] args) {
        PinFlags flags = (PinFlags) args[0];
        // sum works out to counter + 103 and becomes lastState mod 128. For example, counter 1
        // gives 104, which is even, so the field is returned; an odd sum reaches throw null, which
        // raises NullPointerException.
        int drag = counter;
        int andDrag = drag & 0x67;
        int orDrag = -(-(drag | 0x67));
        int sum = ((andDrag | orDrag) << 1) - (orDrag ^ andDrag);
        lastState = sum % 128;
        int odd = sum % 2 != 0 ? 1 : 0;
        boolean tintBlend = flags.tintBlendEnabled;
        if (odd == 0) {
            return tintBlend;
        }
        throw null;
    }


    /**
     * The six fields are assigned before flagX is handed to ArgumentChecks.dispatch; if that call
     * throws, construction fails and the exception propagates.
     */
    public PinFlags(int flagX, boolean dividerPadding, boolean y, boolean tintBlend, boolean focus, boolean longClick) {
        super(null);
        this.x = flagX;
        this.dividerPaddingEnabled = dividerPadding;
        this.yEnabled = y;
        this.tintBlendEnabled = tintBlend;
        this.focusChangeEnabled = focus;
        this.longClickEnabled = longClick;
        ArgumentChecks.dispatch(new Object[]{Integer.valueOf(flagX)}, 803055388, -803055377, flagX);
    }


    /**
     * -1458067864 + 1458067866 = 2, so this call goes to readX, and the boxed Integer is unwrapped
     * here.
     */
    public final int getFlagX() {
        return ((Integer) dispatch(new Object[]{this}, -1458067864, 1458067866, System.identityHashCode(this)))
                .intValue();
    }


}
