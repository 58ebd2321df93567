/*
 * Wraps one PayloadWriter, taken from a PublicKeyInfo, a StringDecoder4 or a Key2, or passed
 * straight through getInstance. It reports which kind it holds and hands it back through
 * getParameters or toPayloadWriter. The static counters branchSeed and branchSeedNext are shared
 * by getInstance and every accessor: each call adds a constant, keeps the result mod 128 and
 * branches on its parity, so which branch runs depends on earlier calls on any instance.
 * decryptString builds the text of getInstance's error by running 16 reflectively invoked rounds
 * over each character pair. The Method objects are cached in ReflectionCache.methods under integer
 * keys, and decryptKey builds a method name from keyBytes.
 */
package com.nordarex.tsdk.crypto;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class StringDecoderCipher extends Asn1Encodable implements Decodable {

    /**
     * Byte table walked by decryptKey; it is assigned in initKeyStatic, which the static
     * initializer runs first.
     */
    private static byte[] keyBytes = null;
    private static int keySeed = 0;
    /**
     * sequenceIndex and sequenceNext are counters kept mod 128 that only decryptString reads and
     * writes.
     */
    private static int sequenceIndex;
    private static int sequenceNext;
    /**
     * branchSeed and branchSeedNext are shared across all instances and rewritten by getInstance,
     * the accessors and getPayload on each call.
     */
    private static int branchSeed;
    private static int branchSeedNext;
    /**
     * keyPart1 and keyPart4 go to the round helper as its fourth argument, while keyPart2 and
     * keyPart3 are XORed with a 64-bit constant and only the low 16 bits of that result enter the
     * mix term.
     */
    private static char keyPart1;
    private static char keyPart2;
    private static char keyPart3;
    private static char keyPart4;
    /**
     * The wrapped value; every accessor returns it or tests its runtime type.
     */
    private PayloadWriter payload;

    static {
        initKeyStatic();
        sequenceIndex = 0;
        sequenceNext = 1;
        branchSeed = 0;
        branchSeedNext = 1;
        keyPart1 = '\u1ce1';
        keyPart2 = '\uf16a';
        keyPart3 = '\udb6b';
        keyPart4 = '\ud501';
    }

    /**
     * Used only by getInstance to wrap a plain PayloadWriter.
     */
    private StringDecoderCipher(PayloadWriter payloadWriter) {
        this.payload = payloadWriter;
    }

    public StringDecoderCipher(PublicKeyInfo publicKeyInfo) {
        payload = null;
        // The field is first cleared, then filled with the payload derived from the key info.
        payload = publicKeyInfo.toPayload();
    }

    /**
     * Returns an existing StringDecoderCipher unchanged, returns null for null, wraps a
     * PayloadWriter, and rejects any other type with an IllegalArgumentException.
     */
    public static StringDecoderCipher getInstance(Object obj) {
        int flow = branchSeed + 65;
        branchSeedNext = flow % 128;
        int parity = flow % 2;
        // The branch is entered only when obj is non-null and is not already a
        // StringDecoderCipher; null and existing instances fall through to the cast below.
        if ((obj != null ? 0 : 1) != 1 && (obj instanceof StringDecoderCipher ? 84 : 22) == 22) {
            if (obj instanceof PayloadWriter) {
                PayloadWriter payloadWriter = (PayloadWriter) obj;
                StringDecoderCipher cipher = new StringDecoderCipher(payloadWriter);
                int nextFlow = branchSeed + 121;
                branchSeedNext = nextFlow % 128;
                if (nextFlow % 2 != 0) {
                    return cipher;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // For any pressed-state duration below 65536 the shift yields 0, so the requested
            // message length is 31.
            int length = 31 - (ViewConfiguration.getPressedStateDuration() >> 16);
            Object[] decoded = new Object[1];
            decryptString("",
                    length, decoded);
            // decryptString leaves its result in decoded[0]; interning it returns the canonical
            // String instance.
            String message = ((String) decoded[0]).intern();
            throw new IllegalArgumentException(message);
        }
        // A null obj reaches this cast and comes back as null.
        return (StringDecoderCipher) obj;
    }

    public StringDecoderCipher(StringDecoder4 decoder) {
        this.payload = decoder;
    }

    public StringDecoderCipher(Key2 key) {
        this.payload = key;
    }

    /**
     * Both branches compute the same instanceof test. Only the counter updates differ: with
     * branchSeedNext 11, flow is 82 and branchSeed becomes 82, then 11 + 29 = 40 leaves branchSeed
     * at 40.
     */
    public final boolean isStringDecoder() {
        int seed = StringDecoderCipher.branchSeedNext;
        int flow = seed + 71;
        branchSeed = flow % 128;
        boolean result;
        if ((flow % 2 != 0 ? 81 : 90) != 81) {
            result = payload instanceof StringDecoder4;
        } else {
            result = payload instanceof StringDecoder4;
            try {
                int trap = 51 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        seed += 29;
        branchSeed = seed % 128;
        int parity = seed % 2;
        return result;
    }

    /**
     * Reports whether the payload is a Key2, then advances branchSeedNext and branchSeed from the
     * same counter chain.
     */
    public final boolean isKey() {
        int flow = branchSeed + 23;
        int next = flow % 128;
        branchSeedNext = next;
        int marker = flow % 2 == 0 ? 74 : 8;
        int zero = 0;
        boolean result;
        if (marker != 74) {
            result = payload instanceof Key2;
        } else {
            result = payload instanceof Key2;
            try {
                int trap = 88 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        next += 125;
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 1 : zero) == 1) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the same field that toPayloadWriter reaches through dispatch and getPayload.
     */
    public final PayloadWriter getParameters() {
        int seed = StringDecoderCipher.branchSeedNext;
        int flow = seed + 29;
        branchSeed = flow % 128;
        int parity = flow % 2;
        PayloadWriter current = this.payload;
        int nextFlow = seed + 1;
        branchSeed = nextFlow % 128;
        if ((nextFlow % 2 != 0 ? 9 : 89) != 9) {
            return current;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Goes through dispatch with this as the only element of args, so the result is this
     * instance's payload.
     */
    @Override
    public final PayloadWriter toPayloadWriter() {
        return (PayloadWriter) dispatch(new Object[]{this}, 1691783757, -1691783757,
                System.identityHashCode(this));
    }

    /**
     * Only args is read; key, check and hash do not affect the result.
     */
    public static Object dispatch(Object[] args, int key, int check, int hash) {
        return getPayload(args);
    }

    /**
     * args[0] must be a StringDecoderCipher, otherwise the cast throws ClassCastException. Its
     * payload is read before the counter checks decide whether it is returned.
     */
    private static Object getPayload(Object[] args) {
        StringDecoderCipher cipher = (StringDecoderCipher) args[0];
        int seed = StringDecoderCipher.branchSeed;
        int fallback = 39;
        int flow = seed + 39;
        int next = flow % 128;
        branchSeedNext = next;
        int even = flow % 2 == 0 ? 1 : 0;
        PayloadWriter payloadWriter = cipher.payload;
        if (even != 1) {
            next += 111;
            StringDecoderCipher.branchSeed = next % 128;
            if ((next % 2 == 0 ? 99 : fallback) == 99) {
                return payloadWriter;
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

    // Decodes an obfuscated string pairwise and stores it in result[0].
    private static void decryptString(String str, int length, Object[] result) {
        try {
            int flow = sequenceIndex + 51;
            sequenceNext = flow % 128;
            int parity = flow % 2;
            // A non-null str becomes a fresh char array. A null str is cast directly, so encoded
            // is null as well.
            char[] encoded = (char[]) ((str != null ? 0 : 1) != 0 ? str : str.toCharArray());
            // The DecodeState's index is shared with the reflectively invoked step below, which is
            // the only thing that moves it between pairs.
            DecodeState pairIndex = new DecodeState();
            // The output has the same size as the input; the final String keeps only the first
            // length characters, so trailing padding is dropped.
            char[] out = new char[encoded.length];
            pairIndex.index = 0;
            char[] pair = new char[2];
            while (true) {
                // A local copy is used to read the pair. The shared index still points at the
                // pair's first slot when the decoded pair is written back.
                int index = pairIndex.index;
                if ((index < encoded.length ? 0 : 1) != 0) {
                    String decoded = new String(out, 0, length);
                    int doneFlow = sequenceIndex + 21;
                    sequenceNext = doneFlow % 128;
                    int doneParity = doneFlow % 2;
                    result[0] = decoded;
                    return;
                }
                int pairFlow = sequenceNext + 43;
                sequenceIndex = pairFlow % 128;
                int pairParity = pairFlow % 2;
                // Each pair restarts from the same sum, so pairs are decoded independently of one
                // another.
                int sum = 58224;
                if (pairParity != 0) {
                    pair[0] = encoded[index];
                    index++;
                    pair[0] = encoded[index];
                } else {
                    // Reads two consecutive characters, so encoded needs an even length or the
                    // second read runs past its end.
                    pair[0] = encoded[index];
                    index++;
                    pair[1] = encoded[index];
                }
                int round = 0;
                while (true) {
                    Throwable e;
                    failed: {
                        // Sixteen rounds per pair. Each round rewrites pair[1] from pair[0], then
                        // rewrites pair[0] from the new pair[1].
                        if ((round < 16 ? 1 : 0) != 0) {
                            int roundFlow = sequenceNext + 79;
                            sequenceIndex = roundFlow % 128;
                            int roundParity = roundFlow % 2;
                            char second = pair[1];
                            char first = pair[0];
                            // Because + binds tighter than ^, this computes (first + sum) XOR
                            // ((first << 4) + key term).
                            int mixed = first + sum ^ (first << 4) + (char) (int) (keyPart2 ^ 0x8c7f1b8cf2d29489L);
                            int shifted = first >>> 5;
                            char part1 = StringDecoderCipher.keyPart1;
                            Map methods;
                            char charValue;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) part1;
                                args[2] = shifted;
                                args[1] = mixed;
                                args[0] = (int) second;
                                methods = ReflectionCache.methods;
                                // Looks up the cached four-int round helper. On a miss it loads
                                // the class, finds the static method and stores it, so later
                                // rounds skip the lookup.
                                Object method = methods.get(278554171);
                                if (method == null) {
                                    // Each elapsedRealtime reading feeds a signum-style expression
                                    // that yields -1, 0 or 1, and the result adjusts the arguments
                                    // given to loadClass.
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    long elapsedRealtimeAgain = SystemClock.elapsedRealtime();
                                    Class type = (Class) ReflectionCache.loadClass(44
                                            - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                                            (char) (52894
                                            - (elapsedRealtimeAgain < 0L ? -1 : elapsedRealtimeAgain == 0L ? 0 : 1)),
                                            ExpandableListView.getPackedPositionChild(0L) + 340);
                                    Class[] types = new Class[4];
                                    Class<Integer> intType = int.class;
                                    types[0] = intType;
                                    types[1] = intType;
                                    types[2] = intType;
                                    types[3] = intType;
                                    method = type.getMethod("", types);
                                    methods.put(278554171, method);
                                }
                                // The helper is static, so invoke gets a null receiver. Its boxed
                                // Character result is unboxed into charValue.
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable caught) {
                                // Leaving the labelled block jumps to the shared unwrapping code
                                // after it, skipping the write-back of the pair.
                                e = caught;
                                break failed;
                            }
                            // pair[1] is stored before the second half is computed, so the second
                            // half mixes the updated value.
                            pair[1] = charValue;
                            char left = pair[0];
                            int mixedNext = charValue + sum ^ (charValue << 4) + (char) (int) (StringDecoderCipher.keyPart3 ^ 0x8c7f1b8cf2d29489L);
                            int shiftedNext = charValue >>> 5;
                            char part4 = StringDecoderCipher.keyPart4;
                            char newFirst;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) part4;
                                args[2] = shiftedNext;
                                args[1] = mixedNext;
                                args[0] = (int) left;
                                // Uses the same cache key as the first half, so whichever lookup
                                // runs first fills the entry the other one reuses.
                                Object method = methods.get(278554171);
                                if (method == null) {
                                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    Class type = (Class) ReflectionCache.loadClass(44
                                            - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                                            (char) (View.MeasureSpec.getSize(0) + 52893),
                                            339 - (ViewConfiguration.getScrollBarSize() >> 8));
                                    Class[] types = new Class[4];
                                    Class<Integer> intType = int.class;
                                    types[0] = intType;
                                    types[1] = intType;
                                    types[2] = intType;
                                    types[3] = intType;
                                    method = type.getMethod("", types);
                                    methods.put(278554171, method);
                                }
                                newFirst = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable caught) {
                                e = caught;
                                break failed;
                            }
                            pair[0] = newFirst;
                            // sum is an int that falls by 40503 each round: 58224, then 17721,
                            // then -22782, and so on for sixteen rounds.
                            sum -= 40503;
                            round++;
                            continue;
                        }
                        // After the rounds the decoded pair goes into out at the shared index and
                        // the slot after it.
                        int position = pairIndex.index;
                        out[position] = pair[0];
                        out[position + 1] = pair[1];
                        // Advances pairIndex through a reflectively found static method with two
                        // Object parameters. Its name comes from decryptKey, and the same
                        // DecodeState is passed as both arguments.
                        try {
                            Object[] args = new Object[2];
                            args[1] = pairIndex;
                            args[0] = pairIndex;
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(575768547);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(39
                                        - ExpandableListView.getPackedPositionGroup(0L),
                                        (char) View.MeasureSpec.getSize(0),
                                        (ViewConfiguration.getJumpTapTimeout() >> 16) + 1740);
                                byte seed = (byte) 0;
                                byte seedCopy = (byte) seed;
                                Object[] nameHolder = new Object[1];
                                decryptKey(seed, seedCopy, (byte) (seedCopy - 1), nameHolder);
                                method = type.getMethod((String) nameHolder[0], Object.class, Object.class);
                                methods.put(575768547, method);
                            }
                            ((Method) method).invoke(null, args);
                            // Leaves the round loop; the outer loop then re-reads pairIndex.index
                            // to test for the end of input.
                            break;
                        } catch (Throwable caught) {
                            e = caught;
                        }
                    }
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException, so the cause is rethrown when one is present.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, leaves through sneakyThrow unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs first in the static initializer, so keyBytes is set before any decode can read it.
     */
    static void initKeyStatic() {
        keyBytes = new byte[]{};
        keySeed = 243;
    }

    // Builds a string from keyBytes and stores it in result[0].
    private static void decryptKey(short lengthSeed, short valueSeed, short offsetSeed, Object[] result) {
        int offset = offsetSeed + 4;
        int value = 110 - valueSeed * 4;
        byte[] key = keyBytes;
        int length = 1 - lengthSeed * 4;
        byte[] out = new byte[length];
        int last = length - 1;
        int position;
        // With no table the starting value is last - offset instead.
        if (key == null) {
            value = last + -offset;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            out[position] = (byte) value;
            int nextPosition = position + 1;
            // The check comes after the write, so the last byte is stored before returning and key
            // is never read once the output is full.
            if (position == last) {
                // The String(byte[], int) constructor uses its int as the high byte of each char,
                // so 0 maps each byte straight to one char.
                result[0] = new String(out, 0);
                return;
            }
            offset++;
            byte delta = key[offset];
            position = nextPosition;
            value += -delta;
        }
    }

    /**
     * The unchecked cast to T is erased, so thrown is rethrown as is. The RuntimeException return
     * type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
