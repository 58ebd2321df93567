/*
 * Reports whether a debugger is attached to the process. isDebuggerConnected calls probe, whose
 * result comes only from Debug.isDebuggerConnected; its four arguments never reach that result.
 * Along the way probe derives flowMirror from flowCounter and mixes two System.currentTimeMillis
 * readings through constant masks. Neither counter affects what is returned.
 */
package com.nordarex.tsdk.crypto;

import android.os.Debug;

public final class DebugProbe {
    private static int flowMirror;
    /**
     * Never assigned in this class, so it keeps its initial 1.
     */
    private static int flowCounter = 1;

    public static Object probe(Object[] args, int delta, int seed, int selector) {
        int counter = flowCounter;
        // (a & b) + (a | b) equals a + b, so sum is counter + 92 (0x5c); with counter 1, sum is
        // 93.
        int sum = (counter & 0x5c) + (counter | 0x5c);
        // sum | 0xffffffff is -1 and sum & ~0 is sum, so step is sum - 1: 93 gives 92, and
        // flowMirror gets 92 % 128 = 92.
        int step = (sum & ~0) + (sum | 0xffffffff);
        flowMirror = step % 128;
        int parity = step % 2;
        // This call alone decides the return value; it is autoboxed to Boolean at the return.
        boolean debuggerConnected = Debug.isDebuggerConnected();
        // The clock-based mixing below is computed but its results are never used.
        int now = (int) System.currentTimeMillis();
        int nowMasked = now & ~0;
        int nowInverted = ~now;
        // now | ~now is all ones and (now & 0 | ~now & ~0) is ~now, so nowFlipped equals ~now.
        int nowFlipped = (nowMasked | nowInverted) & (nowMasked & 0 | ~nowMasked & ~0);
        int keyed = 0x71af1c88 ^ nowFlipped;
        int keyedAnd = nowFlipped & 0x71af1c88;
        // x & y | x ^ y equals x | y; the same pattern recurs below in the names ending in Or.
        int keyedOr = keyedAnd & keyed | keyed ^ keyedAnd;
        int leftTerm = (keyedOr | 0xffffffff) & ~(keyedOr & ~0) & ~0 | keyedOr & 0 | 0x84500221;
        int highMasked = 0xbf7effff & nowInverted | now & 0x40810000;
        int lowMasked = 0xbf7effff & now;
        int maskedOr = highMasked & lowMasked | highMasked ^ lowMasked;
        // (x | -1) & ~(x & ~0) reduces to ~x, so rightTerm is the bitwise complement of maskedOr.
        int rightTerm = (maskedOr | 0xffffffff) & ~(maskedOr & ~0);
        int termAnd = leftTerm & rightTerm;
        int termXor = (leftTerm | rightTerm) & ~termAnd;
        int firstScaled = (termXor & termAnd | termXor ^ termAnd) * -502;
        int offsetAnd = 0xb8b32ed6 & firstScaled;
        // offsetAnd + (firstScaled ^ K | offsetAnd) is (a & b) + (a | b), so offsetSum equals
        // firstScaled + 0xb8b32ed6 with int wraparound.
        int offsetSum = offsetAnd + (firstScaled ^ 0xb8b32ed6 | offsetAnd);
        int nowZeroed = now & 0;
        int nowInvertedCopy = (now & 0 | nowInverted & ~0) & ~0;
        int invertedOr = nowZeroed & nowInvertedCopy | nowZeroed ^ nowInvertedCopy;
        int rekeyed = ~invertedOr & 0x71af1c88 | 0x8e50e377 & invertedOr;
        int rekeyedAnd = invertedOr & 0x71af1c88;
        int rekeyedOr = rekeyedAnd & rekeyed | rekeyed ^ rekeyedAnd;
        int blended = rekeyedOr ^ 0xb57e1ea9;
        int blendedAnd = rekeyedOr & 0xb57e1ea9;
        int blendedOr = blendedAnd & blended | blended ^ blendedAnd;
        int blendedNot = (blendedOr | 0xffffffff) & ~(blendedOr & ~0);
        int secondHigh = 0xbf7effff & nowInverted | now & 0x40810000;
        int secondLow = now & 0xbf7effff;
        int secondOr = secondLow & secondHigh | secondHigh ^ secondLow;
        int secondMasked = secondOr & ~0;
        int secondNot = (secondOr | 0xffffffff) & ((secondMasked | 0xffffffff) & ~(secondMasked & ~0));
        int secondScaled = (secondNot & blendedNot | blendedNot ^ secondNot) * 502;
        int mixedXor = offsetSum ^ secondScaled;
        // 2(a | b) - (a ^ b) equals a + b, so firstResult is offsetSum + secondScaled with int
        // wraparound.
        int firstResult = ((secondScaled & offsetSum | mixedXor) << 1) - mixedXor;
        int later = (int) System.currentTimeMillis();
        int laterMasked = later & ~0;
        int laterInverted = ~later;
        int laterFlipped = (laterMasked | laterInverted) & (~(laterMasked & ~0) & (laterMasked | 0xffffffff));
        int salted = ~laterFlipped & 0x6925d22c | 0x96da2dd3 & laterFlipped;
        int saltedAnd = laterFlipped & 0x6925d22c;
        int saltedScaled = (saltedAnd & salted | salted ^ saltedAnd) * -757;
        // The inner mask is ~saltedScaled, and its negation is saltedScaled + 1; after the outer ~
        // and the trailing - 1, shifted equals 111880468 + saltedScaled + 1.
        int shifted = 111880468 - ~-((saltedScaled | 0xffffffff) & ~(saltedScaled & ~0)) - 1;
        // ~x + 2x equals x - 1, so shiftedSum is shifted - 1.
        int shiftedSum = ~shifted + ((shifted & ~0) << 1);
        int patterned = ~0x1a09d1 & laterInverted | 0x1a09d1 & later;
        int patternedAnd = ~0x1a09d1 & later;
        int patternedOr = patternedAnd & patterned | patterned ^ patternedAnd;
        int patternedMasked = patternedOr & ~0;
        int patternedScaled = ((patternedOr | 0xffffffff) & (~patternedMasked & ~0 | patternedMasked & 0)) * 1514;
        int partial = (shiftedSum ^ patternedScaled) - ~-(-((shiftedSum & patternedScaled) << 1)) - 1;
        int laterZeroed = later & 0;
        int laterInvertedCopy = (later & 0 | laterInverted & ~0) & ~0;
        int laterInvertedOr = laterZeroed & laterInvertedCopy | laterZeroed ^ laterInvertedCopy;
        int filtered = 0xffe5242e ^ laterInvertedOr;
        int filteredAnd = laterInvertedOr & ~0x1adbd1;
        int filteredOr = filteredAnd & filtered | filtered ^ filteredAnd;
        int filteredZero = filteredOr & 0;
        int filteredNot = (~filteredOr & ~0 | filteredZero) & ~0;
        int filteredNotOr = filteredNot & filteredZero | filteredZero ^ filteredNot;
        int withBits = filteredNotOr & 0xd200 | 0xd200 ^ filteredNotOr;
        int spreadAnd = 0x693fdbfd & later;
        int spreadXor = (later | 0x693fdbfd) & ~spreadAnd;
        int spreadOr = spreadXor & spreadAnd | spreadXor ^ spreadAnd;
        int spreadZero = spreadOr & 0;
        int spreadNot = ~spreadOr & ~0;
        int spreadNotOr = spreadNot & spreadZero | spreadZero ^ spreadNot;
        int combinedXor = ~spreadNotOr & withBits | ~withBits & spreadNotOr;
        int combinedAnd = spreadNotOr & withBits;
        int combinedScaled = (combinedAnd & combinedXor | combinedXor ^ combinedAnd) * 757;
        int doubledOr = (partial ^ combinedScaled | partial & combinedScaled) << 1;
        int negatedXor = -(combinedScaled & ~partial | ~combinedScaled & partial);
        // (a & b) + (a | b) is a + b, so secondResult is doubledOr + negatedXor.
        int secondResult = (doubledOr & negatedXor) + (negatedXor | doubledOr);
        return debuggerConnected;
    }

    /**
     * @see Debug#isDebuggerConnected()
     */
    public static boolean isDebuggerConnected() {
        // The Boolean cast is needed because probe returns Object; the three ints, including the
        // clock truncated to int, do not change the outcome.
        return (Boolean) probe(new Object[0], -1761961946, 1761961946, (int) System.currentTimeMillis());
    }
}
