/*
 * Reorders a char array by the bits of a long mask: permute puts up to four chars whose bit equals
 * bit into slots 0..3 and the rest in order from slot 4; start and end are plain fields.
 */
package com.nordarex.tsdk.crypto;

public final class Permuter {
    public int start;

    public int end;

    // Chars whose mask bit matches fill the first four slots; the rest follow from index 4.
    public static char[] permute(long mask, char[] chars, int bit) {
        int length = chars.length;
        char[] arrayOfChar = new char[length];
        int front = 0;
        int back = 4;
        for (int index = 0; index < chars.length; index++) {
            // Long shifts use only the low six bits of index, so beyond 64 chars the mask pattern
            // repeats.
            long bitValue = mask >>> index & 1L;
            if (bitValue == bit && front < 4) {
                arrayOfChar[front] = chars[index];
            } else if (back < length) {
                arrayOfChar[back] = chars[index];
                back++;
                continue;
            } else {
                // Once slots 4 onward are full, chars fill the front slots; for example, "abcdef"
                // with mask 0b11 and bit 1 gives "abefcd", and an array of length 4 or less comes
                // back in its original order.
                arrayOfChar[front] = chars[index];
            } 
            front++;
        } 
        return arrayOfChar;
    }
}
