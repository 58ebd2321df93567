/*
 * Forwards an error code, an optional status and an optional throwable to
 * ListenerDispatcher.INSTANCE.log. Every public log call goes through dispatch, which picks its
 * path from the sum of the two selector arguments. A sum of 1 reads a flags word, clears the
 * arguments that word names, and re-enters dispatch with a sum of 0. Any other sum logs directly,
 * turning the status into its message. The static counters sequence and round are rewritten along
 * each path and are shared by all callers.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class ErrorLogger {

    // Scratch counters updated on every call
    private static int sequence;
    private static int round = 1;

    /**
     * array must hold the code as a Number, an ExternalStatus or null, and a Throwable or null.
     * The sum-1 path also needs a Number flags word at index 3, or the index and cast fail.
     */
    public static Object dispatch(Object[] array, int selectorA, int selectorB, int hash) {
        int notB = ~selectorB;
        // Resolves to selectorA + selectorB
        if (selectorA * -103 + selectorB * -103 + (~(~selectorA | notB) | ~(notB | hash)) * 104
                + ~(selectorB | (~hash | selectorA)) * -104 + (selectorA | hash) * 104 != 1) {
            int code = ((Number) array[0]).intValue();
            ExternalStatus externalStatus = (ExternalStatus) array[1];
            Throwable t = (Throwable) array[2];
            int current = round;
            int next = (current & ~0x7b | ~current & 0x7b) + ((current & 0x7b) << 1);
            sequence = next % 128;
            int parity = next % 2;
            ListenerDispatcher dispatcher = ListenerDispatcher.INSTANCE;
            String message;
            // A null status gives a null message instead of a getMessage call. The dispatcher
            // therefore always gets the code and throwable, and the message only when a status was
            // passed.
            if ((externalStatus != null ? 0 : 1) != 1) {
                int seq = sequence;
                int masked = seq & 0xf;
                int joined = seq ^ 0xf | masked;
                int next2 = (masked ^ joined) + ((joined & masked) << 1);
                round = next2 % 128;
                int parity2 = next2 % 2;
                message = externalStatus.getMessage();
                int seq2 = sequence;
                int flipped = seq2 ^ 0x4b;
                int next3 = ((seq2 & 0x4b | flipped) << 1) - flipped;
                round = next3 % 128;
                int parity3 = next3 % 2;
            } else {
                int current2 = round;
                int next2 = (current2 & 0x76) + (current2 | 0x76) - 0 - 1;
                sequence = next2 % 128;
                int parity2 = next2 % 2;
                message = null;
            }
            dispatcher.log(code, message, t);
            int seq = sequence;
            int next4 = ((seq | 0x64) << 1) - (seq ^ 0x64);
            int next5 = ((next4 | 0xffffffff) << 1) - ~next4;
            round = next5 % 128;
            int parity4 = next5 % 2;
        } else {
            int code = ((Number) array[0]).intValue();
            ExternalStatus externalStatus = (ExternalStatus) array[1];
            Throwable t = (Throwable) array[2];
            // flags is read only on this path. For example, 6 has both the 2 and 4 bits set, so
            // status and throwable are both cleared before re-entry.
            int flags = ((Number) array[3]).intValue();
            int seq = sequence;
            int masked = seq & 0x31;
            int rest = ~masked & (seq | 0x31);
            int shifted = masked << 1;
            int next = (rest ^ shifted) + ((shifted & rest) << 1);
            round = next % 128;
            int parity = next % 2;
            // Bit 1 drops the status argument
            if (((flags & 2) != 0 ? 0 : 1) != 1) {
                int masked2 = seq & 0x3f;
                int next2 = masked2 + (seq ^ 0x3f | masked2);
                int reduced = next2 % 128;
                round = reduced;
                int parity2 = next2 % 2;
                int next3 = (reduced ^ 0x24) + ((reduced & 0x24) << 1);
                int next4 = ((next3 | 0xffffffff) << 1) - ~next3;
                sequence = next4 % 128;
                int parity3 = next4 % 2;
                externalStatus = null;
            }
            // Bit 2 drops the throwable argument
            if (((flags & 4) != 0 ? 83 : 5) == 83) {
                int current = round;
                int next2 = ((current ^ 0x17 | current & 0x17) << 1)
                        - ~-(~current & 0x17 | current & ~0x17) - 1;
                int reduced = next2 % 128;
                sequence = reduced;
                int parity2 = next2 % 2;
                int next3 = (reduced & 3) + (reduced | 3);
                round = next3 % 128;
                int parity3 = next3 % 2;
                t = null;
            }
            // The selectors here sum to 0, so this call lands in the direct logging branch with
            // the possibly cleared arguments.
            dispatch(new Object[]{code, externalStatus, t}, -2137932560, 2137932560, code);
            int current = round;
            int next5 = (current & 0x75) + (current | 0x75);
            sequence = next5 % 128;
            int parity5 = next5 % 2;
        }
        return null;
    }

    // The form without status and throwable: flags 6 drops both, as a call with the defaults does.
    public static void log(int code) {
        log(code, null, null, 6);
    }

    public static void log(int code, ExternalStatus externalStatus, Throwable t, int flags) {
        // The selectors sum to 1, taking the flags path, which needs the fourth array element.
        dispatch(new Object[]{code, externalStatus, t, flags}, 11396988, -11396987, code);
    }

    public static final void log(int code, @Nullable ExternalStatus externalStatus,
            @Nullable Throwable t) {
        // The selectors sum to 0, so status and throwable are logged exactly as given, with no
        // flags step.
        dispatch(new Object[]{code, externalStatus, t}, -2137932560, 2137932560, code);
    }
}
